package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;

// 输入服务数量：显示 "title"，确定时以 String "count" 返回输入的正整数
public class ServiceCountActivity extends BaseDialog implements View.OnClickListener {

    private TextView txtCount;
    private String sCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_servicecount);
        getWindow().setLayout(-1, -1);// 全屏

        initView();
    }

    private void initView() {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getIntent().getStringExtra("title"));
        txtCount = findViewById(R.id.txtCount);

        // 数字按钮
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btn0).setOnClickListener(this);
        findViewById(R.id.btnDel).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);

        // 底部按钮
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn0:
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
                String inputKey = ((TextView) v).getText().toString();
                // 不允许以 0 开头，最多 4 位
                if (sCount.equals("") && inputKey.equals("0"))
                    break;
                if (sCount.length() < 4) {
                    sCount = sCount + inputKey;
                    txtCount.setText(sCount);
                }
                break;
            case R.id.btnClear:
                sCount = "";
                txtCount.setText(sCount);
                break;
            case R.id.btnDel:
                if (sCount.length() > 0) {// 删除功能
                    sCount = sCount.substring(0, sCount.length() - 1);
                    txtCount.setText(sCount);
                }
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnOk:
                if (sCount.equals("")) {
                    Tools.alertInfo(this, "请输入数量！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("count", sCount);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}

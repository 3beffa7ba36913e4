package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;

// 修改单价：标题为 "foodName"，确定时以字符串 "foodPrice" 返回输入的价格（最多两位小数）
public class SelectPriceActivity extends BaseDialog implements View.OnClickListener {

    private TextView txtCount;
    private String sPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_numkeyboard);
        getWindow().setLayout(-1, -1);// 全屏

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getIntent().getStringExtra("foodName"));
        TextView txtCountLabel = findViewById(R.id.txtCountLabel);
        txtCountLabel.setText(R.string.ordering_price_label);
        txtCount = findViewById(R.id.txtCount);

        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnDot, R.id.btnDel, R.id.btnClear, R.id.btnCancel, R.id.btnOk};
        for (int key : keys) {
            findViewById(key).setOnClickListener(this);
        }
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
            case R.id.btnDot:
                String inputKey = ((TextView) v).getText().toString();
                int dot = sPrice.indexOf('.');
                if (inputKey.equals(".")) {
                    if (dot >= 0) {
                        break;
                    }
                    if (sPrice.equals("")) {
                        sPrice = "0";
                    }
                } else if (dot >= 0 && sPrice.length() - dot > 2) {
                    break;// 最多两位小数
                } else if (sPrice.equals("0")) {
                    sPrice = "";
                }
                if (sPrice.length() < 8) {
                    sPrice = sPrice + inputKey;
                }
                txtCount.setText(sPrice);
                break;
            case R.id.btnClear:
                sPrice = "";
                txtCount.setText(sPrice);
                break;
            case R.id.btnDel:
                if (sPrice.length() > 0) {
                    sPrice = sPrice.substring(0, sPrice.length() - 1);
                }
                txtCount.setText(sPrice);
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnOk:
                if (sPrice.equals("") || sPrice.endsWith(".")) {
                    Tools.alertInfo(this, "请输入价格！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("foodPrice", sPrice);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}

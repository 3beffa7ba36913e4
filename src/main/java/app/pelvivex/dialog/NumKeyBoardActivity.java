package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;

// 输入点菜数量：显示 "foodName" 和当前数量 "foodCount"，确定时以整数字符串 "foodCount" 返回；
// "FD_ZuiShaoXianDianShu" 大于 0 时，不为 0 的数量不能小于它（0 表示删除）
public class NumKeyBoardActivity extends BaseDialog implements View.OnClickListener {

    private TextView txtCount;
    private String sCount = "";
    private boolean firstKey = true;   // 第一次按数字时替换原数量
    private int minCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_numkeyboard);
        getWindow().setLayout(-1, -1);// 全屏

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getIntent().getStringExtra("foodName"));
        minCount = getIntent().getIntExtra("FD_ZuiShaoXianDianShu", 0);
        String foodCount = getIntent().getStringExtra("foodCount");
        // 带小数的数量只取整数部分
        sCount = foodCount == null ? "" : foodCount.split("\\.")[0];
        txtCount = findViewById(R.id.txtCount);
        txtCount.setText(sCount);

        findViewById(R.id.btnDot).setVisibility(View.INVISIBLE);
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnDel, R.id.btnClear, R.id.btnCancel, R.id.btnOk};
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
                if (firstKey) {
                    sCount = "";
                    firstKey = false;
                }
                // 不以 0 开头，最多 4 位
                String inputKey = ((TextView) v).getText().toString();
                if (sCount.equals("0")) {
                    sCount = "";
                }
                if (sCount.length() < 4) {
                    sCount = sCount + inputKey;
                }
                txtCount.setText(sCount);
                break;
            case R.id.btnClear:
                firstKey = false;
                sCount = "";
                txtCount.setText(sCount);
                break;
            case R.id.btnDel:
                firstKey = false;
                if (sCount.length() > 0) {
                    sCount = sCount.substring(0, sCount.length() - 1);
                }
                txtCount.setText(sCount);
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
                int count = Integer.parseInt(sCount);
                if (count > 0 && count < minCount) {
                    Tools.alertInfo(this, "该菜品最少点" + minCount + "份！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("foodCount", String.valueOf(count));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}

/*
 * Quantity keypad. It preloads the integer part of foodCount, hides the dot key, and on OK returns
 * the count as an integer string. The first digit pressed replaces the preloaded count; later
 * digits append, up to four.
 */
package app.pelvivex.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;

// 输入点菜数量：显示 "foodName" 和当前数量 "foodCount"，确定时以整数字符串 "foodCount" 返回；
// "FD_ZuiShaoXianDianShu" 大于 0 时，不为 0 的数量不能小于它（0 表示删除）
public class NumKeyBoardActivity extends KeyPadDialog {

    private boolean firstKey = true;   // 第一次按数字时替换原数量
    /**
     * 0 means no minimum. A positive value is enforced in onOk.
     */
    private int minCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("foodName"));
        minCount = getIntent().getIntExtra("FD_ZuiShaoXianDianShu", 0);
        String foodCount = getIntent().getStringExtra("foodCount");
        // 带小数的数量只取整数部分
        sInput = foodCount == null ? "" : foodCount.split("\\.")[0];
        // Set directly rather than through setInput, so firstKey stays true until the first edit.
        txtCount.setText(sInput);
        findViewById(R.id.btnDot).setVisibility(View.INVISIBLE);
    }

    @Override
    protected String onKey(String count, String key) {
        // For example, with "3" preloaded, pressing "5" gives "5".
        if (firstKey) {
            count = "";
        }
        // 不以 0 开头，最多 4 位
        if (count.equals("0")) {
            // For example, "0" then "7" gives "7" rather than "07".
            count = "";
        }
        // At four digits further keys are ignored, so "1234" stays "1234".
        return count.length() < 4 ? count + key : count;
    }

    // 删除、清除或输入之后，再按数字就接在后面
    @Override
    protected void setInput(String input) {
        firstKey = false;
        super.setInput(input);
    }

    @Override
    protected void onOk() {
        if (sInput.equals("")) {
            Tools.alertInfo(this, "请输入数量！");
            return;
        }
        // sInput holds only digits here, and "0" parses to 0, which skips the minimum check.
        int count = Integer.parseInt(sInput);
        // For example, with minCount 2, a count of 1 is refused, while 0 and 2 pass.
        if (count > 0 && count < minCount) {
            Tools.alertInfo(this, "该菜品最少点" + minCount + "份！");
            return;
        }
        finishWith("foodCount", String.valueOf(count));
    }
}

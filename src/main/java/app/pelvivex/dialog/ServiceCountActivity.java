/*
 * Keypad for a service quantity. The dot key is hidden, a leading zero is ignored and input stops
 * at four digits. Del only removes from the end, so OK returns a string from "1" to "9999".
 */
package app.pelvivex.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;

// 输入服务数量：显示 "title"，确定时以 String "count" 返回输入的正整数
public class ServiceCountActivity extends KeyPadDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnDot).setVisibility(View.INVISIBLE);
    }

    @Override
    protected String onKey(String input, String key) {
        // 不允许以 0 开头，最多 4 位
        if (input.equals("") && key.equals("0")) {
            // For example, "" plus "0" stays "", but "1" plus "0" gives "10".
            return input;
        }
        return input.length() < 4 ? input + key : input;
    }

    @Override
    protected void onOk() {
        if (sInput.equals("")) {
            Tools.alertInfo(this, "请输入数量！");
            return;
        }
        finishWith("count", sInput);
    }
}

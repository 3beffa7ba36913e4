/*
 * Base for the numeric keypad dialogs. It wires the fifteen keys of dialog_numkeyboard to onClick,
 * keeps the typed text in sInput and mirrors it into txtCount through setInput. Digit and dot keys
 * pass the current text and the key's label to the subclass's onKey, and its return value becomes
 * the new input. Clear, Del and Cancel are handled here. OK calls the subclass's onOk, which may
 * validate and then call finishWith.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;

// 数字键盘弹框（dialog_numkeyboard）：按键怎样改输入、确定时怎样返回由子类决定
public abstract class KeyPadDialog extends BaseDialog implements View.OnClickListener {

    protected TextView txtCount;
    /**
     * Current input text. Subclasses may preset it in onCreate, before any key is pressed.
     */
    protected String sInput = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_numkeyboard);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// 全屏

        txtCount = findViewById(R.id.txtCount);
        // Every id here must exist in dialog_numkeyboard, since each findViewById result gets a
        // listener without a null check.
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnDot, R.id.btnDel, R.id.btnClear, R.id.btnCancel, R.id.btnOk};
        for (int key : keys) {
            findViewById(key).setOnClickListener(this);
        }
    }

    // 按了数字键或小数点：返回新的输入
    protected abstract String onKey(String input, String key);

    // 确定
    protected abstract void onOk();

    /**
     * Every change to the input goes through here, which keeps the display in step. Subclasses can
     * override it to react to edits.
     */
    protected void setInput(String input) {
        sInput = input;
        txtCount.setText(input);
    }

    // 以 RESULT_OK 返回一个字符串并关闭
    protected void finishWith(String name, String value) {
        // The value goes back as a String extra under the given name. For example,
        // finishWith("count", "12") puts "12" under "count".
        Intent intent = new Intent();
        intent.putExtra(name, value);
        setResult(RESULT_OK, intent);
        finish();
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
                // The button's own label is what onKey receives, so the key text must be the digit
                // or ".".
                setInput(onKey(sInput, ((TextView) v).getText().toString()));
                break;
            case R.id.btnClear:
                setInput("");
                break;
            case R.id.btnDel:
                if (sInput.length() > 0) {
                    // Drops the last character. On empty input Del does nothing.
                    setInput(sInput.substring(0, sInput.length() - 1));
                }
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnOk:
                onOk();
                break;
        }
    }
}

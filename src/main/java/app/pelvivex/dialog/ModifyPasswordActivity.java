/*
 * Full-screen dialog for changing a digit-only password, using an on-screen keypad across three
 * masked fields: current, new, and repeat. curLine picks which field the keypad edits. Each field
 * keeps its plain digits in a string and displays Utils.getPassStar of that string. On confirm the
 * fields are checked in order. The current and new values are then sent as JSON through
 * Api.INSTANCE.modifyPassword, and its listener either closes the dialog or shows the returned
 * message. The static INSTANCE and showIng fields let other code reach the live dialog and see
 * whether it has been resumed.
 */
package app.pelvivex.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.pelvivex.component.TextView_login_input;
import app.pelvivex.http.Api;
import app.pelvivex.http.param.ModifyPasswordParam;
import app.pelvivex.http.result.CommResult;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseDialog implements View.OnClickListener{


    /**
     * Cleared in onDestroy only while it still refers to this dialog, so a newer dialog's
     * reference survives an older one's teardown.
     */
    public static ModifyPasswordActivity INSTANCE = null;
    /**
     * Set in onResume and reset only in onDestroy, so it stays true while the dialog is paused.
     */
    public static boolean showIng = false;

    private TextView_login_input txtPassword1;
    private TextView_login_input txtPassword2;
    private TextView_login_input txtPassword3;

    /**
     * Values 1, 2 and 3 select the current, new and repeat fields. It starts at 1, but no field
     * state is set until one is tapped.
     */
    private int curLine = 1;

    /**
     * Hold the typed digits in plain form, while the fields show only the masked text. The keypad
     * caps each one at ten characters.
     */
    private String sPassword1 = "";
    private String sPassword2 = "";
    private String sPassword3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modifypassword);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView();

        // Assigned after initView, so INSTANCE never exposes a dialog whose field references are
        // still unset.
        INSTANCE = this;
    }


    @Override
    protected void onResume() {
        showIng = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        showIng = false;
        if (INSTANCE == this) INSTANCE = null;
        super.onDestroy();
    }

    /**
     * Wires the close button, the twelve keypad keys and the three fields to onClick. The field
     * clicks are also what callOnClick triggers during validation.
     */
    private void initView() {
        //关闭按钮
        findViewById(R.id.btClose).setOnClickListener(this);
        //输入行
        txtPassword1 = findViewById(R.id.txtPassword1);
        txtPassword2 = findViewById(R.id.txtPassword2);
        txtPassword3 = findViewById(R.id.txtPassword3);

        //键盘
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
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);

        //按钮
        txtPassword1.setOnClickListener(this);
        txtPassword2.setOnClickListener(this);
        txtPassword3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String sTemp = "";
        switch (v.getId()) {
            case R.id.btClose:
            case R.id.btnCancel:
                finish();
                break;
            // The tapped field becomes the keypad target with state 1, and the other two get state
            // 0. Validation reuses these cases through callOnClick.
            case R.id.txtPassword1:
                curLine = 1;
                txtPassword1.setState(1);
                txtPassword2.setState(0);
                txtPassword3.setState(0);
                break;
            case R.id.txtPassword2:
                curLine = 2;
                txtPassword1.setState(0);
                txtPassword2.setState(1);
                txtPassword3.setState(0);
                break;
            case R.id.txtPassword3:
                curLine = 3;
                txtPassword1.setState(0);
                txtPassword2.setState(0);
                txtPassword3.setState(1);
                break;
            case R.id.btnOk://确定
                // A press that Utils.isFastClick reports is ignored, so no request is sent for it.
                if (Utils.isFastClick()) {
                    break;
                }

                // Checks run in the order current, new, repeat and stop at the first empty field.
                // Focus moves to that field so the user can type into it straight away.
                if(sPassword1.equals("")){
                    Tools.alertInfo(this, "请输入当前密码！");
                    txtPassword1.callOnClick();
                    break;
                }

                if(sPassword2.equals("")){
                    Tools.alertInfo(this, "请输入新密码！");
                    txtPassword2.callOnClick();
                    break;
                }

                if(sPassword3.equals("")){
                    Tools.alertInfo(this, "请输入重复密码！");
                    txtPassword3.callOnClick();
                    break;
                }

                // Only the new and repeat values are compared; no rule on length, or on differing
                // from the current password, is applied here.
                if(!sPassword2.equals(sPassword3)){
                    Tools.alertInfo(this, "新密码2次输入不一致！");
                    break;
                }


                // Only OLD and NEW go into the request; the repeat value never leaves the dialog.
                ModifyPasswordParam param = new ModifyPasswordParam();
                param.OLD = sPassword1;
                param.NEW = sPassword2;

                Api.INSTANCE.modifyPassword(new Api.ModifyPasswordListener() {
                    @Override
                    public void onResult(CommResult commResult) {
                        // A null or empty msg counts as success and closes the dialog. Any other
                        // text is shown as an error, and the dialog stays open with all fields
                        // unchanged.
                        if (commResult.msg == null || commResult.msg.equals("")) {
                            Tools.alertSuccess(ModifyPasswordActivity.this, "密码已经修改！");
                            //关闭
                            ModifyPasswordActivity.this.finish();
                        }else{
                            Tools.alertError(ModifyPasswordActivity.this, commResult.msg);
                        }
                    }
                }, JSON.toJSONString(param));

                break;

            case R.id.btnClear://清除
                // Clear empties only the selected field and redraws its mask, which is then empty.
                switch (curLine){
                    case 1:
                        sPassword1 = "";
                        txtPassword1.setText(Utils.getPassStar(sPassword1));
                        break;
                    case 2:
                        sPassword2 = "";
                        txtPassword2.setText(Utils.getPassStar(sPassword2));
                        break;
                    case 3:
                        sPassword3 = "";
                        txtPassword3.setText(Utils.getPassStar(sPassword3));
                        break;
                }
                break;
            case R.id.btnDel://退格
                // Backspace drops the last digit of the selected field and does nothing when the
                // field is already empty.
                switch (curLine){
                    case 1:
                        if(sPassword1.length()>0){
                            sPassword1 = sPassword1.substring(0, sPassword1.length() - 1);
                            txtPassword1.setText(Utils.getPassStar(sPassword1));
                        }
                        break;
                    case 2:
                        if(sPassword2.length()>0){
                            sPassword2 = sPassword2.substring(0, sPassword2.length() - 1);
                            txtPassword2.setText(Utils.getPassStar(sPassword2));
                        }
                        break;
                    case 3:
                        if(sPassword3.length()>0){
                            sPassword3 = sPassword3.substring(0, sPassword3.length() - 1);
                            txtPassword3.setText(Utils.getPassStar(sPassword3));
                        }
                        break;
                }
                break;
            case R.id.btn0://0-9
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
                // The digit comes from the pressed button's label text, not from its id.
                sTemp = ((TextView) v).getText().toString();
                switch (curLine){
                    case 1:
                        // Once a field reaches ten digits, further presses are ignored for that
                        // field.
                        if(sPassword1.length() < 10){
                            sPassword1 += sTemp;
                            txtPassword1.setText(Utils.getPassStar(sPassword1));
                        }
                        break;
                    case 2:
                        if(sPassword2.length() < 10){
                            sPassword2 += sTemp;
                            txtPassword2.setText(Utils.getPassStar(sPassword2));
                        }
                        break;
                    case 3:
                        if(sPassword3.length() < 10) {
                            sPassword3 += sTemp;
                            txtPassword3.setText(Utils.getPassStar(sPassword3));
                        }
                        break;

                }
                break;
        }
    }

    //消息处理
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:

                    break;
                case 1:

                    break;
            }
        }
    };

}

/*
 * A full-screen dialog with a numeric keypad that collects up to six digits, shows them masked,
 * and checks them against a stored password when OK is pressed. In normal mode, setting up the
 * view starts a system-parameter request that stores the exit password in
 * PubVariable.sPosJiTuiChuMiMa. If the launching intent carries "regTest" set to "1", the labels
 * change and the input is compared with PubVariable.sRegTestMiMa instead. On a match, the typed
 * password goes back under "password" with RESULT_OK and the dialog finishes. Close and cancel
 * just finish with no result set.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.pelvivex.http.Api;
import app.pelvivex.http.param.GetSysParaParam;
import app.pelvivex.http.result.GetSysParaResult;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;

// 输入密码
public class ExitPasswordActivity extends BaseDialog implements View.OnClickListener  {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static ExitPasswordActivity INSTANCE = null;
    /**
     * Set true in onResume and false only in onDestroy, so it stays true while the dialog is
     * paused behind another activity.
     */
    public static boolean showIng = false;
    private TextView txtTitle, txtInputLabel, txtPassword1;
    /**
     * The digits typed so far, at most six characters. An empty string means nothing was entered,
     * which the OK branch reports instead of comparing.
     */
    private String sPassword1 = "";
    /**
     * Decided once in initView from the intent extra, and it picks which stored password the OK
     * branch compares against.
     */
    private Boolean bRegTest = false;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int nType = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_exitpassword);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// 全屏

        initView();

        // Assigned only after initView returns, so INSTANCE is still unset while the views are
        // wired and the parameter request is sent.
        INSTANCE = this;
    }

    /**
     * The request is asynchronous, and its result is written to a global rather than to this
     * activity. If OK is pressed before the response arrives, the comparison uses whatever
     * PubVariable already held.
     */
    private void getSysPara() {
        GetSysParaParam param = new GetSysParaParam();
        param.SP_ID = "PosJiTuiChuMiMa";
        Api.INSTANCE.getSysPara(new Api.GetSysParaListener() {
            @Override
            public void onResult(GetSysParaResult result) {
                // Only the first returned entry is used. An empty list leaves any previously
                // stored password unchanged.
                if (result.data.size() > 0)
                    PubVariable.sPosJiTuiChuMiMa = result.data.get(0).SP_Value;// 退出密码
            }
        }, JSON.toJSONString(param));
    }

    private void initView() {
        findViewById(R.id.btClose).setOnClickListener(this);// 关闭按扭

        txtTitle = findViewById(R.id.txtTitle);
        txtInputLabel = findViewById(R.id.txtInputLabel);
        txtPassword1 = findViewById(R.id.txtPassword1);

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

        // getStringExtra returns null when the extra is absent, hence the null check. Any value
        // other than "1" selects normal exit mode.
        String sRegTest = this.getIntent().getStringExtra("regTest");
        if (sRegTest != null && sRegTest.equals("1")) {
            bRegTest = true;
            txtTitle.setText("注册演示设备");
            txtInputLabel.setText("授权密码:");
        } else {
            bRegTest = false;
            // Only normal mode fetches a password. The registration-test password is only read
            // from PubVariable, not loaded here.
            getSysPara();
        }
    }

    @Override
    protected void onResume() {
        showIng = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        showIng = false;
        // INSTANCE is cleared only if it still points to this object, so a newer dialog created
        // before this one is destroyed keeps its reference.
        if (INSTANCE == this) INSTANCE = null;
        super.onDestroy();
    }

    public void onClick(View v) {
        String inputKey;
        switch (v.getId()) {
            case R.id.btClose:
                finish();
                break;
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
                // The appended character is the button's own label text, so the layout's labels
                // decide what gets typed.
                inputKey = ((TextView) v).getText().toString();
                // Presses past six characters are ignored silently. For example, "12345" plus "6"
                // gives "123456", and a seventh press changes nothing.
                if (sPassword1.length() < 6) {
                    sPassword1 = sPassword1 + inputKey;
                    txtPassword1.setText(Utils.getPassStar(sPassword1));
                }
                break;
            case R.id.btnClear:
                sPassword1 = "";
                txtPassword1.setText(Utils.getPassStar(sPassword1));
                break;
            case R.id.btnDel:
                // The guard keeps substring(0, -1) from throwing on an empty string.
                if (sPassword1.length() > 0) {// 删除功能
                    sPassword1 = sPassword1.substring(0, sPassword1.length() - 1);
                    txtPassword1.setText(Utils.getPassStar(sPassword1));
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnOk:
                // Taps that Utils.isFastClick flags are dropped, so a double tap cannot run the
                // check or return a result twice.
                if (Utils.isFastClick())
                    return;

                if (sPassword1.equals("")) {
                    Tools.alertInfo(this, "请输入密码！");
                    return;
                }
                if (bRegTest) {
                    if (!sPassword1.equals(PubVariable.sRegTestMiMa)) {
                        Tools.alertInfo(this, "密码输入不正确！");
                        return;
                    }
                } else {
                    if (!sPassword1.equals(PubVariable.sPosJiTuiChuMiMa)) {
                        Tools.alertInfo(this, "密码输入不正确！");
                        return;
                    }
                }

                // The launching intent is reused as the result, so the caller gets back its own
                // extras plus "password".
                Intent intent = this.getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("password", sPassword1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}

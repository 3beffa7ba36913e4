/*
 * A full-screen privacy-consent dialog. It shows a note with a coloured policy phrase; tapping the
 * note opens AppPrivacyActivity on top without closing this dialog. Accepting records consent
 * through SystemInfo.setAppPrivacyHasLaunch(true) and closes. Declining closes the dialog and
 * posts ExitApp to MainActivity's handler.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.pelvivex.ipadnative.AppPrivacyActivity;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.MainActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.SystemInfo;

// 隐私授权弹框
public class LaunchAppPrivacy extends BaseDialog implements View.OnClickListener {

    public static LaunchAppPrivacy INSTANCE = null;
    public static boolean showIng = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_launchappprivacy);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// 全屏
        initView();
        INSTANCE = this;
    }

    @Override
    protected void onDestroy() {
        if (INSTANCE == this) INSTANCE = null;
        super.onDestroy();
    }

    private void initView() {
        TextView txtNote = findViewById(R.id.txtNote);
        // Html.fromHtml renders the font tag as coloured text. The whole TextView is the click
        // target, not just the coloured phrase.
        txtNote.setText(Html.fromHtml("为了加强对你个人信息的保护，请你阅读并确认<font color='#e65d4d'>隐私政策</font>，我们将严格按照政策内容使用和保护你的个人信息，为你提供更好的服务。"));
        txtNote.setOnClickListener(this);

        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                SystemInfo.setAppPrivacyHasLaunch(true);// 设置已提示过 标记
                finish();
                break;
            case R.id.btnCancel:
                // finish only schedules the close, so the exit message is still posted on the next
                // line.
                finish();
                // Depends on MainActivity.INSTANCE being non-null.
                MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.ExitApp);// 退出应用
                break;
            case R.id.txtNote:
                Intent intent = new Intent(this, AppPrivacyActivity.class);
                startActivity(intent);
                break;
        }
    }

}

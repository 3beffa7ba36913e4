/*
 * A full-screen yes/no dialog. It shows the intent's title, then returns RESULT_OK with an empty
 * intent on OK, or RESULT_CANCELED on cancel, and finishes in both cases.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;

// 确认弹框：显示 "title"，确定返回 RESULT_OK，取消返回 RESULT_CANCELED
public class ConfirmActivity extends BaseDialog implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// 全屏

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id chooses the result.
        switch (v.getId()) {
            case R.id.btnOk:
                // 调用方在 RESULT_OK 时会读 data.getExtras()，所以必须带一个 Intent
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}

/*
 * Shows the activity_appprivacy layout and registers its listener only on btnClose, so onClick can
 * finish without checking which view was tapped.
 */
package app.pelvivex.ipadnative;

import android.os.Bundle;
import android.view.View;

// 隐私政策界面：显示 R.string.app_privacy_content，关闭按钮返回
public class AppPrivacyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appprivacy);

        findViewById(R.id.btnClose).setOnClickListener(this);// 关闭按钮
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

/*
 * Base Android activity that keeps the screen full-screen and immersive, swallows the Back key,
 * and tracks itself in shared state: onCreate registers it in AtyContainer and
 * PubVariable.curActivity, onResume writes its simple class name to PubVariable.activity, and
 * onDestroy undoes the registration.
 */
package app.pelvivex.ipadnative;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.pelvivex.utils.PubVariable;

public class BaseActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideNavigation(); // 需要先隐藏下虚拟按键
    PubVariable.curActivity = this;
    AtyContainer.getInstance().addActivity(this);
  }

  public void hideNavigation() {
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    decorView.setSystemUiVisibility(uiOptions);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true; //拦截返回键
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AtyContainer.getInstance().removeActivity(this);
    // Clears the shared reference only if no newer activity has replaced it.
    if (PubVariable.curActivity == this) {
      PubVariable.curActivity = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Keeps the text after the last dot, so "ui.MainActivity" gives "MainActivity".
    String[] name = this.getLocalClassName().split("\\.");
    PubVariable.activity = name[name.length - 1];
  }
}

/*
 * A dialog activity that shows the intent's message in a colour chosen by type, placed by the
 * align gravity. It closes on OK or after remainTime seconds, 5 by default. When type is 3,
 * closing also finishes every activity held by AtyContainer.
 */
package app.pelvivex.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.ipadnative.AtyContainer;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;

// 提示弹框：type 0-信息、1-成功、2-错误、3-退出应用，remainTime 秒后自动关闭
public class AlertActivity extends BaseDialog implements View.OnClickListener {

    /**
     * Indexed by type: 0 black, 1 green, 2 red, 3 black. A type outside 0 to 3 throws on indexing.
     */
    private static final int[] TypeColors = {Color.BLACK, Color.rgb(0x2e, 0x7d, 0x32), Color.rgb(0xc6, 0x28, 0x28), Color.BLACK};

    private int type = 0;
    /**
     * Bound to the main looper, so autoClose runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);

        type = getIntent().getIntExtra("type", 0);
        getWindow().setGravity(getIntent().getIntExtra("align", android.view.Gravity.CENTER));

        TextView txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setText(getIntent().getStringExtra("message"));
        txtMessage.setTextColor(TypeColors[type]);
        findViewById(R.id.btnOk).setOnClickListener(this);

        // remainTime is in seconds, and 1000L makes the product a long. For example, the default 5
        // becomes 5000 ms.
        handler.postDelayed(autoClose, getIntent().getIntExtra("remainTime", 5) * 1000L);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    private void close() {
        // Cancelling the pending timer first stops it from calling finish, and the type 3 exit, a
        // second time after a tap on OK.
        handler.removeCallbacks(autoClose);
        finish();
        if (type == 3) {
            AtyContainer.getInstance().finishAllActivity();// 退出应用
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here as well, so leaving by another path, such as back, does not let the
        // runnable fire after destroy.
        handler.removeCallbacks(autoClose);
    }
}

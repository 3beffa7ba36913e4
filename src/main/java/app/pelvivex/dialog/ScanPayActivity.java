/*
 * Shows a full-screen dialog with a QR code built from the selected room's qr string, then waits
 * for a result on a message topic. On creation it makes a random "/device/<uuid>" topic and asks
 * MainActivity's handler to subscribe to it. On destroy it asks that handler to unsubscribe from
 * the same topic. Results arrive through mHandler: ResultOK returns RESULT_OK with msg.obj as the
 * "Note" extra, and ResultClose only finishes. The static INSTANCE and showIng let other code
 * reach the open dialog and check its state.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.MainActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.QrCodeGenerator;

import java.util.UUID;

public class ScanPayActivity extends BaseDialog implements View.OnClickListener {
    public static final int ResultOK = 1;
    public static final int ResultClose = 2;
    /**
     * Set to true in onResume and cleared only in onDestroy, not on pause.
     */
    public static boolean showIng = false;
    /**
     * Holds the most recently created dialog. onDestroy clears it only while it still refers to
     * this instance, so destroying an older dialog does not null out a newer one.
     */
    public static ScanPayActivity INSTANCE;
    private String topic = "";
    private ImageView qrCodeImageView;
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ResultOK:{
                    Intent intent = ScanPayActivity.this.getIntent();
                    Bundle bundle = new Bundle();
                    // msg.obj must be a String, or this cast throws.
                    bundle.putString("Note", (String) msg.obj);
                    intent.putExtras(bundle);
                    ScanPayActivity.this.setResult(RESULT_OK, intent);
                    ScanPayActivity.this.finish();
                    break;
                }
                case ResultClose:{
                    ScanPayActivity.this.finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scanpay);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initView();
        INSTANCE = this;
    }

    private void initView() {
        qrCodeImageView = findViewById(R.id.qrCodeImageView);

        // Each dialog gets its own random topic, so a result is meant for one dialog only.
        topic = "/device/" + UUID.randomUUID().toString();
        // MainActivity.INSTANCE must already be set, because it is dereferenced here without a
        // check.
        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.Subscribe, topic));

        String url = PubVariable.selectRoom.qr;
        try {
            int size = PubVariable.bIsMobileDevice ? 600 : 600;
            Bitmap qrBitmap = QrCodeGenerator.generateBitmap(url, size);
            qrCodeImageView.setImageBitmap(qrBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        findViewById(R.id.btnClose).setOnClickListener(this);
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
        // Unsubscribes using the same topic string stored in initView.
        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.Unsubscribe, topic));
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose: {
                // Closing goes through the handler, so it uses the same finish path as incoming
                // messages.
                mHandler.sendEmptyMessage(ResultClose);
                break;
            }
        }
    }


}

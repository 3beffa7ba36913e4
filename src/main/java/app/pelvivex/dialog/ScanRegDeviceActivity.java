/*
 * Full-screen dialog that shows a QR code for registering this device by scan. On creation it
 * blurs the stored screenshot as a backdrop. It builds a random topic for this dialog and asks
 * MainActivity's handler to subscribe to it. It then sends the topic, device MAC, IP and a flag to
 * Api.oauthMiniQR and draws the returned URL as a QR image. onDestroy unsubscribes the same topic,
 * so the two calls stay paired for the dialog's lifetime. The dialog closes through ResultOK or
 * ResultClose messages posted to its public mHandler.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelvivex.http.Api;
import app.pelvivex.http.entity.OauthMiniQRQuery;
import app.pelvivex.http.param.OauthMiniQRParam;
import app.pelvivex.http.result.OauthMiniQRResult;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.MainActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.udp.UdpMessage;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.UtilBitmap;

import com.alibaba.fastjson.JSON;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.util.UUID;

//扫码注册
public class ScanRegDeviceActivity extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned at the end of onCreate, so it refers to the most recently created dialog; other
     * classes reach mHandler through it.
     */
    public static ScanRegDeviceActivity INSTANCE;

    /**
     * Request code for ExitPasswordActivity, matched again in onActivityResult.
     */
    private static final int RequestCode_ExitPassword = 0x0001;

    /**
     * Message codes for mHandler: ResultOK finishes with RESULT_OK, ResultClose finishes without
     * setting a result.
     */
    public static final int ResultOK = 1;
    public static final int ResultClose = 2;

    /**
     * True from onResume until onDestroy; onPause does not clear it, so it stays true while the
     * dialog is paused.
     */
    public static boolean showIng = false;

    private ImageView imgScreenshot;
    private ImageView qrCodeImageView;

    private TextView txtRegTest;

    /**
     * Set once in initView and reused by onDestroy, so the unsubscribe names exactly the topic
     * that was subscribed.
     */
    private String topic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scanregdevice);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initView();

        // Assigned after initView, so anything initView triggers synchronously still sees the
        // previous INSTANCE.
        INSTANCE = this;
    }

    private void initView()
    {
        imgScreenshot = findViewById(R.id.imgScreenshot);
        if(PubVariable.bitmapScreenshot != null) {
            imgScreenshot.setImageBitmap(PubVariable.bitmapScreenshot);
            // The blurred copy replaces the plain screenshot in the same view; with no screenshot
            // the view keeps its layout default.
            UtilBitmap.blurImageView(this,imgScreenshot,10,0);
        }

        txtRegTest = findViewById(R.id.txtRegTest);
        // Hidden at start, so the test-registration click path in onClick runs only if this view
        // is made visible.
        txtRegTest.setVisibility(View.GONE);

        qrCodeImageView = findViewById(R.id.qrCodeImageView);

        //订阅本次扫码注册的主题
        topic = "/device/" + UUID.randomUUID().toString();
        // Subscribe carries this topic to MainActivity; onDestroy sends Unsubscribe with the same
        // topic. MainActivity.INSTANCE must be non-null here.
        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.Subscribe,topic));

        // "5" is the default; any of the three POS flags switches it to "13". These are the same
        // codes SelectDeviceTypeActivity sends for btnDianDan and btnPosHall.
        String flag = "5";
        if(PubVariable.bLianDiPos|| PubVariable.bXGDPos|| PubVariable.bSunMiPos)
            flag = "13";

        OauthMiniQRParam oauthMiniQRParam = new OauthMiniQRParam();
        OauthMiniQRQuery query = new OauthMiniQRQuery();

        // The query carries the same topic subscribed above, which ties the scan to this dialog's
        // subscription.
        oauthMiniQRParam.Path = "/pages/oauth/scanregdevice/index";
        query.Topic = topic;
        query.Mac = PubVariable.deviceMac;
        query.IP = PubVariable.deviceIp;
        query.Flag = flag;

        oauthMiniQRParam.Query = query;

        Api.INSTANCE.oauthMiniQR(new Api.OauthMiniQRListener(){
            @Override
            public void onResult(OauthMiniQRResult result) {

                // An empty url leaves the QR view blank and does not report an error.
                if(!result.url.equals(""))
                {
                    String content = result.url;
                    // The QR bitmap is square, 500 by 500 pixels.
                    int widthAndHeight = 500;
                    try {
                        Bitmap qrCodeBitmap = EncodingHandler.createQRCode(content, widthAndHeight);
                        qrCodeImageView.setImageBitmap(qrCodeBitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }
        },JSON.toJSONString(oauthMiniQRParam));

        // onClick has no case for these ids, so taps on the backdrop or dialog body are consumed
        // and do not close the dialog.
        findViewById(R.id.root).setOnClickListener(this);
        findViewById(R.id.ll_dialog).setOnClickListener(this);

        txtRegTest.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        showIng = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        showIng = false;

        // Pairs with Subscribe from initView, using the same topic.
        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.Unsubscribe,topic));

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.txtRegTest)
        {
            //测试注册，判断密码
            Intent intentNumKeyBoard_clickCartFoodCount = new Intent(this, ExitPasswordActivity.class);
            intentNumKeyBoard_clickCartFoodCount.putExtra("regTest","1");
            startActivityForResult(intentNumKeyBoard_clickCartFoodCount, RequestCode_ExitPassword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK continues; a cancelled password dialog does nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode_ExitPassword:
                    //测试注册
                    UdpMessage udpMessage = new UdpMessage();
                    udpMessage.bRegTest = true;
                    udpMessage.csid = "93d32d97381a42669f074cd33f55d38e";
                    udpMessage.csname = "测试场所";
                    MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(7, udpMessage));
                    break;
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * posted messages run on that thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ResultOK:
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);

                    // ResultOK returns the launching Intent with RESULT_OK and hides the backdrop
                    // before finishing. ResultClose leaves the default RESULT_CANCELED.
                    imgScreenshot.setVisibility(View.INVISIBLE);

                    finish();
                    break;
                case ResultClose:
                    finish();
                    break;
            }
        }
    };
}

/*
 * Full-screen dialog that shows a payment QR code built from the "scanPayQrUrl" extra and reports
 * the payment outcome to its caller. Most control passes through mHandler. The close button and
 * other code post message codes to it. The handler then returns RESULT_OK with a "Note" string,
 * closes the dialog, or dims the code and shows the refresh button. The static INSTANCE lets other
 * code find the live dialog and post to its handler.
 */
package app.pelvivex.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.QrCodeGenerator;
import app.pelvivex.utils.Tools;

/**
 *扫码支付-显示支付二维码
 */
public class PayQrCodeActivity extends BaseDialog implements View.OnClickListener{


    public static PayQrCodeActivity INSTANCE = null;
    public static boolean showIng = false;
    /**
     * Read from the intent extra with a default of 0 and stored statically; nothing else in this
     * class reads it.
     */
    public static int scanPayQrFlag = 0;
    /**
     * Static, so a newly opened dialog overwrites the value shared across instances.
     */
    private static String scanPayQrUrl = "";//支付二维码内容
    //结果
    public static final int ScanPayResult = 1;
    public static final int ResultClose = 2;
    public static final int RoomQrcodNeedShowRefBtn = 3;//显示刷新支付二维码按钮


	private ImageView qrCodeImageView;
	private TextView btnRefQrcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scanpay);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView();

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
     * 显示/隐藏支付二维码刷新按钮，如果是显示的话，就用半透明的二维码作为背景
     */
    private void setQrcodeRefBtnVisible(boolean bShowRefBtn) {
    	if(bShowRefBtn){	  		
    		// The null checks let this run even if either view has not been looked up yet.
    		if(btnRefQrcode != null) btnRefQrcode.setVisibility(View.VISIBLE);
    		if(qrCodeImageView != null) qrCodeImageView.setAlpha(0.2f);//半透明
    	}else{
    		if(btnRefQrcode != null) btnRefQrcode.setVisibility(View.GONE);
    		if(qrCodeImageView != null) qrCodeImageView.setAlpha(1f);//不透明 
    	}
    }

    private void initView() {
    	//支付二维码
		scanPayQrFlag = getIntent().getIntExtra("scanPayQrFlag", 0);
		scanPayQrUrl = getIntent().getStringExtra("scanPayQrUrl");
		qrCodeImageView = findViewById(R.id.qrCodeImageView);
		
		//支付二维码刷新按钮
		btnRefQrcode = findViewById(R.id.btnRefQrcode);
		// The refresh button only hides itself and restores full opacity; it does not rebuild the
		// code.
		btnRefQrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏刷新按钮
				setQrcodeRefBtnVisible(false);
			}
		});
		
    	// If generation fails, an error alert says so. The image is then not set, and the
    	// refresh button keeps the visibility the layout gives it.
    	try {
    		// Both branches give 600, so the bitmap is 600 pixels on every device.
    		int iSize = 600;
    		if(PubVariable.bIsMobileDevice) iSize = 600;
    		Bitmap bitmap = QrCodeGenerator.generateBitmap(scanPayQrUrl, iSize);
			qrCodeImageView.setImageBitmap(bitmap);
			//隐藏刷新按钮
			setQrcodeRefBtnVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.alertError(this, "支付二维码生成失败");
		}
    	
    	//关闭按钮
    	findViewById(R.id.btnClose).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.btnClose:
        		// Closing goes through mHandler instead of calling finish directly, so it is
        		// queued with the other messages.
        		mHandler.sendEmptyMessage(ResultClose);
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
                case ScanPayResult: //支付结果
                	// Expects msg.obj to be a String, which is placed as "Note" on the launching
                	// intent. The intent is then returned as the result.
                	Intent intentOK = getIntent();
	                Bundle bundleOK = new Bundle();
	                bundleOK.putString("Note", (String)msg.obj);
                    intentOK.putExtras(bundleOK);
                    setResult(RESULT_OK, intentOK);
                    //关闭
                    finish();
                    break;
                case ResultClose: //关闭
                	finish();
                	break;
                case RoomQrcodNeedShowRefBtn: 
    				//显示刷新二维码按钮
                	setQrcodeRefBtnVisible(true);
                	break;
            }
        }
    };

}

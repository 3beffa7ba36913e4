/*
 * Splash screen that stores screen size, phone-or-tablet mode, and brand, model and OS version in
 * PubVariable globals, then sets a POS type flag from the brand. It then opens MainActivity. For
 * the brand handled by connectPayService, it first binds the vendor pay SDK and moves on only from
 * the connect callback. For every other brand it posts GoMainActivity straight away. Both paths
 * reach MainActivity through mHandler, so startActivity and finish run on the main looper after
 * onCreate has returned.
 */
package app.pelvivex.ipadnative;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import com.dorvovan.oaf.apiv3.APIProxy;

import sunmi.paylib.SunmiPayKernel;

//初始化
public class LaunchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy; it is null when
     * no launch screen exists.
     */
    public static LaunchActivity INSTANCE = null;
    /**
     * Message code that mHandler handles by starting MainActivity and finishing this screen.
     */
    private final static int GoMainActivity = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        INSTANCE = this;

        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Raw pixel size of the default display, kept globally so other code can read it.
        PubVariable.screenWidth = dm.widthPixels;
        PubVariable.screenHeight = dm.heightPixels;

        System.out.println("---分辨率:" + PubVariable.screenWidth + "*" + PubVariable.screenHeight);

        //获取物理尺寸
        System.out.println("---尺寸(英寸):" + Utils.getPhysicsScreenSize(this));

        //判断手机设备或者Ipad设备
        if (Utils.isPad(this)) {
            System.out.println("---当前为Ipad设备");
            PubVariable.bIsMobileDevice = false;
        } else {
            System.out.println("---当前为手机设备");
            PubVariable.bIsMobileDevice = true;
        }

        //设备品牌、型号、操作系统版本
        PubVariable.BRAND = Build.BRAND.toUpperCase();
        PubVariable.MODEL = Build.MODEL;
        PubVariable.OsVersion = Build.VERSION.RELEASE;

        //根据不同POS设备，设置类型
        PubVariable.bLianDiPos = PubVariable.BRAND.equals("LANDI");
        PubVariable.bXGDPos = PubVariable.BRAND.equals("XGD");
        PubVariable.bSunMiPos = PubVariable.BRAND.equals("SUNMI");

        // For this brand, a model name containing A8S sets bLeShua and every other model sets
        // bYinLianShangWu. Neither flag is reset here, so each keeps any value it already had.
        if (PubVariable.bLianDiPos) {
            //乐刷
            if (PubVariable.MODEL.contains("A8S")) {
                PubVariable.bLeShua = true;
            } else {
                PubVariable.bYinLianShangWu = true;
            }
        }

        //打印内置POS机信息
        System.out.println("---设备品牌:" + PubVariable.BRAND);
        System.out.println("---设备型号:" + PubVariable.MODEL);
        System.out.println("---设备序列号:" + Build.SERIAL);

        // This branch hands navigation to mConnectCallback; if the SDK never connects, this screen
        // stays open.
        if (PubVariable.bSunMiPos) {
            //商米
            connectPayService();
        } else {
            //其他
            if (PubVariable.bXGDPos) {
                // The device engine is fetched once and kept on the application for later use.
                MApplication.deviceEngine = APIProxy.getDeviceEngine(getApplicationContext());
            }

            mHandler.sendEmptyMessage(GoMainActivity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        INSTANCE = null;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A GoMainActivity message starts MainActivity and finishes this screen, so Back does not
     * return here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == GoMainActivity) {
                //消息队列GoMain
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 绑定pos机服务（商米机器）
     */
    private void connectPayService() {
        // The kernel is stored on MainActivity so that the screen opened next uses the same
        // connection.
        MainActivity.mSMPayKernel = SunmiPayKernel.getInstance();
        MainActivity.mSMPayKernel.initPaySDK(this, mConnectCallback);
    }

    private SunmiPayKernel.ConnectCallback mConnectCallback = new SunmiPayKernel.ConnectCallback() {

        @Override
        public void onConnectPaySDK() {
            System.out.println("---onConnectPaySDK");
            try {
                // The option objects are copied to the application before the bar changes. An
                // exception from either change is printed, and navigation still goes ahead.
                MApplication.mBasicOptV2 = MainActivity.mSMPayKernel.mBasicOptV2;
                MApplication.mReadCardOptV2 = MainActivity.mSMPayKernel.mReadCardOptV2;

                MApplication.mBasicOptV2.setNavigationBarVisibility(0);
                MApplication.mBasicOptV2.setStatusBarDropDownMode(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //消息队列GoMain
            mHandler.sendEmptyMessage(GoMainActivity);
        }

        @Override
        public void onDisconnectPaySDK() {
            System.out.println("---onDisconnectPaySDK");
        }
    };
}

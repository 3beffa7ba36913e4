package app.pelvivex.ipadnative;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.pelvivex.dialog.LaunchAppPrivacy;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.AndroidCallJs2UpdateTheme;
import app.pelvivex.http.entity.RootColor;
import app.pelvivex.http.param.DeviceLoginParam;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.http.result.GetClerkRightsResult;
import app.pelvivex.http.result.UserLoginResult;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.SystemInfo;
import app.pelvivex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import sunmi.paylib.SunmiPayKernel;

// 主界面：设备签到后显示场所的网页应用
public class MainActivity extends BaseActivity {

    public static MainActivity INSTANCE = null;
    // 设备类别（服务器登记的设备类型）
    public static String Device_Type = "";
    // 商米支付内核
    public static SunmiPayKernel mSMPayKernel;

    // 退出应用
    private final static int ExitApp = 1;
    // 打开网页页面
    private final static int OpenWebPage = 17;
    // 主题已修改
    private final static int UpdateTheme = 30;
    // 点击服务消息栏
    private final static int ClickServiceMessage = 41;

    private final static int RequestCode_Privacy = 1;

    private WebView webView;

    // POS机返回品牌，其他设备返回空
    public static String isPosDevice() {
        if (PubVariable.bLianDiPos || PubVariable.bXGDPos || PubVariable.bSunMiPos) {
            return PubVariable.BRAND;
        }
        return "";
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        INSTANCE = this;

        try {
            PubVariable.softVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsInterface(), "android");

        // 首次启动先确认隐私政策
        if (SystemInfo.getAppPrivacyHasLaunch()) {
            deviceLogin();
        } else {
            startActivityForResult(new Intent(this, LaunchAppPrivacy.class), RequestCode_Privacy);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode_Privacy && SystemInfo.getAppPrivacyHasLaunch()) {
            deviceLogin();
        }
    }

    // 设备签到
    private void deviceLogin() {
        PubVariable.deviceMac = Mac.getMac(this);
        PubVariable.deviceIp = getDeviceIp();

        DeviceLoginParam param = new DeviceLoginParam();
        param.Mac = PubVariable.deviceMac;
        param.IP = PubVariable.deviceIp;
        param.BRAND = PubVariable.BRAND;
        Api.INSTANCE.deviceLogin(new Api.DeviceLoginListener() {
            @Override
            public void onResult(DeviceLoginResult result) {
                if (!result.err.equals("0")) {
                    Tools.alertError(MainActivity.this, result.msg);
                    return;
                }
                PubVariable.deviceLoginResult = result;
                PubVariable.deviceLoginTime = System.currentTimeMillis();
                PubVariable.sysDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(result.ServerTime * 1000L));
                PubVariable.CSName = result.Current.Name;
                Device_Type = result.Type;
                // 主题设置：根菜单颜色和房台状态颜色
                if (result.Current.UI.UIS_PAD_Set != null && !result.Current.UI.UIS_PAD_Set.equals("")) {
                    PubVariable.rootColor = JSON.parseObject(result.Current.UI.UIS_PAD_Set, RootColor.class);
                    PubVariable.roomColorResult = JSON.parseObject(result.Current.UI.UIS_PAD_Set, new TypeReference<HashMap<String, String>>() {});
                }
                webView.loadUrl(getString(R.string.server_url));
            }
        }, JSON.toJSONString(param));
    }

    // 本机IPv4地址
    private static String getDeviceIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 调用网页的方法，参数为 AndroidCallJs2* 实体
    private void callJs(Object obj) {
        webView.evaluateJavascript("androidCallJs(" + JSON.toJSONString(obj) + ")", null);
    }

    // 网页调用的本地方法
    public class JsInterface {

        // 服务员在网页登录后，传入登录信息和权限
        @JavascriptInterface
        public void userLogin(String userLoginResult, String clerkRightsResult) {
            mHandler.post(() -> {
                PubVariable.userLoginResult = JSON.parseObject(userLoginResult, UserLoginResult.class);
                PubVariable.clerkRightsResult = JSON.parseObject(clerkRightsResult, GetClerkRightsResult.class);
                // 点单设备和POS房台模式使用本地房态界面
                if (Device_Type.equals("5") || Device_Type.equals("14")) {
                    startActivity(new Intent(MainActivity.this, RoomStatusActivity.class));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ExitApp:
                    AtyContainer.getInstance().finishAllActivity();// 退出应用
                    break;
                case OpenWebPage:
                    callJs(msg.obj);
                    break;
                case UpdateTheme:
                    callJs(new AndroidCallJs2UpdateTheme());
                    break;
                case ClickServiceMessage:
                    // 服务消息已查看
                    PubVariable.serviceMessage = "";
                    if (RoomStatusActivity.INSTANCE != null) {
                        RoomStatusActivity.INSTANCE.mHandler.sendEmptyMessage(RoomStatusActivity.RefServiceMessage);
                    }
                    break;
            }
        }
    };
}

/*
 * Hosts the venue's web app in a WebView and runs device check-in around it. On first start the
 * user confirms the privacy policy, then the device checks in with the server. An unregistered
 * device goes to a scan-registration screen or is registered from a LAN UDP message. A registered
 * device loads the web app, broadcasts its venue on the LAN, fetches platform flags and system
 * parameters, and subscribes to MQTT push topics. The page calls native code through JsInterface
 * to read cards, take payments or log a clerk in, and results return through onActivityResult and
 * callJs. Push notices and other screens reach this activity through mHandler on the main thread,
 * and shared results are kept in PubVariable statics.
 */
package app.pelvivex.ipadnative;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.pelvivex.dialog.LaunchAppPrivacy;
import app.pelvivex.dialog.PayQrCodeActivity;
import app.pelvivex.dialog.ReadCardActivity;
import app.pelvivex.dialog.ScanPayActivity;
import app.pelvivex.dialog.ScanRegDeviceActivity;
import app.pelvivex.dialog.SelectDeviceTypeActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.AndroidCallJs2PayQrCodePaySuccess;
import app.pelvivex.http.entity.AndroidCallJs2ReadCard;
import app.pelvivex.http.entity.AndroidCallJs2ReadVipPaySuccess;
import app.pelvivex.http.entity.AndroidCallJs2UpdateTheme;
import app.pelvivex.http.entity.Clerk;
import app.pelvivex.http.entity.SysParaItem;
import app.pelvivex.http.entity.WebCallPosParams;
import app.pelvivex.http.entity.RootColor;
import app.pelvivex.http.param.CreateDeviceParam;
import app.pelvivex.http.param.DeviceLoginParam;
import app.pelvivex.http.param.GetMixedInfoParam;
import app.pelvivex.http.param.GetSysParaParam;
import app.pelvivex.http.result.CommResult;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.http.result.GetClerkRightsResult;
import app.pelvivex.http.result.GetMixedInfoResult;
import app.pelvivex.http.result.GetSysParaResult;
import app.pelvivex.http.result.SystemTuanGouAuthResult;
import app.pelvivex.http.result.UserLoginResult;
import app.pelvivex.udp.UdpMessage;
import app.pelvivex.udp.UdpServer;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.SystemInfo;
import app.pelvivex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import sunmi.paylib.SunmiPayKernel;

// 主界面：设备签到后显示场所的网页应用
public class MainActivity extends BaseActivity {

    public static MainActivity INSTANCE = null;
    // 设备类别（服务器登记的设备类型）
    public static String Device_Type = "";
    // 商米支付内核
    public static SunmiPayKernel mSMPayKernel;

    // 退出应用
    public final static int ExitApp = 1;
    // 订阅、取消订阅推送主题
    public final static int Subscribe = 2;
    public final static int Unsubscribe = 3;
    // 按局域网内已注册设备的场所注册本机
    public final static int RegDevice = 7;
    // 局域网内有更早登录的其他场所设备
    public final static int OtherChangSuoLogin = 13;
    // 打开网页页面
    public final static int OpenWebPage = 17;
    // 主题已修改
    public final static int UpdateTheme = 30;
    // 点击服务消息栏
    public final static int ClickServiceMessage = 41;

    /**
     * onActivityResult uses these request codes to tell which screen returned, so each value must
     * stay distinct.
     */
    private final static int RequestCode_Privacy = 1;
    private final static int RequestCode_ScanRegDevice = 2;
    private final static int RequestCode_SelectDeviceType = 3;
    private final static int RequestCode_ReadSerialNo = 4;
    private final static int RequestCode_PayQrCode = 5;
    private final static int RequestCode_ReadVipPay = 6;

    // 设备签到：设备未注册
    private final static String Err_UnRegistered = "1";

    private WebView webView;

    // 局域网注册和登录检查（每个进程一个）
    private static UdpServer udpServer;

    // 场所服务器的推送
    private MqttClient pushClient;
    /**
     * Single worker thread for all MQTT work. It keeps the blocking connect and subscribe calls
     * off the main thread, and because it runs them one at a time, pushClient is created once and
     * topics are subscribed in the order they were submitted.
     */
    private final ExecutorService pushExecutor = Executors.newSingleThreadExecutor();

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
            // If the package lookup fails, softVer keeps its previous value.
            PubVariable.softVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        webView = findViewById(R.id.webView);
        // The web app needs JavaScript and DOM storage, and the plain WebViewClient keeps link
        // navigation inside this WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Page scripts see JsInterface as window.android, so the page calls, for example,
        // android.webCallPos(json).
        webView.addJavascriptInterface(new JsInterface(), "android");

        // udpServer is static, so it survives activity recreation; a new one is started only when
        // none exists or the previous one has finished.
        if (udpServer == null || udpServer.isFinish) {
            udpServer = new UdpServer();
            udpServer.start();
        }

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
        // The privacy result is judged by the stored flag rather than by resultCode, so check-in
        // starts only after the policy is accepted; the registration and device-type screens retry
        // check-in only on RESULT_OK.
        if (requestCode == RequestCode_Privacy && SystemInfo.getAppPrivacyHasLaunch()) {
            deviceLogin();
        } else if ((requestCode == RequestCode_ScanRegDevice || requestCode == RequestCode_SelectDeviceType) && resultCode == RESULT_OK) {
            deviceLogin();
        } else if (requestCode == RequestCode_ReadSerialNo && resultCode == RESULT_OK) {
            AndroidCallJs2ReadCard readCard = new AndroidCallJs2ReadCard();
            // The card serial number goes back to the page as an AndroidCallJs2ReadCard object.
            readCard.serialNo = data.getStringExtra("serialNo");
            callJs(readCard);
        } else if (requestCode == RequestCode_PayQrCode && resultCode == RESULT_OK) {
            AndroidCallJs2PayQrCodePaySuccess paySuccess = new AndroidCallJs2PayQrCodePaySuccess();
            paySuccess.Note = data.getStringExtra("Note");
            callJs(paySuccess);
        } else if (requestCode == RequestCode_ReadVipPay && resultCode == RESULT_OK) {
            // 所选会员交给网页扣余额
            AndroidCallJs2ReadVipPaySuccess vipPaySuccess = JSON.parseObject(JSON.toJSONString(ReadCardActivity.selectVip), AndroidCallJs2ReadVipPaySuccess.class);
            // vipPaySuccess was built by serializing ReadCardActivity.selectVip and parsing it
            // back, which copies every same-named field into the entity sent to the page.
            callJs(vipPaySuccess);
        }
    }

    // 设备签到
    private void deviceLogin() {
        // MAC and IP are cached in PubVariable because registration, the MQTT client ID and the
        // topic names reuse them later.
        PubVariable.deviceMac = Mac.getMac(this);
        PubVariable.deviceIp = getDeviceIp();

        DeviceLoginParam param = new DeviceLoginParam();
        param.Mac = PubVariable.deviceMac;
        param.IP = PubVariable.deviceIp;
        param.BRAND = PubVariable.BRAND;
        // The listener branches on err: the unregistered code opens registration, any other value
        // except "0" shows the server message, and "0" continues as a successful check-in.
        Api.INSTANCE.deviceLogin(new Api.DeviceLoginListener() {
            @Override
            public void onResult(DeviceLoginResult result) {
                if (result.err.equals(Err_UnRegistered)) {
                    // 扫码注册，或等局域网内已注册设备的广播
                    udpServer.regFinish = false;
                    // The screenshot is taken before the registration screen opens, while this
                    // window still shows the current page.
                    takeScreenshot();
                    startActivityForResult(new Intent(MainActivity.this, ScanRegDeviceActivity.class), RequestCode_ScanRegDevice);
                    return;
                }
                if (!result.err.equals("0")) {
                    Tools.alertError(MainActivity.this, result.msg);
                    return;
                }
                // From here on check-in has succeeded, so the result and login time are stored for
                // other screens.
                PubVariable.deviceLoginResult = result;
                PubVariable.deviceLoginTime = System.currentTimeMillis();
                // ServerTime is in seconds, and 1000L forces long multiplication; for example,
                // 1,700,000,000 s becomes 1,700,000,000,000 ms, which int arithmetic could not
                // hold. The result is formatted as yyyy-MM-dd in the device's default time zone.
                PubVariable.sysDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(result.ServerTime * 1000L));
                PubVariable.CSName = result.Current.Name;
                Device_Type = result.Type;
                // 主题设置：根菜单颜色和房台状态颜色
                if (result.Current.UI.UIS_PAD_Set != null && !result.Current.UI.UIS_PAD_Set.equals("")) {
                    // The same UIS_PAD_Set JSON is parsed twice: into RootColor for menu colors
                    // and into a string map for room-status colors. A null or empty value leaves
                    // both unchanged.
                    PubVariable.rootColor = JSON.parseObject(result.Current.UI.UIS_PAD_Set, RootColor.class);
                    PubVariable.roomColorResult = JSON.parseObject(result.Current.UI.UIS_PAD_Set, new TypeReference<HashMap<String, String>>() {});
                }
                // The web app is loaded only after a successful check-in.
                webView.loadUrl(getString(R.string.server_url));

                // 已签到，不再等局域网注册
                udpServer.regFinish = true;
                // 广播本机场所，供未注册设备加入、其他设备检查登录
                udpServer.requireReg.csid = udpServer.requireCheckCs.csid = result.Current.ID;
                // These fields are filled before the sendBroadcast calls below, so both broadcasts
                // carry this venue's ID and name and this device's login time.
                udpServer.requireReg.csname = udpServer.requireCheckCs.csname = result.Current.Name;
                udpServer.requireCheckCs.time = PubVariable.deviceLoginTime;
                udpServer.checkFinish = false;
                udpServer.sendBroadcast(0);
                udpServer.sendBroadcast(1);

                // 场所开通的团购平台
                Api.INSTANCE.systemTuanGouAuth(new Api.SystemTuanGouAuthListener() {
                    @Override
                    public void onResult(SystemTuanGouAuthResult result) {
                        PubVariable.meiTuanAuth = result.PAY_MT.Status.equals("1");
                        PubVariable.douYinAuth = result.PAY_DY.Status.equals("1");
                        PubVariable.xiaoChengXuAuth = result.PAY_TG.Status.equals("1");
                    }
                }, "{}");

                // 场所的系统参数
                Api.INSTANCE.getSysPara(new Api.GetSysParaListener() {
                    @Override
                    public void onResult(GetSysParaResult result) {
                        for (SysParaItem item : result.data) {
                            switch (item.SP_ID) {
                                case "ZiZhuTianJiaZhiTaiFangTaiShu":
                                    PubVariable.nZiZhuTianJiaZhiTaiFangTaiShu = Integer.parseInt(item.SP_Value);
                                    break;
                                case "FangTaiZhuangTaiHuiYuanXianShi":
                                    PubVariable.nFangTaiZhuangTaiHuiYuanXianShi = Integer.parseInt(item.SP_Value);
                                    break;
                                case "HouJieFangTaiZhuangTianXianShiWeiJieJinE":
                                    // For this flag, "1" gives true and any other value gives
                                    // false.
                                    PubVariable.bHouJieFangTaiZhuangTianXianShiWeiJieJinE = item.SP_Value.equals("1");
                                    break;
                                case "JiuShuiZhiChiXiaoShuWei":
                                    PubVariable.nJiuShuiZhiChiXiaoShuWei = Integer.parseInt(item.SP_Value);
                                    break;
                                case "ZheKouMoShi":
                                    PubVariable.nZheKouMoShi = Integer.parseInt(item.SP_Value);
                                    break;
                                case "PosJiTuiChuMiMa":
                                    PubVariable.sPosJiTuiChuMiMa = item.SP_Value;
                                    break;
                            }
                        }
                    }
                }, JSON.toJSONString(new GetSysParaParam()));

                // 本机的支付结果和场所的服务呼叫消息
                subscribe("/device/" + PubVariable.deviceMac);
                // Topics are built from the MAC and the venue ID; for example, MAC
                // AA:BB:CC:DD:EE:FF gives /device/AA:BB:CC:DD:EE:FF. Both subscriptions queue on
                // pushExecutor and run in this order.
                subscribe("/device/service/" + result.Current.ID);

                // 尚未选择设备类型
                if (Device_Type.equals("")) {
                    // Check-in succeeded but no device type is set yet, so the type picker opens;
                    // its RESULT_OK runs deviceLogin again.
                    takeScreenshot();
                    startActivityForResult(new Intent(MainActivity.this, SelectDeviceTypeActivity.class), RequestCode_SelectDeviceType);
                }
            }
        }, JSON.toJSONString(param));
    }

    // 按局域网内场所注册本机
    private void createDevice(UdpMessage udpMessage) {
        // Registers this device under the venue ID from the UDP message, using the MAC and IP
        // cached by deviceLogin and the fixed device kind "PAD".
        CreateDeviceParam param = new CreateDeviceParam();
        param.CS_ID = udpMessage.csid;
        param.Mac = PubVariable.deviceMac;
        param.IP = PubVariable.deviceIp;
        param.SPD_ID = "PAD";
        Api.INSTANCE.createDevice(new Api.CreateDeviceListener() {
            @Override
            public void onResult(CommResult result) {
                // On success, an open scan-registration screen is told through its handler;
                // otherwise check-in is retried directly.
                if (!result.err.equals("0")) {
                    Tools.alertError(MainActivity.this, result.msg);
                } else if (ScanRegDeviceActivity.showIng) {
                    ScanRegDeviceActivity.INSTANCE.mHandler.sendEmptyMessage(ScanRegDeviceActivity.ResultOK);
                } else {
                    deviceLogin();
                }
            }
        }, JSON.toJSONString(param));
    }

    // 弹框背景用的界面截图
    private void takeScreenshot() {
        View root = getWindow().getDecorView();
        // Before the first layout the decor view is 0 by 0, and createBitmap rejects zero sizes,
        // so the capture is skipped and the previous screenshot is kept.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // ARGB_8888 uses 4 bytes per pixel, so a 1280x800 window takes 4,096,000 bytes.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            PubVariable.bitmapScreenshot = bitmap;
        }
    }

    // 订阅场所服务器推送的主题，连接在订阅时建立
    private void subscribe(String topic) {
        // The client is created lazily on the first subscribe and reused for every later topic.
        pushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pushClient == null) {
                        // The client ID is "pad-" plus the MAC without colons plus nanoTime; for
                        // example, AA:BB:CC:DD:EE:FF gives pad-AABBCCDDEEFF-<nanos>, so each new
                        // client gets a new ID. MemoryPersistence keeps in-flight message state in
                        // memory only.
                        pushClient = new MqttClient(getString(R.string.push_url), "pad-" + PubVariable.deviceMac.replace(":", "") + "-" + System.nanoTime(), new MemoryPersistence());
                        pushClient.setCallback(new MqttCallback() {
                            @Override
                            public void connectionLost(Throwable cause) {
                                // A lost connection is only logged; the next subscribe call
                                // reconnects.
                                cause.printStackTrace();
                            }

                            @Override
                            public void messageArrived(String topic, MqttMessage message) {
                                // The payload is decoded as UTF-8. This callback runs on the MQTT
                                // client's thread, so handling is posted to mHandler and runs on
                                // the main thread, where views and other screens' handlers are
                                // touched.
                                String notice = new String(message.getPayload(), StandardCharsets.UTF_8);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPushNotice(notice);
                                    }
                                });
                            }

                            @Override
                            public void deliveryComplete(IMqttDeliveryToken token) {
                            }
                        });
                    }
                    // 连接断了（如服务器重启）就重新连接
                    if (!pushClient.isConnected()) {
                        pushClient.connect();
                    }
                    // QoS 1 asks the broker for at-least-once delivery, so a notice can arrive
                    // more than once. If connect or subscribe throws an MqttException, it is
                    // printed and that topic stays unsubscribed until it is requested again.
                    pushClient.subscribe(topic, 1);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void unsubscribe(String topic) {
        // This runs after any pending subscribe on the same executor, and it does nothing if no
        // client has been created.
        pushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pushClient != null) {
                        pushClient.unsubscribe(topic);
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 推送通知
    private void onPushNotice(String notice) {
        // Notices are JSON objects dispatched on their "type" field; unknown types are ignored,
        // and the "Note" field is passed on as the message obj.
        JSONObject json = JSON.parseObject(notice);
        String type = json.getString("type");
        // A regDevice notice has effect only while the scan-registration screen is showing.
        if ("regDevice".equals(type) && ScanRegDeviceActivity.showIng) {
            ScanRegDeviceActivity.INSTANCE.mHandler.sendEmptyMessage(ScanRegDeviceActivity.ResultOK);
        } else if ("payDone".equals(type)) {
            // 支付完成：交给正在显示收款二维码的界面
            if (PayQrCodeActivity.showIng) {
                // A payDone notice goes to one receiver only, checked in this order: the QR
                // payment screen, then the scan payment screen, then the room-status screen if it
                // exists.
                PayQrCodeActivity.INSTANCE.mHandler.obtainMessage(PayQrCodeActivity.ScanPayResult, json.getString("Note")).sendToTarget();
            } else if (ScanPayActivity.showIng) {
                ScanPayActivity.INSTANCE.mHandler.obtainMessage(ScanPayActivity.ResultOK, json.getString("Note")).sendToTarget();
            } else if (RoomStatusActivity.INSTANCE != null) {
                RoomStatusActivity.INSTANCE.mHandler.obtainMessage(RoomStatusActivity.ScanPayResult, json.getString("Note")).sendToTarget();
            }
        } else if ("qrExpired".equals(type)) {
            // RoomQrcodNeedShowRefBtn goes to the QR screen if it is showing; otherwise it goes to
            // room status.
            if (PayQrCodeActivity.showIng) {
                PayQrCodeActivity.INSTANCE.mHandler.sendEmptyMessage(PayQrCodeActivity.RoomQrcodNeedShowRefBtn);
            } else if (RoomStatusActivity.INSTANCE != null) {
                RoomStatusActivity.INSTANCE.mHandler.sendEmptyMessage(RoomStatusActivity.RoomQrcodNeedShowRefBtn);
            }
        } else if ("serviceCall".equals(type)) {
            // The message is stored before room status is told to refresh, so the refresh reads
            // the new text; ClickServiceMessage in mHandler clears it again.
            PubVariable.serviceMessage = json.getString("Note");
            if (RoomStatusActivity.INSTANCE != null) {
                RoomStatusActivity.INSTANCE.mHandler.sendEmptyMessage(RoomStatusActivity.RefServiceMessage);
            }
        }
    }

    // 本机IPv4地址
    private static String getDeviceIp() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, so the result
            // depends on interface order when several are up. IPv6 addresses are skipped, and ""
            // is returned when no address is found or enumeration throws.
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
        // Serializes obj to JSON and passes it to the page's androidCallJs; for example, a
        // read-card result with serialNo 123 runs androidCallJs({"serialNo":"123"}). The return
        // value is ignored, and evaluateJavascript must run on the main thread, which every caller
        // here does.
        webView.evaluateJavascript("androidCallJs(" + JSON.toJSONString(obj) + ")", null);
    }

    // 网页存好的交易交给混合支付界面
    private void mixedPay() {
        // The request is built from the parameters the page sent through webCallPos and from
        // PubVariable.selectRoom, which must already be set. A page outside the three cases leaves
        // Flag at its default.
        PubVariable.getMixedInfoParam = new GetMixedInfoParam();
        switch (PubVariable.webCallPosParams.page) {
            case WebCallPosParams.Page_ImmediatelyPay:
                PubVariable.getMixedInfoParam.Flag = GetMixedInfoParam.Flag_ImmediatelyPay;
                break;
            case WebCallPosParams.Page_VipRecharge:
                PubVariable.getMixedInfoParam.Flag = GetMixedInfoParam.Flag_VipRecharge;
                break;
            case WebCallPosParams.Page_MasterPay:
                PubVariable.getMixedInfoParam.Flag = GetMixedInfoParam.Flag_MasterPay;
                break;
        }
        PubVariable.getMixedInfoParam.TradeNo = PubVariable.webCallPosParams.TradeNo;
        PubVariable.getMixedInfoParam.MT_ID = PubVariable.selectRoom.MT_ID;
        Api.INSTANCE.getMixedInfo(new Api.GetMixedInfoListener() {
            @Override
            public void onResult(GetMixedInfoResult result) {
                // A non-empty msg is treated as an error; otherwise the result is stored in
                // PubVariable before MixedPayActivity starts.
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(MainActivity.this, result.msg);
                } else {
                    PubVariable.getMixedInfoResult = result;
                    startActivity(new Intent(MainActivity.this, MixedPayActivity.class));
                }
            }
        }, JSON.toJSONString(PubVariable.getMixedInfoParam));
    }

    // 网页调用的本地方法
    public class JsInterface {

        // 网页选好提成人后交回购物车
        @JavascriptInterface
        public void selectClerk(String clerk) {
            // JavascriptInterface methods run on a WebView background thread, so each bridge
            // method posts its work to mHandler. The parsed clerk reaches CartActivity only if it
            // exists, and REORDER_TO_FRONT brings that cart back instead of creating another.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (CartActivity.INSTANCE != null) {
                        CartActivity.INSTANCE.mHandler.obtainMessage(CartActivity.onSelectClerk, JSON.parseObject(clerk, Clerk.class)).sendToTarget();
                        startActivity(new Intent(MainActivity.this, CartActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
            });
        }

        // 网页请POS读卡号、扫码收款、读会员余额支付
        @JavascriptInterface
        public void webCallPos(String params) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The parsed parameters are kept in PubVariable because mixedPay reads them
                    // after this call.
                    PubVariable.webCallPosParams = JSON.parseObject(params, WebCallPosParams.class);
                    switch (PubVariable.webCallPosParams.type) {
                        // Each type opens one screen with its own request code, so
                        // onActivityResult can send the matching result back to the page; an
                        // unknown type does nothing.
                        case WebCallPosParams.Type_ReadSerialNo:
                            // readCardType is a static on ReadCardActivity, so it is set before
                            // the screen starts.
                            ReadCardActivity.readCardType = ReadCardActivity.ReadCardType_GetSerialNo;
                            startActivityForResult(new Intent(MainActivity.this, ReadCardActivity.class), RequestCode_ReadSerialNo);
                            break;
                        case WebCallPosParams.Type_PayQrCode:
                            Intent payQrCode = new Intent(MainActivity.this, PayQrCodeActivity.class);
                            payQrCode.putExtra("scanPayQrUrl", PubVariable.webCallPosParams.qr);
                            startActivityForResult(payQrCode, RequestCode_PayQrCode);
                            break;
                        case WebCallPosParams.Type_ReadBalancePay:
                            ReadCardActivity.readCardType = ReadCardActivity.ReadCardType_VipBalancePay;
                            Intent readVip = new Intent(MainActivity.this, ReadCardActivity.class);
                            readVip.putExtra("headDescript", PubVariable.webCallPosParams.headDescript);
                            startActivityForResult(readVip, RequestCode_ReadVipPay);
                            break;
                        case WebCallPosParams.Type_MixedPay:
                            mixedPay();
                            break;
                    }
                }
            });
        }

        // 服务员在网页登录后，传入登录信息和权限
        @JavascriptInterface
        public void userLogin(String userLoginResult, String clerkRightsResult) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The login and rights results are parsed and kept in PubVariable for the
                    // native screens.
                    PubVariable.userLoginResult = JSON.parseObject(userLoginResult, UserLoginResult.class);
                    PubVariable.clerkRightsResult = JSON.parseObject(clerkRightsResult, GetClerkRightsResult.class);
                    // 点单设备和POS房台模式使用本地房态界面
                    if (Device_Type.equals("5") || Device_Type.equals("14")) {
                        startActivity(new Intent(MainActivity.this, RoomStatusActivity.class));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points here, so destroying an older instance does
        // not wipe a newer instance's reference.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    /**
     * The handler is created on the main thread while the activity is constructed, so every case
     * runs on the main thread; senders use the what constants above with the obj each case
     * expects.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ExitApp:
                    AtyContainer.getInstance().finishAllActivity();// 退出应用
                    break;
                case Subscribe:
                    // obj is the topic string.
                    subscribe((String) msg.obj);
                    break;
                case Unsubscribe:
                    unsubscribe((String) msg.obj);
                    break;
                case RegDevice:
                    // obj is the UDP message whose venue ID is used for registration.
                    createDevice((UdpMessage) msg.obj);
                    break;
                case OtherChangSuoLogin:
                    // obj is the UDP message from the venue whose device logged in earlier; only
                    // its name is shown.
                    Tools.alertInfo(MainActivity.this, "局域网内场所“" + ((UdpMessage) msg.obj).csname + "”的设备已先登录，请确认本机场所");
                    break;
                case OpenWebPage:
                    // obj is an AndroidCallJs2* entity passed straight to the page.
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

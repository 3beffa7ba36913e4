/*
 * Client for the venue server. Each public method hands a JSON body to post, which sends it to
 * server_url plus "api/" plus the method name with the device Token header. The request runs on a
 * cached thread pool. fastjson parses the reply into the given result class, and the callback runs
 * on the main thread. Connection, HTTP and parse errors do not surface as exceptions; post builds
 * a failure object instead, so listeners check err or msg rather than catching anything.
 */
package app.pelvivex.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.pelvivex.http.entity.RoomInfo;
import app.pelvivex.http.result.CheckMaiSongMD5Result;
import app.pelvivex.http.result.CheckReturnResult;
import app.pelvivex.http.result.CheckTuanGouResult;
import app.pelvivex.http.result.CommResult;
import app.pelvivex.http.result.ConfirmCallServiceResult;
import app.pelvivex.http.result.ConfirmInputResult;
import app.pelvivex.http.result.ConfirmVipVerifyResult;
import app.pelvivex.http.result.CoreUIListResult;
import app.pelvivex.http.result.DecodeQrResult;
import app.pelvivex.http.result.DecodeRoomQrResult;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.http.result.FindUserResult;
import app.pelvivex.http.result.FrontCheckViewBillResult;
import app.pelvivex.http.result.FrontInputServiceFoodResult;
import app.pelvivex.http.result.FrontRoomOpenPackResult;
import app.pelvivex.http.result.FoodUseVipPriceResult;
import app.pelvivex.http.result.GetFoodItemListResult;
import app.pelvivex.http.result.GetFoodPackItemResult;
import app.pelvivex.http.result.GetFoodTypeListResult;
import app.pelvivex.http.result.GetFoodMenuResult;
import app.pelvivex.http.result.GetMasterListResult;
import app.pelvivex.http.result.GetMixedInfoResult;
import app.pelvivex.http.result.GetPayWayResult;
import app.pelvivex.http.result.GetRoomListResult;
import app.pelvivex.http.result.GetRoomPromptResult;
import app.pelvivex.http.result.GetRoomRegionResult;
import app.pelvivex.http.result.GetRoomTypeResult;
import app.pelvivex.http.result.GetServiceListResult;
import app.pelvivex.http.result.GetSysParaResult;
import app.pelvivex.http.result.GetSystemFoodListResult;
import app.pelvivex.http.result.MixedConfirmResult;
import app.pelvivex.http.result.MixedPayResult;
import app.pelvivex.http.result.MixedSaveResult;
import app.pelvivex.http.result.MixedUndoResult;
import app.pelvivex.http.result.OauthMiniQRResult;
import app.pelvivex.http.result.RewardQrGetResult;
import app.pelvivex.http.result.SendVipVerifyResult;
import app.pelvivex.http.result.SystemTuanGouAuthResult;
import app.pelvivex.http.result.UpdateDeviceResult;
import app.pelvivex.ipadnative.MApplication;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;

/**
 * 场所服务器接口。每个调用把 JSON 以 POST 发到 <server_url>api/<方法名>，请求头 Token 为设备登录所得，
 * 在后台线程请求，回包用 fastjson 解析成结果类，再在主线程回调监听。
 * 请求失败（连接错误、HTTP 状态不是 200、回包无法解析）时，回调一个新的结果对象，err 为 "-1"，msg 为原因。
 */
public class Api {
    /**
     * The single shared client. The class has no instance fields, so calls can overlap.
     */
    public static final Api INSTANCE = new Api();

    /**
     * A cached pool runs each call on an idle or new thread, so a slow request does not hold up
     * others. Replies can arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Generic callback. The per-endpoint listener interfaces below only fix T.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * cls is the type fastjson builds from the reply. failure also needs it to have a public
     * no-argument constructor. The callback runs once, on the main thread, after the worker thread
     * finishes.
     */
    private <T> void post(final String method, final String json, final Class<T> cls, final Callback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // The resource is joined directly to "api/" and the method name, so it needs
                    // its trailing slash. For example, method getRoomList yields
                    // ".../api/getRoomList".
                    String url = MApplication.getInstance().getString(R.string.server_url) + "api/" + method;
                    // openConnection does not connect yet, so all settings must come before
                    // getOutputStream opens the link.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    // Ten seconds to connect and thirty to read. A timeout throws and is turned
                    // into a failure by the outer catch.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // Needed before the body can be written.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // The token is read at send time from the stored device login result. If that
                    // result object is null, the exception becomes a failure result.
                    conn.setRequestProperty("Token", PubVariable.deviceLoginResult.Token);
                    try (OutputStream os = conn.getOutputStream()) {
                        // A null body is sent as an empty JSON object, "{}".
                        os.write((json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode sends the request and reads the status line.
                    int code = conn.getResponseCode();
                    // Any status but 200 counts as failure, including other 2xx codes. For
                    // example, 500 gives msg ending in "HTTP 500".
                    if (code != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        result = failure(cls, "网络请求失败: HTTP " + code);
                    } else {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try (InputStream is = conn.getInputStream()) {
                            byte[] buf = new byte[8192];
                            // Copies the body in 8 KB chunks until read reports end of stream.
                            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
                        }
                        conn.disconnect();
                        try {
                            // Decoded as UTF-8 to match the request encoding. fastjson fills the
                            // result's fields from the JSON keys.
                            result = JSON.parseObject(bos.toString("UTF-8"), cls);
                            // An empty or "null" body can parse to null, and that case gets its
                            // own message.
                            if (result == null) result = failure(cls, "返回数据无法解析: 空回包");
                        } catch (Exception e) {
                            result = failure(cls, "返回数据无法解析: " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Catches URL, connection, timeout and I/O errors, plus a missing login
                    // result, and turns each into a result object.
                    result = failure(cls, "网络请求失败: " + e.getMessage());
                }
                // Copied to a final local so the main-thread runnable can capture it.
                final T r = result;
                // Posting to the main looper lets listeners update views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(r);
                    }
                });
            }
        });
    }

    // 失败时的结果：新对象，有 err/msg 字段的设为 "-1" 和原因
    private static <T> T failure(Class<T> cls, String msg) {
        try {
            // Needs a public no-argument constructor. If creating the object or setting a field
            // fails, the RuntimeException is thrown on the worker thread and the callback is not
            // run.
            T result = cls.newInstance();
            // getFields returns public fields only, inherited ones included. So err and msg are
            // set only when public, and a class lacking them comes back with default values.
            for (java.lang.reflect.Field f : cls.getFields()) {
                // err and msg must be String-typed, since set throws on a type mismatch.
                if (f.getName().equals("err")) f.set(result, "-1");
                if (f.getName().equals("msg")) f.set(result, msg);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each endpoint below is a one-line call to post with the server method name and the class its
     * reply parses into. Several endpoints share CommResult.
     */
    public void deviceLogin(DeviceLoginListener listener, String json) { post("deviceLogin", json, DeviceLoginResult.class, listener); }
    public void createDevice(CreateDeviceListener listener, String json) { post("createDevice", json, CommResult.class, listener); }
    public void systemTuanGouAuth(SystemTuanGouAuthListener listener, String json) { post("systemTuanGouAuth", json, SystemTuanGouAuthResult.class, listener); }
    public void getSysPara(GetSysParaListener listener, String json) { post("getSysPara", json, GetSysParaResult.class, listener); }
    public void getPayWay(GetPayWayListener listener, String json) { post("getPayWay", json, GetPayWayResult.class, listener); }
    public void checkTuanGou(CheckTuanGouListListener listener, String json) { post("checkTuanGou", json, CheckTuanGouResult.class, listener); }
    public void modifyPassword(ModifyPasswordListener listener, String json) { post("modifyPassword", json, CommResult.class, listener); }
    public void findUser(FindUserListener listener, String json) { post("findUser", json, FindUserResult.class, listener); }
    public void sendVipVerify(SendVipVerifyListener listener, String json) { post("sendVipVerify", json, SendVipVerifyResult.class, listener); }
    public void confirmVipVerify(ConfirmVipVerifyListener listener, String json) { post("confirmVipVerify", json, ConfirmVipVerifyResult.class, listener); }
    public void decodeQr(DecodeQrListener listener, String json) { post("decodeQr", json, DecodeQrResult.class, listener); }
    public void oauthMiniQR(OauthMiniQRListener listener, String json) { post("oauthMiniQR", json, OauthMiniQRResult.class, listener); }
    public void updateDevice(UpdateDeviceListener listener, String json) { post("updateDevice", json, UpdateDeviceResult.class, listener); }
    public void checkReturn(CheckReturnListener listener, String json) { post("checkReturn", json, CheckReturnResult.class, listener); }
    /**
     * confirmXianYuBao, getCoupon and confirmInput post to different server methods but take the
     * same listener type and parse into the same ConfirmInputResult.
     */
    public void confirmXianYuBao(ConfirmInputListener listener, String json) { post("confirmXianYuBao", json, ConfirmInputResult.class, listener); }
    public void getCoupon(ConfirmInputListener listener, String json) { post("getCoupon", json, ConfirmInputResult.class, listener); }
    public void confirmInput(ConfirmInputListener listener, String json) { post("confirmInput", json, ConfirmInputResult.class, listener); }
    public void frontInputServiceFood(FrontInputServiceFoodListener listener, String json) { post("frontInputServiceFood", json, FrontInputServiceFoodResult.class, listener); }
    public void coreUIList(CoreUIListListener listener, String json) { post("coreUIList", json, CoreUIListResult.class, listener); }
    public void rewardQrGet(RewardQrGetListener listener, String json) { post("rewardQrGet", json, RewardQrGetResult.class, listener); }
    public void getRoomRegion(GetRoomRegionListener listener, String json) { post("getRoomRegion", json, GetRoomRegionResult.class, listener); }
    public void getFoodMenu(GetFoodMenuListener listener, String json) { post("getFoodMenu", json, GetFoodMenuResult.class, listener); }
    public void getRoomType(GetRoomTypeListener listener, String json) { post("getRoomType", json, GetRoomTypeResult.class, listener); }
    public void getSystemFoodList(GetSystemFoodListListener listener, String json) { post("getSystemFoodList", json, GetSystemFoodListResult.class, listener); }
    public void getRoomList(GetRoomListener listener, String json) { post("getRoomList", json, GetRoomListResult.class, listener); }
    public void getMasterList(GetMasterListListener listener, String json) { post("getMasterList", json, GetMasterListResult.class, listener); }
    public void getRoomPrompt(GetRoomPromptListener listener, String json) { post("getRoomPrompt", json, GetRoomPromptResult.class, listener); }
    public void checkInRoom(CheckInRoomListener listener, String json) { post("checkInRoom", json, CommResult.class, listener); }
    public void clearRoom(ClearRoomListener listener, String json) { post("clearRoom", json, CommResult.class, listener); }
    public void requireSettle(RequireSettleListener listener, String json) { post("requireSettle", json, CommResult.class, listener); }
    public void frontCheckViewBill(FrontCheckViewBillListener listener, String json) { post("frontCheckViewBill", json, FrontCheckViewBillResult.class, listener); }
    public void getServiceList(GetServiceListListener listener, String json) { post("getServiceList", json, GetServiceListResult.class, listener); }
    public void confirmCallService(ConfirmCallServiceListener listener, String json) { post("confirmCallService", json, ConfirmCallServiceResult.class, listener); }
    public void getMixedInfo(GetMixedInfoListener listener, String json) { post("getMixedInfo", json, GetMixedInfoResult.class, listener); }
    public void mixedSave(MixedSaveListener listener, String json) { post("mixedSave", json, MixedSaveResult.class, listener); }
    public void mixedPay(MixedPayListener listener, String json) { post("mixedPay", json, MixedPayResult.class, listener); }
    public void mixedUndo(MixedUndoListener listener, String json) { post("mixedUndo", json, MixedUndoResult.class, listener); }
    public void mixedConfirm(MixedConfirmListener listener, String json) { post("mixedConfirm", json, MixedConfirmResult.class, listener); }
    public void decodeRoomQr(DecodeRoomQrListener listener, String json) { post("decodeRoomQr", json, DecodeRoomQrResult.class, listener); }
    public void getFoodTypeList(GetFoodTypeListListener listener, String json) { post("getFoodTypeList", json, GetFoodTypeListResult.class, listener); }
    public void getFoodItemList(GetFoodItemListListener listener, String json) { post("getFoodItemList", json, GetFoodItemListResult.class, listener); }
    public void getFoodPackItem(GetFoodPackItemListener listener, String json) { post("getFoodPackItem", json, GetFoodPackItemResult.class, listener); }
    public void frontRoomOpenPack(FrontRoomOpenPackListener listener, String json) { post("frontRoomOpenPack", json, FrontRoomOpenPackResult.class, listener); }
    /**
     * Parses directly into the RoomInfo entity. On failure, err and msg are set only if RoomInfo
     * has such public fields.
     */
    public void getRoomInfo(GetRoomInfoListener listener, String json) { post("getRoomInfo", json, RoomInfo.class, listener); }
    public void getFoodUseVipPrice(GetFoodUseVipPriceListener listener, String json) { post("getFoodUseVipPrice", json, FoodUseVipPriceResult.class, listener); }
    /**
     * The getCanGive reply is parsed in the CheckMaiSongMD5Result shape.
     */
    public void getCanGive(GetCanGiveListener listener, String json) { post("getCanGive", json, CheckMaiSongMD5Result.class, listener); }

    /**
     * Per-endpoint listener types. They add nothing to Callback except a name matching the call
     * they serve, so each method only accepts its own listener type.
     */
    public interface DeviceLoginListener extends Callback<DeviceLoginResult> { }
    public interface CreateDeviceListener extends Callback<CommResult> { }
    public interface SystemTuanGouAuthListener extends Callback<SystemTuanGouAuthResult> { }
    public interface GetSysParaListener extends Callback<GetSysParaResult> { }
    public interface GetPayWayListener extends Callback<GetPayWayResult> { }
    public interface CheckTuanGouListListener extends Callback<CheckTuanGouResult> { }
    public interface ModifyPasswordListener extends Callback<CommResult> { }
    public interface FindUserListener extends Callback<FindUserResult> { }
    public interface SendVipVerifyListener extends Callback<SendVipVerifyResult> { }
    public interface ConfirmVipVerifyListener extends Callback<ConfirmVipVerifyResult> { }
    public interface DecodeQrListener extends Callback<DecodeQrResult> { }
    public interface OauthMiniQRListener extends Callback<OauthMiniQRResult> { }
    public interface UpdateDeviceListener extends Callback<UpdateDeviceResult> { }
    public interface CheckReturnListener extends Callback<CheckReturnResult> { }
    public interface ConfirmInputListener extends Callback<ConfirmInputResult> { }
    public interface FrontInputServiceFoodListener extends Callback<FrontInputServiceFoodResult> { }
    public interface CoreUIListListener extends Callback<CoreUIListResult> { }
    public interface RewardQrGetListener extends Callback<RewardQrGetResult> { }
    public interface GetRoomRegionListener extends Callback<GetRoomRegionResult> { }
    public interface GetFoodMenuListener extends Callback<GetFoodMenuResult> { }
    public interface GetRoomTypeListener extends Callback<GetRoomTypeResult> { }
    public interface GetSystemFoodListListener extends Callback<GetSystemFoodListResult> { }
    public interface GetRoomListener extends Callback<GetRoomListResult> { }
    public interface GetMasterListListener extends Callback<GetMasterListResult> { }
    public interface GetRoomPromptListener extends Callback<GetRoomPromptResult> { }
    public interface CheckInRoomListener extends Callback<CommResult> { }
    public interface ClearRoomListener extends Callback<CommResult> { }
    public interface RequireSettleListener extends Callback<CommResult> { }
    public interface FrontCheckViewBillListener extends Callback<FrontCheckViewBillResult> { }
    public interface GetServiceListListener extends Callback<GetServiceListResult> { }
    public interface ConfirmCallServiceListener extends Callback<ConfirmCallServiceResult> { }
    public interface GetMixedInfoListener extends Callback<GetMixedInfoResult> { }
    public interface MixedSaveListener extends Callback<MixedSaveResult> { }
    public interface MixedPayListener extends Callback<MixedPayResult> { }
    public interface MixedUndoListener extends Callback<MixedUndoResult> { }
    public interface MixedConfirmListener extends Callback<MixedConfirmResult> { }
    public interface DecodeRoomQrListener extends Callback<DecodeRoomQrResult> { }
    public interface GetFoodTypeListListener extends Callback<GetFoodTypeListResult> { }
    public interface GetFoodItemListListener extends Callback<GetFoodItemListResult> { }
    public interface GetFoodPackItemListener extends Callback<GetFoodPackItemResult> { }
    public interface FrontRoomOpenPackListener extends Callback<FrontRoomOpenPackResult> { }
    public interface GetRoomInfoListener extends Callback<RoomInfo> { }
    public interface GetFoodUseVipPriceListener extends Callback<FoodUseVipPriceResult> { }
    public interface GetCanGiveListener extends Callback<CheckMaiSongMD5Result> { }
    // 买送校验：不是接口调用，由 CartActivity / InputFoodActivity 使用
    public interface CheckMaiSongMD5Listener { void onResult(boolean success); }
    public interface GetMaiSongMD5Listener { void onResult(CheckMaiSongMD5Result result); }
}

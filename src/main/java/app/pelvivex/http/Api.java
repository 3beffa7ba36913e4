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
    public static final Api INSTANCE = new Api();

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private interface Callback<T> {
        void onResult(T result);
    }

    private <T> void post(final String method, final String json, final Class<T> cls, final Callback<T> callback) {
        executor.execute(() -> {
            T result;
            try {
                String url = MApplication.getInstance().getString(R.string.server_url) + "api/" + method;
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Token", PubVariable.deviceLoginResult.Token);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write((json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                if (code != 200) {
                    conn.disconnect();
                    result = failure(cls, "网络请求失败: HTTP " + code);
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try (InputStream is = conn.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
                    }
                    conn.disconnect();
                    try {
                        result = JSON.parseObject(bos.toString("UTF-8"), cls);
                        if (result == null) result = failure(cls, "返回数据无法解析: 空回包");
                    } catch (Exception e) {
                        result = failure(cls, "返回数据无法解析: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                result = failure(cls, "网络请求失败: " + e.getMessage());
            }
            final T r = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(r));
        });
    }

    // 失败时的结果：新对象，有 err/msg 字段的设为 "-1" 和原因
    private static <T> T failure(Class<T> cls, String msg) {
        try {
            T result = cls.newInstance();
            for (java.lang.reflect.Field f : cls.getFields()) {
                if (f.getName().equals("err")) f.set(result, "-1");
                if (f.getName().equals("msg")) f.set(result, msg);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void deviceLogin(DeviceLoginListener listener, String json) { post("deviceLogin", json, DeviceLoginResult.class, listener::onResult); }
    public void createDevice(CreateDeviceListener listener, String json) { post("createDevice", json, CommResult.class, listener::onResult); }
    public void systemTuanGouAuth(SystemTuanGouAuthListener listener, String json) { post("systemTuanGouAuth", json, SystemTuanGouAuthResult.class, listener::onResult); }
    public void getSysPara(GetSysParaListener listener, String json) { post("getSysPara", json, GetSysParaResult.class, listener::onResult); }
    public void getPayWay(GetPayWayListener listener, String json) { post("getPayWay", json, GetPayWayResult.class, listener::onResult); }
    public void checkTuanGou(CheckTuanGouListListener listener, String json) { post("checkTuanGou", json, CheckTuanGouResult.class, listener::onResult); }
    public void modifyPassword(ModifyPasswordListener listener, String json) { post("modifyPassword", json, CommResult.class, listener::onResult); }
    public void findUser(FindUserListener listener, String json) { post("findUser", json, FindUserResult.class, listener::onResult); }
    public void sendVipVerify(SendVipVerifyListener listener, String json) { post("sendVipVerify", json, SendVipVerifyResult.class, listener::onResult); }
    public void confirmVipVerify(ConfirmVipVerifyListener listener, String json) { post("confirmVipVerify", json, ConfirmVipVerifyResult.class, listener::onResult); }
    public void decodeQr(DecodeQrListener listener, String json) { post("decodeQr", json, DecodeQrResult.class, listener::onResult); }
    public void oauthMiniQR(OauthMiniQRListener listener, String json) { post("oauthMiniQR", json, OauthMiniQRResult.class, listener::onResult); }
    public void updateDevice(UpdateDeviceListener listener, String json) { post("updateDevice", json, UpdateDeviceResult.class, listener::onResult); }
    public void checkReturn(CheckReturnListener listener, String json) { post("checkReturn", json, CheckReturnResult.class, listener::onResult); }
    public void confirmXianYuBao(ConfirmInputListener listener, String json) { post("confirmXianYuBao", json, ConfirmInputResult.class, listener::onResult); }
    public void getCoupon(ConfirmInputListener listener, String json) { post("getCoupon", json, ConfirmInputResult.class, listener::onResult); }
    public void confirmInput(ConfirmInputListener listener, String json) { post("confirmInput", json, ConfirmInputResult.class, listener::onResult); }
    public void frontInputServiceFood(FrontInputServiceFoodListener listener, String json) { post("frontInputServiceFood", json, FrontInputServiceFoodResult.class, listener::onResult); }
    public void coreUIList(CoreUIListListener listener, String json) { post("coreUIList", json, CoreUIListResult.class, listener::onResult); }
    public void rewardQrGet(RewardQrGetListener listener, String json) { post("rewardQrGet", json, RewardQrGetResult.class, listener::onResult); }
    public void getRoomRegion(GetRoomRegionListener listener, String json) { post("getRoomRegion", json, GetRoomRegionResult.class, listener::onResult); }
    public void getFoodMenu(GetFoodMenuListener listener, String json) { post("getFoodMenu", json, GetFoodMenuResult.class, listener::onResult); }
    public void getRoomType(GetRoomTypeListener listener, String json) { post("getRoomType", json, GetRoomTypeResult.class, listener::onResult); }
    public void getSystemFoodList(GetSystemFoodListListener listener, String json) { post("getSystemFoodList", json, GetSystemFoodListResult.class, listener::onResult); }
    public void getRoomList(GetRoomListener listener, String json) { post("getRoomList", json, GetRoomListResult.class, listener::onResult); }
    public void getMasterList(GetMasterListListener listener, String json) { post("getMasterList", json, GetMasterListResult.class, listener::onResult); }
    public void getRoomPrompt(GetRoomPromptListener listener, String json) { post("getRoomPrompt", json, GetRoomPromptResult.class, listener::onResult); }
    public void checkInRoom(CheckInRoomListener listener, String json) { post("checkInRoom", json, CommResult.class, listener::onResult); }
    public void clearRoom(ClearRoomListener listener, String json) { post("clearRoom", json, CommResult.class, listener::onResult); }
    public void requireSettle(RequireSettleListener listener, String json) { post("requireSettle", json, CommResult.class, listener::onResult); }
    public void frontCheckViewBill(FrontCheckViewBillListener listener, String json) { post("frontCheckViewBill", json, FrontCheckViewBillResult.class, listener::onResult); }
    public void getServiceList(GetServiceListListener listener, String json) { post("getServiceList", json, GetServiceListResult.class, listener::onResult); }
    public void confirmCallService(ConfirmCallServiceListener listener, String json) { post("confirmCallService", json, ConfirmCallServiceResult.class, listener::onResult); }
    public void getMixedInfo(GetMixedInfoListener listener, String json) { post("getMixedInfo", json, GetMixedInfoResult.class, listener::onResult); }
    public void mixedSave(MixedSaveListener listener, String json) { post("mixedSave", json, MixedSaveResult.class, listener::onResult); }
    public void mixedPay(MixedPayListener listener, String json) { post("mixedPay", json, MixedPayResult.class, listener::onResult); }
    public void mixedUndo(MixedUndoListener listener, String json) { post("mixedUndo", json, MixedUndoResult.class, listener::onResult); }
    public void mixedConfirm(MixedConfirmListener listener, String json) { post("mixedConfirm", json, MixedConfirmResult.class, listener::onResult); }
    public void decodeRoomQr(DecodeRoomQrListener listener, String json) { post("decodeRoomQr", json, DecodeRoomQrResult.class, listener::onResult); }
    public void getFoodTypeList(GetFoodTypeListListener listener, String json) { post("getFoodTypeList", json, GetFoodTypeListResult.class, listener::onResult); }
    public void getFoodItemList(GetFoodItemListListener listener, String json) { post("getFoodItemList", json, GetFoodItemListResult.class, listener::onResult); }
    public void getFoodPackItem(GetFoodPackItemListener listener, String json) { post("getFoodPackItem", json, GetFoodPackItemResult.class, listener::onResult); }
    public void frontRoomOpenPack(FrontRoomOpenPackListener listener, String json) { post("frontRoomOpenPack", json, FrontRoomOpenPackResult.class, listener::onResult); }
    public void getRoomInfo(GetRoomInfoListener listener, String json) { post("getRoomInfo", json, RoomInfo.class, listener::onResult); }
    public void getFoodUseVipPrice(GetFoodUseVipPriceListener listener, String json) { post("getFoodUseVipPrice", json, FoodUseVipPriceResult.class, listener::onResult); }
    public void getCanGive(GetCanGiveListener listener, String json) { post("getCanGive", json, CheckMaiSongMD5Result.class, listener::onResult); }

    public interface DeviceLoginListener { void onResult(DeviceLoginResult result); }
    public interface CreateDeviceListener { void onResult(CommResult result); }
    public interface SystemTuanGouAuthListener { void onResult(SystemTuanGouAuthResult result); }
    public interface GetSysParaListener { void onResult(GetSysParaResult result); }
    public interface GetPayWayListener { void onResult(GetPayWayResult result); }
    public interface CheckTuanGouListListener { void onResult(CheckTuanGouResult result); }
    public interface ModifyPasswordListener { void onResult(CommResult result); }
    public interface FindUserListener { void onResult(FindUserResult result); }
    public interface SendVipVerifyListener { void onResult(SendVipVerifyResult result); }
    public interface ConfirmVipVerifyListener { void onResult(ConfirmVipVerifyResult result); }
    public interface DecodeQrListener { void onResult(DecodeQrResult result); }
    public interface OauthMiniQRListener { void onResult(OauthMiniQRResult result); }
    public interface UpdateDeviceListener { void onResult(UpdateDeviceResult result); }
    public interface CheckReturnListener { void onResult(CheckReturnResult result); }
    public interface ConfirmInputListener { void onResult(ConfirmInputResult result); }
    public interface FrontInputServiceFoodListener { void onResult(FrontInputServiceFoodResult result); }
    public interface CoreUIListListener { void onResult(CoreUIListResult result); }
    public interface RewardQrGetListener { void onResult(RewardQrGetResult result); }
    public interface GetRoomRegionListener { void onResult(GetRoomRegionResult result); }
    public interface GetFoodMenuListener { void onResult(GetFoodMenuResult result); }
    public interface GetRoomTypeListener { void onResult(GetRoomTypeResult result); }
    public interface GetSystemFoodListListener { void onResult(GetSystemFoodListResult result); }
    public interface GetRoomListener { void onResult(GetRoomListResult result); }
    public interface GetMasterListListener { void onResult(GetMasterListResult result); }
    public interface GetRoomPromptListener { void onResult(GetRoomPromptResult result); }
    public interface CheckInRoomListener { void onResult(CommResult result); }
    public interface ClearRoomListener { void onResult(CommResult result); }
    public interface RequireSettleListener { void onResult(CommResult result); }
    public interface FrontCheckViewBillListener { void onResult(FrontCheckViewBillResult result); }
    public interface GetServiceListListener { void onResult(GetServiceListResult result); }
    public interface ConfirmCallServiceListener { void onResult(ConfirmCallServiceResult result); }
    public interface GetMixedInfoListener { void onResult(GetMixedInfoResult result); }
    public interface MixedSaveListener { void onResult(MixedSaveResult result); }
    public interface MixedPayListener { void onResult(MixedPayResult result); }
    public interface MixedUndoListener { void onResult(MixedUndoResult result); }
    public interface MixedConfirmListener { void onResult(MixedConfirmResult result); }
    public interface DecodeRoomQrListener { void onResult(DecodeRoomQrResult result); }
    public interface GetFoodTypeListListener { void onResult(GetFoodTypeListResult result); }
    public interface GetFoodItemListListener { void onResult(GetFoodItemListResult result); }
    public interface GetFoodPackItemListener { void onResult(GetFoodPackItemResult result); }
    public interface FrontRoomOpenPackListener { void onResult(FrontRoomOpenPackResult result); }
    public interface GetRoomInfoListener { void onResult(RoomInfo result); }
    public interface GetFoodUseVipPriceListener { void onResult(FoodUseVipPriceResult result); }
    public interface GetCanGiveListener { void onResult(CheckMaiSongMD5Result result); }
    // 买送校验：不是接口调用，由 CartActivity / InputFoodActivity 使用
    public interface CheckMaiSongMD5Listener { void onResult(boolean success); }
    public interface GetMaiSongMD5Listener { void onResult(CheckMaiSongMD5Result result); }
}

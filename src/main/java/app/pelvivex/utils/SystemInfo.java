/*
 * Keeps a few app settings in a private SharedPreferences file named system_info.xml: two
 * privacy-agreement flags and a device UUID. create stores the context and opens the preferences,
 * and each getter or setter then works on the static prefs field directly. Setters use commit,
 * which writes synchronously on the calling thread and returns a success flag that is ignored
 * here. Both flags read false until set.
 */
package app.pelvivex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SystemInfo {

    private static final String PREFS_FILE = "system_info.xml";

    // A.商户登录
    private static final String PREFS_AppPrivacy_Has_Launch = "AppPrivacy_Has_Launch";
    private static final String PREFS_AppPrivacy_Has_Login = "AppPrivacy_Has_Login";


    // 设备ID
    private static final String PREFS_Device_UUID = "Device_UUID";


    private static SharedPreferences prefs;
    private static Context context;

    /**
     * Call this before any getter or setter, otherwise prefs is null and they throw
     * NullPointerException.
     */
    public static void create(Context context) {
        SystemInfo.context = context;
        SystemInfo.prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    // A.商户登录
    // a.授权书隐私政策协议是否已启动过
    public static Boolean getAppPrivacyHasLaunch() {
        return prefs.getBoolean(PREFS_AppPrivacy_Has_Launch, false);
    }

    /**
     * The Boolean parameter is unboxed for putBoolean, so passing null throws
     * NullPointerException.
     */
    public static void setAppPrivacyHasLaunch(Boolean b) {
        prefs.edit().putBoolean(PREFS_AppPrivacy_Has_Launch, b).commit();
    }

    // b.授权书隐私政策协议是否已登录过
    public static Boolean getAppPrivacyHasLogin() {
        return prefs.getBoolean(PREFS_AppPrivacy_Has_Login, false);
    }

    public static void setAppPrivacyHasLogin(Boolean b) {
        prefs.edit().putBoolean(PREFS_AppPrivacy_Has_Login, b).commit();
    }

    // 设备ID
    public static String getDeviceUUID() {
        // When no ID is stored, a fresh random UUID is returned without being saved, so repeated
        // calls differ until setDeviceUUID stores one.
        return prefs.getString(PREFS_Device_UUID, UUID.randomUUID().toString());
    }

    public static void setDeviceUUID(String s) {
        prefs.edit().putString(PREFS_Device_UUID, s).commit();
    }
}

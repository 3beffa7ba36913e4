// Stand-in for the POS terminal app market's update SDK (com.appinterface.update, not served by
// any registry). There is no app market here: a check finds that the installed version is the
// newest one, and download and install find no package to fetch.
package com.appinterface.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateHelper {

    public static final int STATE_CHECKING = 1;
    public static final int STATE_FAILED = -1;
    public static final int RET_NO_UPDATE = 0;
    public static final int RET_NO_PACKAGE = -1;

    public static void checkUpdate(Context context, String packageName, UpdateListener listener) {
        listener.onStateChanged(STATE_CHECKING);
        AppJson installed = new AppJson();
        installed.packageName = packageName;
        try {
            installed.versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            listener.onCheckUpdateResult(RET_NO_PACKAGE, null);
            return;
        }
        listener.onCheckUpdateResult(RET_NO_UPDATE, installed);
    }

    public static void download(Context context, String appKey, String packageName, Boolean isAutoInstall, Boolean checkNetType, UpdateListener listener) {
        listener.onStateChanged(STATE_FAILED);
        listener.onCheckUpdateResult(RET_NO_PACKAGE, null);
    }

    public static void install(Context context, String appKey, String packageName, UpdateListener listener) {
        listener.onStateChanged(STATE_FAILED);
        listener.onCheckUpdateResult(RET_NO_PACKAGE, null);
    }
}

/*
 * Shows popup messages by launching AlertActivity for a result. Every public method calls alert,
 * which packs type, message, gravity alignment and display time into the Intent extras and starts
 * the activity with request code 999. Results from every popup therefore arrive in
 * onActivityResult under that one code. The four fixed helpers differ only in type (0 info, 1
 * success, 2 error, 3 exit app), and each is centered and shown for MaxRemainTime.
 */
package app.pelvivex.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import app.pelvivex.dialog.AlertActivity;

/**
 * App通用工具类
 */
public class Tools {
    // 弹出框最大停留时间
    private static final int MaxRemainTime = 5;

    private static void alert(
            Activity activity,
            int requestCode,
            int type,
            String msg,
            int alignParentPosition,
            int remainTime
    )
    {
        Intent intent = new Intent(activity, AlertActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("message", msg);
        intent.putExtra("align", alignParentPosition);
        intent.putExtra("remainTime", remainTime);
        // startActivityForResult is an Activity method, which is why each helper takes an Activity
        // rather than a plain Context.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void alertInfo(Activity activity, String msg) {
        int type = 0;
        // Gravity.CENTER is an Android gravity constant, sent as a plain int extra.
        int align = Gravity.CENTER;
        int remainTime = MaxRemainTime;
        alert(activity, 999, type, msg, align, remainTime);
    }

    public static void alertSuccess(Activity activity, String msg) {
        int type = 1;
        int align = Gravity.CENTER;
        int remainTime = MaxRemainTime;
        alert(activity, 999, type, msg, align, remainTime);
    }

    public static void alertError(Activity activity, String msg) {
        int type = 2;
        int align = Gravity.CENTER;
        int remainTime = MaxRemainTime;
        alert(activity, 999, type, msg, align, remainTime);
    }

    public static void alertExitApp(Activity activity, String msg) {
        int type = 3;
        int align = Gravity.CENTER;
        int remainTime = MaxRemainTime;
        alert(activity, 999, type, msg, align, remainTime);
    }

    public static void alertAlignInfo(
            Activity activity,
            String msg,
            int align,
            int remainTime
    )
    {
        // Sends type 0, the same as alertInfo, but with the caller's align and remainTime.
        int type = 0;
        alert(activity, 999, type, msg, align, remainTime);
    }
}

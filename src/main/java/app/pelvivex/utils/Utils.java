package app.pelvivex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用方法
 */
public class Utils {

    // 屏幕物理尺寸（英寸）
    public static double getPhysicsScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    // 是否平板
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 颜色字符串（如 #RRGGBB、#AARRGGBB）转颜色值；空或无法解析时用灰色
    public static int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.GRAY;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    // 权限申请结果是否全部授予
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 日期按格式转字符串
    public static String dateToTime(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    // 星期几
    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    // 字符串转浮点数；空或无法解析时为 0
    public static float strToFloat(String str) {
        if (str == null || str.trim().isEmpty()) {
            return 0f;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    // dp 转 px
    public static int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // 金额字符串去掉多余的小数位，最多两位小数（"12.50" -> "12.5"，"12.00" -> "12"）
    public static String formatFloat(String value) {
        return new DecimalFormat("0.##").format(strToFloat(value));
    }

    // 同上，参数为数值（50.50f -> "50.5"）
    public static String formatFloat(float value) {
        return new DecimalFormat("0.##").format(value);
    }

    // 字节数组转十六进制字符串（大写，如 {0x0A, (byte) 0xFF} -> "0AFF"）
    public static String bytes2HexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    // 秒级时间戳字符串按格式转时间；空或无法解析时为空串
    public static String stampToTime(String stamp, String format) {
        if (stamp == null || stamp.trim().isEmpty()) {
            return "";
        }
        try {
            long seconds = Long.parseLong(stamp.trim());
            return new SimpleDateFormat(format).format(new Date(seconds * 1000L));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    // 距秒级时间戳还剩多少分钟（向上取整，已过则为 0）
    public static long getRemainMinutes(String endStamp) {
        if (endStamp == null || endStamp.trim().isEmpty()) {
            return 0;
        }
        try {
            long remainMillis = Long.parseLong(endStamp.trim()) * 1000L - System.currentTimeMillis();
            if (remainMillis <= 0) {
                return 0;
            }
            return (remainMillis + 59999L) / 60000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 密码显示为星号
    public static String getPassStar(String password) {
        StringBuilder star = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            star.append("*");
        }
        return star.toString();
    }

    private static long lastClickTime = 0;

    // 距上次有效点击不足半秒视为重复点击
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long interval = now - lastClickTime;
        if (lastClickTime != 0 && interval >= 0 && interval < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

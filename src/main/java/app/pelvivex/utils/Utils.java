/*
 * Static helpers shared across the app: screen measurement and dp conversion, string parsers that
 * fall back to gray, 0 or an empty string instead of throwing, date, money and hex formatting, a
 * click debounce, and builders that turn cart entries into display rows and flags. The cart
 * builders chain together. getKaiTaiPeiGroupList splits cart items into groups,
 * getKaiTaiPeiSelectedInfo walks those groups and calls getPackSelectedInfo for pack items, and
 * all of them format quantities with formatFloat. The only mutable state here is lastClickTime,
 * which isFastClick reads and writes. Layout and money helpers also read flags and the decimal
 * setting from PubVariable.
 */
package app.pelvivex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackDetail;
import app.pelvivex.http.entity.CartPackItem;
import app.pelvivex.http.entity.KaiTaiPeiGroup;
import app.pelvivex.http.entity.KaiTaiPeiSelectedInfo;
import app.pelvivex.http.entity.LabelValue;
import app.pelvivex.http.entity.PackSelectedInfo;
import app.pelvivex.ipadnative.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ArrayList;

/**
 * 通用方法
 */
public class Utils {

    // 屏幕物理尺寸（英寸）
    public static double getPhysicsScreenSize(Context context) {
        // The diagonal comes from Pythagoras over width/xdpi and height/ydpi, with int divided by
        // float so nothing is truncated. For example, 1920 px at 320 dpi is 6 in and 1200 px is
        // 3.75 in, giving sqrt(36 + 14.06) ≈ 7.08 in.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    // 是否平板
    public static boolean isPad(Context context) {
        // Only the size bits of screenLayout are kept. The size constants are ordered, so both
        // LARGE and XLARGE count as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 颜色字符串（如 #RRGGBB、#AARRGGBB）转颜色值；空或无法解析时用灰色
    public static int parseColor(String color) {
        // Null and empty are checked first. The catch covers anything Color.parseColor rejects,
        // such as a missing '#' or an unknown color name.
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
        // An empty result array counts as not granted, so a request that returned no results never
        // passes.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // A single denial fails the whole request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 日期按格式转字符串
    public static String dateToTime(Date date, String format) {
        // A new SimpleDateFormat is built on every call, in the default locale and time zone. The
        // format must be a valid pattern.
        return new SimpleDateFormat(format).format(date);
    }

    // 星期几
    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array,
        // which starts at Sunday.
        return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    // 字符串转浮点数；空或无法解析时为 0
    public static float strToFloat(String str) {
        // Input is trimmed for both the check and the parse, so "  3.5 " gives 3.5f and "abc"
        // gives 0f.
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
        // Adding 0.5 before the cast rounds positive values to nearest: 5 dp at density 1.5 is 7.5
        // + 0.5 = 8 px.
        return (int) (dp * scale + 0.5f);
    }

    // 金额字符串去掉多余的小数位，最多两位小数（"12.50" -> "12.5"，"12.00" -> "12"）
    public static String formatFloat(String value) {
        // Unparseable input becomes 0 through strToFloat and comes out as "0".
        return formatFloat(strToFloat(value));
    }

    // 同上，参数为数值（50.50f -> "50.5"）
    public static String formatFloat(double value) {
        // The pattern "0.##" keeps at least one integer digit and at most two decimals, and drops
        // trailing zeros. DecimalFormat rounds half-even by default, so any third decimal is
        // rounded away.
        return new DecimalFormat("0.##").format(value);
    }

    // 字节数组转十六进制字符串（大写，如 {0x0A, (byte) 0xFF} -> "0AFF"）
    public static String bytes2HexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking widens the byte to an int in 0..255, so (byte) -1 becomes 255 and prints as
            // FF.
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
            // The stamp is in seconds. Multiplying by 1000L in long arithmetic gives Date its
            // milliseconds, so 60 means one minute after the epoch, printed in the default time
            // zone.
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
            // Seconds are turned into milliseconds before the current wall-clock time is
            // subtracted.
            long remainMillis = Long.parseLong(endStamp.trim()) * 1000L - System.currentTimeMillis();
            if (remainMillis <= 0) {
                return 0;
            }
            // Adding 59999 before the integer division rounds up. For 61 s left, (61000 + 59999) /
            // 60000 = 2, while exactly 60000 ms gives 1.
            return (remainMillis + 59999L) / 60000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 密码显示为星号
    public static String getPassStar(String password) {
        // One '*' is appended per char, so the mask has the same length as the password. The
        // password must not be null.
        StringBuilder star = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            star.append("*");
        }
        return star.toString();
    }

    /**
     * Holds the elapsedRealtime, in milliseconds, of the last accepted click; 0 means no click
     * yet. Every caller of isFastClick shares it.
     */
    private static long lastClickTime = 0;

    // 距上次有效点击不足半秒视为重复点击
    public static boolean isFastClick() {
        // elapsedRealtime is monotonic, so changing the wall clock does not move the window.
        long now = SystemClock.elapsedRealtime();
        long interval = now - lastClickTime;
        // A click inside the window returns true without moving lastClickTime, so the half second
        // counts from the last accepted click. For example, accepted at 1000, rejected at 1300,
        // accepted at 1550. A negative interval is let through.
        if (lastClickTime != 0 && interval >= 0 && interval < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // 颜色加透明度：("#2A1B3D", "1A") -> #1A2A1B3D；颜色已带透明度（#AARRGGBB）时替换之；空或无法解析时同 parseColor
    public static int parseAlphaColor(String color, String alpha) {
        // Only the 7-char #RRGGBB and 9-char #AARRGGBB forms take the alpha. The last six chars
        // are the RGB part in both, so "#80112233" with "FF" becomes "#FF112233". An alpha that is
        // not two hex digits makes parseColor return gray. Other shapes, such as named colors,
        // ignore the alpha.
        if (color != null && color.startsWith("#") && (color.length() == 7 || color.length() == 9)) {
            return parseColor("#" + alpha + color.substring(color.length() - 6));
        }
        return parseColor(color);
    }

    // 热销标记（菜品 IsHot 1-4）的名称，其他为空串
    public static String getHotName(int isHot) {
        switch (isHot) {
            case 1:
                return "热销";
            case 2:
                return "推荐";
            case 3:
                return "新品";
            case 4:
                return "特价";
            default:
                return "";
        }
    }

    // 图片模式菜品图片的高度(px)：点单界面菜品区（屏宽减 120dp 的分类栏）每行 2 列(手机)或 4 列(平板)，图片宽高比 420:480
    public static int getTypeFoodImageHeight(Context context) {
        // Example: a pad 2048 px wide at density 2 gives typeWidth 240 and item width (2048 - 240)
        // / 4 = 452. The height is then 452 * 480 / 420 = 516 after integer division. Multiplying
        // first keeps precision.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The column count follows the global mobile flag, not isPad, so that flag must be set
        // before this runs.
        int columns = PubVariable.bIsMobileDevice ? 2 : 4;
        int typeWidth = dip2px(context, 120);
        int itemWidth = (screenWidth - typeWidth) / columns;
        return itemWidth * 480 / 420;
    }

    // 酒水金额按系统参数 nJiuShuiZhiChiXiaoShuWei 保留的小数位四舍五入（0 为取整）
    public static float jiuShuiZhiChiXiaoShuWeiMoney(float money) {
        // Float.toString gives the shortest decimal for the float. So 2.675f is rounded from 2.675
        // to 2.68 at scale 2, not from its longer binary expansion.
        return new BigDecimal(Float.toString(money)).setScale(PubVariable.nJiuShuiZhiChiXiaoShuWei, RoundingMode.HALF_UP).floatValue();
    }

    // 套餐明细的显示：每个集合一行 "集合名：子项×数量(口味)、…"，只列有数量的子项；
    // 有可互换的备选、或有可选的集合(Flag 不为 "0" 且子项多于一个)时可改子项，有子项带口味组时可改口味
    public static PackSelectedInfo getPackSelectedInfo(CartFoodItem cartFoodItem) {
        PackSelectedInfo info = new PackSelectedInfo();
        for (int i = 0; i < cartFoodItem.pack.size(); i++) {
            CartPackItem packItem = cartFoodItem.pack.get(i);
            // This is the group-level check. More than one alternative, or an optional group (Flag
            // not "0") with several children, lets the user swap children. Flag, CPYQ_ID and
            // CPYQ_Name must be non-null, since equals is called on them.
            if (packItem.beiXuanLength > 1 || (!packItem.Flag.equals("0") && packItem.child.size() > 1)) {
                info.canChangePackChild = true;
            }
            String value = "";
            for (int j = 0; j < packItem.child.size(); j++) {
                CartPackDetail detail = packItem.child.get(j);
                // This runs before the quantity filter, so even a child with zero quantity can
                // make the pack changeable.
                if (detail.beiXuanLength > 1) {
                    info.canChangePackChild = true;
                }
                // Zero or negative quantities are left out of both the text and the taste check.
                if (detail.F_Quantity <= 0) {
                    continue;
                }
                if (!detail.CPYQ_ID.equals("")) {
                    info.canChangeKouWei = true;
                }
                // Example: a child A with quantity 2 and taste X becomes "A×2(X)". Siblings are
                // joined with "、" into the group's value.
                String name = detail.FD_Name + "×" + formatFloat(detail.F_Quantity)
                        + (detail.CPYQ_Name.equals("") ? "" : "(" + detail.CPYQ_Name + ")");
                value = value.equals("") ? name : value + "、" + name;
            }
            // A group whose children all have zero quantity gets no row.
            if (!value.equals("")) {
                LabelValue labelValue = new LabelValue();
                labelValue.label = packItem.GroupName;
                labelValue.value = value;
                info.infoAry.add(labelValue);
            }
        }
        return info;
    }

    // 购物车中开台套餐（F_GroupFlag "3"）的分组：先是固定项目 "开台套餐"，再是可选菜品 "可选菜品(N选1)"；
    // showAll 为 false（购物车）时可选菜品只列已选中的，为 true（更改开台套餐）时列出全部
    public static List<KaiTaiPeiGroup> getKaiTaiPeiGroupList(List<CartFoodItem> cartFoodItemList, boolean showAll) {
        KaiTaiPeiGroup fixedGroup = new KaiTaiPeiGroup();
        fixedGroup.title = "开台套餐";
        KaiTaiPeiGroup keXuanGroup = new KaiTaiPeiGroup();
        int keXuanCount = 0;
        for (int i = 0; i < cartFoodItemList.size(); i++) {
            CartFoodItem item = cartFoodItemList.get(i);
            // Only items flagged "3" belong to the opening package. A null flag is skipped rather
            // than throwing.
            if (item.F_GroupFlag == null || !item.F_GroupFlag.equals("3")) {
                continue;
            }
            if (item.isKeXuanFood) {
                // Every optional item is counted, shown or not, so the title keeps the full
                // choice. For example, 3 optional items with 1 selected and showAll false list one
                // item under "可选菜品(3选1)".
                keXuanCount++;
                if (showAll || item.isKeXuanAndSelected) {
                    keXuanGroup.list.add(item);
                }
            } else {
                fixedGroup.list.add(item);
            }
        }
        keXuanGroup.title = "可选菜品(" + keXuanCount + "选1)";
        List<KaiTaiPeiGroup> groups = new ArrayList<>();
        // Empty groups are dropped, so the list has zero, one or two entries, with the fixed group
        // first.
        if (fixedGroup.list.size() > 0) {
            groups.add(fixedGroup);
        }
        if (keXuanGroup.list.size() > 0) {
            groups.add(keXuanGroup);
        }
        return groups;
    }

    // 开台套餐的金额与显示：只计固定项目和已选中的可选菜品；单价为 0 的列在 "赠送" 下，其余列在所在分组名下；
    // 有可选菜品或可改子项的套餐时可更改，有带口味组的项目时可改口味
    public static KaiTaiPeiSelectedInfo getKaiTaiPeiSelectedInfo(List<KaiTaiPeiGroup> groups) {
        KaiTaiPeiSelectedInfo info = new KaiTaiPeiSelectedInfo();
        String free = "";
        for (int i = 0; i < groups.size(); i++) {
            KaiTaiPeiGroup group = groups.get(i);
            String value = "";
            for (int j = 0; j < group.list.size(); j++) {
                CartFoodItem item = group.list.get(j);
                // Any optional item, even an unselected one, marks the package as changeable,
                // because this runs before the skip below.
                if (item.isKeXuanFood) {
                    info.canChangeKaiTaiPei = true;
                }
                if (item.isKeXuanFood && !item.isKeXuanAndSelected) {
                    continue;
                }
                // Example: price 30 and quantity 2 add 60 to foodMoney. foodVipMoney also adds 60
                // when the VIP price is 0, or 50 when it is 25.
                info.foodMoney += item.FD_Price * item.F_Quantity;
                info.foodVipMoney += (item.FD_VipPrice > 0 ? item.FD_VipPrice : item.FD_Price) * item.F_Quantity;
                // FT_Flag "2" marks a pack item, whose own children decide whether it raises the
                // change and taste flags.
                if (item.FT_Flag.equals("2")) {
                    PackSelectedInfo packInfo = getPackSelectedInfo(item);
                    if (packInfo.canChangePackChild) {
                        info.canChangeKaiTaiPei = true;
                    }
                    if (packInfo.canChangeKouWei) {
                        info.canChangeKouWei = true;
                    }
                }
                if (!item.CPYQ_ID.equals("")) {
                    info.canChangeKouWei = true;
                }
                String name = item.FD_Name + "×" + formatFloat(item.F_Quantity)
                        + (item.CPYQ_Name.equals("") ? "" : "(" + item.CPYQ_Name + ")");
                // Items priced exactly 0 go into a single "赠送" row, collected across all groups
                // and appended after them, instead of under their own group.
                if (item.FD_Price == 0) {
                    free = free.equals("") ? name : free + "、" + name;
                } else {
                    value = value.equals("") ? name : value + "、" + name;
                }
            }
            // A group whose counted items are all free gets no row of its own.
            if (!value.equals("")) {
                LabelValue labelValue = new LabelValue();
                labelValue.label = group.title;
                labelValue.value = value;
                info.infoAry.add(labelValue);
            }
        }
        if (!free.equals("")) {
            LabelValue labelValue = new LabelValue();
            labelValue.label = "赠送";
            labelValue.value = free;
            info.infoAry.add(labelValue);
        }
        return info;
    }

    // 支付方式的图标文字（原为字体图标，这里为文字）：按支付方式ID，微信、支付宝另按名称识别
    public static int getPayWayIcon(String PW_ID, String PW_Name) {
        // PW_ID must not be null, since a switch on a null String throws NullPointerException. The
        // value returned is a string resource id, and an ID match wins before the name is
        // examined.
        switch (PW_ID) {
            case Constant.PAY_XJ:
                return R.string.payway_xj;
            case Constant.PAY_YHK:
                return R.string.payway_yhk;
            case Constant.PAY_VIP:
                return R.string.payway_vip;
            case Constant.PAY_TG:
                return R.string.payway_tg;
            case Constant.PAY_WF:
                return R.string.payway_wf;
            case Constant.PAY_DYS:
                return R.string.payway_dys;
            case Constant.PAY_JFDX:
                return R.string.payway_jfdx;
            case Constant.PAY_DJQ:
                return R.string.payway_djq;
            case "PAY_MT":
                return R.string.payway_mt;
            case "PAY_DY":
                return R.string.payway_dy;
        }
        // Name matching is by substring and runs only when no ID matched. Anything else gets the
        // generic text.
        if (PW_Name != null && PW_Name.contains("微信"))
            return R.string.payway_wx;
        if (PW_Name != null && PW_Name.contains("支付宝"))
            return R.string.payway_zfb;
        return R.string.payway_other;
    }
}

/*
 * Integer flags, request codes and payment-method keys shared across screens; values only need to
 * differ within each group.
 */
package app.pelvivex.utils;

/**
 * 定义程序中用到的常量
 */
public class Constant {


    /**
     * Selects which QR source a scan-to-pay flow uses; this group takes values 0 to 2.
     */
    public final static int ScanPayQrFlag_RoomQr = 0;
    public final static int ScanPayQrFlag_CartQr = 1;
    public final static int ScanPayQrFlag_WebQr = 2;

    /**
     * Reason codes for a confirm-input step, so the caller can tell what the entered value will be
     * used for.
     */
    public final static int ConfirmInputFlag_Ok = 0;//OK
    public final static int ConfirmInputFlag_YaJin = 1;//压金 使用
    public final static int ConfirmInputFlag_QrCode = 2;//二维码 使用
    public final static int ConfirmInputFlag_WF = 3;//挽房 使用
    public final static int ConfirmInputFlag_VIP = 4;//VIP使用 非储蓄币支付


    /**
     * Payment-method keys; each string equals its own constant name, so a key can be matched by
     * name.
     */
    public static final String PAY_XJ = "PAY_XJ";//现金
    public static final String PAY_YHK = "PAY_YHK";//银行卡
    public static final String PAY_VIP = "PAY_VIP";//VIP使用
    public static final String PAY_TG = "PAY_TG";//团购
    public static final String PAY_WF = "PAY_WF";//挽房现金
    public static final String PAY_DYS = "PAY_DYS";
    public static final String PAY_JFDX = "PAY_JFDX";//积分抵现
    public static final String PAY_DJQ = "PAY_DJQ";//代金券

    public final static int REQ_QR_CODE = 10001;
    //================ 动态权限 ====================
    //摄像头用途它有多个，所以这里要用别的方式来区分，
    public static final int REQ_PERM_CAMERA_openImageActivity = 20001;
    public static final int REQ_PERM_CAMERA_scanQrCode = 20002;
    public static final int REQ_PERM_CAMERA_mixedPay = 20003;
    public static final int REQ_PERM_CAMERA_roomStatus = 20004;
    public static final int REQ_PERM_CAMERA_readCard = 20005;
    public static final int REQ_PERM_CAMERA_scanTuanGou = 20006;
    public static final int REQ_PERM_LOCATION = 30001;

}

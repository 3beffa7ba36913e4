package app.pelvivex.http.entity;

/**
 * 调用POS接口时送去POS端的参数实体类
 */
public class WebCallPosParams {
    //页面
    /**
     * 主要支付界面
     */
    public static final String Page_MasterPay = "Page_MasterPay";
    /**
     * 立即支付界面
     */
    public static final String Page_ImmediatelyPay = "Page_ImmediatelyPay";
    /**
     * 续费储值界面
     */
    public static final String Page_VipRecharge = "Page_VipRecharge";
    /**
     * 退费储值界面
     */
    public static final String Page_CancelVipRecharge = "Page_CancelVipRecharge";

    //功能类型
    /**
     * 读卡号
     */
    public static final String Type_ReadSerialNo = "Type_ReadSerialNo";
    /**
     * 刷码支付
     */
    public static final String Type_PayQrCode = "Type_PayQrCode";
    /**
     * 读余额支付
     */
    public static final String Type_ReadBalancePay = "Type_ReadBalancePay";
    /**
     * 混合支付
     */
    public static final String Type_MixedPay = "Type_MixedPay";

    /**
     * POS 当前要执行的功能操作
     */
    public String type = "";
    /**
     * 当前所在的支付界面
     */
    public String page = "";
    /**
     * 扫码内容
     */
    public String qr;
    /**
     * 交易流水号
     */
    public String TradeNo;

    /**
     * 头部提示信息
     */
    public String headDescript;
    /**
     * 账单信息
     */
    public BillMsg billMsg = new BillMsg();
    /**
     * 储值信息
     */
    public RechargeMsg rechargeMsg = new RechargeMsg();
    /**
     * 结算信息
     */
    public SettleMsg settleMsg = new SettleMsg();
    /**
     * 取消储值信息
     */
    public CancelRechargeMsg cancelRechargeMsg = new CancelRechargeMsg();
}

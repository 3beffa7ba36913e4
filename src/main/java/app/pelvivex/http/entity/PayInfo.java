package app.pelvivex.http.entity;

/**
 * Amount and the other fields above traceNo start as null. The card-transaction and pay-way fields
 * below them start as empty strings.
 */
public class PayInfo {
    public String Code;                // 							[string] //支付方式标识
    public String Amount;              // 									[string] //支付金额
    public VipInfo VIP;

    public String Longitude;           // 									[string] //经度
    public String Latitude;            // 									[string] //纬度

    public String TGMX_ID;             // 									[string] //团购ID

    public String Voucher_No;          // 								[string]//交易凭证号
    public String out_trade_no;        // 		    					[string]//订单号

    public String out_trade_money;        // 								[string]//上送金额

    public String VCM_ID;              //[string]  //会员卡号ID


    /**
     * From here on, each field defaults to "" so it can be read before it is filled.
     */
    public String traceNo = "";        // 									[string]	//流水号
    public String batchNumber = "";    // 									[string]	//批次号
    public String voucherNumber = "";  // 									[string]	//凭证号
    public String dateTime = "";       // 									[string]	//交易时间
    public String referenceNo = "";    // 									[string]	//交易参考号

    public String PW_ID = "";          // 									[string]	//支付方式ID
    public String PW_Name = "";       // 									[string]	//支付方式名称

    /**
     * VIP is created here, so it is never null unless it is reassigned later.
     */
    public PayInfo() {
        VIP = new VipInfo();
    }
}

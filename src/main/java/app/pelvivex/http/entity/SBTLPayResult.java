package app.pelvivex.http.entity;

/**
 * 支付结果参数
 */
public class SBTLPayResult {
    public String BUSINESS_ID = "";     // 业务ID
    public String MERCH_ID = "";        // 商户ID
    /**
     * ORIG_TRACE_NO is the only field here without a "" default, so it can be null.
     */
    public String ORIG_TRACE_NO;        // 原交易流水号
    public String AMOUNT = "";          // 金额
    public String TER_ID = "";          // 终端ID
    public String REJCODE = "";           // 响应码
    public String REJCODE_CN = "";         // 响应码描述
}

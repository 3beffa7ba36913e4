/*
 * Holds four payment request parameters as strings, all starting null.
 */
package app.pelvivex.http.entity;

/**
 * 支付接口需要的参数
 */
public class SBLTPayParams {
    public String TRANS_CHECK;
    public String AMOUNT;
    public String BUSINESS_ID;
    public String ORIG_TRACE_NO;
}

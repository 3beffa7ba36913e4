/*
 * Wraps app name, transaction id, result code and message around a TransData that starts non-null.
 */
package app.pelvivex.http.entity;

/**
 * 支付结果
 */
public class YLSWPayResult {

    public String appName = "";
    public String transId = "";
    public String resultCode = "";
    public String resultMsg = "";
    public TransData transData = new TransData();
}

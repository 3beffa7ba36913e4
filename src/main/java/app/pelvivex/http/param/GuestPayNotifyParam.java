/*
 * Request holder of three public strings, each null until assigned.
 */
package app.pelvivex.http.param;

public class GuestPayNotifyParam {
    public String TradeNo;
    public String Info;
    public String Pay;
}

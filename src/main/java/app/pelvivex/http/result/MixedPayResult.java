/*
 * Response holder whose out_trade_money defaults to empty, unlike the "0" in GuestBillPayResult.
 */
package app.pelvivex.http.result;

public class MixedPayResult {
    public String err = "";
    public String msg = "";
    public String out_trade_no = "";
    public String out_trade_money = "";
}

/*
 * Response holder with the same fields and defaults as GuestBillPayResult, minus VCM_ID and
 * VCD_ID.
 */
package app.pelvivex.http.result;

public class GuestConfirmInputResult {
    public String err = "";
    public String msg = "";
    public String out_trade_no = "";
    public String out_trade_money = "0";
}

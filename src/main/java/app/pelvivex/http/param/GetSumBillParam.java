/*
 * Request holder of two public strings, null until assigned.
 */
package app.pelvivex.http.param;

public class GetSumBillParam {
    public String MT_ID;
    public String SettleID;
}

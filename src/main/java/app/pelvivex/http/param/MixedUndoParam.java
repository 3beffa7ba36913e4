/*
 * Request holder where out_trade_no starts null and PW_ID defaults to empty.
 */
package app.pelvivex.http.param;

public class MixedUndoParam {
    public String out_trade_no;
    public String PW_ID = "";
}

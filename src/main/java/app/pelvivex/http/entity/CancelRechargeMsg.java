/*
 * Holds the TradeNo, RowVer and VCD_ID strings, all null until they are set.
 */
package app.pelvivex.http.entity;

public class CancelRechargeMsg {
    public String TradeNo;
    public String RowVer;
    public String VCD_ID;
}

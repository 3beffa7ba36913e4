/*
 * Holds seven String fields, Amount included, all null until they are set.
 */
package app.pelvivex.http.entity;

public class CheckTuanGouPayItem {
    public String TGMX_ID;
    public String PW_ID;
    public String PW_Name;
    public String Code;
    public String UnionID;
    public String Voucher_No;
    public String Amount;
}

/*
 * Holds one payment line as Strings. ID, Name, SkipVipVerify and Amount start null, and the other
 * five start empty.
 */
package app.pelvivex.http.entity;

public class InputPayItem {
    public String ID;
    public String Name;
    public String SkipVipVerify;
    public String Amount;
    public String Code = "";
    public String TGMX_ID = "";
    public String VipID = "";
    public String VHB_ID = "";
    public String Voucher_No = "";
}

/*
 * Carries the fixed method name readVipPaySuccess along with a member card's fields, all as
 * Strings. The two balances, Integral, CashRatio and NeedPassword default to "0", and the rest
 * default to empty.
 */
package app.pelvivex.http.entity;

public class AndroidCallJs2ReadVipPaySuccess {
    public String method = "readVipPaySuccess";
    public String ID = "";
    public String Name = "";
    public String No = "";
    public String Mobile = "";
    public String BalanceOfPayed = "0";
    public String BalanceOfFree = "0";
    public String Integral = "0";
    public String CashRatio = "0";
    public String TypeName = "";

    public String VCT_Type = "";
    public String UseVipPrice = "";
    public String NeedPassword = "0";
}

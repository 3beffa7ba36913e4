/*
 * Holds eleven String fields, all empty by default: State, Hint and Wait, three YYPW_ fields, four
 * PWRSS_ fields, and qr.
 */
package app.pelvivex.http.entity;

public class PaiWeiState {
    public String State = "";
    public String Hint = "";
    public String Wait = "";

    public String YYPW_ManCount = "";
    public String YYPW_SortNo = "";
    public String YYPW_State = "";

    public String PWRSS_ID = "";
    public String PWRSS_ShiBieZiMu = "";
    public String PWRSS_Min = "";
    public String PWRSS_Max = "";

    public String qr = "";
}

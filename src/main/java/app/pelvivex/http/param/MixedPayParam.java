/*
 * Request holder where PW_ID starts empty, VIP starts as a new VipInfo, and the other nine strings
 * start null.
 */
package app.pelvivex.http.param;

import app.pelvivex.http.entity.VipInfo;

public class MixedPayParam {
    public String Amount;
    public String TradeNo;
    public String Code;
    public String PW_ID = "";
    public String PW_Name;
    public String Voucher_No;
    public String VCM_ID;
    /**
     * Longitude and Latitude are text here, unlike the doubles in SetLocationParam.
     */
    public String Longitude;
    public String Latitude;
    public String TGMX_ID;
    public VipInfo VIP = new VipInfo();
}

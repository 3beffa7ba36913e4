/*
 * Request holder of two public strings, both null by default.
 */
package app.pelvivex.http.param;

public class GetVipRechargeBillParam {
    public String VCM_ID;
    public String VCD_ID;
}

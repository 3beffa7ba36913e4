/*
 * Request holder of two public strings, both null until set.
 */
package app.pelvivex.http.param;

public class SendVipVerifyParam {
    public String VCM_ID;
    public String Flag;
}

/*
 * Request holder of four public strings, each null until it is assigned.
 */
package app.pelvivex.http.param;

public class ConfirmVipVerifyParam {
    public String VCM_ID;
    public String Flag;
    public String Code;
    public String Fixed;
}

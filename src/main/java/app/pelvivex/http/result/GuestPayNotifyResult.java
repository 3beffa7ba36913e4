/*
 * Response holder of six strings, all empty by default, with httpError and httpResponseCode kept
 * as text.
 */
package app.pelvivex.http.result;

public class GuestPayNotifyResult {
    public String err = "";
    public String msg = "";
    public String httpError = "";
    public String httpResponseCode = "";
    public String VCM_ID = "";
    public String VCD_ID = "";
}

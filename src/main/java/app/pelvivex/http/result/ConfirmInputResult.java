/*
 * Response holder where err and msg default to empty, but TraceID, QR and 应付金额 start null.
 */
package app.pelvivex.http.result;

public class ConfirmInputResult {
    public String TraceID;
    public String QR;
    public String 应付金额;
    public String err = "";
    public String msg = "";
}

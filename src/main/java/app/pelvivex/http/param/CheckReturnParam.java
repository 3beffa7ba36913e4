/*
 * Parameter object of three string fields, each empty until the caller sets it.
 */
package app.pelvivex.http.param;

public class CheckReturnParam {
    public String MT_ID = "";
    public String Amount = "";
    public String Flag = "";
}

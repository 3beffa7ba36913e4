/*
 * Request holder with a single public string field.
 */
package app.pelvivex.http.param;

public class FrontCheckViewBillParam {
    public String MT_ID;
}

/*
 * Response holder carrying only err and msg, both empty by default.
 */
package app.pelvivex.http.result;

public class FrontCheckViewBillResult {
    public String err = "";
    public String msg = "";
}

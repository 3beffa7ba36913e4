/*
 * Only err and msg strings, the same shape as CommResult, both empty by default.
 */
package app.pelvivex.http.result;

public class RedirectResult {
    public String err = "";
    public String msg = "";
}

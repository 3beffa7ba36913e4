/*
 * Minimal response shape: just the err and msg strings, both empty by default.
 */
package app.pelvivex.http.result;

public class CommResult {
    public String err = "";
    public String msg = "";
}

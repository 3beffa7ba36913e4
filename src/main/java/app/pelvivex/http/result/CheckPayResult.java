/*
 * Response holder whose err, msg and state all default to empty rather than null.
 */
package app.pelvivex.http.result;

public class CheckPayResult {
    public String err = "";
    public String msg = "";
    public String state = "";
}

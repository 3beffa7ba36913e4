/*
 * Response holder carrying only err and msg, both empty by default.
 */
package app.pelvivex.http.result;

public class ConfirmCallServiceResult {
    public String err = "";
    public String msg = "";
}

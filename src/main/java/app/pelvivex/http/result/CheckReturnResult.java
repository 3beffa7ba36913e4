/*
 * Response with err and msg strings plus a Prompt string, all empty by default.
 */
package app.pelvivex.http.result;

public class CheckReturnResult {
    public String err = "";
    public String msg = "";

    public String Prompt = "";
}

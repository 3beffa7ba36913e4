/*
 * Request holder with one public string, which stays null until it is assigned.
 */
package app.pelvivex.http.param;

public class CheckPayParam {
    public String TraceID;
}

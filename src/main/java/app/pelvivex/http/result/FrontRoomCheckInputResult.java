/*
 * Response holder of three strings, all empty by default.
 */
package app.pelvivex.http.result;

public class FrontRoomCheckInputResult {
    public String err = "";
    public String msg = "";
    public String Clerk = "";//谁在操作
}

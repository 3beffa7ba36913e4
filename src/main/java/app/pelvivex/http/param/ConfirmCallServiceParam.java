/*
 * Request holder of five public strings, with the count kept as text, all null until set.
 */
package app.pelvivex.http.param;

public class ConfirmCallServiceParam {
    public String SS_ID;
    public String SS_Name;
    public String SS_Count;
    public String MT_ID;
    public String SS_Locate;
}

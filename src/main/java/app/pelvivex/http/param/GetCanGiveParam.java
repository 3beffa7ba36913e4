/*
 * Request holder whose Quantity is a float defaulting to 0, alongside three strings.
 */
package app.pelvivex.http.param;

public class GetCanGiveParam {
    public float Quantity;
    public String FD_ID;
    public String R_ID;
    public String MT_ID;
}

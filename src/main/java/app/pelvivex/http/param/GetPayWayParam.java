/*
 * Request holder of two public strings, null unless set.
 */
package app.pelvivex.http.param;

public class GetPayWayParam {
    public String MT_ID;
    public String Flag;
}

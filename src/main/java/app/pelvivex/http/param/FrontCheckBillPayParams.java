/*
 * Request holder of two public strings, both null by default.
 */
package app.pelvivex.http.param;

public class FrontCheckBillPayParams {
    public String MT_ID;
    public String Flag;
}

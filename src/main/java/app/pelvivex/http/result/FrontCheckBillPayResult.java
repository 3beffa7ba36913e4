/*
 * Response holder with one string, InPay, defaulting to "0".
 */
package app.pelvivex.http.result;

public class FrontCheckBillPayResult {
    public String InPay = "0";
}

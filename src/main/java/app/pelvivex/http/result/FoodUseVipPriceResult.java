/*
 * Response holder whose UseVipPrice defaults to "0", beside empty err and msg.
 */
package app.pelvivex.http.result;

public class FoodUseVipPriceResult {
    public String err = "";
    public String msg = "";
    public String UseVipPrice = "0";// 1 或者 0  0是不使用,1是使用
}

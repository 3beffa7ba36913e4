/*
 * Response holder of five strings, with the prices kept as text, all empty by default.
 */
package app.pelvivex.http.result;

public class FrontInputServiceFoodResult {
    public String ServiceID = "";
    public String FD_ID = "";
    public String FD_Name = "";
    public String F_Price = "";
    public String F_VipPrice = "";
}

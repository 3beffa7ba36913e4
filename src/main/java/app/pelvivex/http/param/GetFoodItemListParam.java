/*
 * Request holder where UserID and R_ID default to empty strings, but the other five fields start
 * null.
 */
package app.pelvivex.http.param;

public class GetFoodItemListParam {
    public String UserID = "";
    public String R_ID = "";
    public String size;
    public String KEY;
    public String encode;
    public String IsHot;
    public String FT_ID;
}

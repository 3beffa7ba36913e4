/*
 * Request holder of two strings, both defaulting to empty rather than null.
 */
package app.pelvivex.http.param;

public class GetFoodTypeListParam {
    public String UserID = "";
    public String R_ID = "";
}

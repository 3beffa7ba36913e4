/*
 * Request holder with one public string, which is null until set.
 */
package app.pelvivex.http.param;

public class GetYiRenListParam {
    public String M_ID;
}

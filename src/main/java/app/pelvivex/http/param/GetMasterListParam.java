/*
 * Five string parameters, each empty by default until the caller sets them.
 */
package app.pelvivex.http.param;

public class GetMasterListParam {
    public String OnlyReserver = "";
    public String Order = "";
    public String R_ID = "";
    public String BeginDate = "";
    public String EndDate = "";
}

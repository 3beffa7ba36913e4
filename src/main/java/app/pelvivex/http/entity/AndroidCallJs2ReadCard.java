/*
 * Carries the fixed method name readCard and a serialNo that defaults to empty.
 */
package app.pelvivex.http.entity;

public class AndroidCallJs2ReadCard {
    public String method = "readCard";
    public String serialNo = "";
}

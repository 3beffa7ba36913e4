/*
 * Request holder with one public string, which is null until set.
 */
package app.pelvivex.http.param;

public class GetSysParaParam {
    public String SP_ID;
}

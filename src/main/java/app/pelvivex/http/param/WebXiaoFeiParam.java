/*
 * Carries only an MT_ID string, empty by default until the caller sets it.
 */
package app.pelvivex.http.param;

public class WebXiaoFeiParam {
    public String MT_ID = "";
}

/*
 * Response with err and msg plus a url string, all empty by default.
 */
package app.pelvivex.http.result;

public class OauthMiniQRResult {
    public String err = "";
    public String msg = "";

    public String url = "";
}

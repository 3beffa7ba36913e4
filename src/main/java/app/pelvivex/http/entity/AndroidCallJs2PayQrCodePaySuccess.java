/*
 * Carries the fixed method name payQrCodePaySuccess and a Note that defaults to empty.
 */
package app.pelvivex.http.entity;

public class AndroidCallJs2PayQrCodePaySuccess {
    public String method = "payQrCodePaySuccess";
    public String Note = "";
}

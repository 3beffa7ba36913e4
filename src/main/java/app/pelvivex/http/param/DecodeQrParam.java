/*
 * Single string parameter QR, empty by default until the caller fills it.
 */
package app.pelvivex.http.param;

public class DecodeQrParam {
    public String QR = "";
}

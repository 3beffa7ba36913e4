/*
 * Request holder wrapping a single string, which is null until set.
 */
package app.pelvivex.http.param;

public class DecodeRoomQrParam {
    public String QR;
}

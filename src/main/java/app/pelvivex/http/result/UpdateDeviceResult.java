/*
 * Carries just err and msg strings, both starting empty, like CommResult.
 */
package app.pelvivex.http.result;

public class UpdateDeviceResult {
    public String err = "";
    public String msg = "";
}

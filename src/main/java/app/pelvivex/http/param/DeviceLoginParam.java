/*
 * Request holder of three public strings, and any left unset remain null.
 */
package app.pelvivex.http.param;

public class DeviceLoginParam {
    public String Mac;
    public String IP;
    public String BRAND;
}

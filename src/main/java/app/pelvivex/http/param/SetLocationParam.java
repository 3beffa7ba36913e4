/*
 * Request holder of two doubles, which default to 0.0 when not set.
 */
package app.pelvivex.http.param;

public class SetLocationParam {
    public double Longitude;
    public double Latitude;
}

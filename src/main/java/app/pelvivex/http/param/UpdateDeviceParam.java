/*
 * Two string fields, GDL_MacNo and GDL_Type, each empty until the caller sets them.
 */
package app.pelvivex.http.param;

public class UpdateDeviceParam {
    public String GDL_MacNo = "";
    public String GDL_Type = "";
}

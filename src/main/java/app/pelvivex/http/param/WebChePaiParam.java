/*
 * Request holder of five strings, matching WebBaoYinParam field for field.
 */
package app.pelvivex.http.param;

public class WebChePaiParam {
    public String MT_ID;
    public String RoomName;
    public String R_ID;
    public String DingFangRen;
    public String DingFangRenID;
}

/*
 * Request holder of eight strings, matching WebCunJiuParam field for field, all null until set.
 */
package app.pelvivex.http.param;

public class WebQuJiuParam {
    public String MT_ID;
    public String RoomName;
    public String MT_State;
    public String R_ID;
    public String Mobile;
    public String DingFangRen;
    public String DingFangRenID;
    public String GuestName;
}

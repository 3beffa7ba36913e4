/*
 * Request holder of three public strings with no defaults, so any field left unassigned stays
 * null.
 */
package app.pelvivex.http.param;

public class CheckInRoomParam {
    public String MT_ID;
    public String RowVer;
    public String MT_TiaoZhengJinE;
}

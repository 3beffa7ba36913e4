/*
 * Same two string fields as ClearRoomParam, both empty strings by default.
 */
package app.pelvivex.http.param;

public class RequireSettleParam {
    public String MT_ID = "";
    public String RowVer = "";
}

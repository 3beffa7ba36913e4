/*
 * Parameter object pairing an MT_ID with a RowVer string, both empty by default.
 */
package app.pelvivex.http.param;

public class ClearRoomParam {
    public String MT_ID = "";
    public String RowVer = "";
}

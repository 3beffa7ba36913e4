/*
 * Response holder of err, msg and five more strings, all empty by default, so a fresh instance
 * needs no null checks.
 */
package app.pelvivex.http.result;

public class DecodeRoomQrResult {
    public String err = "";
    public String msg = "";

    public String R_ID = "";
    public String CS_ID = "";
    public String RoomName = "";
    public String MT_State = "";
    public String MT_ID = "";
}

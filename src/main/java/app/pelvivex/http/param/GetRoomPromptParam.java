/*
 * Carries a single MT_ID string, which stays empty unless the caller sets it.
 */
package app.pelvivex.http.param;

public class GetRoomPromptParam {
    public String MT_ID = "";
}

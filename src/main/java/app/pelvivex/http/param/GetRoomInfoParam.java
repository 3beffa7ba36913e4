/*
 * Request holder of two public strings, both null by default.
 */
package app.pelvivex.http.param;

public class GetRoomInfoParam {
    public String R_ID;
    public String MT_ID;
}

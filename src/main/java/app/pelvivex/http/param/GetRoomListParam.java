/*
 * Request holder of two public strings, both null until assigned.
 */
package app.pelvivex.http.param;

public class GetRoomListParam {
    public String SPD_ID;
    public String Flag;//0=试试空房,1=所有房间
}

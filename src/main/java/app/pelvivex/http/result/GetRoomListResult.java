/*
 * Response holding a list of Room entries alongside err and msg strings.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.Room;

import java.util.ArrayList;
import java.util.List;

public class GetRoomListResult {
    public String err = "";
    public String msg = "";

    public List<Room> data = new ArrayList<>();
}

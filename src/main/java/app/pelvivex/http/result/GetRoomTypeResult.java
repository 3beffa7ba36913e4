/*
 * Response holding RoomType entries plus err and msg strings, with the list empty by default.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.RoomType;

import java.util.ArrayList;
import java.util.List;

public class GetRoomTypeResult {
    public String err = "";
    public String msg = "";

    public List<RoomType> data = new ArrayList<>();
}

/*
 * Response holding RoomRegion entries and err and msg strings; data starts as an empty list, not
 * null.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.RoomRegion;

import java.util.ArrayList;
import java.util.List;

public class GetRoomRegionResult {
    public String err = "";
    public String msg = "";

    public List<RoomRegion> data = new ArrayList<>();
}

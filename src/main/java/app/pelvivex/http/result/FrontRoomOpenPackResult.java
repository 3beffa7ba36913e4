/*
 * Response holder where CanDelete defaults to "0" and data, a RoomOpenPack list, starts empty.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.RoomOpenPack;

import java.util.ArrayList;
import java.util.List;

public class FrontRoomOpenPackResult {
    public String err = "";
    public String msg = "";
    public String CanDelete = "0";//这个表示马上结帐计算房费时,是否可以删除这项
    public List<RoomOpenPack> data = new ArrayList<>();
}

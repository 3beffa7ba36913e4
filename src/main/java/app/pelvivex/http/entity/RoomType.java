package app.pelvivex.http.entity;

/**
 * RT_ID "" means all room types.
 */
public class RoomType {
    public String RT_ID = "";
    public String RT_Name = "";
}

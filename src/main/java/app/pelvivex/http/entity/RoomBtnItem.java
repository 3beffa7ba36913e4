/*
 * Pairs a RoomBtn with a boolean right flag, both set through the constructor.
 */
package app.pelvivex.http.entity;

//台位按钮项
public class RoomBtnItem {
    public RoomBtn roomBtn;
    public boolean right;

    public RoomBtnItem(RoomBtn roomBtn, boolean right) {
        this.roomBtn = roomBtn;
        this.right = right;
    }
}

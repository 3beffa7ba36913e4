/*
 * Describes a room button by resource id, title and function name; extra and NeedScan stay empty
 * unless set later.
 */
package app.pelvivex.http.entity;

//台位按钮
public class RoomBtn {
    public int resource;    //资源
    public String title;   //标题
    public String function;//调用
    public String extra = ""; //额外字段
    public String NeedScan = ""; //是否为扫码支付，1 是

    public RoomBtn(int resource, String title, String function) {
        this.resource = resource;
        this.title = title;
        this.function = function;
    }
}

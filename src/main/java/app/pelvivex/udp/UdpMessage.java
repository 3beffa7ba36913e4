/*
 * JSON payload sent over UDP, holding sender identity, message type, venue id and name, and a
 * timestamp.
 */
package app.pelvivex.udp;

//Udp广播消息模型
public class UdpMessage {

    public String identity = UdpServer.Identity;
    public int type = 0;//0-注册 1-登录检测
    //场所信息
    public String csid = "";
    public String csname = "";
    //时间戳
    public long time = 0;

    public boolean bRegTest = false;
}

/*
 * Request holder whose six strings all start non-null, with Auto defaulting to "1" and the rest to
 * "0" or empty.
 */
package app.pelvivex.http.param;

public class CreateDeviceParam {
    public String Flag = "0";//为0表示是新建设备,为1表示更新上次的设备
    public String CS_ID = "";
    public String Auto = "1";
    public String Mac = "";
    public String IP = "";
    public String SPD_ID = "";
}

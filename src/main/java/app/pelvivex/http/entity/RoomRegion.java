package app.pelvivex.http.entity;

//台位区域
public class RoomRegion {
    public String RR_ID = "";            //[string]	//区域ID
    public String RR_Name = "";          //[string]	//区域名称
    /**
     * Defaults to "0", unlike the ID and name, which default to "".
     */
    public String RR_JiFeiMode = "0";          //计费模式
}

package app.pelvivex.http.entity;

public class VipRechargeBillFreeFood {
    public String FD_Name = "";        //[string]	//赠送菜品
    /**
     * The quantity is kept as a string defaulting to "".
     */
    public String Quantity = "";       //[string]	//赠送数量
    public String FD_DanWei = "";      //[string]	//赠送单位
}

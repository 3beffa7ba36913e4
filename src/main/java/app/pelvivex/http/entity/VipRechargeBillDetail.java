package app.pelvivex.http.entity;

/**
 * 会员卡储值记录
 */
public class VipRechargeBillDetail {
    public String Recharge = "";                //[string]	//储值续费金额
    /**
     * Free is an int defaulting to 0, while Recharge is a string.
     */
    public int Free = 0;                        //赠送金额
    public String RoomName = "";                //[string]	//储值续费台位
    public String BillOrderNo = "";             //[string]	//储值续费订单号
}

package app.pelvivex.http.entity;

public class VipInfo {

    public String ID = "";                          //[string]	//会员ID
    public String Name = "";                        //[string]	//会员名称
    public String No = "";                          //[string]	//会员卡号
    public String Mobile = "";                      //[string]	//手机号
    /**
     * These four default to "0", not "", so Float.parseFloat or Integer.parseInt on an unfilled
     * record gives 0 instead of throwing NumberFormatException.
     */
    public String BalanceOfPayed = "0";             //[string]	//已支付余额
    public String BalanceOfFree = "0";              //[string]	//赠送余额
    public String Integral = "0";                   //[string]	//积分
    public String CashRatio = "0";                  //[string]	//现金折显率
    public String TypeName = "";                    //[string]	//会员类型名称
    public String VCT_Type = "";                    //[string]	//会员卡类型
    public String UseVipPrice = "";                 //[string]	//是否使用会员价
    /**
     * Defaults to "0", while UseVipPrice above defaults to "".
     */
    public String NeedPassword = "0";               //[string]	//是否需要密码

}

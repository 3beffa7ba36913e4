/*
 * Holds a mixed-payment save reply as public strings; the amount fields start at "0" and the text
 * fields start empty.
 */
package app.pelvivex.http.result;

public class MixedSaveResult {
    public MixedSaveResult(){
        this.err = "";
        this.msg = "";
        this.TradeNo = "";
        this.Amount = "0";
        this.VipAmount = "0";
    }
    public String err; //信息代码  0 成功 <0 失败
    public String msg;  //信息
    public String TradeNo;  //订单编号
    public String Amount;  //总共支付金额
    public String VipAmount;  //会员可用现金红包区金额
}

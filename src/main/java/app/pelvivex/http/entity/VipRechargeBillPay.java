package app.pelvivex.http.entity;

public class VipRechargeBillPay {
    /**
     * The amount is kept as a string defaulting to "".
     */
    public String Amount = "";          //[string]	//付款金额
    public String Name = "";            //[string]	//付款方式
}

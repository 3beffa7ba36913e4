package app.pelvivex.http.entity;

public class PayWay {
    public String ID = "";            //[string] 支付ID
    public String PW_ID = "";         //[string] 支付编码
    public String PW_Name = "";       //[string] 支付名称
    /**
     * Every field starts as an empty string rather than null.
     */
    public String NeedScan = "";      //[string] 是否为扫码支付，1 是
}

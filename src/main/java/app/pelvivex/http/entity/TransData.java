package app.pelvivex.http.entity;

/**
 * 支付返回交易信息
 */
public class TransData {

    /**
     * Every field defaults to "", so an unfilled result reads as empty codes, not null.
     */
    public String resCode = "";     //交易返回码
    public String resDesc = "";     //交易返回信息
    public String extOrderNo = "";  //外部订单号
    public String amt = "";         //交易金额
    public String merchantNo = "";  //商户号
    public String terminalNo = "";  //终端号
    public String merchantName = "";//商户名称
    public String date = "";        //交易日期
    public String time = "";        //交易时间
    public String payNo = "";       //流水号
}

package app.pelvivex.http.entity;

/**
 * Every field, including amount, is a string and starts null until filled.
 */
public class JLPayTransData {
    public String status; //交易状态
    public String acquireCode; //发卡行代码
    public String amount; //金额
    public String bankName; //银行名称
    public String batchNo; //批次号
    public String cardNo; //卡号
    public String dateTime; //交易时间
    public String expireDate; //到期日期
    public String jlpayOrderNo; //JLPay订单号
    public String remark; //备注
    public String sysRefNo; //参考号
    public String transNo; //流水号
    public String transType; //交易类型
    public String transTypeCode; //交易类型
}

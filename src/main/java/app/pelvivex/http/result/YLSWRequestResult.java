package app.pelvivex.http.result;

public class YLSWRequestResult {
    public YLSWRequestResult(){
        // code starts empty rather than "0", so an unfilled result reads as neither success nor
        // failure.
        this.code = "";
        this.msg = "";
        // money starts empty rather than "0"; check for empty before parsing it as a number.
        this.money = "";
        this.itemid = "";
        this.mer_order_id = "";
        this.seqno = "";
        this.is_dhjt = "";
        this.liquidate_tenantno = "";
        this.liquidate_posno = "";
        this.mersplit = "";
    }
    public String code; //信息代码  0 成功 <0 失败
    public String msg;  //信息
    public String money;  //实际金额/总订单金额
    public String itemid; //长订单号 itemid
    public String mer_order_id; //短订单号 mer_order_id
    public String seqno; //银联订单号 seqno
    public String is_dhjt; //拆分订单号 有独享机构时此返回ture
    public String liquidate_tenantno; //商户号 有独享机构时此返回独享商户商户号
    public String liquidate_posno; //终端号 有独享机构时此返回独享终端号
    public String mersplit; // 商户分润 有独享机构时此返回json
}

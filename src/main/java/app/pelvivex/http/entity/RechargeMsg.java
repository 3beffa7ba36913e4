package app.pelvivex.http.entity;

/**
 * Every field is a string, amounts included, and stays null until assigned.
 */
public class RechargeMsg {
    public String Code;            //收款方式编码
    public String Pay;             //收款金额
    public String MT_ID;           //台位ID
    public String Recharge;        //储值充值金额
    public String SWM_PFS_ID;      //商业机构id
    public String VCM_ID;          //会员编号id
    public String CommissionID;    //提成员工id
    public String VPF_ID;          //储值套餐ID
    public String IsStore;
}

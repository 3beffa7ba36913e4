/*
 * Request holder that repeats the four Flag constants of GetMixedInfoParam with the same values,
 * so the constants of either class match the same Flag text. Only data is initialised, to an empty
 * list.
 */
package app.pelvivex.http.param;

import app.pelvivex.http.entity.Folio;

import java.util.ArrayList;
import java.util.List;

public class MixedSaveParam {
    //Flag==1表示传了个现金,所以是立即支付
    //Flag==2表示传了TradeNo,所以是VIP充值单
    //Flag==3表示传了MT_ID,所以统一账单支付
    //Flag==4表示取消vip充值
    public static final String Flag_ImmediatelyPay = "1";
    public static final String Flag_VipRecharge = "2";
    public static final String Flag_MasterPay = "3";
    public static final String Flag_CancelVipRecharge = "4";

    /**
     * Unlike GetMixedInfoParam, Flag here defaults to null rather than to empty.
     */
    public String Flag;
    public String SWM_PFS_ID;
    public String VPF_ID;
    public String VCD_ID;
    public String VCM_ID;

    public String IsStore;
    public String MT_ID;
    public String CommissionID;
    public String TradeNo;
    public String Recharge;
    public String RowVer;

    public List<Folio> data = new ArrayList<>();
}

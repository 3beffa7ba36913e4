/*
 * Request holder whose Flag selects one of four modes named by the string constants. Flag and
 * MT_ID start empty and Pay starts as an empty list.
 */
package app.pelvivex.http.param;

import app.pelvivex.http.entity.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class GetMixedInfoParam {
    //Flag==1表示传了个现金,所以是立即支付
    //Flag==2表示传了TradeNo,所以是VIP充值单
    //Flag==3表示传了MT_ID,所以统一账单支付
    //Flag==4表示取消vip充值
    public static final String Flag_ImmediatelyPay = "1";
    public static final String Flag_VipRecharge = "2";
    public static final String Flag_MasterPay = "3";
    public static final String Flag_CancelVipRecharge = "4";

    /**
     * The constants are strings, so a match needs the exact text, such as "3", not a number.
     */
    public String Flag = "";
    public String TradeNo;//订单号
    public String MT_ID = "";
    public List<PayInfo> Pay = new ArrayList<>();
}

/*
 * Response holder whose strings default to empty or "0". Its two lists are created empty,
 * hasVipAmount is false and MT_TiaoZhengJinE is a float at 0.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.Folio;
import app.pelvivex.http.entity.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class GetMixedInfoResult {
    public String err = "";
    public String msg = "";
    public String TradeNo = "";
    public String Amount = "0";  //="应收金额+ vip支付金额"
    /**
     * VipAmount starts at "0" like Amount, so on a fresh instance it reads as zero rather than
     * null.
     */
    public String VipAmount = "0";
    public boolean hasVipAmount=false;
    public List<Folio> data = new ArrayList<>();
    public List<PayInfo> PayInfo = new ArrayList<>();
    public String RowVer = "";
    public float MT_TiaoZhengJinE = 0;
    public String Channel = "";
    public String SubMerchantNo = "";
}

/*
 * Response holder whose eleven strings default to empty. Its nested parts, a detail object, a free
 * object and two lists, are all created up front, so a reader can walk into a fresh instance
 * without null checks.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.VipRechargeBillDetail;
import app.pelvivex.http.entity.VipRechargeBillFree;
import app.pelvivex.http.entity.VipRechargeBillFreeFood;
import app.pelvivex.http.entity.VipRechargeBillPay;

import java.util.ArrayList;
import java.util.List;

public class GetVipRechargeBillResult {
    public String err = "";
    public String msg = "";
    public String FreeTo = "";
    public String SWM_No = "";//流水号
    public String VCM_CardNo = "";//卡号
    public String VCM_GuestName = "";//宾客姓名
    public String VCM_MobileNo = "";//电话
    public String VCM_YueE_BenJin = "";//本金
    public String VCM_YueE_KaZeng = "";//卡赠
    public String VCM_YueE_JiFen = "";//积分
    public String VCM_SaleClerkName = "";//销售员
    public VipRechargeBillDetail detail = new VipRechargeBillDetail();
    public VipRechargeBillFree free = new VipRechargeBillFree();//Free
    /**
     * freeFood and pay start as empty lists, and unlike detail and free they can hold several
     * entries.
     */
    public List<VipRechargeBillFreeFood> freeFood = new ArrayList<>();//赠送的菜品
    public List<VipRechargeBillPay> pay = new ArrayList<>();//Pay
}

/*
 * Response holder for a bill summary, in which scalar totals and labels arrive as strings and
 * twelve SumBillRecord lists hold line records. processSumBill turns the non-empty lists it knows
 * about into SumBillGroup entries in a fixed order. Each entry is tagged with the list's field
 * name and a caption, so a renderer can walk one sequence instead of checking every list. Every
 * list starts empty, but one that is set to null would make its size() check throw.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.SumBillGroup;
import app.pelvivex.http.entity.SumBillRecord;
import app.pelvivex.utils.PubVariable;

import java.util.ArrayList;
import java.util.List;

public class GetSumBillResult {
    public String err = "";
    public String msg = "";

    public String MT_State = "";  //IFree = 0;IForehead = 1;IScan = 2;ICheckin = 3;ISettle = 4;ILocked = 9;
    public String MT_HuaDan_HeJi = "";  //="花单合计
    public String MT_HuaDan_YiJie = "";

    /**
     * DisRate is the only numeric field, a float defaulting to 1, while every other scalar here is
     * an empty string.
     */
    public float DisRate = 1;
    public String DiscountClerk = "";
    public String DisMoney = "";
    public String ChaoDiXiao = "";
    public String DiXiaoNei = "";
    public String DiXiaoWai = "";
    public String WillPayMoney = "";
    public String AdjustmentAmount = "";
    public String ServiceMoney = "";
    public String ClerkFreeJinE = "";
    public String MT_ShiShouJianKouE = "";          //="实收减扣额"
    public String PayedMoney = "";
    public String PayedFlower = "";
    public String NeedPay = "";
    public String RoomName = "";
    public String DingFangRen = "";
    public String MT_No = "";
    public String BillOrderNo = "";
    public String DaiFangRen = "";
    public String FanFangRen = "";
    public String GuaZhangRen = "";
    public String LowLimitMoney = "";  //="最低消费"
    public String MT_PriceName = "";  //="挂牌价格
    public String XiaoFeiHuaDanHeJi = "";  //="消费花单合计
    public String Balance = "";  //="应消费合计额
    public String MT_Note = "";		//="备注"
    public String MT_Date = "";		//="开房日期"
    public String TransToRoomName = "";  //="转去房号\n转房日期"
    public String CheckInDate = ""; //="入住时长"
    public String SettleDate = "";   //="结算日期"
    public String F_InputClerk = "";		//="开单人"
    public String F_SettleClerk = "";
    public List<SumBillRecord> In = new ArrayList<>();		//="入账

    public List<SumBillRecord> Out = new ArrayList<>();		//="出账-------其他-------"
    public List<SumBillRecord> Free = new ArrayList<>();		//="免单
    public List<SumBillRecord> Recharge = new ArrayList<>();
    public List<SumBillRecord> Vip = new ArrayList<>();  //vip消费
    public List<SumBillRecord> VipFree = new ArrayList<>();  //vip赠送
    public List<SumBillRecord> VipRedeem = new ArrayList<>();  //vip积分兑换
    public List<SumBillRecord> WineCard = new ArrayList<>();
    public List<SumBillRecord> Return = new ArrayList<>();		//="已退

    public List<SumBillRecord> Pay = new ArrayList<>();		//="支付方式：",

    public List<SumBillRecord> Flower = new ArrayList<>();
    public List<SumBillRecord> PayFlower = new ArrayList<>();

    /**
     * Builds a new list on each call. It adds one SumBillGroup per non-empty list in the order In,
     * Out, Free, Recharge, VipFree, VipRedeem, WineCard, Return, Pay, Flower, PayFlower and skips
     * any empty list. For example, with only Pay and Out filled, the result is [Out, Pay]. The
     * first constructor argument is the field name and the second is a caption, which is blank for
     * In and Flower.
     */
    public List<SumBillGroup> processSumBill() {
        List<SumBillGroup> list = new ArrayList<>();
        if (In.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("In", "", In);
            list.add(billGroup);
        }

        if (Out.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("Out", "--------其他--------", Out);
            list.add(billGroup);
        }

        if (Free.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("Free", "------员工赠送------", Free);
            list.add(billGroup);
        }

        if (Recharge.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("Recharge", "------充值赠送------", Recharge);
            list.add(billGroup);
        }

        if (VipFree.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("VipFree", "------会员赠送------", VipFree);
            list.add(billGroup);
        }

        if (VipRedeem.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("VipRedeem", "------积分兑换------", VipRedeem);
            list.add(billGroup);
        }


        if (WineCard.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("WineCard", "------酒卡取酒------", WineCard);
            list.add(billGroup);
        }

        if (Return.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("Return", "--------已退--------", Return);
            list.add(billGroup);
        }

        if (Pay.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("Pay", "------消费支付------", Pay);
            list.add(billGroup);
        }
        if (Flower.size() > 0) {
            SumBillGroup billGroup = new SumBillGroup("Flower", "", Flower);
            list.add(billGroup);
        }

        if (PayFlower.size() > 0) {
            // The caption is built at call time from the static PubVariable.sHuaDanTiHuanMing, so
            // a change to that value relabels later calls.
            SumBillGroup billGroup = new SumBillGroup("PayFlower", "------" + PubVariable.sHuaDanTiHuanMing + "支付------", PayFlower);
            list.add(billGroup);
        }
        // Returns an empty list, not null, when every grouped list is empty.
        return list;
    }
}

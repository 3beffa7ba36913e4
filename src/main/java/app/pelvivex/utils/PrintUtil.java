/*
 * Builds the text of several kinds of receipt and sends it to the terminal's printer. Each build
 * method reads a result object that PubVariable already holds. It lays the receipt out through a
 * PrintElement, using text size, "l" or "c" alignment, separator lines and a final scrollPage, and
 * returns PrintElement.toString(). To print, deviceServiceLogin opens a device-service session
 * and, on status 0 or 2, calls startPrint. startPrint either feeds the script to the SDK printer
 * and then logs out, or hands it to an external activity, depending on the PubVariable terminal
 * flags. Two-column rows stay aligned because setLength pads the left part to a fixed display
 * width.
 */
package app.pelvivex.utils;

import android.content.ComponentName;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.pelvivex.http.entity.PaiWeiState;
import app.pelvivex.http.entity.SumBillChild;
import app.pelvivex.http.entity.SumBillGroup;
import app.pelvivex.http.entity.SumBillRecord;
import app.pelvivex.http.entity.VipRechargeBillFreeFood;
import app.pelvivex.http.entity.VipRechargeBillPay;
import app.pelvivex.ipadnative.CartActivity;

import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.printer.OnPrintResultListener;
import com.dorsaza.upos.sdk.printer.PrinterManager;
import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.sdk.system.OnServiceStatusListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrintUtil {
    /**
     * Separator of 31 hyphens, added centred between the sections of every receipt.
     */
    private static String line = "-------------------------------";

    /**
     * The content is expected to be a string returned by one of the build methods. The branch is
     * chosen only by PubVariable flags. If neither bLianDiPos nor bSunMiPos is set, the call does
     * nothing.
     */
    public static void startPrint(String content, final AppCompatActivity context) {
        if (PubVariable.bLianDiPos) {
            if (PubVariable.bYinLianShangWu) {
                // A new PrinterManager is made on every call. The order initPrinter, then
                // setPrnScript, then startPrint loads the script before printing starts.
                PrinterManager manage = new PrinterManager();
                try {
                    manage.initPrinter();
                    manage.setPrnScript(content, "");
                    manage.startPrint(new OnPrintResultListener() {
                        @Override
                        public void onPrintResult(int code) {
                            // A result code of 0 counts as success. Any other code is shown to the
                            // user with its number, through CartActivity.INSTANCE rather than the
                            // context parameter.
                            if (code != 0) {
                                Tools.alertError(CartActivity.INSTANCE, "打印单据失败:" + code);
                            }
                            // The logout runs whether the print succeeded or not, closing the
                            // session that deviceServiceLogin opened before calling startPrint. If
                            // initPrinter, setPrnScript or startPrint throws, the catch below
                            // reports it and logs out instead.
                            deviceServiceLogout();
                        }
                    });
                } catch (CallServiceException e) {
                    // Both exception branches act alike: they print the stack trace, show a
                    // generic failure alert, and close the session so that it is not left open.
                    e.printStackTrace();
                    Tools.alertError(CartActivity.INSTANCE, "打印单据失败");
                    deviceServiceLogout();
                } catch (SdkException e) {
                    e.printStackTrace();
                    Tools.alertError(CartActivity.INSTANCE, "打印单据失败");
                    deviceServiceLogout();
                }
            } else if (PubVariable.bLeShua) {
            }
        } else if (PubVariable.bSunMiPos) {
            // The receipt text travels as the "data" extra to an explicitly named activity in
            // another package. Request code 1212 lets the caller's onActivityResult tell this
            // reply apart. This path never calls deviceServiceLogout.
            Intent intent = new Intent();
            intent.putExtra("data", content);
            ComponentName cn = new ComponentName("com.fuyousf.android.fuious", "com.fuyousf.android.fuious.CustomPrinterActivity");
            intent.setComponent(cn);
            context.startActivityForResult(intent, 1212);
        }
    }

    /**
     * Login comes first, and printing happens only inside the status callback. Any status other
     * than 0 or 2 prints nothing and does not log out. A thrown SdkException is only printed, so
     * the caller gets no sign of failure. The content is captured by the anonymous listener and
     * passed on unchanged.
     */
    public static void deviceServiceLogin(final String content, final AppCompatActivity context) {
        try {
            BaseSystemManager.getInstance().deviceServiceLogin(
                    context,
                    null,
                    "99999999",
                    new OnServiceStatusListener() {
                        @Override
                        public void onStatus(int resCode) {// 0 或 2 时开始打印
                            // Statuses 0 and 2 are both treated as a usable session. This is the
                            // only place in this class that starts the SDK print path.
                            if (resCode == 0 || 2 == resCode) {
                                startPrint(content, context);
                            }
                        }
                    });
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }


    /**
     * 登出设备服务
     */
    private static void deviceServiceLogout() {
        try {
            // Ends the session opened in deviceServiceLogin. Errors are swallowed after the stack
            // trace, so a failed logout never reaches the print callback or the alert paths.
            BaseSystemManager.getInstance().deviceServiceLogout();
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads str with full-width spaces until Utils.strLength reports at least len * 2. With iLen =
     * 8 the target is 16 units, and with iLenPay = 13 it is 26 units. Because the test happens
     * before each append, the final width can overshoot the target by one space's measured width.
     */
    private static String setLength(String str, int len) {
        // The width is measured again on every pass against the growing string, so padding stops
        // once Utils.strLength(str) reaches len * 2. A string already at or past that width comes
        // back unchanged and is never cut. That is why a long left column pushes the right column
        // along instead of overlapping it.
        while (Utils.strLength(str) < len * 2) {
            str += "　";
        }
        return str;
    }

    /**
     * Builds the immediate-payment receipt from PubVariable.getSumBillResult, which must be filled
     * in before the call. The receipt has a header of four two-column rows, the grouped items and
     * payments, the totals, any member-card payments, and a footer.
     */
    public static String buildImmediatelyBill() {
        //即付款单
        String sTitle = "即付款单";
        // This is the print time, taken when the receipt is built. The bill's own date and
        // check-in time come from MT_Date and CheckInDate below.
        Date nowTime = new Date();
        SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sTime = time.format(nowTime);

        PrintElement printElement = new PrintElement();
        // The title is printed large and centred. The size is then set back to "n" for the rest of
        // the receipt.
        printElement.setTextSize("l");
        printElement.addText("c", sTitle);

        printElement.setTextSize("n");
        String s = "";
        // iLen pads each header row's left field to 16 units so that the right field starts at the
        // same column. iLenPay sets the 26-unit name column for payment lines.
        int iLen = 8;
        int iLenPay = 13;
        String sFangTai = "房台:" + PubVariable.getSumBillResult.RoomName;
        sFangTai = setLength(sFangTai, iLen);
        String sDingTai = "订台:" + PubVariable.getSumBillResult.DingFangRen;
        String sTitleNo = sFangTai + sDingTai;
        printElement.addText("l", sTitleNo);

        String sMasterNo = "主单:" + PubVariable.getSumBillResult.MT_No;
        sMasterNo = setLength(sMasterNo, iLen);
        String sLiuShui = "流水:" + PubVariable.getSumBillResult.BillOrderNo;
        String sTitleLiuShui = sMasterNo + sLiuShui;
        printElement.addText("l", sTitleLiuShui);

        String sDate = "日期:" + Utils.stampToTime(PubVariable.getSumBillResult.MT_Date, "yyyy-MM-dd");
        sDate = setLength(sDate, iLen);
        String sZhuanChu = "转出:" + PubVariable.getSumBillResult.TransToRoomName;
        String sTitleZhuanChu = sDate + sZhuanChu;
        printElement.addText("l", sTitleZhuanChu);

        String sCheckInTime = "开台:" + Utils.stampToTime(PubVariable.getSumBillResult.CheckInDate, "HH:mm");
        sCheckInTime = setLength(sCheckInTime, iLen);
        String sLuoDan = "落单:" + PubVariable.getSumBillResult.F_InputClerk;
        String sTitleLuoDan = sCheckInTime + sLuoDan;
        printElement.addText("l", sTitleLuoDan);

        s = "项目名称  数量    单价    金额";
        printElement.addText("c", line);
        printElement.addText("l", s);
        printElement.addText("c", line);

        float fXiaoFeiHeJi = 0.00f;
        float fPayHeJi = 0.00f;
        // processSumBill returns the bill split into groups. Each group has a name that decides
        // how its records print, an optional label printed as a centred heading, and a list of
        // records.
        List<SumBillGroup> lstSumBillType = PubVariable.getSumBillResult.processSumBill();
        String sSpecial;
        for (int iTypeIndex = 0; iTypeIndex < lstSumBillType.size(); iTypeIndex++) {
            SumBillGroup groupItem = lstSumBillType.get(iTypeIndex);
            String sName = groupItem.label;
            // sSpecial stays "" for the whole loop, so the comparisons against it below only test
            // whether a spec is empty.
            sSpecial = "";
            if (!sName.equals("")) {
                printElement.addText("c", groupItem.label);
            }
            for (int iRecordIndex = 0; iRecordIndex < groupItem.list.size(); iRecordIndex++) {
                SumBillRecord recordItem = groupItem.list.get(iRecordIndex);
                String sFood = recordItem.FoodName;
                String sGuiGe = recordItem.FD_GuiGe;
                // The spec is added in parentheses only when it is not empty. For example,
                // FoodName "Beer" with FD_GuiGe "500ml" prints as "Beer(500ml)".
                if (!sGuiGe.equals(sSpecial)) {
                    sFood += "(" + sGuiGe + ")";
                }
                // Records in the "Flower" group also name their performer clerk.
                if (groupItem.name.equals("Flower")) {
                    sFood += "  艺人:" + recordItem.F_HuaDanClerk;
                }
                String sAmount = recordItem.ShuLiang + recordItem.FD_DanWei;
                String sPrice = recordItem.F_Price;
                String sMoney = recordItem.JinE;
                // Any group whose name contains "Pay" is a payment group. Its records print as one
                // name-and-amount line and add to fPayHeJi. "PayFlower" falls here too. All other
                // groups add to fXiaoFeiHeJi.
                if (groupItem.name.indexOf("Pay") < 0) {
                    fXiaoFeiHeJi += Utils.strToFloat(recordItem.JinE);
                    printElement.addText("l", sFood);

                    // The quantity line is 11 spaces, then the quantity padded to 6 characters,
                    // then the price padded to 8 characters, then the amount. For example, "2瓶"
                    // (length 2) gets 4 spaces and "38.00" (length 5) gets 3 spaces. A longer
                    // value gets no padding and pushes later columns right. Padding counts
                    // characters, not display width.
                    s = "           " + sAmount;
                    for (int i = 0; i < (6 - sAmount.length()); i++) {
                        s += " ";
                    }
                    s += sPrice;
                    for (int i = 0; i < (8 - sPrice.length()); i++) {
                        s += " ";
                    }
                    s += sMoney;
                    printElement.addText("l", s);

                    // Child items print one per line as name(spec)*quantity+unit. They show no
                    // price and add nothing to either total.
                    for (int iChildIndex = 0; iChildIndex < recordItem.child.size(); iChildIndex++) {
                        SumBillChild childItem = recordItem.child.get(iChildIndex);
                        String sChildFoodName = childItem.FoodName;
                        String sChildFoodGuiGe = childItem.FD_GuiGe;
                        if (!sChildFoodGuiGe.equals(sSpecial)) {
                            sChildFoodName += "(" + sChildFoodGuiGe + ")";
                        }
                        sChildFoodName += "*" + childItem.ShuLiang + childItem.FD_DanWei;
                        printElement.addText("l", sChildFoodName);
                    }
                } else {
                    // The name is padded to 26 units with setLength, and the amount is written
                    // straight after it.
                    fPayHeJi += Utils.strToFloat(recordItem.JinE);
                    s = sFood;
                    s = setLength(s, iLenPay);
                    s += recordItem.JinE;
                    printElement.addText("l", s);
                }
            }
        }
        printElement.addText("c", line);
        // The consumption total appears only when positive, while the payment total always prints.
        // Both are float sums printed through Utils.formatFloat, so 12.5f prints as "12.5" with at
        // most two decimals.
        if (fXiaoFeiHeJi > 0) {
            printElement.addText("l", "消费合计：" + Utils.formatFloat(fXiaoFeiHeJi));
        }
        printElement.addText("l", "支付合计：" + Utils.formatFloat(fPayHeJi));

        // Each member-card payment prints three lines: the card type, number and holder, then the
        // principal and card-gift amounts, then the remaining balance.
        if (PubVariable.getSumBillResult.Vip.size() > 0) {
            printElement.addText("c", "----------会员支付----------");
            for (int i = 0; i < PubVariable.getSumBillResult.Vip.size(); i++) {
                SumBillRecord recordItem = PubVariable.getSumBillResult.Vip.get(i);
                String sLine = recordItem.TypeName + " " + recordItem.No + "  持卡人：" + recordItem.Name;
                printElement.addText("l", sLine);

                sLine = "本金支付：" + recordItem.BenJin + "  卡赠支付：" + recordItem.KaZeng;
                printElement.addText("l", sLine);
                sLine = "  卡余额：" + recordItem.Balance;
                printElement.addText("l", sLine);
            }
        }


        printElement.addText("c", line);
        printElement.addText("l", "打印时间：" + sTime);
        printElement.addText("l", "  收银员：" + PubVariable.getSumBillResult.F_SettleClerk);
        // The scrollPage element is added after all text, just before the element list is turned
        // into the returned string.
        printElement.scrollPage();

        String sResult = printElement.toString();
        return sResult;
    }

    /**
     * Builds the settled-bill receipt from PubVariable.getSumBillResult, and also reads
     * PubVariable.userLoginResult and sHuaDanTiHuanMing. The receipt has a five-row header, a
     * section for non-flower groups, a section for Flower and PayFlower groups, a two-column block
     * of summary amounts, the actual amount received, member-card payments, then the note and
     * print details.
     */
    public static String buildMasterBill() {
        //收款账单
        String sTitle = "收款账单";
        Date nowTime = new Date();
        SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sTime = time.format(nowTime);

        PrintElement printElement = new PrintElement();
        printElement.setTextSize("l");
        printElement.addText("c", sTitle);

        printElement.setTextSize("n");
        String s = "";
        int iLen = 8;
        int iLenPay = 13;
        String sFangTai = "房台:" + PubVariable.getSumBillResult.RoomName;
        sFangTai = setLength(sFangTai, iLen);
        String sDingTai = "订台:" + PubVariable.getSumBillResult.DingFangRen;
        String sTitleNo = sFangTai + sDingTai;
        printElement.addText("l", sTitleNo);

        String sMasterNo = "主单:" + PubVariable.getSumBillResult.MT_No;
        sMasterNo = setLength(sMasterNo, iLen);
        String sLiuShui = "流水:" + PubVariable.getSumBillResult.BillOrderNo;
        String sTitleLiuShui = sMasterNo + sLiuShui;
        printElement.addText("l", sTitleLiuShui);

        String sDate = "日期:" + Utils.stampToTime(PubVariable.getSumBillResult.MT_Date, "yyyy-MM-dd");
        sDate = setLength(sDate, iLen);
        String sDaiFang = "带房:" + PubVariable.getSumBillResult.DaiFangRen;
        String sTitleDaiFang = sDate + sDaiFang;
        printElement.addText("l", sTitleDaiFang);

        String sCheckInTime = "开台:" + Utils.stampToTime(PubVariable.getSumBillResult.CheckInDate, "HH:mm");
        sCheckInTime = setLength(sCheckInTime, iLen);
        String sFanFang = "返房:" + PubVariable.getSumBillResult.FanFangRen;
        String sTitleFanFang = sCheckInTime + sFanFang;
        printElement.addText("l", sTitleFanFang);

        String sSettleTime = "结账:" + Utils.stampToTime(PubVariable.getSumBillResult.SettleDate, "HH:mm");
        sSettleTime = setLength(sSettleTime, iLen);
        String sFangFei = "房费:" + PubVariable.getSumBillResult.LowLimitMoney;
        String sTitleFangFei = sSettleTime + sFangFei;
        printElement.addText("l", sTitleFangFei);

        // This first pass over the groups only sets flags. bHasIn and bHasOut decide where the
        // consumption total prints. The two head flags decide which of the two item sections print
        // at all.
        List<SumBillGroup> lstSumBillType = PubVariable.getSumBillResult.processSumBill();
        boolean bHasIn = false;
        boolean bHasOut = false;
        boolean bHasNoFlowerHead = false;
        boolean bHasFlowerHead = false;
        for (int iType = 0; iType < lstSumBillType.size(); iType++) {
            SumBillGroup g = lstSumBillType.get(iType);
            switch (g.name) {
                case "Out":
                    bHasOut = true;
                    break;
                case "In":
                    bHasIn = true;
                    break;
            }
            // Every group sets exactly one of the two head flags. A bill with both kinds of group
            // gets both sections.
            if (g.name.equals("Flower") || g.name.equals("PayFlower")) {
                bHasFlowerHead = true;
            } else {
                bHasNoFlowerHead = true;
            }
        }

        // The non-flower section walks the groups in list order and skips Flower and PayFlower
        // groups.
        if (bHasNoFlowerHead) {
            String sProperty = "项目名称  数量    单价    金额";
            printElement.addText("c", line);
            printElement.addText("l", sProperty);

            printElement.addText("c", line);
            String s2 = "";
            // Only the subtotals of "In" and "Out" groups add to this running consumption total.
            // Free and payment groups print their own subtotals but do not change it.
            float fXiaoFeiHeJi = 0.00f;
            for (int iTypeIndex = 0; iTypeIndex < lstSumBillType.size(); iTypeIndex++) {
                SumBillGroup oSumBillType = lstSumBillType.get(iTypeIndex);
                if (oSumBillType.name.equals("Flower") || oSumBillType.name.equals("PayFlower")) {
                    continue; //花单
                }
                if (!oSumBillType.label.equals("")) {
                    printElement.addText("c", oSumBillType.label);
                }
                // The group subtotal adds every record's JinE, including records of payment
                // groups, and resets for each group.
                float fXiaoJi = 0.00f;
                for (int iRecordIndex = 0; iRecordIndex < oSumBillType.list.size(); iRecordIndex++) {
                    SumBillRecord recordItem = oSumBillType.list.get(iRecordIndex);
                    fXiaoJi += Utils.strToFloat(recordItem.JinE);
                    String sFood = recordItem.FoodName;
                    String sGuiGe = recordItem.FD_GuiGe;
                    if (!sGuiGe.equals("")) {
                        sFood += "(" + sGuiGe + ")";
                    }
                    if (oSumBillType.name.equals("Flower")) {
                        sFood += "  艺人:" + recordItem.F_HuaDanClerk;
                    }
                    // Records in the "Free" group name the clerk who gave the item away.
                    if (oSumBillType.name.equals("Free")) {
                        sFood += "  " + recordItem.F_InputClerk + "赠";
                    }
                    String sAmount = recordItem.ShuLiang + recordItem.FD_DanWei;
                    String sPrice = recordItem.F_Price;
                    String sMoney = recordItem.JinE;
                    if (oSumBillType.name.indexOf("Pay") < 0) {
                        printElement.addText("l", sFood);

                        s = "           " + sAmount;
                        for (int i = 0; i < (6 - sAmount.length()); i++) {
                            s += " ";
                        }
                        s += sPrice;
                        for (int i = 0; i < (8 - sPrice.length()); i++) {
                            s += " ";
                        }
                        s += sMoney;
                        printElement.addText("l", s);

                        for (int iChildIndex = 0; iChildIndex < recordItem.child.size(); iChildIndex++) {
                            SumBillChild childItem = recordItem.child.get(iChildIndex);
                            String sChildFoodName = childItem.FoodName;
                            String sChildFoodGuiGe = childItem.FD_GuiGe;
                            if (!sChildFoodGuiGe.equals("")) {
                                sChildFoodName += "(" + sChildFoodGuiGe + ")";
                            }
                            sChildFoodName += "*" + childItem.ShuLiang + childItem.FD_DanWei;
                            printElement.addText("l", sChildFoodName);
                        }
                    } else {
                        s = sFood;
                        s = setLength(s, iLenPay);
                        s += recordItem.JinE;
                        printElement.addText("l", s);
                    }
                }
                // Every group except "Free" prints a "---小计" subtotal line. A Free group's
                // subtotal appears instead as its gift total below.
                if (!oSumBillType.name.equals("Free")) {
                    s2 = "---小计：" + Utils.formatFloat(fXiaoJi);
                    printElement.addText("l", s2);
                }
                if (oSumBillType.name.equals("In") || oSumBillType.name.equals("Out")) {
                    fXiaoFeiHeJi += fXiaoJi;
                }
                // This decides where the consumption total and a separator go. They go after the
                // "Out" group if any Out group exists, otherwise after the "In" group, and a Free
                // group always closes with its gift total and a separator. For example, with
                // groups In (100) then Out (50), In prints only its subtotal, and Out prints
                // subtotal 50, then a consumption total of 150, then the separator. The total
                // covers only groups already walked.
                if ((bHasOut && oSumBillType.name.equals("Out"))
                        || (bHasOut == false && bHasIn && oSumBillType.name.equals("In"))
                        || oSumBillType.name.equals("Free")
                ) {
                    if (oSumBillType.name.equals("Free")) {
                        s2 = "赠送合计：" + Utils.formatFloat(fXiaoJi);
                        printElement.addText("l", s2);
                    }
                    if (oSumBillType.name.equals("In") || oSumBillType.name.equals("Out")) {
                        s2 = "消费合计：" + Utils.formatFloat(fXiaoFeiHeJi);
                        printElement.addText("l", s2);
                    }
                    printElement.addText("c", line);

                }
            }

        }

        // The flower section's header takes the first two characters of sHuaDanTiHuanMing, so that
        // string must be at least two characters long. The section keeps only Flower and PayFlower
        // groups.
        if (bHasFlowerHead) {
            String sProperty = PubVariable.sHuaDanTiHuanMing.substring(0, 2) + "名称  数量    单价    金额";
            printElement.addText("c", line);
            printElement.addText("l", sProperty);


            printElement.addText("c", line);
            for (int iTypeIndex = 0; iTypeIndex < lstSumBillType.size(); iTypeIndex++) {
                SumBillGroup oSumBillType = lstSumBillType.get(iTypeIndex);
                if (!oSumBillType.name.equals("Flower") && !oSumBillType.name.equals("PayFlower")) {
                    continue; //非花单
                }
                if (!oSumBillType.label.equals("")) {
                    printElement.addText("c", oSumBillType.label);
                }
                // fHuaDanJinE sums the current group and resets for each group. fMoney holds only
                // the current record's parsed amount.
                float fHuaDanJinE = 0;
                float fMoney = 0.00f;
                for (int iRecordIndex = 0; iRecordIndex < oSumBillType.list.size(); iRecordIndex++) {
                    SumBillRecord recordItem = oSumBillType.list.get(iRecordIndex);
                    fMoney = Utils.strToFloat(recordItem.JinE);
                    fHuaDanJinE += fMoney;
                    String sFood = recordItem.FoodName;
                    String sGuiGe = recordItem.FD_GuiGe;
                    if (!sGuiGe.equals("")) {
                        sFood += "(" + sGuiGe + ")";
                    }
                    if (oSumBillType.name.equals("Flower")) {
                        sFood += "  艺人:" + recordItem.F_HuaDanClerk;
                    }
                    if (oSumBillType.name.equals("Free")) {
                        sFood += "  " + recordItem.F_InputClerk + "赠";
                    }
                    String sAmount = recordItem.ShuLiang + recordItem.FD_DanWei;
                    String sPrice = recordItem.F_Price;
                    String sMoney = recordItem.JinE;
                    // This is the same layout as the other sections with the branches swapped.
                    // Groups containing "Pay" print one padded name-and-amount line, and the
                    // others print the name line, the quantity line and any children.
                    if (oSumBillType.name.indexOf("Pay") >= 0) {
                        s = sFood;
                        s = setLength(s, iLenPay);
                        s += recordItem.JinE;
                        printElement.addText("l", s);
                    } else {
                        printElement.addText("l", sFood);

                        s = "           " + sAmount;
                        for (int i = 0; i < (6 - sAmount.length()); i++) {
                            s += " ";
                        }
                        s += sPrice;
                        for (int i = 0; i < (8 - sPrice.length()); i++) {
                            s += " ";
                        }
                        s += sMoney;
                        printElement.addText("l", s);

                        for (int iChildIndex = 0; iChildIndex < recordItem.child.size(); iChildIndex++) {
                            SumBillChild childItem = recordItem.child.get(iChildIndex);
                            String sChildFoodName = childItem.FoodName;
                            String sChildFoodGuiGe = childItem.FD_GuiGe;
                            if (!sChildFoodGuiGe.equals("")) {
                                sChildFoodName += "(" + sChildFoodGuiGe + ")";
                            }
                            sChildFoodName += "*" + childItem.ShuLiang + childItem.FD_DanWei;
                            printElement.addText("l", sChildFoodName);
                        }
                    }
                }
                // A PayFlower group closes with a "---小计" line. A Flower group instead closes with
                // sHuaDanTiHuanMing followed by "合计" and its sum, then a separator.
                if (!oSumBillType.name.equals("Flower")) {
                    s = "---小计：" + Utils.formatFloat(fHuaDanJinE);
                    printElement.addText("l", s);
                }
                if (oSumBillType.name.equals("Flower")) {
                    s = PubVariable.sHuaDanTiHuanMing + "合计：" + Utils.formatFloat(fHuaDanJinE);
                    printElement.addText("l", s);
                    printElement.addText("c", line);
                }
            }

        }
        printElement.addText("c", line);
        List<String> lJinE = new ArrayList<String>();
        List<String> lKouDiao = new ArrayList<String>();
        // The consumption total here is DiXiaoNei plus DiXiaoWai, not the sums from the item
        // sections. It is printed as the first summary value, and it is the reference that decides
        // whether the receivable amount appears.
        float fMoney = Utils.strToFloat(PubVariable.getSumBillResult.DiXiaoNei) + Utils.strToFloat(PubVariable.getSumBillResult.DiXiaoWai);

        String lblValue_XiaoFeiHeJi = "";
        String lblValue_YingShouJinE = "";
        String lblValue_ShiShouYouHui = "";
        String lblValue_ZengSongHeJi = "";
        String lblValue_TiaoZhengJinE = "";
        String lblValue_ShiShouJinE = "";
        String DiscountClerk = "";
        String DisRate = "";
        String DisMoney = "";
        String ServiceMoney = "";

        // Discount lines appear only when DisRate is strictly between 0 and 1. The rate prints as
        // a percentage of the float: 0.5 gives "  折扣率:50.0%".
        if (PubVariable.getSumBillResult.DisRate < 1 && PubVariable.getSumBillResult.DisRate > 0) {
            DiscountClerk = "折扣经理:" + PubVariable.getSumBillResult.DiscountClerk;
            DisRate = "  折扣率:" + (float) (PubVariable.getSumBillResult.DisRate) * 100 + "%";
            DisMoney = "折扣金额:" + PubVariable.getSumBillResult.DisMoney;
        }
        // The receivable amount is shown only when it differs from the consumption total, by an
        // exact float comparison. For example, 200 receivable against 180 consumption prints it,
        // while equal values hide it.
        if (Utils.strToFloat(PubVariable.getSumBillResult.WillPayMoney) != fMoney) {
            lblValue_YingShouJinE = "应收金额:" + PubVariable.getSumBillResult.WillPayMoney;
        }
        if (Utils.strToFloat(PubVariable.getSumBillResult.AdjustmentAmount) != 0) {
            lblValue_TiaoZhengJinE = "调整金额:" + PubVariable.getSumBillResult.AdjustmentAmount;
        }
        // The actual amount is always computed and printed, as WillPayMoney plus AdjustmentAmount.
        // For example, "100" and "-5" give 95, formatted with at most two decimals.
        float fShiShou = Utils.strToFloat(PubVariable.getSumBillResult.WillPayMoney) + Utils.strToFloat(PubVariable.getSumBillResult.AdjustmentAmount);
        lblValue_ShiShouJinE = "实收金额:" + Utils.formatFloat(fShiShou);
        if (Utils.strToFloat(PubVariable.getSumBillResult.ServiceMoney) != 0) {
            ServiceMoney = "　服务费:" + PubVariable.getSumBillResult.ServiceMoney;
        }


        lblValue_XiaoFeiHeJi = "消费合计:" + Utils.formatFloat(fMoney);

        if (Utils.strToFloat(PubVariable.getSumBillResult.ClerkFreeJinE) != 0) {
            lblValue_ZengSongHeJi = "赠送合计:" + PubVariable.getSumBillResult.ClerkFreeJinE;
        }
        // The actual-amount discount needs both the bXiaMenShiSHouMoShi mode flag and a non-zero
        // MT_ShiShouJianKouE.
        if (PubVariable.bXiaMenShiSHouMoShi &&
                Utils.strToFloat(PubVariable.getSumBillResult.MT_ShiShouJianKouE) != 0) {
            lblValue_ShiShouYouHui = "实收优惠:" + PubVariable.getSumBillResult.MT_ShiShouJianKouE;
        }


        //拼凑合计信息
        lJinE.add(lblValue_XiaoFeiHeJi);
        // The left column always starts with the consumption total, followed in this order by the
        // discount amount, receivable, actual-amount discount and adjustment, each only if set.
        if (!DisMoney.equals("")) {
            lJinE.add(DisMoney);
        }
        if (!lblValue_YingShouJinE.equals("")) {
            lJinE.add(lblValue_YingShouJinE);
        }
        if (!lblValue_ShiShouYouHui.equals("")) {
            lJinE.add(lblValue_ShiShouYouHui);
        }
        if (!lblValue_TiaoZhengJinE.equals("")) {
            lJinE.add(lblValue_TiaoZhengJinE);
        }

        //拼凑扣吊信息
        if (!lblValue_ZengSongHeJi.equals("")) {
            // The right column collects, in order, the gift total, discount manager, discount rate
            // and service fee, each only if set.
            lKouDiao.add(lblValue_ZengSongHeJi);
        }
        if (!DiscountClerk.equals("")) {
            lKouDiao.add(DiscountClerk);
        }
        if (!DisRate.equals("")) {
            lKouDiao.add(DisRate);
        }
        if (!ServiceMoney.equals("")) {
            lKouDiao.add(ServiceMoney);
        }

        //打印合计
        for (int i = 0; i <= 4; i++) {
            // Each pass takes the next entry from the front of each list and prints them as one
            // row, so the left column holds at most 5 entries and the right at most 4. The loop
            // runs five times, which is enough for every entry. For example, three left entries
            // and one right entry give three rows, and only the first has a right part.
            String sL = "";
            String sR = "";
            if (lJinE.size() > 0) {
                sL = lJinE.get(0);
                lJinE.remove(0);
            }
            if (lKouDiao.size() > 0) {
                sR = lKouDiao.get(0);
                lKouDiao.remove(0);
            }
            // A pass where both lists are already empty adds nothing. Otherwise the left part is
            // padded to 16 units, even when it is empty, so that a lone right entry stays in its
            // column.
            if (!sL.equals("") || !sR.equals("")) {
                sL = setLength(sL, iLen);
                printElement.addText("l", sL + sR);
            }
        }

        // This check always passes, because the value was set unconditionally above.
        if (!lblValue_ShiShouJinE.equals("")) {
            printElement.addText("l", lblValue_ShiShouJinE);
        }
        // When the flower total MT_HuaDan_HeJi is positive, a combined line prints
        // XiaoFeiHuaDanHeJi under the label "消费+" followed by the configured flower name.
        if (Utils.strToFloat(PubVariable.getSumBillResult.MT_HuaDan_HeJi) > 0) {
            printElement.addText("c", line);
            String sHuaDanHeJi = "消费+" + PubVariable.sHuaDanTiHuanMing;
            printElement.addText("l", sHuaDanHeJi + "合计：" + PubVariable.getSumBillResult.XiaoFeiHuaDanHeJi);
        }

        if (PubVariable.getSumBillResult.Vip.size() > 0) {
            printElement.addText("c", "----------会员支付----------");
            for (int i = 0; i < PubVariable.getSumBillResult.Vip.size(); i++) {
                SumBillRecord recordItem = PubVariable.getSumBillResult.Vip.get(i);
                String sLine = recordItem.TypeName + " " + recordItem.No + "  持卡人：" + recordItem.Name;
                printElement.addText("l", sLine);

                sLine = "本金支付：" + recordItem.BenJin + "  卡赠支付：" + recordItem.KaZeng;
                printElement.addText("l", sLine);
                sLine = "  卡余额：" + recordItem.Balance;
                printElement.addText("l", sLine);
            }
        }



        printElement.addText("c", line);
        printElement.addText("l", "  备  注：" + PubVariable.getSumBillResult.MT_Note);

        // The printer's name comes from the logged-in user, so PubVariable.userLoginResult must be
        // set before the call.
        printElement.addText("l", "  打印人：" + PubVariable.userLoginResult.Name);


        printElement.addText("l", "打印时间：" + sTime);
        printElement.scrollPage();

        String sResult = printElement.toString();
        return sResult;
    }

    /**
     * Builds the member-recharge receipt from PubVariable.getVipRechargeBillResult. Its detail,
     * free, freeFood, pay, FreeTo and SWM_No are read without null checks and must be present.
     */
    public static String buildVipRechargeBill() {
        //会员充值单
        String sTitle = "会员充值单";
        Date nowTime = new Date();
        SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sTime = time.format(nowTime);

        PrintElement printElement = new PrintElement();
        printElement.setTextSize("l");
        printElement.addText("c", sTitle);

        printElement.setTextSize("n");
        printElement.addText("l", "  会员卡号：" + PubVariable.getVipRechargeBillResult.VCM_CardNo);
        printElement.addText("l", "    持卡人：" + PubVariable.getVipRechargeBillResult.VCM_GuestName);
        printElement.addText("l", "会员手机号：" + PubVariable.getVipRechargeBillResult.VCM_MobileNo);
        printElement.addText("l", "  充值金额：" + PubVariable.getVipRechargeBillResult.detail.Recharge);
        // The recharge gift amount and the secondary-card gift section each appear only when their
        // Free value is non-zero.
        if (PubVariable.getVipRechargeBillResult.detail.Free != 0) {
            printElement.addText("l", "  赠送金额：" + PubVariable.getVipRechargeBillResult.detail.Free);
        }
        if (PubVariable.getVipRechargeBillResult.free.Free != 0) {
            printElement.addText("c", "----------副卡赠送----------");
            printElement.addText("l", "副卡号：" + PubVariable.getVipRechargeBillResult.free.No + " 赠送金额：" + PubVariable.getVipRechargeBillResult.free.Free);

        }
        if (PubVariable.getVipRechargeBillResult.freeFood.size() > 0) {
            printElement.addText("c", "----------赠送酒水----------");

            for (int i = 0; i < PubVariable.getVipRechargeBillResult.freeFood.size(); i++) {
                VipRechargeBillFreeFood freeFood = PubVariable.getVipRechargeBillResult.freeFood.get(i);
                String sFreeFood = freeFood.Quantity + freeFood.FD_DanWei + "*" + freeFood.FD_Name;
                // The first gift item carries the label. Later items get ten spaces instead so
                // that they line up beneath it.
                if (i == 0) {
                    printElement.addText("l", "赠送酒水：" + sFreeFood);
                } else {
                    printElement.addText("l", "          " + sFreeFood);
                }
            }
            // The gift destination and the stored-drink number print only when not empty, and only
            // inside the gift-item section.
            if (!PubVariable.getVipRechargeBillResult.FreeTo.equals("")) {
                printElement.addText("l", "  赠送到：" + PubVariable.getVipRechargeBillResult.FreeTo);
            }
            if (!PubVariable.getVipRechargeBillResult.SWM_No.equals("")) {
                printElement.addText("l", "存酒单号：" + PubVariable.getVipRechargeBillResult.SWM_No);
            }
        }


        printElement.addText("c", "----------会员信息----------");
        // The card balance shown is the principal balance plus the card-gift balance, each parsed
        // from its string. For example, "100" and "20.5" print as 120.5.
        printElement.addText("l", "  卡内金额：" + Utils.formatFloat(Utils.strToFloat(PubVariable.getVipRechargeBillResult.VCM_YueE_BenJin) + Utils.strToFloat(PubVariable.getVipRechargeBillResult.VCM_YueE_KaZeng)));
        printElement.addText("l", "  卡内积分：" + PubVariable.getVipRechargeBillResult.VCM_YueE_JiFen);
        if (PubVariable.getVipRechargeBillResult.pay.size() > 0) {
            String mode = "";
            // Payments are joined into one line as "name amount" pairs separated by commas. For
            // example, two payments give "A 50,B 30", and with no payments the line is skipped.
            for (int i = 0; i < PubVariable.getVipRechargeBillResult.pay.size(); i++) {
                VipRechargeBillPay pay = PubVariable.getVipRechargeBillResult.pay.get(i);
                if (mode.equals("")) {
                    mode = pay.Name + " " + pay.Amount;
                } else {
                    mode += "," + pay.Name + " " + pay.Amount;
                }
            }
            printElement.addText("l", "  支付方式：" + mode);
        }
        printElement.addText("l", "  充值房台：" + PubVariable.getVipRechargeBillResult.detail.RoomName);
        printElement.addText("l", "  业务提成：" + PubVariable.getVipRechargeBillResult.VCM_SaleClerkName);

        printElement.addText("l", "  打印时间：" + sTime);
        printElement.addText("l", "    流水号：" + PubVariable.getVipRechargeBillResult.detail.BillOrderNo);

        printElement.scrollPage();

        String sResult = printElement.toString();
        return sResult;
    }

    /**
     * Builds a queue ticket. The heading is the current device-login name. Below it comes a large
     * number made of the ticket's letter and sort number, then the party size and the count of
     * tables waiting ahead, the print time, the hint and an optional QR code.
     */
    public static String buildPaiWeiQuHaoBill(PaiWeiState p) {
        Date nowTime = new Date();
        SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sTime = time.format(nowTime);

        PrintElement printElement = new PrintElement();

        printElement.setTextSize("l");
        printElement.addText("c", PubVariable.deviceLoginResult.Current.Name);
        printElement.addText("c", String.format("%s%s号", p.PWRSS_ShiBieZiMu, p.YYPW_SortNo));

        printElement.setTextSize("n");
        String data = p.YYPW_ManCount;
        // When PWRSS_ID is not null or empty, the party size is replaced by a range of the letter,
        // min and max, such as "A2-4". Otherwise YYPW_ManCount prints as it stands.
        if (p.PWRSS_ID != null && !p.PWRSS_ID.equals("")) {
            data = String.format("%s%s-%s", p.PWRSS_ShiBieZiMu, p.PWRSS_Min, p.PWRSS_Max);
        }
        printElement.addText("l", String.format("人数：%s，您前面还有%s桌在等待", data, p.Wait));
        printElement.addText("l", sTime);
        printElement.addText("l", p.Hint);
        // The QR code and its two centred caption lines print only when p.qr is neither null nor
        // empty.
        if (p.qr != null && !p.qr.equals("")) {
            printElement.addQrCode("c", p.qr);
            printElement.addText("c", "微信扫码");
            printElement.addText("c", "获取排队进度通知");
        }
        printElement.addText("c", line);
        printElement.addText("l", "本系统由[示例软件]提供，酒吧或商务合作请拨打电话：400-000-0000");
        printElement.scrollPage();

        String sResult = printElement.toString();
        return sResult;

    }

}

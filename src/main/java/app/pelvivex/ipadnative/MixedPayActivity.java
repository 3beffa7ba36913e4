/*
 * Runs the split-payment screen for one trade. It draws the bill lines, the payment lines and the
 * due, paid and remaining amounts from PubVariable.getMixedInfoResult. Button presses, row
 * messages and dialog results become server calls through mixedPay or mixedUndo. A successful call
 * runs getMixedInfo, which stores the fresh result and redraws, so the screen changes only after
 * the server answers. remainCents is recomputed on each redraw; mixedConfirm checks it and
 * openMixedAdd passes it on.
 */
package app.pelvivex.ipadnative;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.pelvivex.adapter.PayInfoItemAdapter;
import app.pelvivex.dialog.MixedAddActivity;
import app.pelvivex.dialog.ModifyAdjustActivity;
import app.pelvivex.dialog.ReadCardActivity;
import app.pelvivex.dialog.ScanPayActivity;
import app.pelvivex.dialog.TuanGouPayActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.Folio;
import app.pelvivex.http.entity.PayInfo;
import app.pelvivex.http.entity.VipInfo;
import app.pelvivex.http.param.MixedConfirmParam;
import app.pelvivex.http.param.MixedPayParam;
import app.pelvivex.http.param.MixedUndoParam;
import app.pelvivex.http.result.GetMixedInfoResult;
import app.pelvivex.http.result.MixedConfirmResult;
import app.pelvivex.http.result.MixedPayResult;
import app.pelvivex.http.result.MixedUndoResult;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合支付。打开前调用方已设好 PubVariable.getMixedInfoParam（Flag、MT_ID、TradeNo）和
 * PubVariable.getMixedInfoResult；界面显示账单、已录入的付款和未付金额。
 * 每次付款、改金额、删除、撤销都交给服务器，再用 getMixedInfo 刷新；未付为 0 时才能确认支付。
 */
public class MixedPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static reference to the running screen, assigned in onCreate after initView has built the
     * views.
     */
    public static MixedPayActivity INSTANCE = null;

    // PayInfoItemAdapter 发来的消息，obj 为该行 PayInfo
    public static final int DeletePayInfo = 2;  // 删除（无外部交易号）或撤销（有外部交易号）
    public static final int EditPayInfo = 7;    // 改金额（只有无外部交易号的行发送）

    /**
     * Request codes that onActivityResult switches on; each dialog's result is routed by the code
     * it was started with.
     */
    private final int RequestCode_MixedAdd = 1;
    private final int RequestCode_ModifyAdjust = 2;
    private final int RequestCode_ScanPay = 3;
    private final int RequestCode_TuanGouPay = 4;
    private final int RequestCode_ReadCard = 5;

    // 会员卡/积分支付：读卡后再付
    private Bundle vipPayAdd;

    private TextView txtAmount, txtPaid, txtRemain;
    private List<String> folioList = new ArrayList<>();
    private ArrayAdapter<String> folioAdapter;
    private List<PayInfo> payInfoList = new ArrayList<>();
    private PayInfoItemAdapter payInfoAdapter;
    private PayInfo editPayInfo;    // 正在改金额的付款行
    private int remainCents = 0;    // 未付金额（分），负数为多付

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast before the switch, so every message must carry a PayInfo or null;
            // what values other than the two cases below are ignored.
            PayInfo payInfo = (PayInfo) msg.obj;
            switch (msg.what) {
                case EditPayInfo:
                    editPayInfo = payInfo;
                    Intent intent = new Intent(MixedPayActivity.this, ModifyAdjustActivity.class);
                    // The dialog gets the current amount as a float; its answer returns under
                    // RequestCode_ModifyAdjust, where editPayInfo, set just above, supplies the
                    // old amount.
                    intent.putExtra("money", Utils.strToFloat(payInfo.Amount));
                    startActivityForResult(intent, RequestCode_ModifyAdjust);
                    break;
                case DeletePayInfo:
                    // Null and empty out_trade_no are treated alike. Example: a 20.00 row is
                    // removed by paying -20 with the same PW_ID, bringing that method's total back
                    // to zero.
                    if (payInfo.out_trade_no == null || payInfo.out_trade_no.equals("")) {
                        // 删除：同一支付方式付负的行金额，抵消为 0
                        mixedPay(payInfo.PW_ID, payInfo.PW_Name, Utils.formatFloat(-Utils.strToFloat(payInfo.Amount)), null, null, null, null);
                    } else {
                        // 撤销外部平台的交易
                        mixedUndo(payInfo);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixedpay);

        initView();

        INSTANCE = this;

        // Draws the result the caller already stored, without contacting the server; it needs the
        // adapters that initView created.
        showMixedInfo();
    }

    private void initView() {
        txtAmount = findViewById(R.id.txtAmount);
        txtPaid = findViewById(R.id.txtPaid);
        txtRemain = findViewById(R.id.txtRemain);

        ListView listFolio = findViewById(R.id.listFolio);
        // The adapters wrap folioList and payInfoList directly, so showMixedInfo refills those
        // same list objects and only notifies; assigning new lists would leave the adapters
        // showing the old ones.
        folioAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folioList);
        listFolio.setAdapter(folioAdapter);

        ListView listPayInfo = findViewById(R.id.listPayInfo);
        payInfoAdapter = new PayInfoItemAdapter(this, payInfoList);
        listPayInfo.setAdapter(payInfoAdapter);

        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnScanPay).setOnClickListener(this);
        findViewById(R.id.btnTuanGou).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    // 显示 PubVariable.getMixedInfoResult：账单行、付款行、应收、已付、未付
    @SuppressLint("SetTextI18n")
    private void showMixedInfo() {
        // info.data and info.PayInfo are iterated without null checks, so the result must carry
        // both lists, even if empty.
        GetMixedInfoResult info = PubVariable.getMixedInfoResult;

        folioList.clear();
        for (Folio folio : info.data) {
            // A missing name or quantity just drops that part of the row text.
            folioList.add((folio.FoodName != null ? folio.FoodName : "")
                    + (folio.ShuLiang != null ? " x" + folio.ShuLiang : "")
                    + "  " + Utils.formatFloat(folio.JinE));
        }
        folioAdapter.notifyDataSetChanged();

        payInfoList.clear();
        payInfoList.addAll(info.PayInfo);
        payInfoAdapter.notifyDataSetChanged();

        // 按分计算，避免浮点误差
        int paidCents = 0;
        for (PayInfo payInfo : info.PayInfo) {
            // Each amount is rounded to whole cents before summing. Example: due 100.00 with
            // payments 30.10 and 69.90 gives 3010 + 6990 = 10000 paid and remainCents 0; a single
            // 120.00 payment would give -2000, an overpayment.
            paidCents += Math.round(Utils.strToFloat(payInfo.Amount) * 100);
        }
        remainCents = Math.round(Utils.strToFloat(info.Amount) * 100) - paidCents;

        txtAmount.setText("应收: " + Utils.formatFloat(info.Amount));
        txtPaid.setText("已付: " + Utils.formatFloat(paidCents / 100f));
        txtRemain.setText("未付: " + Utils.formatFloat(remainCents / 100f));
    }

    // 刷新：PubVariable.getMixedInfoParam 带着 TradeNo
    private void getMixedInfo() {
        // The query is the stored getMixedInfoParam serialized with fastjson; a non-empty msg
        // means failure and leaves the old result and screen as they were.
        Api.INSTANCE.getMixedInfo(new Api.GetMixedInfoListener() {
            @Override
            public void onResult(GetMixedInfoResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(MixedPayActivity.this, result.msg);
                } else {
                    // Store before redrawing: showMixedInfo, mixedConfirm and openMixedAdd all
                    // read this shared result.
                    PubVariable.getMixedInfoResult = result;
                    showMixedInfo();
                }
            }
        }, JSON.toJSONString(PubVariable.getMixedInfoParam));
    }

    // 付一笔（金额为负时冲减同一支付方式），成功后刷新
    private void mixedPay(String PW_ID, String PW_Name, String Amount, String Code, String TGMX_ID, String Voucher_No, VipInfo vip) {
        MixedPayParam mixedPayParam = new MixedPayParam();
        // Every payment is tied to the trade in getMixedInfoParam; Code, TGMX_ID and Voucher_No
        // may be null for plain payments, and a negative Amount offsets earlier money on the same
        // method.
        mixedPayParam.TradeNo = PubVariable.getMixedInfoParam.TradeNo;
        mixedPayParam.PW_ID = PW_ID;
        mixedPayParam.PW_Name = PW_Name;
        mixedPayParam.Amount = Amount;
        mixedPayParam.Code = Code;
        mixedPayParam.TGMX_ID = TGMX_ID;
        mixedPayParam.Voucher_No = Voucher_No;
        // With a card, both the whole VipInfo and its ID go into the request; without one the VIP
        // fields keep their defaults.
        if (vip != null) {
            mixedPayParam.VIP = vip;
            mixedPayParam.VCM_ID = vip.ID;
        }
        // The current location from PubVariable is sent with every payment.
        mixedPayParam.Longitude = PubVariable.Longitude;
        mixedPayParam.Latitude = PubVariable.Latitude;

        Api.INSTANCE.mixedPay(new Api.MixedPayListener() {
            @Override
            public void onResult(MixedPayResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(MixedPayActivity.this, result.msg);
                } else {
                    // Success does not touch the screen directly; the server state is reloaded so
                    // the list and remainCents match what the server recorded.
                    getMixedInfo();
                }
            }
        }, JSON.toJSONString(mixedPayParam));
    }

    // 撤销有外部交易号的付款，成功后刷新
    private void mixedUndo(PayInfo payInfo) {
        MixedUndoParam mixedUndoParam = new MixedUndoParam();
        // Only the external transaction number and payment method identify what to reverse; no
        // amount is sent.
        mixedUndoParam.out_trade_no = payInfo.out_trade_no;
        mixedUndoParam.PW_ID = payInfo.PW_ID;

        Api.INSTANCE.mixedUndo(new Api.MixedUndoListener() {
            @Override
            public void onResult(MixedUndoResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(MixedPayActivity.this, result.msg);
                } else {
                    getMixedInfo();
                }
            }
        }, JSON.toJSONString(mixedUndoParam));
    }

    // 确认支付：未付为 0 时提交全部付款行；多付的部分为 ToCash
    private void mixedConfirm() {
        // Only a positive remainder blocks; zero or an overpayment goes ahead. remainCents comes
        // from the last showMixedInfo, so it is only as fresh as the last server result.
        if (remainCents > 0) {
            Tools.alertInfo(this, "还有" + Utils.formatFloat(remainCents / 100f) + "未支付");
            return;
        }

        MixedConfirmParam mixedConfirmParam = new MixedConfirmParam();
        mixedConfirmParam.Flag = PubVariable.getMixedInfoParam.Flag;
        mixedConfirmParam.TradeNo = PubVariable.getMixedInfoParam.TradeNo;
        // An overpayment becomes change. Example: remainCents -350 gives 350 / 100 = 3.5 as
        // ToCash; with no remainder it is 0.
        mixedConfirmParam.ToCash = Utils.formatFloat(-remainCents / 100f);
        // All payment lines from the last refresh are submitted with the confirmation.
        mixedConfirmParam.Pay = PubVariable.getMixedInfoResult.PayInfo;

        Api.INSTANCE.mixedConfirm(new Api.MixedConfirmListener() {
            @Override
            public void onResult(MixedConfirmResult result) {
                // The result is stored even when it carries an error.
                PubVariable.mixedConfirmResult = result;
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(MixedPayActivity.this, result.msg);
                } else {
                    Tools.alertSuccess(MixedPayActivity.this, "支付成功");
                    // The screen closes only on success; after an error it stays open so payments
                    // can be changed.
                    finish();
                }
            }
        }, JSON.toJSONString(mixedConfirmParam));
    }

    private void openMixedAdd() {
        Intent intent = new Intent(this, MixedAddActivity.class);
        // The remainder goes in yuan as a float, e.g. remainCents 1234 becomes 12.34.
        intent.putExtra("remainMoney", remainCents / 100f);
        intent.putExtra("VipAmount", Utils.strToFloat(PubVariable.getMixedInfoResult.VipAmount));
        startActivityForResult(intent, RequestCode_MixedAdd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                openMixedAdd();
                break;
            case R.id.btnScanPay:
                startActivityForResult(new Intent(this, ScanPayActivity.class), RequestCode_ScanPay);
                break;
            case R.id.btnTuanGou:
                startActivityForResult(new Intent(this, TuanGouPayActivity.class), RequestCode_TuanGouPay);
                break;
            case R.id.btnConfirm:
                mixedConfirm();
                break;
            case R.id.btnClose:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, so closing a dialog without choosing sends
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode_MixedAdd: {
                    Bundle bundle = data.getExtras();
                    String PW_ID = bundle.getString("PW_ID");
                    // Member-balance and points payments need a card first: the chosen method and
                    // amount are kept in vipPayAdd, and the payment is sent when
                    // RequestCode_ReadCard comes back.
                    if ("PAY_VIP".equals(PW_ID) || "PAY_JFDX".equals(PW_ID)) {
                        // 会员卡余额/积分：先读会员卡
                        vipPayAdd = bundle;
                        // The reader mode travels through a static field on ReadCardActivity, so
                        // it must be set before that activity starts.
                        ReadCardActivity.readCardType = "PAY_VIP".equals(PW_ID) ? ReadCardActivity.ReadCardType_VipBalancePay : ReadCardActivity.ReadCardType_VipJiFenPay;
                        Intent intent = new Intent(this, ReadCardActivity.class);
                        intent.putExtra("headDescript", bundle.getString("PW_Name") + "：" + bundle.getString("Amount"));
                        startActivityForResult(intent, RequestCode_ReadCard);
                        break;
                    }
                    mixedPay(PW_ID, bundle.getString("PW_Name"), bundle.getString("Amount"),
                            bundle.getString("Code"), bundle.getString("TGMX_ID"), bundle.getString("Voucher_No"), null);
                    break;
                }
                case RequestCode_ReadCard:
                    // Joins the kept bundle with the card left in ReadCardActivity.selectVip; it
                    // relies on the RequestCode_MixedAdd branch having filled vipPayAdd.
                    mixedPay(vipPayAdd.getString("PW_ID"), vipPayAdd.getString("PW_Name"), vipPayAdd.getString("Amount"), null, null, null, ReadCardActivity.selectVip);
                    break;
                case RequestCode_ModifyAdjust: {
                    // 按新旧金额之差补付（差为负即冲减）
                    long diffCents = Math.round(data.getDoubleExtra("money", 0) * 100) - Math.round(Utils.strToFloat(editPayInfo.Amount) * 100);
                    if (diffCents != 0)
                        mixedPay(editPayInfo.PW_ID, editPayInfo.PW_Name, Utils.formatFloat(diffCents / 100d), null, null, null, null);
                    break;
                }
                case RequestCode_ScanPay:   // 客人已扫码付款
                    // Nothing is sent from here; the scan dialog handled the payment, so the
                    // server state is just reloaded.
                    getMixedInfo();
                    break;
                case RequestCode_TuanGouPay:    // 选了团购来源：在添加支付里点扫码核销的支付方式扫团购码
                    openMixedAdd();
                    break;
            }
        }
    }
}

/*
 * A full-screen dialog for adding one payment to a mixed payment. The user edits an amount on a
 * keypad, prefilled with the remaining balance, and picks a payment method from a grid loaded from
 * the server. Ordinary methods check the amount and return PW_ID, PW_Name and Amount with
 * RESULT_OK. Methods flagged NeedScan instead open a camera scanner, after asking for permission
 * if needed. The scanned code goes to checkTuanGou, and the single matching item, or the one
 * chosen in SelectTuanGouItemActivity, returns its own payment fields.
 * PubVariable.getMixedInfoParam must be filled before launch, because initView reads its Flag at
 * once.
 */
package app.pelvivex.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.pelvivex.adapter.PayWayBtnAdapter;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.PayWay;
import app.pelvivex.http.entity.RoomBtn;
import app.pelvivex.http.param.CheckTuanGouParam;
import app.pelvivex.http.param.GetPayWayParam;
import app.pelvivex.http.result.CheckTuanGouResult;
import app.pelvivex.http.result.GetPayWayResult;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Constant;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合支付 添加支付方式弹框
 */
public class MixedAddActivity extends BaseDialog implements View.OnClickListener {

    public static MixedAddActivity INSTANCE = null;
    /**
     * The message code posted by getPayWay's callback so the grid list is rebuilt inside the
     * handler.
     */
    public static final int NotifyDataSetChanged = 1;
    public static boolean showIng = false;
    private GridView gridViewPayWay;
    private PayWayBtnAdapter payWayAdapter;
    private TextView txtMoney, txtVipAmount, txtHint, btnClearMoney;
    /**
     * The amount as typed text, prefilled from remainMoney. Empty means no amount, which blocks
     * ordinary methods.
     */
    private String sMoney = "";
    private List<RoomBtn> payWayList = new ArrayList<>();
    /**
     * remainMoney is the upper bound for the entered amount. VipAmount is only displayed, never
     * checked.
     */
    private float remainMoney, VipAmount = 0;

    /**
     * Request codes that let onActivityResult tell a scanner return from a voucher-item selection.
     */
    private final int RequestCode_ScanTuanGouCode = 1;
    private final int RequestCode_SelectTuanGouItem = 2;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NotifyDataSetChanged) {
                // The list is emptied in place rather than replaced, because the adapter built in
                // initView holds this same list object.
                payWayList.removeAll(payWayList);
                for (int i = 0; i < PubVariable.getPayWayResult.data.size(); i++) {
                    PayWay payWay = PubVariable.getPayWayResult.data.get(i);
                    int icon = Utils.getPayWayIcon(payWay.PW_ID, payWay.PW_Name);

                    RoomBtn roomBtn = new RoomBtn(icon, payWay.PW_Name, payWay.PW_ID);
                    roomBtn.NeedScan = payWay.NeedScan;
                    // The prepaid method (PAY_DYS) shows the YuShouJinE balance as extra text on
                    // its button.
                    if (roomBtn.function.equals("PAY_DYS"))
                        roomBtn.extra = "余额(" + PubVariable.getPayWayResult.YuShouJinE + ")";

                    // PAY_YHK is listed only when one of the three device flags is set. Every
                    // other method is always listed.
                    if (payWay.PW_ID.equals("PAY_YHK")) {
                        if (PubVariable.bLianDiPos || PubVariable.bXGDPos || PubVariable.bSunMiPos)
                            payWayList.add(roomBtn);
                    } else
                        payWayList.add(roomBtn);
                }
                payWayAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_mixedadd);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// 全屏

        initView();

        INSTANCE = this;
    }

    /**
     * The scanned code comes back through onActivityResult under RequestCode_ScanTuanGouCode.
     */
    private void openScanTuanGou() {
        Intent intentScanTuanGouCode = new Intent(this, CaptureActivity.class);
        startActivityForResult(intentScanTuanGouCode, RequestCode_ScanTuanGouCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // The code passed to requestPermissions in the item click. If the camera is denied,
            // nothing happens.
            case Constant.REQ_PERM_CAMERA_scanTuanGou:
                if (Utils.verifyPermissions(grantResults)) {
                    openScanTuanGou();
                }
                break;
        }
    }

    private void initView() {
        Intent intent = getIntent();
        // Both extras default to 0 when missing, so the amount then starts as
        // Utils.formatFloat(0).
        remainMoney = intent.getFloatExtra("remainMoney", 0);
        VipAmount = intent.getFloatExtra("VipAmount", 0);

        findViewById(R.id.btClose).setOnClickListener(this);// 关闭按扭
        btnClearMoney = findViewById(R.id.btnClearMoney); // 清空按钮
        btnClearMoney.setOnClickListener(this);
        txtMoney = findViewById(R.id.txtMoney);
        // The keypad has no decimal-point button, so a "." in sMoney can only come from this
        // prefilled text.
        sMoney = Utils.formatFloat(remainMoney);
        txtMoney.setText(sMoney);
        btnClearMoney.setVisibility(sMoney.equals("") ? View.GONE : View.VISIBLE);

        txtVipAmount = findViewById(R.id.txtVipAmount);
        // The member-price label is shown only for a positive VipAmount.
        if (VipAmount > 0) {
            txtVipAmount.setText("会员价" + VipAmount);
            txtVipAmount.setVisibility(View.VISIBLE);
        } else {
            txtVipAmount.setVisibility(View.GONE);
        }

        txtHint = findViewById(R.id.txtHint); // 提示内容
        String sRightName = "";
        // Flag maps to the permission name in the hint, and any other value leaves the name empty.
        // A null Flag would make this String switch throw.
        switch (PubVariable.getMixedInfoParam.Flag) {
            case "1":
                sRightName = "即付款";
                break;
            case "2":
                sRightName = "会员充值";
                break;
            case "3":
                sRightName = "收款离台";
                break;
        }
        txtHint.setText("现金及其他付款方式需有“" + sRightName + "”权限才可操作");

        // 数字
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btn0).setOnClickListener(this);
        findViewById(R.id.btnDel).setOnClickListener(this);// 删除按钮
        findViewById(R.id.btnClear).setOnClickListener(this);// 清空按钮

        // 支付方式
        gridViewPayWay = findViewById(R.id.gridViewPayWay);
        payWayAdapter = new PayWayBtnAdapter(this, payWayList);
        gridViewPayWay.setAdapter(payWayAdapter);
        gridViewPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isFastClick())
                    return;

                String PW_ID = payWayList.get(position).function;
                String PW_Name = payWayList.get(position).title;

                String NeedScan = payWayList.get(position).NeedScan;
                // Scanning methods skip every amount check, because the amount comes from the
                // voucher. Name and source are kept in TuanGouPayActivity.selectedTuanGouSource,
                // and checkTuanGou later sends that Source.
                if (NeedScan != null && NeedScan.equals("1")) {
                    TuanGouPayActivity.selectedTuanGouSource.Name = PW_Name;
                    TuanGouPayActivity.selectedTuanGouSource.Source = PW_ID;

                    //Android6.0需要动态获取权限
                    if (ActivityCompat.checkSelfPermission(MixedAddActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult under the same request
                        // code.
                        ActivityCompat.requestPermissions(MixedAddActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                Constant.REQ_PERM_CAMERA_scanTuanGou);
                    } else {
                        openScanTuanGou();
                    }
                    return;
                }

                if (sMoney.equals("")) {
                    Tools.alertInfo(MixedAddActivity.this, "请输入支付金额！");
                    return;
                }

                // Example: with remainMoney 50, typing "60" shows the limit alert and nothing is
                // returned.
                if (Utils.strToFloat(sMoney) > remainMoney) {
                    Tools.alertInfo(MixedAddActivity.this, "支付金额不能超过" + remainMoney);
                    return;
                }

                // Prepaid payments are also capped by the prepaid balance. With YuShouJinE "30",
                // an amount of "40" is rejected even if it is within remainMoney.
                if (PW_ID.equals("PAY_DYS") && (Utils.strToFloat(sMoney) > Utils.strToFloat(PubVariable.getPayWayResult.YuShouJinE))) {
                    Tools.alertInfo(MixedAddActivity.this, "抵预收不能超过" + PubVariable.getPayWayResult.YuShouJinE);
                    return;
                }

                // The launching intent is reused as the result, so the caller also gets back its
                // original extras.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("PW_ID", PW_ID);
                bundle.putString("PW_Name", PW_Name);
                bundle.putString("Amount", sMoney);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 读取RoomBtn
        getPayWay();
    }

    // 获取支付方式
    private void getPayWay() {
        GetPayWayParam payWayParam = new GetPayWayParam();
        payWayParam.Flag = PubVariable.getMixedInfoParam.Flag;
        payWayParam.MT_ID = PubVariable.getMixedInfoParam.MT_ID;
        Api.INSTANCE.getPayWay(new Api.GetPayWayListener() {
            @Override
            public void onResult(GetPayWayResult result) {
                // The whole result is stored globally, and the handler rebuilds from PubVariable.
                // The rebuild message is sent even when an error message was shown.
                PubVariable.getPayWayResult = result;
                if (result.msg != null && !result.msg.equals(""))
                    Tools.alertError(MixedAddActivity.this, result.msg);

                mHandler.sendEmptyMessage(NotifyDataSetChanged);
            }
        }, JSON.toJSONString(payWayParam));
    }

    @Override
    protected void onResume() {
        showIng = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        showIng = false;
        super.onDestroy();
    }

    private void checkTuanGou(String Code) {
        CheckTuanGouParam checkTuanGouParam = new CheckTuanGouParam();
        // Flag "1" selects the first label. Any other Flag, including "2", sends the second.
        checkTuanGouParam.Flag = PubVariable.getMixedInfoParam.Flag.equals("1") ? "房台即付" : "收款离台";
        checkTuanGouParam.MT_ID = PubVariable.selectRoom.MT_ID;//房台ID
        checkTuanGouParam.Source = TuanGouPayActivity.selectedTuanGouSource.Source;//团购来源ID
        checkTuanGouParam.Code = Code;//验证码
        checkTuanGouParam.Folio = PubVariable.getMixedInfoResult.data;//账单ID

        Api.INSTANCE.checkTuanGou(new Api.CheckTuanGouListListener() {
            @Override
            public void onResult(CheckTuanGouResult result) {
                // The item list is stored globally before any branch runs, including the error
                // branches.
                PubVariable.tuanGouResultItemList = result.data;
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(MixedAddActivity.this, result.msg);
                } else {
                    // There are three outcomes: no items shows an error, one item is checked and
                    // used directly, and more than one opens a selection dialog.
                    if (result.data.size() == 0) { // 未找到团购码对应项目
                        Tools.alertError(MixedAddActivity.this, "未找到团购码对应项目！");
                    } else {
                        if (result.data.size() == 1) { // 直接去处理
                            // A non-empty Hint on the single item is shown instead of accepting
                            // it.
                            if (result.data.get(0).Hint != null && !result.data.get(0).Hint.equals("")) {
                                Tools.alertError(MixedAddActivity.this, result.data.get(0).Hint);
                            } else {
                                PubVariable.tuanGouResultItem = result.data.get(0);
                                onGetTuanGouResultItem();
                            }
                        } else { // 弹层让用户选择
                            Intent intentTuanGouPay = new Intent(MixedAddActivity.this, SelectTuanGouItemActivity.class);
                            // On RESULT_OK, onActivityResult calls onGetTuanGouResultItem, which
                            // reads PubVariable.tuanGouResultItem rather than the returned intent.
                            startActivityForResult(intentTuanGouPay, RequestCode_SelectTuanGouItem);
                        }
                    }

                }
            }
        }, JSON.toJSONString(checkTuanGouParam));
    }

    // 获取到确定的Item
    private void onGetTuanGouResultItem() {
        // A product voucher is refused here. A payment voucher is returned. If both Food and Pay
        // are null, nothing happens and the dialog stays open.
        if (PubVariable.tuanGouResultItem.Food != null) {// 商品券
            Tools.alertError(MixedAddActivity.this, "此券为商品券，需到点单功能去使用！");
        } else {
            if (PubVariable.tuanGouResultItem.Pay != null) {
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                // Voucher results send Pay.UnionID as PW_ID and add Code, TGMX_ID and Voucher_No,
                // which ordinary methods do not send.
                bundle.putString("PW_ID", PubVariable.tuanGouResultItem.Pay.UnionID);
                bundle.putString("PW_Name", PubVariable.tuanGouResultItem.Pay.PW_Name);
                bundle.putString("Amount", PubVariable.tuanGouResultItem.Pay.Amount);
                bundle.putString("Code", PubVariable.tuanGouResultItem.Pay.Code);
                bundle.putString("TGMX_ID", PubVariable.tuanGouResultItem.Pay.TGMX_ID);
                bundle.putString("Voucher_No", PubVariable.tuanGouResultItem.Pay.Voucher_No);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    public void onClick(View v) {
        String inputKey;
        switch (v.getId()) {
            case R.id.btClose:
                finish();
                break;
            case R.id.btn0:
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
                inputKey = ((TextView) v).getText().toString();
                // A lone "0" is replaced rather than extended: another 0 is ignored and any other
                // digit replaces it, so "0" then "5" gives "5", not "05".
                if (sMoney.equals("0")) {
                    if (v.getId() == R.id.btn0)
                        return;
                    sMoney = inputKey;
                    txtMoney.setText(sMoney);
                    btnClearMoney.setVisibility(sMoney.equals("") ? View.GONE : View.VISIBLE);
                } else {
                    // With a decimal point, at most two digits may follow it. For "12.5" (length
                    // 4, point at 2), 4-2-1=1 allows "12.57"; then 5-2-1=2 blocks further digits.
                    int nDecimalIndex = sMoney.indexOf("."); // 小数点位置
                    if (nDecimalIndex >= 0) { // 如果小数点存在，并且小数点后面超过两位则不允许输入
                        if (sMoney.length() - nDecimalIndex - 1 < 2) {
                            sMoney += inputKey;
                            txtMoney.setText(sMoney);
                            btnClearMoney.setVisibility(sMoney.equals("") ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        // Without a decimal point, the amount is capped at six characters, so
                        // "123456" ignores a seventh digit.
                        if (sMoney.length() < 6) { // 限制总长度
                            sMoney += inputKey;
                            txtMoney.setText(sMoney);
                            btnClearMoney.setVisibility(sMoney.equals("") ? View.GONE : View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.btnDel:
                // The guard keeps substring(0, -1) from throwing on an empty amount.
                if (sMoney.length() > 0) {// 删除功能
                    sMoney = sMoney.substring(0, sMoney.length() - 1);
                    txtMoney.setText(sMoney);
                    btnClearMoney.setVisibility(sMoney.equals("") ? View.GONE : View.VISIBLE);
                }
                break;
            case R.id.btnClear:
            // Both the keypad clear button and the clear button next to the amount empty it and
            // hide the latter.
            case R.id.btnClearMoney:
                sMoney = "";
                txtMoney.setText(sMoney);
                btnClearMoney.setVisibility(sMoney.equals("") ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, so a cancelled scan or selection does nothing. On
        // OK, data is expected to carry extras.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            //处理扫描结果
            switch (requestCode) {
                case RequestCode_ScanTuanGouCode:
                    // The scanner returns the decoded code under "result".
                    String Code = bundle.getString("result");
                    checkTuanGou(Code);
                    break;
                case RequestCode_SelectTuanGouItem: // 弹框返回
                    onGetTuanGouResultItem();
                    break;
            }
        }
    }

}

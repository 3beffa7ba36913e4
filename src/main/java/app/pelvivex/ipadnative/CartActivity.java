/*
 * Shows the shared cart PubVariable.cartFoodItemList for the selected room, totals it, validates
 * it and submits it to the server through Api in one of several confirm modes. Every cart change
 * reaches the screen through mHandler's NotifyDataSetChanged message. That message may first fetch
 * a service-fee row, then rebuilds the visible list, the KaiTaiPei summary panel and the totals. A
 * button press goes through handleOk, which chains checkMaiSongMD5, then checkInput, then the path
 * for the chosen flag: a direct confirmInput, a QR code from confirmXianYuBao, or a scan or card
 * read whose result runs getCoupon and then confirmInput. The activity shares state with
 * InputFoodActivity.INSTANCE (keyBoardItem, keyBoardFood, processAddFood) and with PubVariable,
 * and clears the shared cart after a successful submit.
 */
package app.pelvivex.ipadnative;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.pelvivex.adapter.CartFoodItemAdapter;
import app.pelvivex.dialog.ConfirmActivity;
import app.pelvivex.dialog.NumKeyBoardActivity;
import app.pelvivex.dialog.PayQrCodeActivity;
import app.pelvivex.dialog.ReadCardActivity;
import app.pelvivex.dialog.SelectKaiTaiPeiActivity;
import app.pelvivex.dialog.SelectPriceActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.AndroidCallJs2Web;
import app.pelvivex.http.entity.CartFlowerClerk;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackDetail;
import app.pelvivex.http.entity.CartPackItem;
import app.pelvivex.http.entity.CheckTuanGouPayItem;
import app.pelvivex.http.entity.Clerk;
import app.pelvivex.http.entity.ConfirmInputItem;
import app.pelvivex.http.entity.ConfirmInputItemFlower;
import app.pelvivex.http.entity.ConfirmInputItemPack;
import app.pelvivex.http.entity.InputPayItem;
import app.pelvivex.http.entity.KaiTaiPeiGroup;
import app.pelvivex.http.entity.KaiTaiPeiSelectedInfo;
import app.pelvivex.http.entity.LabelValue;
import app.pelvivex.http.entity.PayWay;
import app.pelvivex.http.param.CheckReturnParam;
import app.pelvivex.http.param.ConfirmInputParam;
import app.pelvivex.http.param.GetPayWayParam;
import app.pelvivex.http.result.CheckMaiSongMD5Result;
import app.pelvivex.http.result.CheckReturnResult;
import app.pelvivex.http.result.ConfirmInputResult;
import app.pelvivex.http.result.FrontInputServiceFoodResult;
import app.pelvivex.http.result.GetPayWayResult;
import app.pelvivex.utils.Constant;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;
import app.pelvivex.widget.LoadingProgress;

import com.alibaba.fastjson.JSON;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These what-codes are handled by mHandler: 0 rebuilds the list and totals, 2 and 3 open the
     * quantity keypad and the price picker for the CartFoodItem in msg.obj, 4 starts clerk
     * selection and 5 stores a chosen Clerk.
     */
    public static final int NotifyDataSetChanged = 0;
    public static final int ClickCartFoodCount = 2;
    public static final int ClickCartFoodPrice = 3;
    public static final int ClickCartTiChengRen = 4;
    public static final int onSelectClerk = 5;//选择人员后，放于此处
    /**
     * Private because it is only posted from the NotifyDataSetChanged case when
     * checkNeedGetServiceRecord reports a changed cart; its server reply posts
     * NotifyDataSetChanged again.
     */
    private static final int GetServiceRecord = 6;//获取服务费计算
    private LoadingProgress mProDialog;
    /**
     * Static handle to the live activity, set in onCreate and reset to null in onDestroy.
     */
    public static CartActivity INSTANCE = null;
    private ListView gridView;
    private CartFoodItemAdapter adapter;
    /**
     * Rows the adapter displays, rebuilt from PubVariable.cartFoodItemList on each
     * NotifyDataSetChanged; the adapter holds this same instance, so it is emptied and refilled in
     * place rather than reassigned.
     */
    private List<CartFoodItem> list = new ArrayList<>();
    private KaiTaiPeiSelectedInfo kaiTaiPeiSelectedInfo = new KaiTaiPeiSelectedInfo();
    /**
     * Recomputed by refSumMoney; handleOk reads sumMoney for the check-return amount and the
     * card-reader header, and getCoupon uses it as the starting pay amount.
     */
    private float sumMoney = 0;
    private float sumVipMoney = 0;

    private TextView btnOk, btnPayQrCode, btnPayWF, btnPayVIP, btnYaJinPay;
    private TextView txtTitle,  txtPageName, txtVipPrice;
    private LinearLayout layoutSumInfo;//总计

    private TextView txtYaJinLabel,txtYaJinValue,txtHuiYuanValue,txtHeJiValue;//四个合计数据
    private RelativeLayout layoutKaiTaiPei;//开台拼
    private TextView txtDeleteKaiTaiPei, txtPackInfoFree, txtPackInfo, txtChangePack, txtPrice;//开台拼相关数据

    /**
     * Read once from the intent; when true the sum area and pay buttons are hidden, the MD5 check
     * and service-fee fetch are skipped, the stored voucher payment is sent, and the cart is
     * cleared on destroy.
     */
    private boolean isTuanGouFood;

    /**
     * Holds one of the Constant.ConfirmInputFlag_* values chosen by the pressed button; 0 until
     * handleOk has passed validation.
     */
    private int confirmInputFlag = 0;

    /**
     * Built by getCoupon, its Amount overwritten with the server's payable amount, then attached
     * again by confirmInput for the WF and VIP flags.
     */
    private InputPayItem inputPayItem;

    /**
     * Request codes handled in onActivityResult.
     */
    private final int RequestCode_ConfirmInput = 1;
    private final int RequestCode_NumKeyBoard = 2;
    private final int RequestCode_SelectPrice = 3;
    private final int RequestCode_PayQrCode = 4;
    private final int RequestCode_ScanPay = 5;
    private final int RequestCode_ReadCard = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise they return null.
        setContentView(R.layout.activity_cart);

        INSTANCE = this;
        isTuanGouFood = getIntent().getBooleanExtra("isTuanGouFood", false);

        // The dialog is created once and reused; handleOk and getCoupon show it and the API
        // callbacks dismiss it. Its close button is routed to this activity's onClick.
        mProDialog = new LoadingProgress(this, R.style.MyDialogActivityTheme);
        mProDialog.show();
        mProDialog.setMessage("正在处理中...");
        mProDialog.setCancelable(false);
        mProDialog.setCanceledOnTouchOutside(false);
        mProDialog.closeBtn.setVisibility(View.VISIBLE);
        mProDialog.closeBtn.setOnClickListener(this);
        mProDialog.dismiss();

        // The logo is loaded only on non-mobile devices and only when a logo path is configured;
        // the path is appended to a fixed base URL and bound with center-crop scaling.
        if(!PubVariable.bIsMobileDevice){
            ImageView imgLogo = findViewById(R.id.imgLogo);
            if(imgLogo!=null && !PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL.equals(""))
            {
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                String strImgURL = "https://assets.example/static/" + PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL;
                x.image().bind(imgLogo, strImgURL, imageOptions, null);
            }
        }

        txtTitle = findViewById(R.id.txtTitle);
        txtPageName = findViewById(R.id.txtPageName);
        layoutSumInfo = findViewById(R.id.layoutSumInfo);

        txtYaJinLabel = findViewById(R.id.txtYaJinLabel);
        txtYaJinValue = findViewById(R.id.txtYaJinValue);
        txtHuiYuanValue = findViewById(R.id.txtHuiYuanValue);
        txtHeJiValue = findViewById(R.id.txtHeJiValue);

        layoutKaiTaiPei = findViewById(R.id.layoutKaiTaiPei);
        txtDeleteKaiTaiPei = findViewById(R.id.txtDeleteKaiTaiPei);
        txtDeleteKaiTaiPei.setOnClickListener(this);
        txtPackInfo = findViewById(R.id.txtPackInfo);
        txtPackInfoFree = findViewById(R.id.txtPackInfoFree);
        txtChangePack = findViewById(R.id.txtChangePack);
        txtChangePack.setOnClickListener(this);
        txtPrice = findViewById(R.id.txtPrice);
        txtVipPrice = findViewById(R.id.txtVipPrice);

        gridView = findViewById(R.id.gridView);
        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        btnYaJinPay = findViewById(R.id.btnYaJinPay);
        btnPayQrCode = findViewById(R.id.btnPayQrCode);
        btnPayWF = findViewById(R.id.btnPayWF);
        btnPayVIP = findViewById(R.id.btnPayVIP);
        btnYaJinPay.setOnClickListener(this);
        btnPayQrCode.setOnClickListener(this);
        btnPayWF.setOnClickListener(this);
        btnPayVIP.setOnClickListener(this);

        // In TuanGou mode the page and OK button are relabelled and the sum area plus all four pay
        // buttons are hidden, leaving only cancel and OK.
        txtTitle.setText(PubVariable.selectRoom.RoomName);
        if(isTuanGouFood)
        {
            txtPageName.setText("核销商品");
            layoutSumInfo.setVisibility(View.GONE);

            btnOk.setText("确定核销");
            btnYaJinPay.setVisibility(View.GONE);
            btnPayQrCode.setVisibility(View.GONE);
            btnPayWF.setVisibility(View.GONE);
            btnPayVIP.setVisibility(View.GONE);
        }

        // The adapter starts with the empty list; the posted message fills it after onCreate
        // returns, because sendEmptyMessage only queues the message on this thread's looper.
        adapter = new CartFoodItemAdapter(this, list, isTuanGouFood);
        gridView.setAdapter(adapter);
        mHandler.sendEmptyMessage(NotifyDataSetChanged);

        //套餐明细为空时重新添加
        for(int i=0;i< PubVariable.cartFoodItemList.size();i++){
            CartFoodItem foodItem = PubVariable.cartFoodItemList.get(i);
            if(foodItem.F_Quantity > 0 && foodItem.FT_Flag.equals("2") && foodItem.data.size()==0)
            {
                InputFoodActivity.INSTANCE.processAddFood(foodItem, null, true, foodItem.F_Quantity);
            }
        }

        // Loads the pay-way rows for this room so PAY_WF and PAY_VIP are filled before a WF or VIP
        // payment is built.
        getPayWay();
    }

    /**
     * Empty PayWay objects until getPayWay answers; getCoupon copies their ID and PW_Name into the
     * payment item.
     */
    private PayWay PAY_WF = new PayWay();
    private PayWay PAY_VIP = new PayWay();
    private void getPayWay(){
        GetPayWayParam getPayWayParam = new GetPayWayParam();
        getPayWayParam.Flag = "1";
        getPayWayParam.MT_ID = PubVariable.selectRoom.MT_ID;
        Api.INSTANCE.getPayWay(new Api.GetPayWayListener() {
            @Override
            public void onResult(GetPayWayResult result) {
                // A server message is shown as an error; the rows are then scanned and the last
                // row whose PW_ID is "PAY_WF" or "PAY_VIP" replaces the matching default, since
                // the loop does not break.
                if(result.msg!=null && !result.msg.equals("")){
                    Tools.alertError(CartActivity.this, result.msg);
                }
                for(int i=0;i<result.data.size();i++){
                    if(result.data.get(i).PW_ID.equals("PAY_WF")){
                        PAY_WF = result.data.get(i);
                    }else if(result.data.get(i).PW_ID.equals("PAY_VIP")){
                        PAY_VIP = result.data.get(i);
                    }
                }
            }
        }, JSON.toJSONString(getPayWayParam));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // In TuanGou mode the shared cart is cleared on every destroy, whether the user cancelled
        // or a submit already cleared it.
        if(isTuanGouFood){
            inputSuccessClearData();
        }


        CartActivity.INSTANCE = null;
    }

    /**
     * Returns false on the first failing rule and shows only that first alert, because each later
     * alert is guarded by if(result), though scanning goes on. An empty visible list counts as
     * empty only when there are also no KaiTaiPei groups.
     */
    private boolean checkInput(){
        boolean result = true;
        if(list.size()==0 && kaiTaiPeiGroupList.size()==0){
            Tools.alertInfo(this, "请先点选菜品！");
            result = false;
        }else{
            // Only counted lines are checked: a positive quantity and, for KeXuan items,
            // isKeXuanAndSelected; getConfirmInputParam applies the same filter when submitting.
            for(int i=0;i< PubVariable.cartFoodItemList.size();i++){
                if(PubVariable.cartFoodItemList.get(i).F_Quantity>0 &&
                        (!PubVariable.cartFoodItemList.get(i).isKeXuanFood ||  PubVariable.cartFoodItemList.get(i).isKeXuanAndSelected)){//可选必须选中了才校验
                    if(PubVariable.cartFoodItemList.get(i).FT_Flag.equals("2")||PubVariable.cartFoodItemList.get(i).BuyFree.equals("1")) {
                        if(PubVariable.cartFoodItemList.get(i).pack.size()>0){
                            // Set meals multiply group counts by the meal quantity; BuyFree lines
                            // keep a multiplier of 1.
                            float foodCount = 1;
                            if(PubVariable.cartFoodItemList.get(i).FT_Flag.equals("2")){
                                foodCount = PubVariable.cartFoodItemList.get(i).F_Quantity;
                            }
                            for(int j=0;j<PubVariable.cartFoodItemList.get(i).pack.size();j++){
                                CartPackItem cartPackItem = PubVariable.cartFoodItemList.get(i).pack.get(j);
                                // Flag "0" groups are only checked for sold-out children that
                                // still have a positive quantity; other groups must have their
                                // child quantities add up to the required count.
                                if(cartPackItem.Flag.equals("0")){
                                    for(int k=0;k<cartPackItem.child.size();k++){
                                        if(cartPackItem.child.get(k).F_Quantity>0 && cartPackItem.child.get(k).SoldOut!= null && cartPackItem.child.get(k).SoldOut.equals("1")){
                                            if(result) Tools.alertInfo(this, "套餐项目<" + cartPackItem.child.get(k).FD_Name + ">已售罄！");
                                            result = false;
                                        }
                                    }
                                }else{
                                    // Example: TCFZ_Count 2 and a meal quantity of 3 require 6;
                                    // children of 2 and 3 sum to 5, so the alert quotes 5 against
                                    // 6.0, the float printing with a decimal.
                                    float packItemCount = cartPackItem.TCFZ_Count * foodCount;
                                    int childSumCount = 0;
                                    for(int k=0;k<cartPackItem.child.size();k++){
                                        childSumCount += cartPackItem.child.get(k).F_Quantity;
                                    }
                                    if(packItemCount!=childSumCount){
                                        if(result) Tools.alertInfo(this, "套餐集合<" + cartPackItem.GroupName + ">子项数量" + childSumCount + "不等于集合数量" + packItemCount + "，请调整子项数量！");
                                        result = false;
                                    }
                                }
                            }
                        }else{
                            // A set meal without pack groups fails, while a BuyFree line without
                            // groups passes.
                            if(result && PubVariable.cartFoodItemList.get(i).FT_Flag.equals("2")){
                                Tools.alertInfo(this, "套餐<" + PubVariable.cartFoodItemList.get(i).FD_Name + ">子项目不能为空！");
                                result = false;
                            }
                        }
                    }
                }
            }
        }

        // The taste check runs only after the structure checks pass, and it collects every
        // offending name before a single alert.
        if(result)
        {
            //判断必选口味是否选择
            List<String> kouWeiErrorFoodNames = new ArrayList<>();
            for(int i=0;i< PubVariable.cartFoodItemList.size();i++){
                CartFoodItem cartFoodItem = PubVariable.cartFoodItemList.get(i);
                if(cartFoodItem.F_Quantity>0 && (!cartFoodItem.isKeXuanFood ||  cartFoodItem.isKeXuanAndSelected)){//可选必须选中了才校验
                    // A line with a CPYQ_ID but no CPYQ_Name is flagged only when kouWeiBiXuanMap
                    // maps that ID to "1"; an ID missing from the map passes.
                    if(cartFoodItem.CPYQ_ID!=null && !cartFoodItem.CPYQ_ID.equals("")){
                        if(cartFoodItem.CPYQ_Name==null || cartFoodItem.CPYQ_Name.equals("") ) {
                            String CPYQ_BiXuanFlag = PubVariable.kouWeiBiXuanMap.get(cartFoodItem.CPYQ_ID);
                            if(CPYQ_BiXuanFlag!=null && CPYQ_BiXuanFlag.equals("1")){
                                boolean hasExist = kouWeiErrorFoodNames.contains(cartFoodItem.FD_Name);
                                if(!hasExist){
                                    kouWeiErrorFoodNames.add(cartFoodItem.FD_Name);
                                }
                            }
                        }
                    }
                    // Pack children with a positive quantity are checked the same way, and each
                    // name is collected once even if it appears in several lines.
                    for(int j=0;j<cartFoodItem.pack.size();j++){
                        CartPackItem cartPackItem = cartFoodItem.pack.get(j);
                        for(int k=0;k<cartPackItem.child.size();k++){
                            CartPackDetail cartPackDetail = cartPackItem.child.get(k);
                            if(cartPackDetail.F_Quantity>0 && cartPackDetail.CPYQ_ID!=null && !cartPackDetail.CPYQ_ID.equals("")){
                                if(cartPackDetail.CPYQ_Name==null || cartPackDetail.CPYQ_Name.equals("")){
                                    String CPYQ_BiXuanFlag = PubVariable.kouWeiBiXuanMap.get(cartPackDetail.CPYQ_ID);
                                    if(CPYQ_BiXuanFlag!=null && CPYQ_BiXuanFlag.equals("1")){
                                        boolean hasExist = kouWeiErrorFoodNames.contains(cartPackDetail.FD_Name);
                                        if(!hasExist){
                                            kouWeiErrorFoodNames.add(cartPackDetail.FD_Name);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Names are joined with "、", so two names A and B give one error message containing
            // [A、B].
            if(kouWeiErrorFoodNames.size()>0){
                StringBuilder sFoodNames = new StringBuilder();
                for(int j=0;j<kouWeiErrorFoodNames.size();j++){
                    String prefix = sFoodNames.length()>0 ? "、" : "";
                    sFoodNames.append(String.format("%s%s", prefix, kouWeiErrorFoodNames.get(j)));
                }
                Tools.alertError(this, String.format("[%s]还没选择口味，请先选择口味！", sFoodNames));
                result = false;
            }
        }
        return result;
    }

    /**
     * Walks the cart from nextIndex and finds the next line with a positive quantity, not a set
     * meal and BuyFree "1". It asks InputFoodActivity to check that line, then recurses from the
     * index the reply reports. The listener gets true when no such line remains and false at the
     * first reply carrying a message; TuanGou mode answers true at once.
     */
    private void checkMaiSongMD5(final int nextIndex, final Api.CheckMaiSongMD5Listener checkMaiSongMD5Listener){
        if(!isTuanGouFood){
            int i=0;
            boolean findMaiSongFood = false;
            // i is declared outside the loop so that after the break it still points at the
            // matching line passed to the check.
            for(i=nextIndex;i< PubVariable.cartFoodItemList.size();i++){
                if(PubVariable.cartFoodItemList.get(i).F_Quantity>0 && !PubVariable.cartFoodItemList.get(i).FT_Flag.equals("2") && PubVariable.cartFoodItemList.get(i).BuyFree.equals("1")) {
                    findMaiSongFood = true;
                    break;
                }
            }
            if(findMaiSongFood){
                InputFoodActivity.INSTANCE.checkMaiSongMD5(PubVariable.cartFoodItemList.get(i), i, new Api.GetMaiSongMD5Listener() {
                    @Override
                    public void onResult(CheckMaiSongMD5Result result) {
                        if(!result.msg.equals("")) {
                            Tools.alertInfo(CartActivity.this, result.msg);
                            checkMaiSongMD5Listener.onResult(false);
                        }else{
                            checkMaiSongMD5(result.index, checkMaiSongMD5Listener);
                        }
                    }
                });
            }else{
                checkMaiSongMD5Listener.onResult(true);
            }
        }else{
            checkMaiSongMD5Listener.onResult(true);
        }

    }

    /**
     * The dialog is shown before the asynchronous MD5 checks. checkInput runs inside their
     * callback, so validation always follows them, and each early exit dismisses the dialog.
     */
    private void handleOk(final int flag) {
        mProDialog.show();

        checkMaiSongMD5(0, new Api.CheckMaiSongMD5Listener() {
            @Override
            public void onResult(boolean success) {
                if(success){
                    if(!checkInput()){
                        mProDialog.dismiss();
                        return;
                    }

                    // Set only after the checks pass, because getConfirmInputParam, getCoupon,
                    // confirmInput and inputSuccessClearData all read it later.
                    confirmInputFlag = flag;

                    // TuanGou submissions ignore the pressed flag and go straight to confirmInput.
                    if(isTuanGouFood){
                        confirmInput();
                    }
                    else{
                        if(confirmInputFlag==Constant.ConfirmInputFlag_YaJin) {//落单预结
                            confirmInput();
                        } else if(confirmInputFlag==Constant.ConfirmInputFlag_QrCode) {//闲渔宝
                            confirmXianYuBao();
                        } else if(confirmInputFlag==Constant.ConfirmInputFlag_WF) {//网付通
                            // The dialog is closed before the camera permission prompt or scanner
                            // appears; the scanned code returns through RequestCode_ScanPay into
                            // getCoupon.
                            mProDialog.dismiss();
                            // onRequestPermissionsResult opens the scanner for this code only when
                            // permission is granted.
                            if (ActivityCompat.checkSelfPermission(CartActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(CartActivity.this, new String[]{Manifest.permission.CAMERA}, Constant.REQ_PERM_CAMERA_scanQrCode);
                            } else {
                                openScanPay();
                            }
                        } else if(confirmInputFlag==Constant.ConfirmInputFlag_VIP) {//会员储值
                            // The static readCardType is set before launch for the reader to read.
                            // The header shows the receivable amount, plus the member price only
                            // when it is positive and differs; the chosen card returns through
                            // RequestCode_ReadCard.
                            mProDialog.dismiss();
                            ReadCardActivity.readCardType = ReadCardActivity.ReadCardType_VipBalancePay;
                            Intent intent = new Intent(CartActivity.this, ReadCardActivity.class);

                            intent.putExtra("headDescript", "应收金额：" + Utils.formatFloat(sumMoney) + "　　" +
                                    (sumVipMoney>0 && sumVipMoney!=sumMoney ? "会员价：" + Utils.formatFloat(sumVipMoney) : ""));
                            startActivityForResult(intent, RequestCode_ReadCard);
                        }else {//落单
                            // Default OK path: the server is asked about the current total first,
                            // and Flag is "1" when the first visible row has FT_Flag "3",
                            // otherwise "0".
                            CheckReturnParam checkReturnParam = new CheckReturnParam();
                            checkReturnParam.MT_ID = PubVariable.selectRoom.MT_ID;
                            checkReturnParam.Amount = Utils.formatFloat(sumMoney);
                            checkReturnParam.Flag = (list.size() > 0 && list.get(0).FT_Flag.equals("3")) ? "1" : "0";
                            Api.INSTANCE.checkReturn(new Api.CheckReturnListener() {
                                @Override
                                public void onResult(CheckReturnResult result) {
                                    // A non-empty Prompt asks the user first; confirming returns
                                    // through RequestCode_ConfirmInput, which calls confirmInput.
                                    if(!result.Prompt.equals("")){
                                        mProDialog.dismiss();
                                        Intent intent = new Intent(CartActivity.this, ConfirmActivity.class);
                                        intent.putExtra("title", result.Prompt + "，是否继续落单?");
                                        startActivityForResult(intent, RequestCode_ConfirmInput);
                                    }else{
                                        confirmInput();
                                    }
                                }
                            }, JSON.toJSONString(checkReturnParam));
                        }
                    }
                }else{
                    mProDialog.dismiss();
                }
            }
        });
    }

    /**
     * The scanner's result arrives in onActivityResult under RequestCode_ScanPay.
     */
    private void openScanPay() {
        Intent openCameraIntent = new Intent(CartActivity.this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, RequestCode_ScanPay);
    }

    /**
     * Builds the submit payload from the shared cart. Amount is the displayed total text, so it
     * reflects the last refSumMoney run. Flag is "1" only for the YaJin flag and empty otherwise.
     */
    private ConfirmInputParam getConfirmInputParam(){
        ConfirmInputParam confirmInputParam = new ConfirmInputParam();
        confirmInputParam.Temp = "1";
        confirmInputParam.Amount = txtHeJiValue.getText().toString();
        confirmInputParam.R_ID = PubVariable.selectRoom.R_ID;
        confirmInputParam.MT_ID = PubVariable.selectRoom.MT_ID;
        confirmInputParam.Flag = confirmInputFlag==Constant.ConfirmInputFlag_YaJin?"1":"";

        List<ConfirmInputItem> data = new ArrayList<>();
        for(int i=0;i<PubVariable.cartFoodItemList.size();i++){
            // Zero-quantity lines are skipped, and KeXuan lines are sent only when selected.
            if(PubVariable.cartFoodItemList.get(i).F_Quantity>0) {
                CartFoodItem cartFoodItem = PubVariable.cartFoodItemList.get(i);
                if(!cartFoodItem.isKeXuanFood || cartFoodItem.isKeXuanAndSelected) {//可选菜品须选中才提交
                    ConfirmInputItem child = new ConfirmInputItem();
                    child.F_GroupFlag = cartFoodItem.F_GroupFlag;
                    child.F_Flag = cartFoodItem.F_Flag;
                    child.F_Note = cartFoodItem.F_Note;
                    child.FD_ID = cartFoodItem.FD_ID;
                    child.F_Quantity = cartFoodItem.F_Quantity;
                    child.CPYQ_Name = cartFoodItem.CPYQ_Name;

                    child.FD_Price = cartFoodItem.FD_Price;
                    child.FD_ShiJiaFlag = cartFoodItem.FD_ShiJiaFlag;
                    // F_Price is sent only after a manual price change (RequestCode_SelectPrice), as
                    // the text form of FD_Price.
                    if (cartFoodItem.changePrice)
                        child.F_Price = Float.toString(cartFoodItem.FD_Price);

                    // Clerk entries are copied field by field along with flowerMode, only when the
                    // line has any.
                    if (cartFoodItem.flower.size() > 0) {
                        List<ConfirmInputItemFlower> flowerList = new ArrayList<>();
                        for (int j = 0; j < cartFoodItem.flower.size(); j++) {
                            ConfirmInputItemFlower flower = new ConfirmInputItemFlower();
                            flower.ClerkID = cartFoodItem.flower.get(j).ClerkID;
                            flower.ClerkName = cartFoodItem.flower.get(j).ClerkName;
                            flower.Amount = cartFoodItem.flower.get(j).Amount;
                            flowerList.add(flower);
                        }
                        child.flower = flowerList;
                        child.flowerMode = cartFoodItem.flowerMode;
                    }
                    // Children from all groups are flattened into one list, dropping zero
                    // quantities. For example, a group with a child of 2 and a group with children
                    // of 0 and 1 give two entries. Set meals send them as pack, other lines as
                    // free.
                    if (cartFoodItem.pack.size() > 0) {
                        List<ConfirmInputItemPack> pack = new ArrayList<>();
                        for (int j = 0; j < cartFoodItem.pack.size(); j++) {
                            for (int k = 0; k < cartFoodItem.pack.get(j).child.size(); k++) {
                                ConfirmInputItemPack packItem = new ConfirmInputItemPack();
                                packItem.FD_ID = cartFoodItem.pack.get(j).child.get(k).FD_ID;
                                packItem.F_Quantity = cartFoodItem.pack.get(j).child.get(k).F_Quantity;
                                packItem.TCD_ID = cartFoodItem.pack.get(j).child.get(k).TCD_ID;
                                packItem.CPYQ_Name = cartFoodItem.pack.get(j).child.get(k).CPYQ_Name;
                                if (packItem.F_Quantity > 0) pack.add(packItem);
                            }
                        }
                        if (cartFoodItem.FT_Flag.equals("2")) {
                            child.pack = pack;
                        } else {
                            child.free = pack;
                        }
                    }
                    data.add(child);
                }
            }
        }

        // A non-empty ServiceID adds the service fee as its own item carrying only ServiceID,
        // FD_ID and quantity.
        if(!PubVariable.serviceRecord.ServiceID.equals("")){
            ConfirmInputItem child = new ConfirmInputItem();
            child.ServiceID = PubVariable.serviceRecord.ServiceID;
            child.FD_ID = PubVariable.serviceRecord.FD_ID;
            child.F_Quantity = PubVariable.serviceRecord.F_Quantity;
            data.add(child);
        }

        confirmInputParam.data = data;

        return confirmInputParam;
    }

    /**
     * On success with a non-empty QR string the QR screen opens, and its OK result clears the cart
     * through RequestCode_PayQrCode; with no message and no QR the call just ends after the dialog
     * closes.
     */
    private void confirmXianYuBao() {
        ConfirmInputParam confirmInputParam = getConfirmInputParam();
        Api.INSTANCE.confirmXianYuBao(new Api.ConfirmInputListener() {
            @Override
            public void onResult(ConfirmInputResult result) {
                mProDialog.dismiss();
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(CartActivity.this, result.msg);
                } else {
                    if (result.QR != null && !result.QR.equals("")) {
                        Intent intent = new Intent(CartActivity.this, PayQrCodeActivity.class);//显示二维码
                        intent.putExtra("scanPayQrFlag", Constant.ScanPayQrFlag_CartQr);
                        intent.putExtra("scanPayQrUrl", result.QR);
                        startActivityForResult(intent, RequestCode_PayQrCode);
                    }
                }
            }
        }, JSON.toJSONString(confirmInputParam));
    }

    /**
     * Reshapes the normal payload for the coupon call: the items move from data to Food, data is
     * set to null, Flag becomes a fixed text, and one Pay entry is added. For WF the argument is
     * the scanned code; for VIP it is the member ID with SkipVipVerify "1".
     */
    private void getCoupon(String CodeOrVipID) {
        ConfirmInputParam confirmInputParam = getConfirmInputParam();
        inputPayItem = new InputPayItem();

        if (confirmInputFlag == Constant.ConfirmInputFlag_WF) //网付通
        {
            inputPayItem.ID = PAY_WF.ID;
            inputPayItem.Name = PAY_WF.PW_Name;
            inputPayItem.Code = CodeOrVipID;
            inputPayItem.Amount = Utils.formatFloat(sumMoney);
        } else if (confirmInputFlag == Constant.ConfirmInputFlag_VIP) //会员卡
        {
            inputPayItem.ID = PAY_VIP.ID;
            inputPayItem.Name = PAY_VIP.PW_Name;
            inputPayItem.VipID = CodeOrVipID;
            inputPayItem.SkipVipVerify = "1";
            inputPayItem.Amount = Utils.formatFloat(sumMoney);
        }
        confirmInputParam.Pay = new ArrayList<>();
        confirmInputParam.Pay.add(inputPayItem);
        confirmInputParam.Flag = "点单立结";
        confirmInputParam.Food = new ArrayList<>();
        // Copies item references, not copies of the items, into Food.
        for (int i = 0; i < confirmInputParam.data.size(); i++) {
            confirmInputParam.Food.add(confirmInputParam.data.get(i));
        }
        confirmInputParam.data = null;

        mProDialog.show();
        Api.INSTANCE.getCoupon(new Api.ConfirmInputListener() {
            @Override
            public void onResult(ConfirmInputResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    mProDialog.dismiss();
                    Tools.alertError(CartActivity.this, result.msg);
                } else {
                    // A non-empty payable amount replaces the local sumMoney amount before
                    // confirmInput, which rebuilds the payload from scratch and attaches this same
                    // inputPayItem. An empty amount without a message only closes the dialog.
                    if (result.应付金额 != null && !result.应付金额.equals("")) {
                        inputPayItem.Amount = result.应付金额;
                        confirmInput();
                    } else {
                        mProDialog.dismiss();
                    }
                }
            }
        }, JSON.toJSONString(confirmInputParam));
    }

    /**
     * Rebuilds the payload and adds payments by mode: TuanGou sends the stored voucher from
     * PubVariable.tuanGouResultItem.Pay when present; WF and VIP send inputPayItem; the other
     * flags send no Pay list. A reply without a message clears the cart and closes the screen.
     */
    private void confirmInput() {
        ConfirmInputParam confirmInputParam = getConfirmInputParam();
        if(isTuanGouFood){
            confirmInputParam.Pay = new ArrayList<>();
            InputPayItem item = new InputPayItem();
            CheckTuanGouPayItem checkTuanGouPayItem = PubVariable.tuanGouResultItem.Pay;
            if(checkTuanGouPayItem!=null){
                item.ID = checkTuanGouPayItem.PW_ID;
                item.Name = checkTuanGouPayItem.PW_Name;
                item.Amount = checkTuanGouPayItem.Amount;
                item.Code = checkTuanGouPayItem.Code;
                item.TGMX_ID = checkTuanGouPayItem.TGMX_ID;
                item.Voucher_No = checkTuanGouPayItem.Voucher_No;
                confirmInputParam.Pay.add(item);
            }
        }else{
            if(confirmInputFlag==Constant.ConfirmInputFlag_WF || confirmInputFlag==Constant.ConfirmInputFlag_VIP){
                confirmInputParam.Pay = new ArrayList<>();
                confirmInputParam.Pay.add(inputPayItem);
            }
        }
        Api.INSTANCE.confirmInput(new Api.ConfirmInputListener() {
            @Override
            public void onResult(ConfirmInputResult result) {
                mProDialog.dismiss();
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(CartActivity.this, result.msg);
                } else {
                    inputSuccessClearData();
                    finish();
                }
            }
        }, JSON.toJSONString(confirmInputParam));
    }

    /**
     * Clears the shared cart and service-fee row, then posts message 13 to InputFoodActivity,
     * carrying -1 in TuanGou mode or the current confirmInputFlag otherwise;
     * InputFoodActivity.INSTANCE must exist.
     */
    private void inputSuccessClearData() {
        PubVariable.cartFoodItemList.clear();
        PubVariable.serviceRecord.ServiceID = "";
        // Resetting the request key makes checkNeedGetServiceRecord see the next non-empty cart as
        // changed and fetch a new fee.
        PubVariable.serviceRecordReqStr = "";
        InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(13, isTuanGouFood?-1:confirmInputFlag));
    }

    @Override
    public void onClick(View view) {
        // Each pay button only selects a flag; validation and the mode-specific flow all live in
        // handleOk.
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnOk:
                handleOk(Constant.ConfirmInputFlag_Ok);
                break;
            case R.id.btnYaJinPay:
                handleOk(Constant.ConfirmInputFlag_YaJin);
                break;
            case R.id.btnPayQrCode:
                handleOk(Constant.ConfirmInputFlag_QrCode);
                break;
            case R.id.btnPayWF:
                handleOk(Constant.ConfirmInputFlag_WF);
                break;
            case R.id.btnPayVIP:
                handleOk(Constant.ConfirmInputFlag_VIP);
                break;

            // Deleting the KaiTaiPei group is done by InputFoodActivity; changing it opens a
            // picker without waiting for a result.
            case R.id.txtDeleteKaiTaiPei:
                InputFoodActivity.INSTANCE.deleteOpenPack();
                break;
            case R.id.txtChangePack:
                Intent intent = new Intent(CartActivity.this, SelectKaiTaiPeiActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scanner opens only for this request code and only when every result is granted; a
        // denial does nothing further.
        if (requestCode == Constant.REQ_PERM_CAMERA_scanQrCode && Utils.verifyPermissions(grantResults)) {
            openScanPay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored; data.getExtras is read only after RESULT_OK.
        if (resultCode == RESULT_OK) { //判断返回值是否成功
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case RequestCode_ConfirmInput:
                    confirmInput();
                    break;
                case RequestCode_NumKeyBoard:
                    // The keypad returns the count as text and Integer.parseInt accepts only whole
                    // numbers; the line comes from keyBoardItem and keyBoardFood set before the
                    // launch.
                    String foodCount = bundle.getString("foodCount");
                    InputFoodActivity.INSTANCE.processAddFood(InputFoodActivity.INSTANCE.keyBoardItem,InputFoodActivity.INSTANCE.keyBoardFood, true, Integer.parseInt(foodCount));
                    break;
                // The first cart line whose FD_ID matches keyBoardItem gets the new price;
                // changePrice makes getConfirmInputParam send it as F_Price, and the refresh
                // recomputes totals.
                case RequestCode_SelectPrice:
                    String foodPrice = bundle.getString("foodPrice");
                    CartFoodItem finded = null;
                    for(int i = 0; i< PubVariable.cartFoodItemList.size(); i++){
                        if(PubVariable.cartFoodItemList.get(i).FD_ID.equals(InputFoodActivity.INSTANCE.keyBoardItem.FD_ID) ){
                            finded = PubVariable.cartFoodItemList.get(i);
                            break;
                        }
                    }
                    if(finded!=null) {
                        finded.FD_Price = Float.parseFloat(foodPrice);
                        finded.changePrice = true;
                        mHandler.sendEmptyMessage(NotifyDataSetChanged);
                    }
                    break;
                // A finished QR payment clears the cart and shows the returned Note, and the
                // screen stays open showing the emptied list.
                case RequestCode_PayQrCode:
                    inputSuccessClearData();
                    mHandler.sendEmptyMessage(NotifyDataSetChanged);

                    String Note = bundle.getString("Note");
                    Tools.alertSuccess(this, Note);
                    break;
                // The scanner's "result" extra is the payment code handed to getCoupon.
                case RequestCode_ScanPay:
                    String code = bundle.getString("result");
                    getCoupon(code);
                    break;
                case RequestCode_ReadCard:
                    // The member chosen in ReadCardActivity is read from its static selectVip.
                    getCoupon(ReadCardActivity.selectVip.ID);
                    break;
            }
        }
    }

    /**
     * Both start at 1, and with 1 getFoodVipMoney takes FD_VipPrice for time lines (F_Flag "T")
     * and other lines alike.
     */
    int UseVipPrice = 1;
    int TimeUseVipPrice = 1;
    /**
     * Returns price × quantity × discount. The member price replaces FD_Price only when
     * MT_VIPPriceFlag is 1 and FD_VipPrice is positive. For example, price 20, quantity 3 and
     * MT_DisRate 0.9 give 54.
     */
    private float getFoodMoney(CartFoodItem cartFoodItem){//获取单品的金额数
        float price = cartFoodItem.FD_Price;
        if(PubVariable.masterInfo.MT_VIPPriceFlag==1 && cartFoodItem.FD_VipPrice>0){
            price = cartFoodItem.FD_VipPrice;
        }

        float zhekou = 1;
        // A discount applies only to discountable lines whose FT_Flag is not "3", under settle
        // mode 1 or mode 0 with nZheKouMoShi 0; time lines use the room rate, others the general
        // rate, and otherwise the factor stays 1.
        if( cartFoodItem.FT_CanDisCount==1   && !cartFoodItem.FT_Flag.equals("3") &&  (PubVariable.masterInfo.MT_SettleMode==1 || (PubVariable.masterInfo.MT_SettleMode == 0 && PubVariable.nZheKouMoShi==0))){
            if(cartFoodItem.F_Flag.equals("T")){
                zhekou = PubVariable.masterInfo.MT_RoomDisRate;
            }else{
                zhekou = PubVariable.masterInfo.MT_DisRate;
            }
        }
        return price * (cartFoodItem.F_Quantity) * zhekou;
    }

    /**
     * Same discount rule as getFoodMoney, but the member price is used whenever it is positive,
     * regardless of MT_VIPPriceFlag. With FD_Price 20, FD_VipPrice 18 and quantity 2 this gives
     * 36, while getFoodMoney with the flag at 0 gives 40.
     */
    private float getFoodVipMoney(CartFoodItem cartFoodItem){//获取单品的会员金额数
        float price = cartFoodItem.FD_Price;


        if(cartFoodItem.FD_VipPrice > 0)
            price = cartFoodItem.F_Flag.equals("T")?
                    ((TimeUseVipPrice==1)?cartFoodItem.FD_VipPrice:cartFoodItem.FD_Price) :
                    ((UseVipPrice==1)?cartFoodItem.FD_VipPrice:cartFoodItem.FD_Price);

        float zhekou = 1;
        if( cartFoodItem.FT_CanDisCount==1   && !cartFoodItem.FT_Flag.equals("3") &&
                (PubVariable.masterInfo.MT_SettleMode==1 ||
                        (PubVariable.masterInfo.MT_SettleMode == 0 && PubVariable.nZheKouMoShi==0))){
            if(cartFoodItem.F_Flag.equals("T")){
                zhekou = PubVariable.masterInfo.MT_RoomDisRate;
            }else{
                zhekou = PubVariable.masterInfo.MT_DisRate;
            }
        }
        return price * (cartFoodItem.F_Quantity) * zhekou;
    }

    /**
     * Rebuilt on each NotifyDataSetChanged; checkInput treats a non-empty group list as a
     * non-empty cart.
     */
    private List<KaiTaiPeiGroup> kaiTaiPeiGroupList = new ArrayList<>();
    /**
     * Sums every positive-quantity cart line plus the service row, including F_GroupFlag "3" lines
     * that the visible list hides, then rounds both totals with
     * Utils.jiuShuiZhiChiXiaoShuWeiMoney.
     */
    private void refSumMoney(){
        sumMoney = 0;
        sumVipMoney = 0;
        for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
            CartFoodItem cartFoodItem = PubVariable.cartFoodItemList.get(i);
            if(cartFoodItem.F_Quantity>0) {
                sumMoney += getFoodMoney(cartFoodItem);
                sumVipMoney += getFoodVipMoney(cartFoodItem);
            }
        }
        if(!PubVariable.serviceRecord.ServiceID.equals("")){
            sumMoney += getFoodMoney(PubVariable.serviceRecord);
            sumVipMoney += getFoodVipMoney(PubVariable.serviceRecord);
        }
        sumMoney = Utils.jiuShuiZhiChiXiaoShuWeiMoney(sumMoney);
        sumVipMoney = Utils.jiuShuiZhiChiXiaoShuWeiMoney(sumVipMoney);

        //应收金额 = 合计金额 - 预收金额，不小于0
        float yingShouMoney = 0;
        // Receivable amount is the total minus YuShouJinE, floored at 0: a total of 80 against 100
        // gives 0, and a total of 120 gives 20.
        if(sumMoney-PubVariable.selectRoom.YuShouJinE<=0)
        {
            yingShouMoney = 0;
        }
        else
        {
            yingShouMoney = sumMoney-PubVariable.selectRoom.YuShouJinE;
        }

        // The YuShouJinE label and value appear only when that amount is positive.
        if(PubVariable.selectRoom.YuShouJinE >0)
        {
            txtYaJinValue.setText(Utils.formatFloat(PubVariable.selectRoom.YuShouJinE));
            txtYaJinLabel.setVisibility(View.VISIBLE);
            txtYaJinValue.setVisibility(View.VISIBLE);
        }
        else
        {
            txtYaJinValue.setText("");
            txtYaJinLabel.setVisibility(View.GONE);
            txtYaJinValue.setVisibility(View.GONE);
        }
        txtHuiYuanValue.setText(Utils.formatFloat(sumVipMoney));
        // This text is what getConfirmInputParam later sends as Amount.
        txtHeJiValue.setText(Utils.formatFloat(sumMoney));
        // The YaJin button appears only when rows are visible, YuShouJinE is positive and fully
        // covers the total, and the screen is not in TuanGou mode.
        if(list.size()>0 && PubVariable.selectRoom.YuShouJinE > 0 && yingShouMoney == 0 && !isTuanGouFood)
            btnYaJinPay.setVisibility(View.VISIBLE);
        else
            btnYaJinPay.setVisibility(View.GONE);
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so every
     * case runs on the UI thread and may touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetServiceRecord:
                    // The fee request is built from the current cart, and the reply overwrites the
                    // shared serviceRecord with quantity 1. The next pass sees the same request
                    // key, skips the fetch and rebuilds the screen.
                    final ConfirmInputParam param = getConfirmInputParam();
                    Api.INSTANCE.frontInputServiceFood(new Api.FrontInputServiceFoodListener() {
                        @Override
                        public void onResult(FrontInputServiceFoodResult result) {
                            // 服务费行：ServiceID 为空时不收
                            PubVariable.serviceRecord.ServiceID = result.ServiceID;
                            PubVariable.serviceRecord.FD_ID = result.FD_ID;
                            PubVariable.serviceRecord.FD_Name = result.FD_Name;
                            PubVariable.serviceRecord.FD_Price = Utils.strToFloat(result.F_Price);
                            PubVariable.serviceRecord.FD_VipPrice = Utils.strToFloat(result.F_VipPrice);
                            PubVariable.serviceRecord.F_Quantity = 1;
                            mHandler.sendEmptyMessage(NotifyDataSetChanged);
                        }
                    }, JSON.toJSONString(param));
                    break;
                case NotifyDataSetChanged:
                    // Returns early, so the rebuild happens only after the fee reply posts
                    // NotifyDataSetChanged again.
                    if(checkNeedGetServiceRecord()){//点单变化时，需要重新获取服务费
                        mHandler.sendEmptyMessage(GetServiceRecord);
                        return;
                    }
                    // The KaiTaiPei summary is derived from the full cart, and the panel shows
                    // only when groups exist; the delete link also depends on openPackCanDelete.
                    kaiTaiPeiGroupList = Utils.getKaiTaiPeiGroupList(PubVariable.cartFoodItemList, false);
                    kaiTaiPeiSelectedInfo = Utils.getKaiTaiPeiSelectedInfo(kaiTaiPeiGroupList);
                    if(kaiTaiPeiGroupList.size()>0){
                        layoutKaiTaiPei.setVisibility(View.VISIBLE);
                        txtDeleteKaiTaiPei.setVisibility(PubVariable.openPackCanDelete?View.VISIBLE:View.GONE);
                        txtPrice.setText("¥" + Utils.formatFloat(kaiTaiPeiSelectedInfo.foodMoney));
                        String strHuiYuan = "";
                        if(kaiTaiPeiSelectedInfo.foodVipMoney>0 && kaiTaiPeiSelectedInfo.foodVipMoney!=kaiTaiPeiSelectedInfo.foodMoney){
                            strHuiYuan = "会员价:" + Utils.formatFloat(kaiTaiPeiSelectedInfo.foodVipMoney);
                        }
                        txtVipPrice.setText(strHuiYuan);
                        txtVipPrice.setVisibility(strHuiYuan.equals("") ? View.GONE : View.VISIBLE);

                        String packInfo = "";
                        String packInfoFree = "";
                        // Each label and value becomes HTML with the label in the main colour.
                        // Entries labelled "赠送" go to the free text and all others to the pack
                        // text, each joined with "；" and hidden when empty.
                        String labelValueHtml = "<font color='"+ PubVariable.rootColor.mainColor +"'>%s：</font>%s";
                        for(int i=0;i<kaiTaiPeiSelectedInfo.infoAry.size();i++){
                            LabelValue labelValue = kaiTaiPeiSelectedInfo.infoAry.get(i);
                            if(labelValue.label.equals("赠送")){
                                if(packInfoFree.equals("")){
                                    packInfoFree = String.format(labelValueHtml, labelValue.label, labelValue.value);
                                }else{
                                    packInfoFree += "；" + String.format(labelValueHtml, labelValue.label, labelValue.value);
                                }
                            }else
                            {
                                if(packInfo.equals("")){
                                    packInfo = String.format(labelValueHtml, labelValue.label, labelValue.value);
                                }else{
                                    packInfo += "；" + String.format(labelValueHtml, labelValue.label, labelValue.value);
                                }
                            }
                        }
                        txtPackInfo.setText(Html.fromHtml(packInfo));
                        txtPackInfoFree.setText(Html.fromHtml(packInfoFree));
                        txtPackInfo.setVisibility(packInfo.equals("") ? View.GONE : View.VISIBLE);
                        txtPackInfoFree.setVisibility(packInfoFree.equals("") ? View.GONE : View.VISIBLE);
                        txtChangePack.setVisibility((kaiTaiPeiSelectedInfo.canChangeKaiTaiPei || kaiTaiPeiSelectedInfo.canChangeKouWei) ? View.VISIBLE : View.GONE);
                    }else{
                        layoutKaiTaiPei.setVisibility(View.GONE);
                    }

                    // Emptied in place so the adapter keeps the same list object.
                    list.removeAll(list);
                    for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
                        if((PubVariable.cartFoodItemList.get(i).F_GroupFlag == null || !PubVariable.cartFoodItemList.get(i).F_GroupFlag.equals("3"))
                                && PubVariable.cartFoodItemList.get(i).F_Quantity>0) {//不显示开台拼组合
                            list.add(PubVariable.cartFoodItemList.get(i));
                        }
                    }
                    // The service row is appended last so it shows as a cart row.
                    if(!PubVariable.serviceRecord.ServiceID.equals("")){
                        list.add(PubVariable.serviceRecord);
                    }
                    adapter.notifyDataSetChanged();
                    refSumMoney();
                    break;
                case ClickCartFoodCount:
                    // The keypad result (RequestCode_NumKeyBoard) reads keyBoardItem and keyBoardFood
                    // back from InputFoodActivity, so both are set before the launch.
                    InputFoodActivity.INSTANCE.keyBoardFood = null;
                    InputFoodActivity.INSTANCE.keyBoardItem = (CartFoodItem)msg.obj;
                    Intent intent = new Intent(CartActivity.this, NumKeyBoardActivity.class);
                    intent.putExtra("foodName", InputFoodActivity.INSTANCE.keyBoardItem.FD_Name);
                    // The keypad receives the name, the formatted current quantity and
                    // FD_ZuiShaoXianDianShu.
                    intent.putExtra("foodCount", Utils.formatFloat(InputFoodActivity.INSTANCE.keyBoardItem.F_Quantity));
                    intent.putExtra("FD_ZuiShaoXianDianShu", InputFoodActivity.INSTANCE.keyBoardItem.FD_ZuiShaoXianDianShu);
                    startActivityForResult(intent, RequestCode_NumKeyBoard);
                    break;
                case ClickCartFoodPrice:
                    InputFoodActivity.INSTANCE.keyBoardFood = null;
                    // keyBoardItem is what RequestCode_SelectPrice later matches by FD_ID.
                    InputFoodActivity.INSTANCE.keyBoardItem = (CartFoodItem)msg.obj;
                    Intent selectPriceIntent = new Intent(CartActivity.this, SelectPriceActivity.class);
                    selectPriceIntent.putExtra("foodName", InputFoodActivity.INSTANCE.keyBoardItem.FD_Name);
                    startActivityForResult(selectPriceIntent, RequestCode_SelectPrice);
                    break;
                // The chosen clerk is stored on the first cart line with keyBoardItem's FD_ID,
                // replacing any existing clerk entries with just this one. Only the adapter is
                // refreshed, since totals do not change.
                case onSelectClerk:
                    Clerk clerk = (Clerk)msg.obj;
                    //记录至点菜的FD_ID一样的记录中
                    CartFoodItem selectItem = null;
                    for(int i = 0; i< PubVariable.cartFoodItemList.size(); i++){
                        if(PubVariable.cartFoodItemList.get(i).FD_ID.equals(InputFoodActivity.INSTANCE.keyBoardItem.FD_ID)){
                            selectItem = PubVariable.cartFoodItemList.get(i);
                            break;
                        }
                    }
                    if(selectItem!=null){
                        selectItem.flower = new ArrayList<CartFlowerClerk>();
                        CartFlowerClerk cartFlowerClerk = new CartFlowerClerk();
                        cartFlowerClerk.ClerkID = clerk.M_ID;
                        cartFlowerClerk.ClerkName = clerk.C_YiMing;
                        selectItem.flower.add(cartFlowerClerk);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Lines with FT_Flag "3" do not open clerk selection.
                case ClickCartTiChengRen:
                    InputFoodActivity.INSTANCE.keyBoardItem = (CartFoodItem)msg.obj;
                    if(InputFoodActivity.INSTANCE.keyBoardItem.FT_Flag.equals("3")){
                        return;
                    }
                    goSelectClerk();
                    break;
            }
        }
    };
    //去选择人员页面
    private void goSelectClerk(){
        // Runs only when MainActivity.INSTANCE exists. It posts OpenWebPage for the "/selectclerk"
        // page with empty JSON params, then brings MainActivity to the front.
        if(MainActivity.INSTANCE!=null){
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();
            androidCallJs2Web.page = "/selectclerk";
            androidCallJs2Web.params = "{}";
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A fee is needed only outside TuanGou mode, with room mode "1", a positive service rate and a
     * non-empty cart; otherwise ServiceID is cleared so the fee row drops out.
     */
    private boolean checkNeedGetServiceRecord(){
        boolean bNeedGet = false;
        if(!isTuanGouFood) {
            if (PubVariable.selectRoom.RR_FuWuFeiMode.equals("1") && Utils.strToFloat(PubVariable.selectRoom.MT_ServiceRate) > 0 && PubVariable.cartFoodItemList.size() > 0) {
                String newStr = "";
                for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
                    // The key concatenates each line's FD_ID and formatted quantity in cart order;
                    // lines A×1 and B×2 give "A", formatFloat(1), "B", formatFloat(2) joined, and
                    // any change in items, order or quantity triggers a refetch.
                    newStr = String.format("%s%s%s", newStr, PubVariable.cartFoodItemList.get(i).FD_ID, Utils.formatFloat(PubVariable.cartFoodItemList.get(i).F_Quantity));
                }
                if (!newStr.equals(PubVariable.serviceRecordReqStr)) {
                    PubVariable.serviceRecordReqStr = newStr;
                    bNeedGet = true;
                }
            } else {
                PubVariable.serviceRecord.ServiceID = "";
            }
        }
        return bNeedGet;
    }
}

/*
 * Identifies a member for payment, or reads just a card number, inside a full-screen dialog
 * activity and returns the outcome through setResult. The static readCardType must be set before
 * launch. In serial-number mode, any card reader callback turns the card UID into a 10-digit
 * number and returns it as the "serialNo" extra. In the two payment modes, a member is found in
 * one of three ways: by card number, by a QR code decoded on the server, or by a phone number
 * typed on the on-screen keypad. Members found by phone must then pass a password or SMS-code
 * check. Reader and API callbacks post to mHandler, and closeDialog releases whichever reader the
 * PubVariable flags selected.
 */
package app.pelvivex.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.pelvivex.component.TextView_login_input;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.VipInfo;
import app.pelvivex.http.param.ConfirmVipVerifyParam;
import app.pelvivex.http.param.DecodeQrParam;
import app.pelvivex.http.param.FindUserParam;
import app.pelvivex.http.param.SendVipVerifyParam;
import app.pelvivex.http.result.ConfirmVipVerifyResult;
import app.pelvivex.http.result.DecodeQrResult;
import app.pelvivex.http.result.FindUserResult;
import app.pelvivex.http.result.SendVipVerifyResult;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.MApplication;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.CheckCardCallbackV2Wrapper;
import app.pelvivex.utils.Constant;
import app.pelvivex.utils.DeviceHelper;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.device.reader.TypeAInfoEntity;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.dorsaza.upos.sdk.cardslot.CardSlotManager;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.sdk.system.OnServiceStatusListener;
import com.usdk.apiservice.aidl.rfreader.OnPassAndActiveListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReadCardActivity extends BaseDialog implements View.OnClickListener{
    /**
     * Assigned at the end of onCreate, so it refers to the most recently created dialog.
     */
    public static ReadCardActivity INSTANCE;
    /**
     * Set true in onResume and false only in onDestroy, so it stays true while the dialog is
     * paused.
     */
    public static boolean showIng=false;
    /**
     * Holds the member chosen for payment. For payment modes the returned bundle is empty, so
     * callers read the result from this static field. It is reset in initView and replaced on
     * every onSelectVip call.
     */
    public static VipInfo selectVip = new VipInfo();
    //收银机 读卡相关对象
    private CardReader cardReader;
    /**
     * Filled only on the bLeShua path once the device service reports ready; closeDialog halts it
     * if set.
     */
    private URFReader rfReader;
    /**
     * Used only on the bYinLianShangWu path, through searchCardInfo and the SearchCardError retry.
     */
    private CardSlotManager cardSlotManager= new CardSlotManager();
    private TextView btnClearPhone,btnClearCode;
    /**
     * Chooses which field the keypad edits: 1 for the phone number, 2 for the password or code.
     * Tapping txtPhone or txtPassword switches it.
     */
    private int curLine=1;
    private TextView_login_input txtPhone,txtPassword;
    private TextView btnSend,btnOk,btnScan,btnSearch;
    /**
     * Raw digits typed so far. sPassword is never shown directly; getPw masks it for txtPassword.
     */
    private String sPhone="";
    private String sPassword="";
    private TextView txtCardNo,txtCardName,txtCardBenJin,txtCardZengJin;
    /**
     * Seconds left before btnSend may be used again, counted down by RefRemainTime messages.
     */
    private int remainTime=0;
    /**
     * True when the member came from a card read or QR scan; in that case no password or SMS code
     * is asked and confirmVipVerify succeeds at once.
     */
    private static boolean isScan;
    private LinearLayout layoutPassword;
    private TextView txtPasswordLabel;

    private final int RequestCode_VipList=1;

    /**
     * Must be set before the activity starts. onCreate and initView call equals on it, so a null
     * value throws there.
     */
    public static String readCardType;
    public static final String ReadCardType_VipJiFenPay="ReadCardType_VipJiFenPay";
    public static final String ReadCardType_VipBalancePay="ReadCardType_VipBalancePay";
    public static final String ReadCardType_GetSerialNo="ReadCardType_GetSerialNo";

    private static final int SearchCardError = -1;
    private static final int RefRemainTime = 1;
    private static final int GetVipInfoSuccess = 2;
    private static final int GetSerialNoSuccess = 3;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. Card
     * reader and API callbacks post here so that setResult, closeDialog and button text changes
     * run on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                // Last step of a payment lookup: check the selected member against the mode's
                // limits, then return RESULT_OK. A failed check only shows an alert and leaves the
                // dialog open for another member.
                case GetVipInfoSuccess:
                    if(readCardType.equals(ReadCardType_VipBalancePay))
                    {
                        // Balance mode needs stored plus free balance above zero after
                        // Utils.strToFloat. For example, "0" and "0" sum to 0 and are rejected,
                        // while "10.5" and "0" pass.
                        if(Utils.strToFloat(selectVip.BalanceOfPayed)+Utils.strToFloat(selectVip.BalanceOfFree)<=0)
                        {
                            Tools.alertInfo(ReadCardActivity.this, "该会员卡余额为0，无法添加支付！");
                            return;
                        }
                    }
                    else if(readCardType.equals(ReadCardType_VipJiFenPay)){
                        // Points mode needs both a positive points balance and a positive cash
                        // ratio; either at zero or below rejects the member.
                        if(Utils.strToFloat(selectVip.Integral)<=0)
                        {
                            Tools.alertInfo(ReadCardActivity.this, "该会员卡积分余额为0，无法添加支付！");
                            return;
                        }
                        if(Utils.strToFloat(selectVip.CashRatio)<=0)
                        {
                            Tools.alertInfo(ReadCardActivity.this, "该会员卡积分兑现比例未设置，无法添加支付！");
                            return;
                        }
                    }
                    // Reuses the launching intent with an empty bundle; the member itself travels
                    // back through the static selectVip.
                    Intent intent = ReadCardActivity.this.getIntent();
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);

                    setResult(RESULT_OK,intent);
                    closeDialog();
                    break;
                case GetSerialNoSuccess:
                    String serialNo=(String)msg.obj;
                    Intent intent_serialNo = ReadCardActivity.this.getIntent();
                    Bundle bundle_serialNo = new Bundle();
                    bundle_serialNo.putString("serialNo", serialNo);
                    intent_serialNo.putExtras(bundle_serialNo);

                    setResult(RESULT_OK,intent_serialNo);
                    closeDialog();
                    break;
                // One tick per second. sendVipVerify sets remainTime to 60 and sends the first
                // tick at once, so the label shows 60, 59 … 1, and the tick after that restores
                // the resend text and stops rescheduling.
                case RefRemainTime:
                    if(remainTime>0)
                    {
                        btnSend.setText("重发("+remainTime+"秒)");
                        --remainTime;
                        mHandler.sendEmptyMessageDelayed(RefRemainTime,1000);
                    }
                    else
                    {
                        btnSend.setText("重发验证码");
                    }
                    break;
                // Stops the reader and starts searchCardInfo again. A failed or timed-out read
                // therefore keeps retrying until a card is read or the dialog closes.
                case SearchCardError:
                    try {
                        cardSlotManager.stopRead();
                    } catch (SdkException e) {
                        e.printStackTrace();
                    } catch (CallServiceException e) {
                        e.printStackTrace();
                    }

                    searchCardInfo();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Serial-number mode uses a layout without the keypad or member fields, which is why
        // initView binds those views only in the other modes.
        setContentView(readCardType.equals(ReadCardType_GetSerialNo)?R.layout.dialog_readcard_only:R.layout.dialog_readcard_pay);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView();

        INSTANCE = this;
    }

    private void initView() {
        findViewById(R.id.btClose).setOnClickListener(this);

        // Binds and wires the keypad, input fields and member display only for payment modes; in
        // serial-number mode these fields stay unassigned.
        if(!readCardType.equals(ReadCardType_GetSerialNo))
        {
            String okText = getIntent().getStringExtra("okText");
            String headDescript = getIntent().getStringExtra("headDescript");

            //清空已选会员，防止旧数据崩溃
            selectVip=new VipInfo();

            TextView txtDescript = findViewById(R.id.txtDescript);
            txtPhone = findViewById(R.id.txtPhone);
            txtPassword = findViewById(R.id.txtPassword);
            txtPasswordLabel = findViewById(R.id.txtPasswordLabel);

            txtCardNo = findViewById(R.id.txtCardNo);
            txtCardName = findViewById(R.id.txtCardName);
            txtCardBenJin = findViewById(R.id.txtCardBenJin);
            txtCardZengJin = findViewById(R.id.txtCardZengJin);

            layoutPassword = findViewById(R.id.layoutPassword);
            // The password/code row stays hidden until onSelectVip picks a member found by phone.
            layoutPassword.setVisibility(View.GONE);

            btnSend = findViewById(R.id.btnSend);
            btnOk = findViewById(R.id.btnOk);
            btnScan = findViewById(R.id.btnScan);
            btnSearch = findViewById(R.id.btnSearch);
            btnClearPhone = findViewById(R.id.btnClearPhone);
            btnClearCode = findViewById(R.id.btnClearCode);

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
            findViewById(R.id.btnDel).setOnClickListener(this);
            findViewById(R.id.btnClear).setOnClickListener(this);

            btnSend.setOnClickListener(this);
            btnOk.setOnClickListener(this);
            btnScan.setOnClickListener(this);
            btnSearch.setOnClickListener(this);
            txtPhone.setOnClickListener(this);
            txtPassword.setOnClickListener(this);
            btnClearPhone.setOnClickListener(this);
            btnClearCode.setOnClickListener(this);

            // The optional "okText" and "headDescript" extras override the confirm button label
            // and show a header line; when empty or absent, the default label stays and the header
            // is hidden.
            if(okText!=null && !okText.equals(""))
                btnOk.setText(okText);

            if(headDescript!=null && !headDescript.equals("")) {
                txtDescript.setText(headDescript);
                txtDescript.setVisibility(View.VISIBLE);
            }
            else
                txtDescript.setVisibility(View.GONE);
        }

        //---是否显示读卡
        if(PubVariable.bLianDiPos)
        {
            if(PubVariable.bYinLianShangWu)//银联商务 一体机
            {
                // The reader search starts only after the login callback reports a success code.
                deviceServiceLogin();
            }
            else if(PubVariable.bLeShua)//乐刷收银机
            {
                // The RF reader can be obtained only after the bound service calls onReady, so the
                // search is started from inside that callback.
                DeviceHelper.me().bindService();
                DeviceHelper.me().setServiceListener(new DeviceHelper.ServiceReadyListener() {
                    @Override
                    public void onReady(String version) {
                        DeviceHelper.me().register(true);
                        rfReader = DeviceHelper.me().getRFReader("USERCARD");
                        try {
                            rfReader.searchCardAndActivate(createOnPassAndActiveListener());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else if(PubVariable.bXGDPos) // 鑫国豆 一体机
        {
            initXGDCard();
        }
        else if(PubVariable.bSunMiPos)//商米 一体机
        {
            checkCard();// check RF card
        }
    }

    //-------------------------------------------乐刷收银机读卡
    private OnPassAndActiveListener createOnPassAndActiveListener() {
        // Card activation callback for the rfReader path. onFail is empty, so after a failure this
        // path does not search again.
        return new OnPassAndActiveListener.Stub() {
            @Override
            public void onFail(int reason) throws RemoteException {

            }
            @Override
            public void onActivate(byte[] atrs) throws RemoteException {
                // Drops the first 4 hex characters and, if more than 4 remain, the last 4. For
                // example, "AABBCCDDEEFF0011" becomes "CCDDEEFF0011" and then "CCDDEEFF", which
                // UID2CardNo converts. Data shorter than 2 bytes makes substring(4) throw.
                String UID = Utils.bytes2HexString(atrs).substring(4);
                if(UID.length()>4)
                    UID=UID.substring(0,UID.length()-4);
                System.out.println("---onActivate UID:"+UID);

                // Serial-number mode hands the number to mHandler. Otherwise the member lookup
                // starts directly from this callback, with the card number as the only key.
                String serialNo = UID2CardNo(UID);
                if(readCardType.equals(ReadCardType_GetSerialNo))
                    mHandler.sendMessage(mHandler.obtainMessage(GetSerialNoSuccess, serialNo));
                else {
                    findUser("", serialNo, "");
                }
            }
        };
    }
    //------------------------XGD
    private void initXGDCard(){
        // Searches the IC slot and the RF slot together, with a limit of 60 passed to the SDK.
        // Only a successful RF read continues. Error codes and IC-slot cards return without
        // starting a new search.
        cardReader = MApplication.deviceEngine.getCardReader();
        HashSet<CardSlotTypeEnum> slotTypes = new HashSet<>();
        slotTypes.add(CardSlotTypeEnum.ICC1);
        slotTypes.add(CardSlotTypeEnum.RF);

        cardReader.searchCard(slotTypes, 60, new OnCardInfoListener() {
            @Override
            public void onCardInfo(int retCode, CardInfoEntity cardInfo) {
                if (retCode != 0) {
                    return;
                }
                if(cardInfo.getCardExistslot() != CardSlotTypeEnum.RF) {
                    return;
                }
                System.out.println(String.format("---getRfCardType = %s", cardInfo.getRfCardType()));
                TypeAInfoEntity typeAInfoEntity = new TypeAInfoEntity();
                // Fills typeAInfoEntity with the RF card data; the return code is only logged.
                int ret = cardReader.getRfCardInfo(typeAInfoEntity);
                System.out.println(String.format("---getRfCardInfo = %s", ret));

                // Unlike the rfReader path, the UID bytes are used whole, without trimming before
                // the conversion.
                String UID = ByteUtils.byteArray2HexString(typeAInfoEntity.getUid());
                System.out.println("---findM1Card UID:"+UID);

                String serialNo = UID2CardNo(UID);
                if(readCardType.equals(ReadCardType_GetSerialNo))
                    mHandler.sendMessage(mHandler.obtainMessage(GetSerialNoSuccess, serialNo));
                else {
                    findUser("", serialNo, "");
                }
            }
            @Override
            public void onSwipeIncorrect() {
            }
            @Override
            public void onMultipleCards() {
            }
        });
    }

    @Override
    protected void onResume() {
        showIng=true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        showIng=false;
        super.onDestroy();
    }

    /**
     * Stops the reader started by initView, using the same flag order, then finishes. Paths that
     * leave the dialog call this rather than finish directly.
     */
    private void closeDialog() {
        if (PubVariable.bLianDiPos) {
            if (PubVariable.bYinLianShangWu)//银联商务 一体机
            {
                deviceServiceLogout();
            } else if (PubVariable.bLeShua)//乐刷收银机
            {
                try {
                        if(rfReader!=null)
                            rfReader.halt();

                    DeviceHelper.me().unregister();
                    DeviceHelper.me().unbindService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (PubVariable.bXGDPos) {
            // cardReader is assigned only in initXGDCard, which runs under the same flag.
            cardReader.stopSearch();
        }
        else if(!PubVariable.bXGDPos && PubVariable.bSunMiPos) {
            try {
                MApplication.mReadCardOptV2.cancelCheckCard();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Builds one '*' per character, so "1234" gives "****" and an empty password gives "".
     */
    private String getPw(String password)
    {
        StringBuilder pw= new StringBuilder();
        for(int i=0;i<password.length();++i)
        {
            pw.append("*");
        }
        return pw.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            //数字键盘
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
            case R.id.btn0:
                // The digit comes from the pressed button's own text, so the ten keys share one
                // branch.
                String inputKey=((TextView)view).getText().toString();
                switch(curLine)
                {
                    case 1://输入手机号
                        // Appends only while the length is at most 10, which caps the phone number
                        // at 11 digits.
                        if(sPhone.length()<=10)
                        {
                            sPhone+=inputKey;
                            txtPhone.setText(sPhone);
                            btnClearPhone.setVisibility(sPhone.equals("")?View.GONE:View.VISIBLE);
                        }
                        break;
                    case 2://输入会员密码
                        // Appends only while the length is at most 9, which caps the password or
                        // code at 10 digits.
                        if(sPassword.length()<=9)
                        {
                            sPassword+=inputKey;
                            txtPassword.setText(getPw(sPassword));
                            btnClearCode.setVisibility(sPassword.equals("")?View.GONE:View.VISIBLE);
                        }
                        break;
                }
                break;
            // Removes the last character of the active field; does nothing when that field is
            // already empty.
            case R.id.btnDel:
                switch(curLine)
                {
                    case 1://输入手机号
                        if(sPhone.length()>0)
                        {
                            sPhone=sPhone.substring(0,sPhone.length()-1);
                            txtPhone.setText(sPhone);
                            btnClearPhone.setVisibility(sPhone.equals("")?View.GONE:View.VISIBLE);
                        }
                        break;
                    case 2://输入会员密码
                        if(sPassword.length()>0)
                        {
                            sPassword=sPassword.substring(0,sPassword.length()-1);
                            txtPassword.setText(getPw(sPassword));
                            btnClearCode.setVisibility(sPassword.equals("")?View.GONE:View.VISIBLE);
                        }
                        break;
                }
                break;
            // Clears only the field chosen by curLine, while btnClearCode and btnClearPhone below
            // always clear their own field.
            case R.id.btnClear:
                switch(curLine)
                {
                    case 1://输入手机号
                        sPhone="";
                        txtPhone.setText(sPhone);
                        btnClearPhone.setVisibility(sPhone.equals("")?View.GONE:View.VISIBLE);
                        break;
                    case 2://输入会员密码
                        sPassword="";
                        txtPassword.setText(getPw(sPassword));
                        btnClearCode.setVisibility(sPassword.equals("")?View.GONE:View.VISIBLE);
                        break;
                }
                break;
            case R.id.btnClearCode:
                sPassword="";
                txtPassword.setText(getPw(sPassword));
                btnClearCode.setVisibility(sPassword.equals("")?View.GONE:View.VISIBLE);
                break;
            case R.id.btnClearPhone:
                sPhone="";
                txtPhone.setText(sPhone);
                btnClearPhone.setVisibility(sPhone.equals("")?View.GONE:View.VISIBLE);
                break;
            case R.id.btnOk:
                // Confirming needs a selected member and, unless it came from a card or QR code, a
                // typed password or code. Each failed check focuses the field that needs input.
                if(Utils.isFastClick()) return;
                if(selectVip.ID.equals("")){
                    Tools.alertInfo(this, "请先查找会员！");
                    txtPhone.callOnClick();
                    return;
                }
                if(!isScan && sPassword.equals("")){
                    // NeedPassword "2" means the member uses a stored password; any other value
                    // uses an SMS code. The same rule decides the label in onSelectVip and the
                    // Fixed flag in confirmVipVerify.
                    Tools.alertInfo(this,selectVip.NeedPassword.equals("2")?"请输入会员密码！":"请输入短信验证码！");
                    txtPassword.callOnClick();
                    return;
                }
                confirmVipVerify();
                break;
            case R.id.btnSend:
                // Ignored while the resend countdown is running.
                if(remainTime>0) return;
                if(Utils.isFastClick()) return;
                sendVipVerify();
                break;
            case R.id.txtPassword:
                // Moves keypad input to the password field. setState(1) goes to the field
                // receiving input and setState(0) to the other one.
                curLine=2;
                txtPhone.setState(0);
                txtPassword.setState(1);
                break;
            case R.id.txtPhone:
                curLine=1;
                txtPhone.setState(1);
                txtPassword.setState(0);
                break;
            case R.id.btnScan:
                if(Utils.isFastClick()) return;
                // Clears any earlier selection before scanning, so a failed scan leaves no member
                // selected. Without the camera permission it asks first, and
                // onRequestPermissionsResult opens the scanner once the permission is granted.
                onSelectVip(new VipInfo(),false);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constant.REQ_PERM_CAMERA_readCard);
                } else {
                    openScan();
                }
                break;
            case R.id.btnSearch:
                if(Utils.isFastClick()) return;
                if(sPhone.equals("")) {
                    Tools.alertInfo(this, "请输入手机号！");
                    txtPhone.callOnClick();
                }
                else
                {
                    // Clears the current selection before a phone search, so a failed search
                    // leaves nothing selected.
                    onSelectVip(new VipInfo(),false);
                    findUser(sPhone,"","");
                }
                break;
            case R.id.btClose:
                closeDialog();
                break;
        }
    }

    private void openScan(){
        Intent openCameraIntent = new Intent(ReadCardActivity.this, CaptureActivity.class);
        // The scanner's result arrives in onActivityResult under Constant.REQ_QR_CODE.
        startActivityForResult(openCameraIntent, Constant.REQ_QR_CODE);
    }

    /**
     * Looks up members by exactly one non-empty key: Mobile, card number No, or VCM_ID from a QR
     * code. An error or an empty result closes the dialog for card and QR lookups. A phone lookup
     * leaves the dialog open, so the number can be corrected.
     */
    private void findUser(final String Mobile, final String No, final String VCM_ID)
    {
        FindUserParam findUserParam=new FindUserParam();
        findUserParam.Mobile=Mobile;
        findUserParam.No=No;
        findUserParam.VCM_ID=VCM_ID;
        Api.INSTANCE.findUser(new Api.FindUserListener() {
            @Override
            public void onResult(FindUserResult result) {
                if(result.msg!=null && !result.msg.equals("")) {
                    Tools.alertError(ReadCardActivity.this, result.msg);
                    //卡号或二维码查找出错，关闭
                    if(!No.equals("") || !VCM_ID.equals("")) {
                        closeDialog();
                    }
                    return;
                }

                //没错误，但是没有找到 结果集
                if(result.VIP.size()==0){
                    Tools.alertInfo(ReadCardActivity.this, "未查找到会员信息!");

                    //卡号或二维码查找 没找到会员，关闭
                    if(!No.equals("") || !VCM_ID.equals("")) {
                        closeDialog();
                    }
                    return;
                }

                //查找成功
                if(No.equals("") && VCM_ID.equals("")){
                    //手机号查找时 一个或多会员
                    if(!Mobile.equals("")) {
                        // A single phone match is selected with verification required. Several
                        // matches are passed to VipListActivity through its static fields, with
                        // the first as the default choice, and the pick comes back through
                        // onActivityResult.
                        if (result.VIP.size() == 1) {
                            onSelectVip(result.VIP.get(0),false);
                        } else {
                            VipListActivity.vipList = result.VIP;
                            VipListActivity.tempVip = result.VIP.get(0);
                            Intent intent = new Intent(ReadCardActivity.this, VipListActivity.class);
                            startActivityForResult(intent, RequestCode_VipList);
                        }
                    }
                }
                else
                {
                    //自动选中
                    onSelectVip(result.VIP.get(0),true);
                }
            }
        }, JSON.toJSONString(findUserParam));
    }

    /**
     * Stores the member and how it was found, then updates the display. An empty ID clears the
     * display, hides the password row and forgets any typed password. A member found by phone
     * shows the password row and either focuses the password field or sends an SMS code right
     * away.
     */
    private void onSelectVip(VipInfo vipInfo,boolean scan)
    {
        selectVip=vipInfo;
        isScan=scan;
        if(vipInfo.ID.equals(""))
        {
            txtCardNo.setText("");
            txtCardName.setText("");
            txtCardBenJin.setText("");
            txtCardZengJin.setText("");
            layoutPassword.setVisibility(View.GONE);

            sPassword="";
        }
        else
        {
            txtCardNo.setText(selectVip.No);
            txtCardName.setText(selectVip.Name);
            txtCardBenJin.setText(selectVip.BalanceOfPayed);
            txtCardZengJin.setText(selectVip.BalanceOfFree);

            //刷卡或扫码选中，无需 密码/短信验证码
            if(isScan)
                layoutPassword.setVisibility(View.GONE);
            else
            {
                layoutPassword.setVisibility(View.VISIBLE);
                //需要会员密码
                if(selectVip.NeedPassword.equals("2"))
                {
                    // INVISIBLE rather than GONE keeps the send button's space in the layout while
                    // password mode hides it.
                    btnSend.setVisibility(View.INVISIBLE);
                    txtPasswordLabel.setText("会员密码:");
                    //显示提示
                    Tools.alertInfo(this, "请输入会员密码支付");
                    txtPassword.callOnClick();
                }
                else
                {
                    btnSend.setVisibility(View.VISIBLE);
                    txtPasswordLabel.setText("验证码:");

                    // In SMS mode the code goes out as soon as the member is selected, which also
                    // starts the 60-second resend countdown.
                    sendVipVerify();
                }
            }
        }
    }
    //发送会员验证码
    private void sendVipVerify()
    {
        // The countdown starts before the request and whatever its result. removeMessages stops an
        // earlier tick chain, so two loops cannot make the label count down twice as fast.
        remainTime=60;
        mHandler.removeMessages(RefRemainTime);
        mHandler.sendEmptyMessage(RefRemainTime);

        SendVipVerifyParam sendVipVerifyParam=new SendVipVerifyParam();
        sendVipVerifyParam.VCM_ID=selectVip.ID;
        sendVipVerifyParam.Flag="1";
        Api.INSTANCE.sendVipVerify(new Api.SendVipVerifyListener() {
            @Override
            public void onResult(SendVipVerifyResult result) {
                if(result.msg!=null && !result.msg.equals("")) {
                    Tools.alertError(ReadCardActivity.this, result.msg);
                    return;
                }
                Tools.alertInfo(ReadCardActivity.this, "短信验证码已发送，请输入验证码支付");
                txtPassword.callOnClick();
            }
        }, JSON.toJSONString(sendVipVerifyParam));
    }
    //核对密码/验证码是否正确
    private void confirmVipVerify()
    {
        // Card and QR selections skip the server check and go straight to the balance or points
        // test in mHandler.
        if(isScan)
            mHandler.sendEmptyMessage(GetVipInfoSuccess);
        else {
            ConfirmVipVerifyParam confirmVipVerifyParam = new ConfirmVipVerifyParam();
            confirmVipVerifyParam.VCM_ID = selectVip.ID;
            confirmVipVerifyParam.Code = sPassword;
            confirmVipVerifyParam.Flag="0";
            // Sends the typed digits as Code. Fixed follows NeedPassword, so a member with "2" is
            // checked against the password and any other member against the SMS code. On a server
            // error only an alert is shown and the dialog stays open.
            confirmVipVerifyParam.Fixed = selectVip.NeedPassword.equals("2")?"1":"0";//0,验证码验证;1,密码验证;

            Api.INSTANCE.confirmVipVerify(new Api.ConfirmVipVerifyListener() {
                @Override
                public void onResult(ConfirmVipVerifyResult result) {
                    if (result.msg != null && !result.msg.equals("")) {
                        Tools.alertError(ReadCardActivity.this, result.msg);
                        return;
                    }
                    mHandler.sendEmptyMessage(GetVipInfoSuccess);
                }
            }, JSON.toJSONString(confirmVipVerifyParam));
        }
    }

    /**
     * The server turns the scanned text into a member VCM_ID. An error message or an empty VCM_ID
     * shows an alert; otherwise findUser looks the member up by that ID and selects it without
     * further verification.
     */
    private void decodeQr(String QR) {
        DecodeQrParam decodeQrParam = new DecodeQrParam();
        decodeQrParam.QR = QR;
        Api.INSTANCE.decodeQr(new Api.DecodeQrListener() {
            @Override
            public void onResult(DecodeQrResult result) {
                if(!result.msg.equals("")){
                    Tools.alertError(ReadCardActivity.this, result.msg);
                }
                else
                {
                    if(result.VCM_ID.equals("")){
                        Tools.alertError(ReadCardActivity.this, "无效的二维码！");
                    }
                    else
                    {
                        //查找会员信息
                        findUser("","",result.VCM_ID);
                    }
                }
            }
        }, JSON.toJSONString(decodeQrParam));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code used by btnScan. If permission is denied, nothing happens.
        if (requestCode == Constant.REQ_PERM_CAMERA_readCard && Utils.verifyPermissions(grantResults)) {
            openScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled member list or scan leaves the
        // cleared selection in place.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case RequestCode_VipList:
                    // VipListActivity.tempVip holds the member picked in the list; it was set to
                    // the first match before the list opened.
                    onSelectVip(VipListActivity.tempVip,false);
                    break;
                case Constant.REQ_QR_CODE://二维码
                    // The code used by openScan; the scanned text is under "result".
                    String scanResult = bundle.getString("result");
                    decodeQr(scanResult);
                    break;
            }
        }
    }
    //----------------------------------------读卡--------------------------------------
    private String UID2CardNo(String UID)
    {
        //反转
        String orderHex = "";
        while(UID.length()>=2){
            orderHex=UID.substring(0,2)+orderHex;
            UID=UID.substring(2);
        }
        //转10进制
        String cardNo = Long.toString(Long.valueOf(orderHex, 16));
        //前面补0，凑足10位
        int len = cardNo.length();
        // Pads only. A value longer than 10 digits is kept whole.
        for(int i=0;i<10-len;++i)
            cardNo = "0" + cardNo;

        return cardNo;
    }
    //联迪
    private void searchCardInfo(){
        Set<com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum> slotTypes = new HashSet<>();
        slotTypes.add(com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum.RF);
        slotTypes.add(com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum.ICC1);
        Set<CardTypeEnum> cardTypes = new HashSet<>();
        cardTypes.add(CardTypeEnum.M1CARD);
        int timeout = 0;
        try {
            Map<com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum,Bundle> options= new HashMap<>();
            Bundle bundle = new Bundle();
            bundle.putBoolean("lrc_check", false);
            options.put(com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum.SWIPE, bundle);
            cardSlotManager.setConfig(options);

            cardSlotManager.readCard(slotTypes, cardTypes, timeout, new com.dorsaza.upos.sdk.cardslot.OnCardInfoListener() {

                @Override
                public void onCardInfo(int retCode, com.dorsaza.upos.sdk.cardslot.CardInfoEntity cardInfo) {
                    if(retCode!=0)
                    {
                        mHandler.sendEmptyMessage(SearchCardError);
                    }
                    else
                    {
                        // Only M1 cards produce a number; any other card type is ignored, and the
                        // read is still stopped and the service logged out below.
                        switch(cardInfo.getActuralEnterType()){
                            case M1CARD:
                                String UID = cardInfo.getCardNo();
                                String serialNo = UID2CardNo(UID);
                                if(readCardType.equals(ReadCardType_GetSerialNo))
                                    mHandler.sendMessage(mHandler.obtainMessage(GetSerialNoSuccess, serialNo));
                                else {
                                    findUser("", serialNo, "");
                                }
                                break;
                        }
                        try {
                            // After one successful read the reader stops and the device service
                            // logs out, so no further card is read in this dialog. closeDialog
                            // logs out again later.
                            cardSlotManager.stopRead();
                            deviceServiceLogout();
                        } catch (SdkException e) {
                            e.printStackTrace();
                        } catch (CallServiceException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null);
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (CallServiceException e) {
            e.printStackTrace();
        }
    }
    //登录设备服务
    private void deviceServiceLogin(){
        try {
            BaseSystemManager.getInstance().deviceServiceLogin(this, null, "99999999", new OnServiceStatusListener() {
                @Override
                public void onStatus(int resCode) {
                    // Starts the card search only for result codes 0 and 2; any other code leaves
                    // the dialog without card reading.
                    if(resCode == 0 || 2 == resCode){
                        searchCardInfo();
                    }
                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }
    //登出设备服务
    private void deviceServiceLogout(){
        try {
            BaseSystemManager.getInstance().deviceServiceLogout();
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------SUNMI------------------------------------------------------------------
    private void checkCard() {
        try {
            // Asks for a MIFARE card with a limit of 60 passed to the SDK. The result comes back
            // through mCheckCardCallback, and closeDialog cancels the check.
            MApplication.mReadCardOptV2.checkCard(AidlConstants.CardType.MIFARE.getValue(), mCheckCardCallback, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialized with the activity, so checkCard can pass it during initView. Errors restart
     * checkCard, so the search loops until a card is found or closeDialog cancels it.
     */
    private CheckCardCallbackV2 mCheckCardCallback = new CheckCardCallbackV2Wrapper() {

        @Override
        public void findRFCard(String UID) throws RemoteException {
            System.out.println("---findRFCard UID:"+UID);
            // The UID arrives as a hex string and goes straight into UID2CardNo, with no trimming.
            String serialNo = UID2CardNo(UID);
            if(readCardType.equals(ReadCardType_GetSerialNo))
                mHandler.sendMessage(mHandler.obtainMessage(GetSerialNoSuccess, serialNo));
            else {
                findUser("", serialNo, "");
            }
        }

        @Override
        public void onError(int code, String message) throws RemoteException {
            System.out.println("---checkCard onError:"+message);
            checkCard();
        }
    };

}

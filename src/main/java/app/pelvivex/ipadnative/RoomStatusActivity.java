/*
 * Drives the room status board. It loads regions, room types, a food query and the room list
 * through a chain of Api calls. It then filters the shared PubVariable.roomList by type, region
 * and toggled state codes into the list behind a three-column RecyclerView, and totals rooms per
 * state for the legend. Almost all UI work passes through mHandler messages, which also run the
 * 30-second clock, the 60-second redraw and the refresh countdown. Clicking a room stores it in
 * PubVariable.selectRoom and shows a popup of state-specific actions; each action either confirms
 * through a dialog activity and calls Api, or posts OpenWebPage to MainActivity and brings it
 * forward. clickBtnFunction and the static PubVariable fields carry state across button presses,
 * activity results, QR decoding and the payment calls in getMixedInfo.
 */
package app.pelvivex.ipadnative;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.adapter.HisViewAdapter;
import app.pelvivex.adapter.RoomAdapter;
import app.pelvivex.adapter.RoomBtnAdapter;
import app.pelvivex.adapter.RoomPosBtnAdapter;
import app.pelvivex.adapter.RoomRegionAdapter;
import app.pelvivex.adapter.RoomTypeAdapter;
import app.pelvivex.adapter.UIViewAdapter;
import app.pelvivex.dialog.CallServiceActivity;
import app.pelvivex.dialog.ConfirmActivity;
import app.pelvivex.dialog.ExitPasswordActivity;
import app.pelvivex.dialog.ModifyPasswordActivity;
import app.pelvivex.dialog.ServiceCountActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.AndroidCallJs2Web;
import app.pelvivex.http.entity.MasterItem;
import app.pelvivex.http.entity.Room;
import app.pelvivex.http.entity.RoomBtn;
import app.pelvivex.http.entity.RoomBtnItem;
import app.pelvivex.http.entity.RoomRegion;
import app.pelvivex.http.entity.RoomType;
import app.pelvivex.http.entity.RootColor;
import app.pelvivex.http.entity.UISet;
import app.pelvivex.http.param.CheckInRoomParam;
import app.pelvivex.http.param.ClearRoomParam;
import app.pelvivex.http.param.ConfirmCallServiceParam;
import app.pelvivex.http.param.DecodeRoomQrParam;
import app.pelvivex.http.param.FrontCheckViewBillParam;
import app.pelvivex.http.param.GetMasterListParam;
import app.pelvivex.http.param.GetMixedInfoParam;
import app.pelvivex.http.param.GetRoomListParam;
import app.pelvivex.http.param.GetRoomPromptParam;
import app.pelvivex.http.param.GetSystemFoodListParam;
import app.pelvivex.http.param.MixedSaveParam;
import app.pelvivex.http.param.RequireSettleParam;
import app.pelvivex.http.param.WebBaoYinParam;
import app.pelvivex.http.param.WebChePaiParam;
import app.pelvivex.http.param.WebCunJiuParam;
import app.pelvivex.http.param.WebDanceParam;
import app.pelvivex.http.param.WebKongPinParam;
import app.pelvivex.http.param.WebQuJiuParam;
import app.pelvivex.http.param.WebVipJiuKaParam;
import app.pelvivex.http.param.WebXiaoFeiParam;
import app.pelvivex.http.result.CommResult;
import app.pelvivex.http.result.ConfirmCallServiceResult;
import app.pelvivex.http.result.CoreUIListResult;
import app.pelvivex.http.result.DecodeRoomQrResult;
import app.pelvivex.http.result.FrontCheckViewBillResult;
import app.pelvivex.http.result.GetFoodMenuResult;
import app.pelvivex.http.result.GetMasterListResult;
import app.pelvivex.http.result.GetMixedInfoResult;
import app.pelvivex.http.result.GetRoomListResult;
import app.pelvivex.http.result.GetRoomPromptResult;
import app.pelvivex.http.result.GetRoomRegionResult;
import app.pelvivex.http.result.GetRoomTypeResult;
import app.pelvivex.http.result.GetSystemFoodListResult;
import app.pelvivex.http.result.MixedSaveResult;
import app.pelvivex.http.result.RewardQrGetResult;
import app.pelvivex.utils.Constant;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.QrCodeGenerator;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves as the click listener for every view that registers `this`, including views inside the
 * popups, and as the Tencent location listener that receives the single fix requested by
 * startLocation.
 */
public class RoomStatusActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener {

    // 刷新房态列表
    public static final int RefRoomList = 1;

    // 刷新日期时钟
    private static final int RefClockDateTime = 2;

    // 点击房台
    public static final int ClickRoom = 3;

    // 点击房台操作按钮
    private static final int ClickBtn = 4;
    /**
     * Posted by the POS button grid. The handler records the button's function name and asks for
     * camera permission before scanning, unlike ClickBtn, which acts on the already selected room.
     */
    private static final int ClickRoomPosBtn = 5;

    // 刷新倒计时
    private static final int RefDaoJiShi = 6;

    // 修改UI
    public static final int ChangeUI = 8;

    /**
     * Carries the GetMasterListResult from getMasterList back into the handler. Message values are
     * compared in one switch, so every constant here must stay distinct, whatever order they are
     * declared in.
     */
    private static final int GetHisMaster = 7;

    /**
     * Stays null when NeedLocate is not "1" or when getInstance throws. startLocation and
     * onDestroy both check for null before using it.
     */
    private TencentLocationManager mLocationManager;
    /**
     * Set to true once both location permissions are known to be held, either at startup or after
     * the grant callback. initLocation starts the fix only when this flag is true.
     */
    private boolean bLocationPermissionSuccess = false;

    /**
     * Writes the fix into the shared PubVariable latitude and longitude strings, using
     * String.valueOf on the doubles, so other code can read the last known position.
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        PubVariable.Latitude = String.valueOf(location.getLatitude());
        PubVariable.Longitude = String.valueOf(location.getLongitude());

        System.out.println("---腾讯地图定位签到成功，签到经纬度：(" + PubVariable.Latitude + "," + PubVariable.Longitude + ")");
    }

    /**
     * Required by TencentLocationListener; provider status changes are not used on this screen.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {}

    /**
     * Posted with a note string in msg.obj. The handler closes and discards the room button popup
     * if it is showing, then shows the note in a success alert.
     */
    public static final int ScanPayResult = 9;
    /**
     * Re-reads PubVariable.serviceMessage into the banner and hides the banner whenever the
     * message is empty.
     */
    public static final int RefServiceMessage = 10;
    /**
     * Dims the room QR image and shows its refresh button, using setQrcodeRefBtnVisible(true).
     */
    public static final int RoomQrcodNeedShowRefBtn=11;

    /**
     * Static handle on the live activity. It is assigned in initPage and cleared in onDestroy, and
     * the GetHisMaster branch uses it as the context for its info alert.
     */
    public static RoomStatusActivity INSTANCE = null;

    /**
     * Starts as an empty result and is replaced when rewardQrGet answers. showPopUser reads it
     * only the first time it builds popUser, so a reply that arrives after that has no effect on
     * the popup.
     */
    private RewardQrGetResult rewardQrGetResult = new RewardQrGetResult();

    private RecyclerView roomView;
    private GridView gridViewRoomBtn;
    private GridView gridViewRoomPosBtn;

    private LinearLayout layoutUser;
    private LinearLayout layoutRoot;
    public PopupWindow popUser;
    private TextView txtUserName;

    private TextView txtClockDate;
    private TextView txtClockTime;

    private TextView btnRef;

    private TextView btnFoodMenu;

    private TextView txtCSName;

    private LinearLayout layoutServiceMessage;
    private TextView txtServiceMessage;

    private LinearLayout layoutRoomRegion;
    private TextView txtRoomRegion;
    private LinearLayout layoutRoomType;
    private TextView txtRoomType;

    /**
     * Rooms currently displayed. The same object is handed to RoomAdapter and is emptied and
     * refilled in place on every RefRoomList, never reassigned, before the adapter is notified.
     */
    private List<Room> list = new ArrayList<>();
    private RoomAdapter roomAdapter;

    /**
     * Replaced wholesale by the coreUIList result, which then wraps it in a new UIViewAdapter.
     */
    private List<UISet> uiSetList = new ArrayList<>();
    private UIViewAdapter uiViewAdapter;

    /**
     * Popup copy of PubVariable.roomTypeList with one extra first entry whose empty RT_ID means no
     * type filter.
     */
    private List<RoomType> roomTypeList = new ArrayList<>();
    private RoomTypeAdapter roomTypeAdapter;
    public PopupWindow popRoomType;

    /**
     * Popup copy of PubVariable.roomRegionList with one extra first entry whose empty RR_ID means
     * no region filter.
     */
    private List<RoomRegion> roomRegionList = new ArrayList<>();
    private RoomRegionAdapter roomRegionAdapter;
    public PopupWindow popRoomRegion;

    /**
     * Rebuilt by initPopRoomBtn for each room the popup is shown for. Every item pairs a RoomBtn
     * with a right flag, and taps on items whose flag is false are ignored.
     */
    private List<RoomBtnItem> roomBtnList = new ArrayList<>();
    private RoomBtnAdapter roomBtnAdapter;
    public PopupWindow popRoomBtn;

    /**
     * Filled once per initPage in POS mode with five scan-first buttons, each gated by its own
     * right flag.
     */
    private List<RoomBtnItem> roomPosBtnList = new ArrayList<>();
    private RoomPosBtnAdapter roomPosBtnAdapter;

    /**
     * Seconds left before btnRef may trigger another manual refresh. Zero or less means a refresh
     * is allowed.
     */
    private int refRemainTime = 0;

    /**
     * One legend tile per state code. Each tile holds a layout that toggles the filter, a swatch
     * label that shows the check mark, and a text that shows the count.
     */
    private LinearLayout layoutWeiXiu, layoutKeYong, layoutYuDing, layoutLiuTai, layoutShiYong, layoutJieZhang, layoutQingJie, layoutLianTai;
    private LinearLayout layoutRoomList;
    private LinearLayout layoutRoomStatic;
    private LinearLayout layoutRoomPos;
    private TextView lblWeiXiu, lblKeYong, lblYuDing, lblLiuTai, lblShiYong, lblJieZhang, lblQingJie, lblLianTai;
    private TextView txtWeiXiu, txtKeYong, txtYuDing, txtLiuTai, txtShiYong, txtJieZhang, txtQingJie, txtLianTai;

    /**
     * The RefRoomList filter treats an empty RT_ID as no type filter. The all-types entry built in
     * showPopRoomType has RT_ID "".
     */
    private RoomType selectRoomType = new RoomType();
    private RoomRegion selectRoomRegion = new RoomRegion();

    /**
     * State codes toggled by clickState. When the list is empty no state filter applies; otherwise
     * only rooms whose State is in the list are shown. The same list also decides which legend
     * swatches get a check mark.
     */
    private List<String> selectStateList = new ArrayList<>();

    /**
     * Permission flags recomputed by initRight. Each one becomes the right of a button item, so a
     * false value keeps that button from acting.
     */
    private boolean showHuJiaoFuWu;
    private boolean showXiaoFeiMingXi;
    private boolean showCunJiu;
    private boolean showQuJiu;
    private boolean showJiFuKuan;
    private boolean showVipOpenCard;
    private boolean showVipRecharge;
    private boolean showYiRenShangGang;
    private boolean showCuXiaoPaiGang;
    private boolean showJiuKaQuJiu;
    private boolean showJiuShuiBaoYin;
    private boolean showHuiShouGuanLi;
    private boolean showChePaiDengJi;

    /**
     * Views inside popRoomBtn. They are reassigned every time that popup is rebuilt, so they
     * always refer to the most recent popup.
     */
    private LinearLayout hisLayout;
    private ListView hisView;
    private TextView txtRoomBtnRoomName;
    private LinearLayout layoutQrCode;
    private ImageView qrCodeImageView;
    private TextView btnRefQrcode;
    private HisViewAdapter hisViewAdapter;
    /**
     * History records for a state "0" room. GetHisMaster fills it and HisViewAdapter is given the
     * same object, so it is cleared and refilled in place.
     */
    private List<MasterItem> masterItemList = new ArrayList<>();

    /**
     * Per-state totals for the legend. They are reset to zero at the start of every count in
     * RefRoomList.
     */
    private int weiXiuCount = 0;
    private int keYongCount = 0;
    private int yuDingCount = 0;
    private int liuTaiCount = 0;
    private int shiYongCount = 0;
    private int jieZhangCount = 0;
    private int qingJieCount = 0;
    private int lianTaiCount = 0;

    /**
     * Recomputes every show* flag from the clerk rights map. A code counts only when its value is
     * exactly "1"; a missing key or any other value gives false. showYiRenShangGang and
     * showCuXiaoPaiGang additionally require their switch in the login result's Fun map to be "1".
     * initPage calls this, and initPopRoomBtn calls it again, so each room popup reflects the
     * current rights.
     */
    private void initRight() {
        showHuJiaoFuWu = (PubVariable.clerkRightsResult.Rights.get("070103") != null && PubVariable.clerkRightsResult.Rights.get("070103").equals("1"));

        showXiaoFeiMingXi = (PubVariable.clerkRightsResult.Rights.get("070104") != null && PubVariable.clerkRightsResult.Rights.get("070104").equals("1"));

        showCunJiu = (PubVariable.clerkRightsResult.Rights.get("070301") != null && PubVariable.clerkRightsResult.Rights.get("070301").equals("1"));

        showQuJiu = (PubVariable.clerkRightsResult.Rights.get("070302") != null && PubVariable.clerkRightsResult.Rights.get("070302").equals("1"));

        showJiFuKuan = (PubVariable.clerkRightsResult.Rights.get("070303") != null && PubVariable.clerkRightsResult.Rights.get("070303").equals("1"));

        showVipOpenCard = (PubVariable.clerkRightsResult.Rights.get("070304") != null && PubVariable.clerkRightsResult.Rights.get("070304").equals("1"));

        showVipRecharge = (PubVariable.clerkRightsResult.Rights.get("070305") != null && PubVariable.clerkRightsResult.Rights.get("070305").equals("1"));

        showYiRenShangGang = ((PubVariable.userLoginResult.Current.Fun.get("CSF_K_TP")!=null&&PubVariable.userLoginResult.Current.Fun.get("CSF_K_TP").equals("1")) && PubVariable.clerkRightsResult.Rights.get("070306") != null && PubVariable.clerkRightsResult.Rights.get("070306").equals("1"));

        showCuXiaoPaiGang = ((PubVariable.userLoginResult.Current.Fun.get("CSF_CXPW")!=null&&PubVariable.userLoginResult.Current.Fun.get("CSF_CXPW").equals("1")) && PubVariable.clerkRightsResult.Rights.get("070307") != null && PubVariable.clerkRightsResult.Rights.get("070307").equals("1"));

        showJiuKaQuJiu = (PubVariable.clerkRightsResult.Rights.get("070308") != null && PubVariable.clerkRightsResult.Rights.get("070308").equals("1"));

        showJiuShuiBaoYin = (PubVariable.clerkRightsResult.Rights.get("070309") != null && PubVariable.clerkRightsResult.Rights.get("070309").equals("1"));

        showHuiShouGuanLi = (PubVariable.clerkRightsResult.Rights.get("070310") != null && PubVariable.clerkRightsResult.Rights.get("070310").equals("1"));

        showChePaiDengJi = (PubVariable.clerkRightsResult.Rights.get("070311") != null && PubVariable.clerkRightsResult.Rights.get("070311").equals("1"));
    }

    /**
     * All setup lives in initPage, because the ChangeUI message reruns that method after a theme
     * change without recreating the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage();
    }

    /**
     * Also re-entered on ChangeUI. On a rerun it inflates a fresh layout, resets INSTANCE, repeats
     * the location check and refetches data. The cached popups popUser, popRoomType and
     * popRoomRegion keep the views they were built with.
     */
    private void initPage() {
        setContentView(R.layout.activity_roomstatus);
        INSTANCE = this;

        initLocation();

        // --------------------------------------------------------------------
        // 日期时钟
        // --------------------------------------------------------------------
        txtUserName = findViewById(R.id.txtUserName);
        txtClockDate = findViewById(R.id.txtClockDate);
        txtClockTime = findViewById(R.id.txtClockTime);
        // Starts the clock loop. Each tick reschedules itself 30 seconds later and first removes
        // any queued tick, so a rerun of initPage does not double it.
        mHandler.sendEmptyMessage(RefClockDateTime);

        txtUserName.setText(PubVariable.userLoginResult.Name);
        layoutUser = findViewById(R.id.layoutUser);
        layoutUser.setOnClickListener(this);

        layoutRoot = findViewById(R.id.layoutRoot);
        roomView = findViewById(R.id.roomView);

        btnRef = findViewById(R.id.btnRef);

        btnFoodMenu= findViewById(R.id.btnFoodMenu);

        txtCSName = findViewById(R.id.txtCSName);
        txtCSName.setText(PubVariable.CSName);

        layoutServiceMessage = findViewById(R.id.layoutServiceMessage);
        txtServiceMessage = findViewById(R.id.txtServiceMessage);
        layoutServiceMessage.setOnClickListener(this);

        // Non-mobile layouts can carry the version label and logo; each view is null-checked
        // because a layout may lack it.
        if (!PubVariable.bIsMobileDevice) {
            TextView txtZhiYuMax = findViewById(R.id.txtZhiYuMax);
            if (txtZhiYuMax != null) {
                // CS_VerType "1" and "2" each select a label, and any other value clears the text.
                String zhiYuMax = PubVariable.deviceLoginResult.Current.CS_VerType.equals("1") ? "Pro" : PubVariable.deviceLoginResult.Current.CS_VerType.equals("2") ? "Max" : "";
                txtZhiYuMax.setText(zhiYuMax);
            }

            ImageView imgLogo = findViewById(R.id.imgLogo);
            // The logo loads only when UIS_LogoURL is non-empty. The value is appended to a fixed
            // base address and bound through xUtils with center-crop scaling.
            if (imgLogo != null && !PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL.equals("")) {
                ImageOptions options =
                        new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .build();

                x.image().bind(imgLogo, "https://assets.example/static/" + PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL, options, null);
            }
        }

        layoutRoomType = findViewById(R.id.layoutRoomType);
        layoutRoomRegion = findViewById(R.id.layoutRoomRegion);

        txtRoomType = findViewById(R.id.txtRoomType);
        txtRoomRegion = findViewById(R.id.txtRoomRegion);

        layoutWeiXiu = findViewById(R.id.layoutWeiXiu);
        lblWeiXiu = findViewById(R.id.lblWeiXiu);
        txtWeiXiu = findViewById(R.id.txtWeiXiu);

        layoutKeYong = findViewById(R.id.layoutKeYong);
        lblKeYong = findViewById(R.id.lblKeYong);
        txtKeYong = findViewById(R.id.txtKeYong);

        layoutYuDing = findViewById(R.id.layoutYuDing);
        lblYuDing = findViewById(R.id.lblYuDing);
        txtYuDing = findViewById(R.id.txtYuDing);

        layoutLiuTai = findViewById(R.id.layoutLiuTai);
        lblLiuTai = findViewById(R.id.lblLiuTai);
        txtLiuTai = findViewById(R.id.txtLiuTai);

        layoutShiYong = findViewById(R.id.layoutShiYong);
        lblShiYong = findViewById(R.id.lblShiYong);
        txtShiYong = findViewById(R.id.txtShiYong);

        layoutJieZhang = findViewById(R.id.layoutJieZhang);
        lblJieZhang = findViewById(R.id.lblJieZhang);
        txtJieZhang = findViewById(R.id.txtJieZhang);

        layoutQingJie = findViewById(R.id.layoutQingJie);
        lblQingJie = findViewById(R.id.lblQingJie);
        txtQingJie = findViewById(R.id.txtQingJie);

        layoutLianTai = findViewById(R.id.layoutLianTai);
        lblLianTai = findViewById(R.id.lblLianTai);
        txtLianTai = findViewById(R.id.txtLianTai);

        layoutWeiXiu.setOnClickListener(this);
        layoutKeYong.setOnClickListener(this);
        layoutYuDing.setOnClickListener(this);
        layoutLiuTai.setOnClickListener(this);
        layoutShiYong.setOnClickListener(this);
        layoutJieZhang.setOnClickListener(this);
        layoutQingJie.setOnClickListener(this);
        layoutLianTai.setOnClickListener(this);

        btnRef.setOnClickListener(this);

        btnFoodMenu.setOnClickListener(this);

        layoutRoomType.setOnClickListener(this);
        layoutRoomRegion.setOnClickListener(this);

        layoutRoomList = findViewById(R.id.layoutRoomList);
        layoutRoomStatic = findViewById(R.id.layoutRoomStatic);
        layoutRoomPos = findViewById(R.id.layoutRoomPos);

        initRight();

        // When Device_Type is "14", the room list and the state legend are hidden and replaced by
        // a two-column POS grid. This branch starts no room data chain, so no RefRoomList is
        // posted in that mode.
        if (MainActivity.Device_Type.equals("14")){
            layoutRoomList.setVisibility(View.GONE);
            layoutRoomStatic.setVisibility(View.GONE);
            layoutRoomPos.setVisibility(View.VISIBLE);

            gridViewRoomPosBtn = findViewById(R.id.gridViewRoomPosBtn);
            gridViewRoomPosBtn.setNumColumns(2);

            // Calling removeAll with the list itself empties it. This matters because initPage can
            // run again on ChangeUI and would otherwise append a second set of buttons.
            roomPosBtnList.removeAll(roomPosBtnList);
            // The master-pay and immediate-pay POS buttons share showJiFuKuan as their right.
            roomPosBtnList.add(new RoomBtnItem(roomPos_xiaoFeiMingXiBtn,showXiaoFeiMingXi));
            roomPosBtnList.add(new RoomBtnItem(roomPos_vipOpenCardBtn,showVipOpenCard));
            roomPosBtnList.add(new RoomBtnItem(roomPos_vipRechargeBtn,showVipRecharge));
            roomPosBtnList.add(new RoomBtnItem(roomPos_masterPayBtn,showJiFuKuan));
            roomPosBtnList.add(new RoomBtnItem(roomPos_immediatelyPayBtn,showJiFuKuan));

            roomPosBtnAdapter = new RoomPosBtnAdapter(this, roomPosBtnList);
            gridViewRoomPosBtn.setAdapter(roomPosBtnAdapter);
            // A tap on a button whose right is false does nothing. An enabled tap hands the item
            // to the handler as ClickRoomPosBtn.
            gridViewRoomPosBtn.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    if (!roomPosBtnList.get(position).right) {
                        return;
                    }

                    mHandler.sendMessage(mHandler.obtainMessage(ClickRoomPosBtn, roomPosBtnList.get(position)));
                }
            });
        }else{
            layoutRoomList.setVisibility(View.VISIBLE);
            layoutRoomStatic.setVisibility(View.VISIBLE);
            layoutRoomPos.setVisibility(View.GONE);

            // Each legend swatch background must be a GradientDrawable for this cast to succeed.
            // Its color comes from roomColorResult under "RC_" plus the state code that the same
            // tile toggles; for example the tile for state "8" uses RC_8 and the tile for state
            // "1" uses RC_1.
            GradientDrawable gradientDrawableKeYong = (GradientDrawable) lblKeYong.getBackground();
            gradientDrawableKeYong.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_0")));

            GradientDrawable gradientDrawableYuDing = (GradientDrawable) lblYuDing.getBackground();
            gradientDrawableYuDing.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_2")));

            GradientDrawable gradientDrawableLiuTai = (GradientDrawable) lblLiuTai.getBackground();
            gradientDrawableLiuTai.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_4")));

            GradientDrawable gradientDrawableShiYong = (GradientDrawable) lblShiYong.getBackground();
            gradientDrawableShiYong.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_5")));

            GradientDrawable gradientDrawableJieZhang = (GradientDrawable) lblJieZhang.getBackground();
            gradientDrawableJieZhang.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_6")));

            GradientDrawable gradientDrawableQingJie = (GradientDrawable) lblQingJie.getBackground();
            gradientDrawableQingJie.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_7")));

            GradientDrawable gradientDrawableLianTai = (GradientDrawable) lblLianTai.getBackground();
            gradientDrawableLianTai.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_1")));

            GradientDrawable gradientDrawableWeiXiu = (GradientDrawable) lblWeiXiu.getBackground();
            gradientDrawableWeiXiu.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_8")));

            // The room at the tapped position is read from list at click time. It is then passed
            // as msg.obj, so ClickRoom receives the exact Room object currently on screen,
            // including the placeholder.
            roomAdapter = new RoomAdapter(this, list);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            roomView.setLayoutManager(layoutManager);

            roomView.setAdapter(roomAdapter);

            roomAdapter.setOnItemClickListener(new RoomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    mHandler.sendMessage(mHandler.obtainMessage(ClickRoom, list.get(position)));
                }
            });

            // Starts the chain getRoomRegion → getRoomType → getFoodList → getRoomList. Each step
            // starts only inside the previous step's callback, and the last step posts
            // RefRoomList. getFoodMenu runs alongside and is not part of the chain.
            getRoomRegion();

            getFoodMenu();
        }

        // uiViewAdapter is assigned only when this result arrives. showPopUser binds it to the UI
        // list when the user popup is first built, or this result binds it to a popup built before.
        Api.INSTANCE.coreUIList(new Api.CoreUIListListener() {
            @Override
            public void onResult(CoreUIListResult result) {
                uiSetList = result.data;
                uiViewAdapter = new UIViewAdapter(RoomStatusActivity.this, uiSetList);
                if (popUser != null) {
                    ((ListView) popUser.getContentView().findViewById(R.id.gridViewUI)).setAdapter(uiViewAdapter);
                }
            }
        }, "{\"MODULE_ID\":\"ZY_PAD_NATIVE_APK\"}");

        // Fetches the reward QR data that showPopUser later turns into a bitmap.
        Api.INSTANCE.rewardQrGet(new Api.RewardQrGetListener() {
            @Override
            public void onResult(RewardQrGetResult result) {
                rewardQrGetResult = result;
            }
        }, "{}");
    }

    /**
     * Runs only when NeedLocate is "1". Below API 23 permissions are granted at install, so the
     * fix starts at once. Otherwise it starts here when both permissions are held, or after the
     * grant for REQ_PERM_LOCATION.
     */
    private void initLocation() {
        if (PubVariable.deviceLoginResult.NeedLocate.equals("1")) {       // 是否需要定位
            try {
                // If getInstance throws, mLocationManager stays null and startLocation silently
                // does nothing.
                mLocationManager = TencentLocationManager.getInstance(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] locate_permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

                boolean needrequest = false;
                for (String str : locate_permission) {
                    // Any permission not granted triggers one request for both.
                    if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                        needrequest = true;
                    }
                }

                if (needrequest) {
                    requestPermissions(locate_permission, Constant.REQ_PERM_LOCATION);
                } else {
                    bLocationPermissionSuccess = true;
                }
            } else {
                bLocationPermissionSuccess = true;
            }

            if (bLocationPermissionSuccess) {
                startLocation();
            }
        }
    }

    // 开始腾讯定位
    private void startLocation() {
        // Asks for one fresh fix, delivered to onLocationChanged on the main looper; no request
        // options are passed.
        if (mLocationManager != null) {
            mLocationManager.requestSingleFreshLocation(null, this, Looper.getMainLooper());
        }
    }

    /**
     * Handles two permission request codes. A location grant starts the fix, and a camera grant
     * opens the scanner that the pressed POS button was waiting for. Utils.verifyPermissions
     * judges the grant array; on denial nothing else happens and nothing is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //-- 腾讯定位
        if (requestCode == Constant.REQ_PERM_LOCATION) {
            if (Utils.verifyPermissions(grantResults)) {
                bLocationPermissionSuccess = true;
                startLocation();
            }
        } else if (requestCode == Constant.REQ_PERM_CAMERA_roomStatus) {
            if (Utils.verifyPermissions(grantResults)) {
                openRoomPosScanBound();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The pending RefRoomList and RefClockDateTime are removed so the 60-second and 30-second
        // loops stop with the activity. The location listener is detached afterwards.
        mHandler.removeMessages(RefRoomList);
        mHandler.removeMessages(RefClockDateTime);
        super.onDestroy();

        // Cleared after super.onDestroy. Code that reaches this activity through INSTANCE then
        // sees null instead of a destroyed activity.
        INSTANCE = null;

        // Detaches this listener from the location manager, so no fix is delivered after
        // destruction.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager.removeLocationListener(this);
        }
    }

    /**
     * Stores the regions in PubVariable and sets hasJiShiRoom when any region has RR_JiFeiMode
     * "1". That flag later decides whether RefRoomList reschedules itself every 60 seconds. For
     * example, regions with modes "0" and "1" set the flag at the second entry, and the loop stops
     * there.
     */
    private void getRoomRegion(){
        Api.INSTANCE.getRoomRegion(new Api.GetRoomRegionListener() {
            @Override
            public void onResult(GetRoomRegionResult result) {

                PubVariable.roomRegionList = result.data;
                // Reset before scanning, so a reload whose regions contain no mode "1" entry turns
                // the periodic redraw off.
                PubVariable.hasJiShiRoom = false;
                for(int i = 0;i<PubVariable.roomRegionList.size();i++){
                    if(PubVariable.roomRegionList.get(i).RR_JiFeiMode.equals("1")){
                        PubVariable.hasJiShiRoom = true;
                        break;
                    }
                }

                getRoomType();
            }
        }, "{}");
    }

    /**
     * Stores the menu globally. btnFoodMenu checks this list's size before it opens
     * FoodMenuActivity.
     */
    private void getFoodMenu(){
        Api.INSTANCE.getFoodMenu(new Api.GetFoodMenuListener() {
            @Override
            public void onResult(GetFoodMenuResult result) {
                PubVariable.foodMenuList = result.data;
            }
        }, "{}");
    }

    /**
     * Second link of the chain: it stores the room types that showPopRoomType later copies, then
     * starts getFoodList.
     */
    private void getRoomType(){
        Api.INSTANCE.getRoomType(new Api.GetRoomTypeListener() {
            @Override
            public void onResult(GetRoomTypeResult result) {
                PubVariable.roomTypeList = result.data;

                getFoodList();
            }
        }, "{}");
    }

    /**
     * Third link of the chain. It sends FT_Flag "3", stop flags 0, 1 and 2, and size "1". Only
     * whether any row comes back matters, and that sets hasFlowerFood before getRoomList runs.
     */
    private void getFoodList(){
        GetSystemFoodListParam param = new GetSystemFoodListParam();
        param.FT_Flag = "3";
        List<Integer> FD_StopFlag = new ArrayList<>();
        FD_StopFlag.add(0);
        FD_StopFlag.add(1);
        FD_StopFlag.add(2);
        param.FD_StopFlag = FD_StopFlag;
        param.size = "1";

        Api.INSTANCE.getSystemFoodList(new Api.GetSystemFoodListListener() {
            @Override
            public void onResult(GetSystemFoodListResult result) {
                if (result.data.size() > 0) {
                    PubVariable.hasFlowerFood = true;
                } else {
                    PubVariable.hasFlowerFood = false;
                }

                getRoomList();
            }
        }, JSON.toJSONString(param));
    }

    /**
     * Final link of the chain, also called by btnRef. When deviceLoginResult.R_ID is non-empty,
     * only rooms with that R_ID are kept. Otherwise the whole server list becomes
     * PubVariable.roomList. Either way RefRoomList then redraws from it.
     */
    public void getRoomList() {
        GetRoomListParam getRoomListParam = new GetRoomListParam();
        getRoomListParam.Flag = "1";
        getRoomListParam.SPD_ID = "PAD";
        Api.INSTANCE.getRoomList(new Api.GetRoomListener() {
            @Override
            public void onResult(GetRoomListResult result) {
                if (!PubVariable.deviceLoginResult.R_ID.equals("")) {
                    // In this branch the shared list is emptied and refilled in place. The other
                    // branch instead makes PubVariable.roomList refer to the result's list object
                    // itself.
                    PubVariable.roomList.removeAll(PubVariable.roomList);
                    for (int i = 0; i < result.data.size(); i++) {
                        if (result.data.get(i).R_ID.equals(PubVariable.deviceLoginResult.R_ID)) {
                            PubVariable.roomList.add(result.data.get(i));
                        }
                    }
                } else {
                    PubVariable.roomList = result.data;
                }
                mHandler.sendEmptyMessage(RefRoomList);
            }
        }, JSON.toJSONString(getRoomListParam));
    }

    /**
     * Used only for state "0" rooms. It asks for the selected room's records with BeginDate and
     * EndDate both set to sysDate, OnlyReserver "2" and the given Order text. The reply is posted
     * as GetHisMaster so it is handled on the handler's thread.
     */
    private void getMasterList() {
        GetMasterListParam getMasterListParam = new GetMasterListParam();
        getMasterListParam.OnlyReserver = "2";
        getMasterListParam.Order = "开台";
        getMasterListParam.R_ID = PubVariable.selectRoom.R_ID;
        getMasterListParam.BeginDate = PubVariable.sysDate;
        getMasterListParam.EndDate = PubVariable.sysDate;

        Api.INSTANCE.getMasterList(new Api.GetMasterListListener() {
            @Override
            public void onResult(GetMasterListResult result) {
                mHandler.sendMessage(mHandler.obtainMessage(GetHisMaster, result));
            }
        }, JSON.toJSONString(getMasterListParam));
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. List rebuilds, timers, popups and button actions all run here, one
     * message at a time.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 刷新房台列表
                case RefRoomList:
                    // Dropping any queued copy first means at most one RefRoomList is pending
                    // after this pass, even with the 60-second repost below.
                    mHandler.removeMessages(RefRoomList);

                    String roomType = selectRoomType.RT_ID;
                    String roomRegion = selectRoomRegion.RR_ID;

                    // The displayed list is rebuilt from scratch on every pass from
                    // PubVariable.roomList; nothing is kept from the previous filter.
                    list.removeAll(list);

                    // Without this right, every room in state "0" is skipped before any other
                    // filter, and those rooms are not counted in the legend either.
                    boolean showKongFang = (PubVariable.clerkRightsResult.Rights.get("070115")!=null&&PubVariable.clerkRightsResult.Rights.get("070115").equals("1"));

                    for (int i = 0; i < PubVariable.roomList.size(); i++) {
                        Room room = PubVariable.roomList.get(i);

                        if(!showKongFang&&room.State.equals("0")){
                            continue;
                        }

                        // The type, region and state filters are combined with AND, and an empty
                        // ID or an empty state list switches its filter off. For example, with
                        // type "3", no region and states ["5"], only type 3 rooms in state "5"
                        // remain.
                        if (roomType.isEmpty() || room.RT_ID.equals(roomType)) {
                            if (roomRegion.isEmpty() || room.RR_ID.equals(roomRegion)) {
                                if (selectStateList.size() > 0) {
                                    if (!selectStateList.contains(room.State)) {
                                        continue;
                                    }
                                }

                                list.add(room);
                            }
                        }
                    }

                    // Taken before the placeholder may be appended below, so the placeholder is
                    // never counted.
                    int roomCount = list.size();

                    weiXiuCount = 0;
                    keYongCount = 0;
                    yuDingCount = 0;
                    liuTaiCount = 0;
                    shiYongCount = 0;
                    jieZhangCount = 0;
                    qingJieCount = 0;
                    lianTaiCount = 0;

                    for (int i = 0; i < roomCount; i++) {

                        // Only rooms whose JiKaiFangLv is "1" add to the legend totals, although
                        // every filtered room is shown. A state with no case here, such as "3", is
                        // counted nowhere.
                        if (!list.get(i).JiKaiFangLv.equals("1")) {
                            continue;
                        }

                        switch (list.get(i).State) {
                            case "0":
                                keYongCount++;
                                break;
                            case "1":
                                lianTaiCount++;
                                break;
                            case "2":
                                yuDingCount++;
                                break;
                            case "4":
                                liuTaiCount++;
                                break;
                            case "5":
                                shiYongCount++;
                                break;
                            case "6":
                                jieZhangCount++;
                                break;
                            case "7":
                                qingJieCount++;
                                break;
                            case "8":
                                weiXiuCount++;
                                break;
                        }
                    }

                    // A check mark appears on each swatch whose state code is currently in
                    // selectStateList, so the legend mirrors the active state filter.
                    lblKeYong.setText(selectStateList.contains("0") ? "√" : "");
                    lblYuDing.setText(selectStateList.contains("2") ? "√" : "");
                    lblLiuTai.setText(selectStateList.contains("4") ? "√" : "");
                    lblShiYong.setText(selectStateList.contains("5") ? "√" : "");
                    lblJieZhang.setText(selectStateList.contains("6") ? "√" : "");
                    lblQingJie.setText(selectStateList.contains("7") ? "√" : "");
                    lblLianTai.setText(selectStateList.contains("1") ? "√" : "");
                    lblWeiXiu.setText(selectStateList.contains("8") ? "√" : "");

                    // Mobile devices show the bare number; other devices prefix each count with
                    // its label text.
                    txtKeYong.setText(PubVariable.bIsMobileDevice ? Integer.toString(keYongCount) : "可用" + keYongCount);
                    txtYuDing.setText(PubVariable.bIsMobileDevice ? Integer.toString(yuDingCount) : "预订" + yuDingCount);
                    txtLiuTai.setText(PubVariable.bIsMobileDevice ? Integer.toString(liuTaiCount) : "留台" + liuTaiCount);
                    txtShiYong.setText(PubVariable.bIsMobileDevice ? Integer.toString(shiYongCount) : "使用" + shiYongCount);
                    txtJieZhang.setText(PubVariable.bIsMobileDevice ? Integer.toString(jieZhangCount) : "结账" + jieZhangCount);
                    txtQingJie.setText(PubVariable.bIsMobileDevice ? Integer.toString(qingJieCount) : "清洁" + qingJieCount);
                    txtLianTai.setText(PubVariable.bIsMobileDevice ? Integer.toString(lianTaiCount) : "联台" + lianTaiCount);
                    txtWeiXiu.setText(PubVariable.bIsMobileDevice ? Integer.toString(weiXiuCount) : "维修" + weiXiuCount);

                    // 有执台权限且执台数＞0时，增加一个添加执台的占位项
                    if ((PubVariable.clerkRightsResult.ZW.ZW_Right_ZhiTaiRoom == 1 || PubVariable.clerkRightsResult.ZW.ZW_Right_ZhiTaiRoom == 2) && PubVariable.nZiZhuTianJiaZhiTaiFangTaiShu > 0) {
                        // Appended after the counts, so it never changes them, and it sits after
                        // all real rooms. ClickRoom sends any room whose add flag is set to
                        // addZhiTai instead of the action popup.
                        list.add(new Room(true));
                    }

                    // roomAdapter is null in POS mode, where this list is never displayed.
                    if (roomAdapter != null)
                        roomAdapter.notifyDataSetChanged();

                    if (PubVariable.hasJiShiRoom) {
                        // The periodic pass only redraws from the cached PubVariable.roomList; it
                        // does not refetch rooms from the server.
                        mHandler.sendEmptyMessageDelayed(RefRoomList, 60000);
                    }
                    break;
                // 刷新日期时钟
                case RefClockDateTime:

                    mHandler.removeMessages(RefClockDateTime);
                    String date = Utils.dateToTime(new Date(), "yyyy-MM-dd");
                    String time = Utils.dateToTime(new Date(), "HH:mm");
                    // The date, time and weekday each call new Date separately; all three are
                    // formatted by Utils helpers.
                    String week = Utils.getWeekOfDate(new Date());

                    txtClockDate.setText(date);
                    txtClockTime.setText(week + " " + time);

                    // The clock shows minutes only, so a 30-second period keeps it at most half a
                    // minute behind.
                    mHandler.sendEmptyMessageDelayed(RefClockDateTime, 30000);

                    break;
                // 点击房台
                case ClickRoom:

                    // The user menu would otherwise stay open over the room popup.
                    if (popUser != null && popUser.isShowing()) {
                        popUser.dismiss();
                    }

                    // Every later action reads the room from PubVariable.selectRoom, including
                    // dialogs that return through onActivityResult and the web pages opened
                    // through MainActivity.
                    PubVariable.selectRoom = (Room) msg.obj;

                    if (PubVariable.selectRoom.add) {
                        addZhiTai();
                    } else {

                        // For state "0" the popup waits for GetHisMaster, which fills MT_ID and
                        // guest fields from today's records. Other states open the popup at once
                        // with the room's own fields.
                        if (PubVariable.selectRoom.State.equals("0")) {//查询在台历史，选择一个台号
                            getMasterList();
                        } else {
                            showPopRoomBtn();
                        }
                    }

                    break;
                // 点击房台操作按钮
                case ClickBtn:
                    RoomBtnItem roomBtnItem = (RoomBtnItem) msg.obj;

                    RoomBtn roomBtn = roomBtnItem.roomBtn;
                    // Stored before dispatch because getMixedInfo reads it later, inside an Api
                    // callback, to choose its Flag and its follow-up action.
                    clickBtnFunction = roomBtn.function;
                    switch (clickBtnFunction) {
                        case "checkInRoom":
                            checkInRoom(roomBtn.title);
                            break;
                        case "clearRoom":
                            clearRoom(roomBtn.title);
                            break;
                        case "dianDan":
                            dianDan();
                            break;
                        case "requireSettle":
                            requireSettle(roomBtn.title);
                            break;
                        case "xiaofeiMingXi":
                            xiaofeiMingXi();
                            break;
                        case "cunJiu":
                            cunJiu();
                            break;
                        case "quJiu":
                            quJiu();
                            break;
                        // Recharge and immediate pay both go through getMixedInfo first. Their web
                        // pages open only when no TradeNo comes back.
                        case "vipRecharge":
                            getMixedInfo(false);
                            break;
                        case "vipJiuKa":
                            vipJiuKa();
                            break;
                        case "baoYinHuiShou":
                            baoYinHuiShou();
                            break;
                        case "kongPingShou":
                            kongPingShou();
                            break;
                        case "chePaiDengJi":
                            chePaiDengJi();
                            break;
                        case "vipOpenCard":
                            vipOpenCard();
                            break;
                        case "immediatelyPay":
                            getMixedInfo(false);
                            break;
                        case "yiRenShangGang":
                            yiRenShangGang();
                            break;
                        case "cuXiaoPaiGang":
                            cuXiaoPaiGang();
                            break;
                        case "callService":
                            callService();
                            break;
                        default:
                            break;
                    }
                    break;
                // 点击房台操作按钮
                case ClickRoomPosBtn:
                    RoomBtnItem roomPosBtnItem = (RoomBtnItem) msg.obj;

                    RoomBtn roomPosBtn = roomPosBtnItem.roomBtn;
                    // Stored now because decodeRoomQr reads it after the scanner activity returns,
                    // to decide which action to run for the scanned room.
                    clickBtnFunction = roomPosBtn.function;

                    // Camera permission uses REQ_PERM_CAMERA_roomStatus. The scanner opens here when
                    // already granted, or after a grant, and nothing happens on denial.
                    if (ActivityCompat.checkSelfPermission(RoomStatusActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(RoomStatusActivity.this, new String[]{Manifest.permission.CAMERA}, Constant.REQ_PERM_CAMERA_roomStatus);
                    } else {
                        openRoomPosScanBound();
                    }
                    break;
                case RefDaoJiShi:
                    mHandler.removeMessages(RefDaoJiShi);

                    // Starting from 5, the label shows 5, 4, 3, 2 and 1 seconds at one-second
                    // steps. On the tick after refRemainTime reaches 0 the normal label returns,
                    // and btnRef accepts clicks again.
                    if (refRemainTime > 0) {
                        btnRef.setText(Integer.toString(refRemainTime) + "秒");
                        refRemainTime--;

                        if (refRemainTime >= 0) {
                            mHandler.sendEmptyMessageDelayed(RefDaoJiShi, 1000);
                        }
                    } else {
                        btnRef.setText("刷新");
                    }
                    break;
                case GetHisMaster:

                    GetMasterListResult getMasterListResult = (GetMasterListResult) msg.obj;

                    // A non-empty msg means the query failed; an error alert is shown and no popup
                    // opens.
                    if (getMasterListResult.msg != null && !getMasterListResult.msg.equals("")) {
                        Tools.alertError(RoomStatusActivity.this, getMasterListResult.msg);
                        break;
                    }

                    masterItemList.clear();

                    if (getMasterListResult.data.size() > 0) {

                        // The records are walked from last to first, so the kept list is reversed,
                        // and records whose MT_ID is "-1" or empty are dropped. For example,
                        // server order [A, -1, B] gives [B, A], and B becomes the default
                        // selection below.
                        for (int i = getMasterListResult.data.size() - 1; i >= 0; i--) {
                            MasterItem masterItem = getMasterListResult.data.get(i);

                            if (!masterItem.MT_ID.equals("-1") && !masterItem.MT_ID.equals("")) {
                                masterItemList.add(masterItem);
                            }
                        }
                    }

                    if (masterItemList.size() > 0) {
                        // The first kept record supplies the master ID, state, phone, guest and
                        // booking person that the web actions send. Tapping another row in hisView
                        // overwrites these fields.
                        PubVariable.selectRoom.MT_ID = masterItemList.get(0).MT_ID;
                        PubVariable.selectRoom.MT_State = masterItemList.get(0).状态;
                        PubVariable.selectRoom.Mobile = masterItemList.get(0).手机;
                        PubVariable.selectRoom.GuestName = masterItemList.get(0).客人;
                        PubVariable.selectRoom.DingFangRen = masterItemList.get(0).订台人;
                        PubVariable.selectRoom.DingFangRenID = masterItemList.get(0).MT_Reserve_M_ID;

                        showPopRoomBtn();
                    } else {
                        // Without a usable record, only an info alert is shown and the action
                        // popup stays closed.
                        Tools.alertInfo(RoomStatusActivity.INSTANCE, "未找到房台：" + PubVariable.selectRoom.RoomName + " 今日的开台记录!");
                    }
                    break;
                case ChangeUI:

                    // msg.obj is the chosen UISet. When its UIS_PAD_Set JSON is non-empty, it is
                    // parsed twice: once as RootColor and once as a string map whose RC_ entries
                    // color the legend. MainActivity is then told to UpdateTheme, and initPage
                    // rebuilds this screen with the new colors.
                    popUser.dismiss();
                    PubVariable.deviceLoginResult.Current.UI = (UISet) msg.obj;
                    if (PubVariable.deviceLoginResult.Current.UI.UIS_PAD_Set != null && !PubVariable.deviceLoginResult.Current.UI.UIS_PAD_Set.equals("")) {
                        PubVariable.rootColor = JSON.parseObject(PubVariable.deviceLoginResult.Current.UI.UIS_PAD_Set, RootColor.class);
                        PubVariable.roomColorResult = JSON.parseObject(PubVariable.deviceLoginResult.Current.UI.UIS_PAD_Set, new TypeReference<HashMap<String, String>>() {});
                    }
                    MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.UpdateTheme);
                    initPage();
                    break;
                case ScanPayResult:
                    // The room popup is closed and discarded, so the next room click rebuilds it
                    // from fresh data.
                    if (popRoomBtn != null && popRoomBtn.isShowing()) {
                        popRoomBtn.dismiss();
                        popRoomBtn = null;
                    }

                    String Note = (String) msg.obj;
                    Tools.alertSuccess(RoomStatusActivity.this, Note);

                    break;
                case RefServiceMessage:
                    txtServiceMessage.setText(PubVariable.serviceMessage);
                    layoutServiceMessage.setVisibility(PubVariable.serviceMessage.equals("") ?View.GONE:View.VISIBLE);
                    break;
                case RoomQrcodNeedShowRefBtn:
                    setQrcodeRefBtnVisible(true);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles both the activity's own views and popup views that register this listener. The
        // popup IDs, such as the close icons, root layouts and user menu items, can only arrive
        // once their popup has been built.
        switch (v.getId()) {
            case R.id.layoutUser:
                showPopUser();
                break;
            case R.id.btnTuiChuChengXu:
                popUser.dismiss();

                // When isPosDevice returns non-empty, exit goes through ExitPasswordActivity
                // first, and MainActivity gets ExitApp only after RESULT_OK. Other devices send
                // it at once.
                if (!MainActivity.isPosDevice().equals("")) {//移动POS,返回
                    Intent intent = new Intent(this, ExitPasswordActivity.class);
                    startActivityForResult(intent, RequestCode_ExitPassword);
                }
                else {
                    MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.ExitApp);
                }
                break;
            // Asks MainActivity to open the root web page, brings MainActivity forward and
            // finishes this activity. When MainActivity.INSTANCE is null, only the popup is
            // dismissed.
            case R.id.btnChongXinDengLu: {
                popUser.dismiss();
                if (MainActivity.INSTANCE != null) {

                    MainActivity.INSTANCE.mHandler.removeMessages(4);

                    AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();
                    androidCallJs2Web.page = "/";
                    MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            }
            case R.id.btnXiuGaiMiMa:
                popUser.dismiss();
                Intent intentXiuGaiMiMa = new Intent(this, ModifyPasswordActivity.class);
                startActivity(intentXiuGaiMiMa);
                break;
            case R.id.btnRef:
                // Ignored while the countdown runs. Otherwise it refetches the room list and
                // starts a 5-second countdown, which allows at most one manual refresh every 5
                // seconds.
                if (refRemainTime <= 0) {
                    refRemainTime = 5;
                    mHandler.sendEmptyMessage(RefDaoJiShi);
                    getRoomList();
                }
                break;
            case R.id.layoutRoomType:
                showPopRoomType();
                break;
            case R.id.layoutRoomRegion:
                showPopRoomRegion();
                break;
            case R.id.layoutWeiXiu:
                // Each legend tile toggles its own state code; the codes are the same ones used by
                // the counting switch in RefRoomList.
                clickState("8");
                break;
            case R.id.layoutKeYong:
                clickState("0");
                break;
            case R.id.layoutYuDing:
                clickState("2");
                break;
            case R.id.layoutLiuTai:
                clickState("4");
                break;
            case R.id.layoutShiYong:
                clickState("5");
                break;
            case R.id.layoutJieZhang:
                clickState("6");
                break;
            case R.id.layoutQingJie:
                clickState("7");
                break;
            case R.id.layoutLianTai:
                clickState("1");
                break;
            case R.id.layoutServiceMessage:
                if (MainActivity.INSTANCE != null) {
                    MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.ClickServiceMessage);
                }
                break;
            case R.id.btnFoodMenu:
                // The menu comes from getFoodMenu. An empty list, including before that reply
                // arrives, shows an info alert instead of opening FoodMenuActivity.
                if(PubVariable.foodMenuList.size()==0){
                    Tools.alertInfo(this,"请先在<系统设置>中设置电子菜单后才可使用此功能!");
                    return;
                }

                Intent intentFoodMenu = new Intent(this, FoodMenuActivity.class);
                startActivity(intentFoodMenu);
                break;
            case R.id.layoutRoomTypeRoot:
            case R.id.imgRoomTypeClose:
                // Tapping the root background or the close icon dismisses the type popup, and the
                // region popup the same way. Both stay cached for reuse, while popRoomBtn below is
                // also set to null.
                popRoomType.dismiss();
                break;
            case R.id.layoutRoomRegionRoot:
            case R.id.imgRoomRegionClose:
                popRoomRegion.dismiss();
                break;
            case R.id.layoutRoomBtnRoot:
            case R.id.imgRoomBtnClose:
                if (popRoomBtn != null) {
                    popRoomBtn.dismiss();
                    popRoomBtn = null;
                }
                break;
            case R.id.btnWoDeDaShang:
            case R.id.rewardQrLayout:
                popUser.dismiss();
                if (MainActivity.INSTANCE != null) {
                    AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();
                    androidCallJs2Web.page = "/dashanglist";
                    MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Toggles one state code and posts a rebuild. For example, with ["5"], clicking "5" gives []
     * and no state filter, and clicking "2" then gives ["2"].
     */
    private void clickState(String state) {
        int index = selectStateList.indexOf(state);
        if (index >= 0) {
            selectStateList.remove(index);
        } else {
            selectStateList.add(state);
        }
        mHandler.sendEmptyMessage(RefRoomList);
    }

    /**
     * Built once and cached in popUser. Its texts and QR reflect the values at that moment, and
     * later calls only toggle it. A UI list that arrives later is bound by its own result.
     */
    private void showPopUser() {
        if (popUser == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_user, null);

            view.findViewById(R.id.btnWoDeDaShang).setOnClickListener(this);
            view.findViewById(R.id.rewardQrLayout).setOnClickListener(this);
            view.findViewById(R.id.btnXiuGaiMiMa).setOnClickListener(this);
            view.findViewById(R.id.btnChongXinDengLu).setOnClickListener(this);
            view.findViewById(R.id.btnTuiChuChengXu).setOnClickListener(this);

            TextView txtMac = view.findViewById(R.id.txtMac);
            TextView txtVer = view.findViewById(R.id.txtVer);
            // Devices flagged by any of the three POS flags label deviceMac as a POS serial
            // number; all others label it as a Mac address.
            if(!PubVariable.bLianDiPos&&!PubVariable.bXGDPos&&!PubVariable.bSunMiPos){
                txtMac.setText("本机Mac " + PubVariable.deviceMac);
            }
            else{
                txtMac.setText("POS序号 " + PubVariable.deviceMac);
            }
            txtVer.setText("软件版本 v" + PubVariable.softVer);

            // QR generation errors are caught so the popup is still built; in that case the reward
            // area keeps its layout default.
            try {
                LinearLayout rewardQrLayout = view.findViewById(R.id.rewardQrLayout);
                ImageView rewardQrImageView = view.findViewById(R.id.rewardQrImageView);
                // C_DaShangQR is preferred, and RewardQR is used only when C_DaShangQR is null or
                // empty. When both are empty, the reward area is hidden.
                String rewardQrCode = rewardQrGetResult.C_DaShangQR;
                if (rewardQrCode == null || rewardQrCode.equals("")) {
                    rewardQrCode = rewardQrGetResult.RewardQR;
                }

                if(rewardQrCode!=null&&!rewardQrCode.equals("")){
                    int width = 300;
                    // 创建二维码位图
                    Bitmap bitmap = QrCodeGenerator.generateBitmap(rewardQrCode, width);
                    // 显示二维码
                    rewardQrImageView.setImageBitmap(bitmap);
                    rewardQrLayout.setVisibility(View.VISIBLE);
                }else {
                    rewardQrLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The popup is created non-focusable with outside touches enabled; it is closed
            // through the menu actions or by calling showPopUser again.
            popUser = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);

            popUser.setOutsideTouchable(true);
            popUser.setTouchable(true);

            ListView listView = view.findViewById(R.id.gridViewUI);
            if (uiViewAdapter != null) {
                listView.setAdapter(uiViewAdapter);
                uiViewAdapter.notifyDataSetChanged();
            }
        }

        if (popUser.isShowing()) {
            popUser.dismiss();
        } else {
            popUser.showAsDropDown(layoutUser, 0, 0, Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * Built once. The type list is copied from PubVariable.roomTypeList on the first open, so
     * types loaded later appear only after popRoomType is rebuilt. Later calls only show or hide
     * it, centred over layoutRoot.
     */
    private void showPopRoomType() {
        if (popRoomType == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_roomtype, null);
            GridView gridViewRoomType = view.findViewById(R.id.gridViewRoomType);

            view.findViewById(R.id.layoutRoomTypeRoot).setOnClickListener(this);
            view.findViewById(R.id.imgRoomTypeClose).setOnClickListener(this);

            roomTypeList.removeAll(roomTypeList);
            RoomType allRoomType = new RoomType();
            allRoomType.RT_ID = "";
            allRoomType.RT_Name = "全部";
            roomTypeList.add(allRoomType);

            for (int i = 0; i < PubVariable.roomTypeList.size(); i++) {
                roomTypeList.add(PubVariable.roomTypeList.get(i));
            }

            // selectedID is a static field on the adapter class. It is set from selectRoomType
            // here and again on each pick, so the marker follows the active filter.
            RoomTypeAdapter.selectedID = selectRoomType.RT_ID;
            roomTypeAdapter = new RoomTypeAdapter(this, roomTypeList);

            gridViewRoomType.setAdapter(roomTypeAdapter);
            gridViewRoomType.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // A pick closes the popup, stores the type, updates the header label and posts
                    // RefRoomList. It then moves the adapter's marker and redraws the grid.
                    popRoomType.dismiss();

                    selectRoomType = roomTypeList.get(position);

                    txtRoomType.setText(selectRoomType.RT_Name);

                    mHandler.sendEmptyMessage(RefRoomList);

                    RoomTypeAdapter.selectedID = selectRoomType.RT_ID;
                    roomTypeAdapter.notifyDataSetChanged();
                }
            });

            popRoomType = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
            popRoomType.setOutsideTouchable(true);
            popRoomType.setTouchable(true);
        }

        if (popRoomType.isShowing()) {
            popRoomType.dismiss();
        } else {
            popRoomType.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);
        }
    }

    private void showPopRoomRegion() {
        if (popRoomRegion == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_roomregion, null);
            GridView gridViewRoomRegion = view.findViewById(R.id.gridViewRoomRegion);

            view.findViewById(R.id.layoutRoomRegionRoot).setOnClickListener(this);
            view.findViewById(R.id.imgRoomRegionClose).setOnClickListener(this);

            // Mirrors the type popup: an all-regions entry with an empty RR_ID comes first,
            // followed by the regions from PubVariable.roomRegionList as they were at first open.
            roomRegionList.removeAll(roomRegionList);
            RoomRegion allRoomRegion = new RoomRegion();
            allRoomRegion.RR_ID = "";
            allRoomRegion.RR_Name = "全场";
            roomRegionList.add(allRoomRegion);

            for (int i = 0; i < PubVariable.roomRegionList.size(); i++) {
                roomRegionList.add(PubVariable.roomRegionList.get(i));
            }

            RoomRegionAdapter.selectedID = selectRoomRegion.RR_ID;
            roomRegionAdapter = new RoomRegionAdapter(this, roomRegionList);

            gridViewRoomRegion.setAdapter(roomRegionAdapter);
            gridViewRoomRegion.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    popRoomRegion.dismiss();

                    selectRoomRegion = roomRegionList.get(position);

                    txtRoomRegion.setText(selectRoomRegion.RR_Name);

                    mHandler.sendEmptyMessage(RefRoomList);

                    RoomRegionAdapter.selectedID = selectRoomRegion.RR_ID;
                    roomRegionAdapter.notifyDataSetChanged();
                }
            });

            popRoomRegion = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
            popRoomRegion.setOutsideTouchable(true);
            popRoomRegion.setTouchable(true);
        }

        if (popRoomRegion.isShowing()) {
            popRoomRegion.dismiss();
        } else {
            popRoomRegion.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The popup is built lazily and set to null whenever it is dismissed here, from a button, on
     * ScanPayResult or when the room's state does not show it, so the next room click rebuilds it. hisLayout visibility and its click
     * handler are fixed at build time from the room's State. It is shown only for states 0, 2, 4,
     * 5, 6 and 7, and initPopRoomBtn fills it after showing.
     */
    private void showPopRoomBtn() {
        if (popRoomBtn == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_roombtn, null);

            txtRoomBtnRoomName = view.findViewById(R.id.txtRoomBtnRoomName);
            gridViewRoomBtn = view.findViewById(R.id.gridViewRoomBtn);
            layoutQrCode= view.findViewById(R.id.layoutQrCode);
            qrCodeImageView = view.findViewById(R.id.qrCodeImageView);
            btnRefQrcode = view.findViewById(R.id.btnRefQrcode);
            // The refresh button only hides itself and restores full QR opacity; the QR bitmap is
            // not regenerated here.
            btnRefQrcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setQrcodeRefBtnVisible(false);
                }
            });

            hisLayout = view.findViewById(R.id.hisLayout);
            hisView = view.findViewById(R.id.hisView);

            // The history list is shown only for state "0" rooms, whose records getMasterList has
            // already placed in masterItemList.
            if (PubVariable.selectRoom.State.equals("0")) {
                hisLayout.setVisibility(View.VISIBLE);
                hisViewAdapter = new HisViewAdapter(this, masterItemList);
                hisView.setAdapter(hisViewAdapter);
                hisView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        // Tapping a history row switches selectRoom to that record's master ID,
                        // state, phone, guest and booking person, so later actions use that
                        // record.
                        PubVariable.selectRoom.MT_ID = masterItemList.get(position).MT_ID;
                        PubVariable.selectRoom.MT_State = masterItemList.get(position).状态;
                        PubVariable.selectRoom.Mobile = masterItemList.get(position).手机;
                        PubVariable.selectRoom.GuestName = masterItemList.get(position).客人;
                        PubVariable.selectRoom.DingFangRen = masterItemList.get(position).订台人;
                        PubVariable.selectRoom.DingFangRenID = masterItemList.get(position).MT_Reserve_M_ID;
                        hisViewAdapter.notifyDataSetChanged();
                    }
                });
            }
            else {
                hisLayout.setVisibility(View.GONE);
            }

            view.findViewById(R.id.imgRoomBtnClose).setOnClickListener(this);
            view.findViewById(R.id.layoutRoomBtnRoot).setOnClickListener(this);

            roomBtnAdapter = new RoomBtnAdapter(this, roomBtnList);

            gridViewRoomBtn.setAdapter(roomBtnAdapter);
            gridViewRoomBtn.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // A disabled item does nothing and leaves the popup open. An enabled item
                    // closes and discards the popup before posting ClickBtn, so the next room
                    // click builds a fresh one.
                    if (!roomBtnList.get(position).right) {
                        return;
                    }

                    if (popRoomBtn != null) {
                        popRoomBtn.dismiss();
                        popRoomBtn = null;
                    }

                    mHandler.sendMessage(mHandler.obtainMessage(ClickBtn, roomBtnList.get(position)));
                }
            });

            popRoomBtn = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
            popRoomBtn.setOutsideTouchable(true);
            popRoomBtn.setTouchable(true);
        }

        if (popRoomBtn != null) {
            if (popRoomBtn.isShowing()) {
                popRoomBtn.dismiss();
                popRoomBtn = null;
            } else {
                if(PubVariable.selectRoom.State.equals("0")
                        ||PubVariable.selectRoom.State.equals("2")
                        ||PubVariable.selectRoom.State.equals("4")
                        ||PubVariable.selectRoom.State.equals("5")
                        ||PubVariable.selectRoom.State.equals("6")
                        ||PubVariable.selectRoom.State.equals("7")
                ){
                    popRoomBtn.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);

                    initPopRoomBtn();
                } else {
                    popRoomBtn = null;
                }
            }
        }
    }

    /**
     * Both views can be null before the room popup is first built, hence the checks. true dims the
     * QR to 0.2 alpha and shows the button; false restores alpha 1.0 and hides it.
     */
    private void setQrcodeRefBtnVisible(boolean bShowRefBtn) {
        if(bShowRefBtn){
            if(btnRefQrcode!=null){
                btnRefQrcode.setVisibility(View.VISIBLE);
            }
            if(qrCodeImageView!=null){
                qrCodeImageView.setAlpha(0.2f);
            }
        }
        else {
            if(btnRefQrcode!=null){
                btnRefQrcode.setVisibility(View.GONE);
            }
            if(qrCodeImageView!=null){
                qrCodeImageView.setAlpha(1.0f);
            }
        }
    }

    /**
     * Kept as fields because initPopRoomBtn rewrites their titles according to the clerk's rights.
     * ClickBtn passes the title into the confirmation prompt text.
     */
    RoomBtn kaiTaiBtn = new RoomBtn(R.string.roombtn_kaitai, "开台", "checkInRoom");
    RoomBtn qingTaiBtn = new RoomBtn(R.string.roombtn_qingtai, "清台", "clearRoom");
    /**
     * Fills roomBtnList for the selected room. It maps State to stateIndex (0→0, 2→1, 4→2, 5→3,
     * 6→4, 7→5), adds each state's buttons with their right flags, shows the room QR for states
     * "5" and "6", then sizes the grid to fit its rows.
     */
    private void initPopRoomBtn() {
        initRight();

        // inputRight needs ZW_Right_InputFolio above 0. checkInRight and clearRight need their
        // values above 1, and those two also choose between the direct and the request form of
        // each title.
        boolean inputRight = PubVariable.clerkRightsResult.ZW.ZW_Right_InputFolio>0;
        boolean checkInRight = PubVariable.clerkRightsResult.ZW.ZW_Right_CheckIn>1;
        // canClear is true when WeiJieJinE converts to exactly 0 through Utils.strToFloat, and
        // canRequireSettle is its opposite. In state "5", exactly one of clear and require-settle
        // is therefore enabled; for example, a value converted to 12.5 enables only
        // require-settle.
        boolean canClear = (Utils.strToFloat(PubVariable.selectRoom.WeiJieJinE)==0);
        boolean clearRight = PubVariable.clerkRightsResult.ZW.ZW_Right_SetOkRoom>1;
        boolean canRequireSettle = !canClear;

        txtRoomBtnRoomName.setText(PubVariable.selectRoom.RoomName);

        // The room QR is shown only when selectRoom.qr is non-empty and the state is "5" or "6".
        // It is drawn 450 pixels wide, or 300 on mobile devices.
        if(!PubVariable.selectRoom.qr.equals("") && (PubVariable.selectRoom.State.equals("5") || PubVariable.selectRoom.State.equals("6"))){
            try {
                int width = 450;

                if(PubVariable.bIsMobileDevice){//如果是移动终端就调小尺寸
                    width = 300;
                }
                // 创建二维码位图
                Bitmap bitmap = QrCodeGenerator.generateBitmap(PubVariable.selectRoom.qr, width);
                // 显示二维码
                qrCodeImageView.setImageBitmap(bitmap);

                setQrcodeRefBtnVisible(false);    // 重新生成了二维码，隐藏刷新按钮
            } catch (Exception e) {
                e.printStackTrace();
            }

            layoutQrCode.setVisibility(View.VISIBLE);
        } else {
            layoutQrCode.setVisibility(View.GONE);
        }

        //开台/申请开台
        //清台/申请清台
        kaiTaiBtn.title = checkInRight ? "开台" : "申请开台";
        qingTaiBtn.title = clearRight ? "清台" : "申请清台";

        roomBtnList.removeAll(roomBtnList);
        int stateIndex = -1;
        switch (PubVariable.selectRoom.State) {
            case "0":
                stateIndex = 0;
                break;
            case "2":
                stateIndex = 1;
                break;
            case "4":
                stateIndex = 2;
                break;
            case "5":
                stateIndex = 3;
                break;
            case "6":
                stateIndex = 4;
                break;
            case "7":
                stateIndex = 5;
                break;
        }

        int numColumn=4;

        // A stateIndex of -1 adds nothing, but showPopRoomBtn calls this method only for the six
        // states mapped above.
        switch (stateIndex) {
            case 0:
                roomBtnList.add(new RoomBtnItem(cunJiuBtn,showCunJiu));
                roomBtnList.add(new RoomBtnItem(baoYinHuiShouBtn,showJiuShuiBaoYin));
                roomBtnList.add(new RoomBtnItem(kongPingHuiShouBtn,showHuiShouGuanLi));

                break;
            // States "2" and "4" both get only the check-in button, which is always enabled;
            // checkInRight changes only its title.
            case 1://开台
            case 2://开台
                roomBtnList.add(new RoomBtnItem(kaiTaiBtn,true));

                break;
            case 3://点单,申请结账,消费明细,存酒,即付款,会员开卡,会员充值,取酒,艺人上岗,促销排岗,酒卡取酒,呼叫服务,酒水报盈,回收管理,车牌登记,清台
                roomBtnList.add(new RoomBtnItem(dianDanBtn,inputRight));
                roomBtnList.add(new RoomBtnItem(shenQinJieZhangBtn,canRequireSettle));
                roomBtnList.add(new RoomBtnItem(xiaoFeiMingXiBtn,showXiaoFeiMingXi));
                roomBtnList.add(new RoomBtnItem(cunJiuBtn,showCunJiu));
                roomBtnList.add(new RoomBtnItem(immediatelyPayBtn,showJiFuKuan));
                roomBtnList.add(new RoomBtnItem(vipOpenCardBtn,showVipOpenCard));
                roomBtnList.add(new RoomBtnItem(vipRechargeBtn,showVipRecharge));
                roomBtnList.add(new RoomBtnItem(quJiuBtn,showQuJiu));
                roomBtnList.add(new RoomBtnItem(yiRenShangGangBtn,showYiRenShangGang));
                roomBtnList.add(new RoomBtnItem(cuXiaoPaiGangBtn,showCuXiaoPaiGang));
                roomBtnList.add(new RoomBtnItem(jiuKaQuJiuBtn,showJiuKaQuJiu));
                roomBtnList.add(new RoomBtnItem(callServiceBtn, showHuJiaoFuWu));
                roomBtnList.add(new RoomBtnItem(baoYinHuiShouBtn,showJiuShuiBaoYin));
                roomBtnList.add(new RoomBtnItem(kongPingHuiShouBtn,showHuiShouGuanLi));
                roomBtnList.add(new RoomBtnItem(chePaiDengJiBtn,showChePaiDengJi));
                roomBtnList.add(new RoomBtnItem(qingTaiBtn,canClear));

                break;
            case 4://点单,消费明细,呼叫服务,存酒,即付款,会员开卡,会员充值,取酒,艺人上岗,酒水报盈,回收管理,车牌登记,清台
                roomBtnList.add(new RoomBtnItem(dianDanBtn,inputRight));
                roomBtnList.add(new RoomBtnItem(xiaoFeiMingXiBtn,showXiaoFeiMingXi));
                roomBtnList.add(new RoomBtnItem(callServiceBtn, showHuJiaoFuWu));
                roomBtnList.add(new RoomBtnItem(cunJiuBtn,showCunJiu));
                roomBtnList.add(new RoomBtnItem(immediatelyPayBtn,showJiFuKuan));
                roomBtnList.add(new RoomBtnItem(vipOpenCardBtn,showVipOpenCard));
                roomBtnList.add(new RoomBtnItem(vipRechargeBtn,showVipRecharge));
                roomBtnList.add(new RoomBtnItem(quJiuBtn,showQuJiu));
                roomBtnList.add(new RoomBtnItem(yiRenShangGangBtn,showYiRenShangGang));
                roomBtnList.add(new RoomBtnItem(baoYinHuiShouBtn,showJiuShuiBaoYin));
                roomBtnList.add(new RoomBtnItem(kongPingHuiShouBtn,showHuiShouGuanLi));
                roomBtnList.add(new RoomBtnItem(chePaiDengJiBtn,showChePaiDengJi));
                roomBtnList.add(new RoomBtnItem(qingTaiBtn,canClear));

                break;
            case 5://消费明细,酒水报盈,回收管理,呼叫服务,存酒,会员开卡,会员充值,清台,车牌登记
                roomBtnList.add(new RoomBtnItem(xiaoFeiMingXiBtn,showXiaoFeiMingXi));
                roomBtnList.add(new RoomBtnItem(baoYinHuiShouBtn,showJiuShuiBaoYin));
                roomBtnList.add(new RoomBtnItem(kongPingHuiShouBtn,showHuiShouGuanLi));
                roomBtnList.add(new RoomBtnItem(callServiceBtn, showHuJiaoFuWu));
                roomBtnList.add(new RoomBtnItem(cunJiuBtn,showCunJiu));
                roomBtnList.add(new RoomBtnItem(vipOpenCardBtn,showVipOpenCard));
                roomBtnList.add(new RoomBtnItem(vipRechargeBtn,showVipRecharge));
                roomBtnList.add(new RoomBtnItem(qingTaiBtn,canClear));
                roomBtnList.add(new RoomBtnItem(chePaiDengJiBtn,showChePaiDengJi));

                break;
        }

        // With fewer than four buttons there is one column per button, so the row stretches; state
        // "2", for example, gets a single column.
        if(roomBtnList.size()<4){//如果少于预设列的列数,就按实际个数拉伸
            numColumn = roomBtnList.size();
        }

        gridViewRoomBtn.setNumColumns(numColumn);
        roomBtnAdapter.notifyDataSetChanged();

        // The grid height is the number of rows times the measured height of the cell at position
        // 0, plus 10dp when there are more than 8 buttons. For example, state "5" has 16 buttons
        // in 4 columns, giving 4 rows; a 60px cell gives 240px plus 10dp.
        int lineNum = (int)Math.ceil((double)(roomBtnList.size())/(double)(numColumn));
        View cellView = roomBtnAdapter.getView(0, null, gridViewRoomBtn);
        cellView.measure(0,0);
        android.view.ViewGroup.LayoutParams params = gridViewRoomBtn.getLayoutParams();
        int gridHeight = cellView.getMeasuredHeight() * lineNum;

        if (roomBtnList.size() > 8){
            gridHeight += Utils.dip2px(this, 10);
        }
        params.height = gridHeight;
        gridViewRoomBtn.setLayoutParams(params);
    }

    /**
     * With full check-in rights and a DingFangRenID other than "" or "0", the server prompt for
     * this master record is fetched and shown when it is non-empty. Otherwise a generic question
     * naming the button title is shown. Every path ends in ConfirmActivity, and confirmCheckIn
     * runs only on RESULT_OK.
     */
    private void checkInRoom(String title) {
        if (PubVariable.clerkRightsResult.ZW.ZW_Right_CheckIn>1&&!PubVariable.selectRoom.DingFangRenID.equals("")&&!PubVariable.selectRoom.DingFangRenID.equals("0")) {
            GetRoomPromptParam getRoomPromptParam = new GetRoomPromptParam();
            getRoomPromptParam.MT_ID = PubVariable.selectRoom.MT_ID;
            Api.INSTANCE.getRoomPrompt(new Api.GetRoomPromptListener() {
                @Override
                public void onResult(GetRoomPromptResult result) {
                    if (!result.Prompt.equals("")) {
                        Intent intent = new Intent(RoomStatusActivity.this, ConfirmActivity.class);
                        intent.putExtra("title", result.Prompt);
                        startActivityForResult(intent, RequestCode_ConfirmCheckIn);
                    } else {
                        Intent intent = new Intent(RoomStatusActivity.this, ConfirmActivity.class);
                        intent.putExtra("title", "是否确认执行" + title + "操作？");
                        startActivityForResult(intent, RequestCode_ConfirmCheckIn);
                    }
                }
            }, JSON.toJSONString(getRoomPromptParam));
        } else {
            Intent intent = new Intent(this, ConfirmActivity.class);
            intent.putExtra("title", "是否确认执行" + title + "操作？");
            startActivityForResult(intent, RequestCode_ConfirmCheckIn);
        }
    }

    /**
     * Sends MT_RowVer along with MT_ID. The success text follows the same rights threshold as the
     * button title, and no room list refresh is triggered here.
     */
    private void confirmCheckIn() {
        CheckInRoomParam checkInRoomParam = new CheckInRoomParam();
        checkInRoomParam.RowVer = PubVariable.selectRoom.MT_RowVer;
        checkInRoomParam.MT_ID = PubVariable.selectRoom.MT_ID;
        Api.INSTANCE.checkInRoom(new Api.CheckInRoomListener() {
            @Override
            public void onResult(CommResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(RoomStatusActivity.this, result.msg);
                } else {
                    if (PubVariable.clerkRightsResult.ZW.ZW_Right_CheckIn>1) {
                        Tools.alertSuccess(RoomStatusActivity.this, "开台成功！");
                    } else {
                        Tools.alertSuccess(RoomStatusActivity.this, "申请开台成功！");
                    }
                }
            }
        }, JSON.toJSONString(checkInRoomParam));
    }

    /**
     * Only asks for confirmation; doClearRoom sends the request after RESULT_OK arrives for
     * RequestCode_ConfirmClearRoom.
     */
    private void clearRoom(String title) {
        Intent intent = new Intent(this, ConfirmActivity.class);
        intent.putExtra("title", "是否确认执行" + title + "操作？");
        startActivityForResult(intent, RequestCode_ConfirmClearRoom);
    }

    /**
     * Sends the row version with the master ID. The success text depends on whether
     * ZW_Right_SetOkRoom is above 1.
     */
    private void doClearRoom() {
        ClearRoomParam clearRoomParam = new ClearRoomParam();
        clearRoomParam.RowVer = PubVariable.selectRoom.MT_RowVer;
        clearRoomParam.MT_ID = PubVariable.selectRoom.MT_ID;
        Api.INSTANCE.clearRoom(new Api.ClearRoomListener() {
            @Override
            public void onResult(CommResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(RoomStatusActivity.this, result.msg);
                } else {
                    if (PubVariable.clerkRightsResult.ZW.ZW_Right_SetOkRoom>1) {
                        Tools.alertSuccess(RoomStatusActivity.this, "已置为可用房！");
                    } else {
                        Tools.alertSuccess(RoomStatusActivity.this, "已申请清台！");
                    }
                }
            }
        }, JSON.toJSONString(clearRoomParam));
    }

    /**
     * When either ZW bill-view right is positive, the server bill check runs first, and any
     * message it returns blocks the bill. Without those rights, the web bill page opens directly.
     */
    private void xiaofeiMingXi() {
        if(PubVariable.clerkRightsResult.ZW.ZW_LuoDanKeChaMingXi > 0 || PubVariable.clerkRightsResult.ZW.ZW_DingTaiKeChaMingXi > 0) {
            FrontCheckViewBillParam frontCheckViewBillParam = new FrontCheckViewBillParam();
            frontCheckViewBillParam.MT_ID = PubVariable.selectRoom.MT_ID;
            Api.INSTANCE.frontCheckViewBill(new Api.FrontCheckViewBillListener() {
                @Override
                public void onResult(FrontCheckViewBillResult result) {
                    if (result.msg != null && !result.msg.equals("")) {
                        Tools.alertError(RoomStatusActivity.this, result.msg);
                        return;
                    }

                    // 弹出账单
                    goBill();
                }
            }, JSON.toJSONString(frontCheckViewBillParam));
        } else {
            goBill();
        }
    }

    /**
     * Pattern shared by all web actions: post OpenWebPage with the target page and JSON params to
     * MainActivity's handler, then bring MainActivity forward. Nothing happens when
     * MainActivity.INSTANCE is null.
     */
    private void goBill() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();
            WebXiaoFeiParam webXiaoFeiParam = new WebXiaoFeiParam();
            webXiaoFeiParam.MT_ID = PubVariable.selectRoom.MT_ID;
            androidCallJs2Web.page = "/foliomanager";
            androidCallJs2Web.params = JSON.toJSONString(webXiaoFeiParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends the same WebDanceParam fields as cuXiaoPaiGang; only the target page differs.
     */
    private void yiRenShangGang() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebDanceParam webDanceParam = new WebDanceParam();
            webDanceParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webDanceParam.RoomName = PubVariable.selectRoom.RoomName;
            webDanceParam.R_ID = PubVariable.selectRoom.R_ID;
            webDanceParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webDanceParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/dancelist";
            androidCallJs2Web.params = JSON.toJSONString(webDanceParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void cuXiaoPaiGang() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebDanceParam webDanceParam = new WebDanceParam();
            webDanceParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webDanceParam.RoomName = PubVariable.selectRoom.RoomName;
            webDanceParam.R_ID = PubVariable.selectRoom.R_ID;
            webDanceParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webDanceParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/cuxiaocall";
            androidCallJs2Web.params = JSON.toJSONString(webDanceParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * InputFoodActivity is started without extras; the room is only available to it through
     * PubVariable.selectRoom.
     */
    private void dianDan() {
        Intent intent = new Intent(this, InputFoodActivity.class);
        startActivity(intent);
    }

    /**
     * Only asks for confirmation; doRequireSettle sends the request after RESULT_OK arrives for
     * RequestCode_ConfirmSettle.
     */
    private void requireSettle(String title) {
        Intent intent = new Intent(this, ConfirmActivity.class);
        intent.putExtra("title", "是否确认执行" + title + "操作？");
        startActivityForResult(intent, RequestCode_ConfirmSettle);
    }

    private void doRequireSettle() {
        RequireSettleParam requireSettleParam = new RequireSettleParam();
        requireSettleParam.RowVer = PubVariable.selectRoom.MT_RowVer;
        requireSettleParam.MT_ID = PubVariable.selectRoom.MT_ID;
        Api.INSTANCE.requireSettle(new Api.RequireSettleListener() {
            @Override
            public void onResult(CommResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(RoomStatusActivity.this, result.msg);
                } else {
                    Tools.alertSuccess(RoomStatusActivity.this, "已申请结账！");
                }
            }
        }, JSON.toJSONString(requireSettleParam));
    }

    /**
     * Sends the full room context, including MT_State, Mobile and GuestName. For state "0" rooms
     * these fields come from GetHisMaster or from a tapped history row.
     */
    private void cunJiu() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebCunJiuParam webCunJiuParam = new WebCunJiuParam();
            webCunJiuParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webCunJiuParam.RoomName = PubVariable.selectRoom.RoomName;
            webCunJiuParam.R_ID = PubVariable.selectRoom.R_ID;
            webCunJiuParam.MT_State = PubVariable.selectRoom.MT_State;
            webCunJiuParam.Mobile = PubVariable.selectRoom.Mobile;
            webCunJiuParam.GuestName = PubVariable.selectRoom.GuestName;
            webCunJiuParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webCunJiuParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/storewine";
            androidCallJs2Web.params = JSON.toJSONString(webCunJiuParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends the same fields as cunJiu but opens the page used for taking stored items back out.
     */
    private void quJiu() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebQuJiuParam webQuJiuParam = new WebQuJiuParam();
            webQuJiuParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webQuJiuParam.RoomName = PubVariable.selectRoom.RoomName;
            webQuJiuParam.R_ID = PubVariable.selectRoom.R_ID;
            webQuJiuParam.MT_State = PubVariable.selectRoom.MT_State;
            webQuJiuParam.Mobile = PubVariable.selectRoom.Mobile;
            webQuJiuParam.GuestName = PubVariable.selectRoom.GuestName;
            webQuJiuParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webQuJiuParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/qujiu";
            androidCallJs2Web.params = JSON.toJSONString(webQuJiuParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void vipJiuKa() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebVipJiuKaParam webVipJiuKaParam = new WebVipJiuKaParam();
            webVipJiuKaParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webVipJiuKaParam.RoomName = PubVariable.selectRoom.RoomName;
            webVipJiuKaParam.R_ID = PubVariable.selectRoom.R_ID;
            webVipJiuKaParam.MT_State = PubVariable.selectRoom.MT_State;
            webVipJiuKaParam.Mobile = PubVariable.selectRoom.Mobile;
            webVipJiuKaParam.GuestName = PubVariable.selectRoom.GuestName;
            webVipJiuKaParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webVipJiuKaParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/vipjiuka";
            androidCallJs2Web.params = JSON.toJSONString(webVipJiuKaParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * WebBaoYinParam carries only the IDs, the room name and the booking person, with no guest
     * fields. kongPingShou and chePaiDengJi build the same shape with their own param types.
     */
    private void baoYinHuiShou() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebBaoYinParam webbaoYinParam = new WebBaoYinParam();
            webbaoYinParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webbaoYinParam.RoomName = PubVariable.selectRoom.RoomName;
            webbaoYinParam.R_ID = PubVariable.selectRoom.R_ID;
            webbaoYinParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webbaoYinParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/baoyinhuishou";
            androidCallJs2Web.params = JSON.toJSONString(webbaoYinParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void kongPingShou() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebKongPinParam webkongPinParam = new WebKongPinParam();
            webkongPinParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webkongPinParam.RoomName = PubVariable.selectRoom.RoomName;
            webkongPinParam.R_ID = PubVariable.selectRoom.R_ID;
            webkongPinParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webkongPinParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/kongpinghuishou";
            androidCallJs2Web.params = JSON.toJSONString(webkongPinParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void chePaiDengJi() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebChePaiParam webchePaiParam = new WebChePaiParam();
            webchePaiParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webchePaiParam.RoomName = PubVariable.selectRoom.RoomName;
            webchePaiParam.R_ID = PubVariable.selectRoom.R_ID;
            webchePaiParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webchePaiParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/chepaidengji";
            androidCallJs2Web.params = JSON.toJSONString(webchePaiParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reached only from getMixedInfo when no TradeNo comes back. It reuses the WebVipJiuKaParam
     * type with the guest fields left unset.
     */
    private void vipRecharge() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebVipJiuKaParam webParam = new WebVipJiuKaParam();
            webParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webParam.RoomName = PubVariable.selectRoom.RoomName;
            webParam.R_ID = PubVariable.selectRoom.R_ID;
            webParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/viprecharge";
            androidCallJs2Web.params = JSON.toJSONString(webParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called directly by the vipOpenCard button, or after decodeRoomQr for the POS variant.
     */
    private void vipOpenCard() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebVipJiuKaParam webParam = new WebVipJiuKaParam();
            webParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webParam.RoomName = PubVariable.selectRoom.RoomName;
            webParam.R_ID = PubVariable.selectRoom.R_ID;
            webParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/vipopencard";
            androidCallJs2Web.params = JSON.toJSONString(webParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reached only from getMixedInfo when the reply carries no TradeNo, for both the room button
     * and the POS variant.
     */
    private void immediatelyPay() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            WebVipJiuKaParam webParam = new WebVipJiuKaParam();
            webParam.MT_ID = PubVariable.selectRoom.MT_ID;
            webParam.RoomName = PubVariable.selectRoom.RoomName;
            webParam.R_ID = PubVariable.selectRoom.R_ID;
            webParam.DingFangRen = PubVariable.selectRoom.DingFangRen;
            webParam.DingFangRenID = PubVariable.selectRoom.DingFangRenID;

            androidCallJs2Web.page = "/immediatelypay";
            androidCallJs2Web.params = JSON.toJSONString(webParam);
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The extra-table page takes no room context, so it sends an empty JSON object.
     */
    private void addZhiTai() {
        if (MainActivity.INSTANCE != null) {
            AndroidCallJs2Web androidCallJs2Web = new AndroidCallJs2Web();

            androidCallJs2Web.page = "/addzhitai";
            androidCallJs2Web.params = "{}";
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OpenWebPage, androidCallJs2Web));

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The chosen service comes back through the static CallServiceActivity.selectedService, read
     * in onActivityResult.
     */
    private void callService() {
        Intent intent = new Intent(this, CallServiceActivity.class);
        startActivityForResult(intent, RequestCode_CallService);
    }

    /**
     * Records the master ID in PubVariable.callServiceMasterID before sending. All service fields
     * come from CallServiceActivity.selectedService, whose SS_Count may have just been set from
     * ServiceCountActivity.
     */
    private void confirmCallService() {
        PubVariable.callServiceMasterID = PubVariable.selectRoom.MT_ID;

        ConfirmCallServiceParam confirmCallServiceParam = new ConfirmCallServiceParam();
        confirmCallServiceParam.MT_ID = PubVariable.selectRoom.MT_ID;
        confirmCallServiceParam.SS_ID = CallServiceActivity.selectedService.SS_ID;
        confirmCallServiceParam.SS_Name = CallServiceActivity.selectedService.SS_Name;
        confirmCallServiceParam.SS_Count = CallServiceActivity.selectedService.SS_Count;
        confirmCallServiceParam.SS_Locate = CallServiceActivity.selectedService.SS_Locate;

        Api.INSTANCE.confirmCallService(new Api.ConfirmCallServiceListener() {
            @Override
            public void onResult(ConfirmCallServiceResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(RoomStatusActivity.this, result.msg);
                } else {
                    Tools.alertSuccess(RoomStatusActivity.this, "服务请求已发送,请稍等!");
                }
            }
        }, JSON.toJSONString(confirmCallServiceParam));
    }

    /**
     * Two-phase payment flow keyed on clickBtnFunction. The first call, with false, builds a fresh
     * shared GetMixedInfoParam with Flag "1", "2" or "3" for immediate pay, recharge or master
     * pay, the POS variants included. A TradeNo in the reply opens MixedPayActivity. Without one,
     * immediate pay and recharge open their web pages, while master pay first saves through
     * mixedSave and then repeats this call with true.
     */
    private void getMixedInfo(boolean masterPaySaved) {
        if (!masterPaySaved) {
            // Function names outside the three pairs below leave Flag as the new object has it.
            PubVariable.getMixedInfoParam = new GetMixedInfoParam();

            switch (clickBtnFunction) {
                case "immediatelyPay":
                case "roomPos_immediatelyPay":
                    PubVariable.getMixedInfoParam.Flag = "1";
                    break;
                case "vipRecharge":
                case "roomPos_vipRecharge":
                    PubVariable.getMixedInfoParam.Flag = "2";
                    break;
                case "masterPay":
                case "roomPos_masterPay":
                    PubVariable.getMixedInfoParam.Flag = "3";	// 离台
                    break;
            }

            PubVariable.getMixedInfoParam.MT_ID = PubVariable.selectRoom.MT_ID;
        }

        Api.INSTANCE.getMixedInfo(new Api.GetMixedInfoListener() {
            @Override
            public void onResult(GetMixedInfoResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(RoomStatusActivity.this, result.msg);
                } else {
                    if (result.TradeNo != null && !result.TradeNo.equals("")) {
                        PubVariable.getMixedInfoResult = result;
                        // The TradeNo is copied onto the shared param that MixedPayActivity can
                        // read alongside the stored result.
                        PubVariable.getMixedInfoParam.TradeNo = PubVariable.getMixedInfoResult.TradeNo;

                        Intent intent = new Intent(RoomStatusActivity.this, MixedPayActivity.class);
                        startActivity(intent);
                    } else {
                        switch (clickBtnFunction) {
                            case "immediatelyPay":
                            case "roomPos_immediatelyPay":
                                immediatelyPay();
                                break;
                            case "vipRecharge":
                            case "roomPos_vipRecharge":
                                vipRecharge();
                                break;
                            case "masterPay":
                            case "roomPos_masterPay":
                                // Only the first pass saves. If the repeated request with true
                                // still returns no TradeNo, nothing further happens, which
                                // prevents an endless save loop.
                                if (!masterPaySaved) {
                                    PubVariable.mixedSaveParam = new MixedSaveParam();
                                    PubVariable.mixedSaveParam.Flag = "3";
                                    PubVariable.mixedSaveParam.MT_ID = PubVariable.selectRoom.MT_ID;
                                    PubVariable.mixedSaveParam.RowVer = result.RowVer;

                                    Api.INSTANCE.mixedSave(new Api.MixedSaveListener() {
                                        @Override
                                        public void onResult(MixedSaveResult result) {
                                            if (result.msg != null && !result.msg.equals("")) {
                                                Tools.alertError(RoomStatusActivity.this, result.msg);
                                            } else {
                                                // The saved TradeNo is put on the same shared param
                                                // before retrying, so the second request differs
                                                // from the first only by this value.
                                                PubVariable.getMixedInfoParam.TradeNo = result.TradeNo;
                                                getMixedInfo(true);
                                            }
                                        }
                                    }, JSON.toJSONString(PubVariable.mixedSaveParam));
                                }
                                break;
                        }
                    }
                }
            }
        }, JSON.toJSONString(PubVariable.getMixedInfoParam));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK triggers a follow-up; a cancelled dialog or scanner leaves everything as
        // it was.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();

            switch (requestCode) {
                case RequestCode_ConfirmClearRoom:
                    doClearRoom();
                    break;
                case RequestCode_ConfirmCheckIn:
                    confirmCheckIn();
                    break;
                case RequestCode_ConfirmSettle:
                    doRequireSettle();
                    break;
                case RequestCode_ExitPassword:
                    MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.ExitApp);
                    break;
                case RequestCode_RoomPosScanBound:
                    // CaptureActivity returns the scanned text in the "result" extra, and the
                    // server turns it into a room and master record.
                    String posScanResult =  bundle.getString("result");
                    decodeRoomQr(posScanResult);
                    break;
                case RequestCode_CallService:
                    // When SS_NeedCount is "1", a count dialog titled with the service name runs
                    // first. Its "count" extra is stored on selectedService before
                    // confirmCallService runs.
                    if (CallServiceActivity.selectedService.SS_NeedCount.equals("1")) {
                        Intent intent = new Intent(this, ServiceCountActivity.class);
                        intent.putExtra("title", CallServiceActivity.selectedService.SS_Name);
                        startActivityForResult(intent, RequestCode_ServiceCount);
                    } else {
                        confirmCallService();
                    }
                    break;
                case RequestCode_ServiceCount:
                    CallServiceActivity.selectedService.SS_Count = bundle.getString("count");
                    confirmCallService();
                    break;
            }
        }
    }

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They are separate
     * from the permission request codes REQ_PERM_LOCATION and REQ_PERM_CAMERA_roomStatus.
     */
    private final int RequestCode_ConfirmClearRoom = 1;
    private final int RequestCode_ConfirmCheckIn = 2;
    private final int RequestCode_ConfirmSettle = 3;
    private final int RequestCode_ExitPassword = 4;
    private final int RequestCode_RoomPosScanBound = 5;
    private final int RequestCode_CallService = 6;
    private final int RequestCode_ServiceCount = 7;

    /**
     * Set by each ClickBtn and ClickRoomPosBtn, then read later by getMixedInfo and decodeRoomQr,
     * possibly after an activity round trip. The most recently pressed button decides what runs.
     */
    private String clickBtnFunction;
    /**
     * 打开扫码界面扫描条形码或二维码
     */
    private void openRoomPosScanBound(){
        // The result returns under RequestCode_RoomPosScanBound, and onActivityResult passes the
        // scanned text on to decodeRoomQr.
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, RequestCode_RoomPosScanBound);
    }

    // 解析扫到的房台二维码，再执行所点的操作
    private void decodeRoomQr(String qr) {
        DecodeRoomQrParam decodeRoomQrParam = new DecodeRoomQrParam();
        decodeRoomQrParam.QR = qr;
        Api.INSTANCE.decodeRoomQr(new Api.DecodeRoomQrListener() {
            @Override
            public void onResult(DecodeRoomQrResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(RoomStatusActivity.this, result.msg);
                } else if (result.MT_ID.equals("")) {
                    Tools.alertInfo(RoomStatusActivity.this, result.RoomName + "还未开台！");
                } else {
                    // A new Room replaces selectRoom with only R_ID, RoomName, MT_State and MT_ID
                    // filled from the scan; every other field keeps the Room default.
                    PubVariable.selectRoom = new Room();
                    PubVariable.selectRoom.R_ID = result.R_ID;
                    PubVariable.selectRoom.RoomName = result.RoomName;
                    PubVariable.selectRoom.MT_State = result.MT_State;
                    PubVariable.selectRoom.MT_ID = result.MT_ID;

                    // Only roomPos_ functions act here. The three payment variants share
                    // getMixedInfo, which maps the roomPos_ names to the same Flags as the room
                    // buttons.
                    switch (clickBtnFunction) {
                        case "roomPos_xiaofeiMingXi":
                            xiaofeiMingXi();
                            break;
                        case "roomPos_vipOpenCard":
                            vipOpenCard();
                            break;
                        case "roomPos_immediatelyPay":
                        case "roomPos_vipRecharge":
                        case "roomPos_masterPay":
                            getMixedInfo(false);
                            break;
                    }
                }
            }
        }, JSON.toJSONString(decodeRoomQrParam));
    }

    /**
     * Each RoomBtn holds a string resource, a title and the function name that the ClickBtn switch
     * matches. The function names do not always match the field names: kongPingHuiShouBtn uses
     * "kongPingShou" and jiuKaQuJiuBtn uses "vipJiuKa".
     */
    RoomBtn dianDanBtn=new RoomBtn(R.string.roombtn_diandan, "点单", "dianDan");
    RoomBtn shenQinJieZhangBtn=new RoomBtn(R.string.roombtn_jiezhang, "申请结账", "requireSettle");
    RoomBtn xiaoFeiMingXiBtn=new RoomBtn(R.string.roombtn_xiaofei, "消费明细", "xiaofeiMingXi");
    RoomBtn cunJiuBtn=new RoomBtn(R.string.roombtn_cunjiu, "存酒", "cunJiu");
    RoomBtn immediatelyPayBtn=new RoomBtn(R.string.roombtn_immediatelypay, "即付款", "immediatelyPay");
    RoomBtn vipOpenCardBtn=new RoomBtn(R.string.roombtn_vipopencard, "会员开卡", "vipOpenCard");
    RoomBtn vipRechargeBtn=new RoomBtn(R.string.roombtn_viprecharge, "会员充值", "vipRecharge");
    RoomBtn quJiuBtn=new RoomBtn(R.string.roombtn_qujiu, "取酒", "quJiu");
    RoomBtn yiRenShangGangBtn=new RoomBtn(R.string.roombtn_shanggang, "艺人上岗", "yiRenShangGang");
    RoomBtn cuXiaoPaiGangBtn=new RoomBtn(R.string.roombtn_paigang, "促销排岗", "cuXiaoPaiGang");
    RoomBtn jiuKaQuJiuBtn=new RoomBtn(R.string.roombtn_vipjiuka, "酒卡取酒", "vipJiuKa");
    RoomBtn callServiceBtn=new RoomBtn(R.string.roombtn_callservice, "呼叫服务", "callService");
    RoomBtn baoYinHuiShouBtn=new RoomBtn(R.string.roombtn_baoyin, "酒水报盈", "baoYinHuiShou");
    RoomBtn kongPingHuiShouBtn=new RoomBtn(R.string.roombtn_huishou, "回收管理", "kongPingShou");
    RoomBtn chePaiDengJiBtn=new RoomBtn(R.string.roombtn_chepai, "车牌登记", "chePaiDengJi");

    /**
     * Functions prefixed with roomPos_ go through camera permission, the scanner and decodeRoomQr
     * instead of acting on an already selected room.
     */
    RoomBtn roomPos_xiaoFeiMingXiBtn=new RoomBtn(R.string.roombtn_xiaofei, "消费明细", "roomPos_xiaofeiMingXi");
    RoomBtn roomPos_immediatelyPayBtn=new RoomBtn(R.string.roombtn_immediatelypay, "即付款", "roomPos_immediatelyPay");
    RoomBtn roomPos_masterPayBtn=new RoomBtn(R.string.roombtn_masterpay, "收款离台", "roomPos_masterPay");
    RoomBtn roomPos_vipOpenCardBtn=new RoomBtn(R.string.roombtn_vipopencard, "会员开卡", "roomPos_vipOpenCard");
    RoomBtn roomPos_vipRechargeBtn=new RoomBtn(R.string.roombtn_viprecharge, "会员充值", "roomPos_vipRecharge");

}

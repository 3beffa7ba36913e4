/*
 * Holds the app's process-wide state as public static fields, read and written directly from
 * anywhere: device details, device-type flags, login and permission results, room and menu data,
 * the cart, and checkout requests and results. Nothing here is synchronized, and no code in this
 * class resets a value, so each value lasts until it is overwritten. The device-type flags steer
 * PrintElement, which checks bLianDiPos first, then bYinLianShangWu or bLeShua, and otherwise
 * bSunMiPos. Most object fields start as empty instances rather than null, while Longitude,
 * Latitude, curActivity and bitmapScreenshot start null.
 */
package app.pelvivex.utils;

import android.graphics.Bitmap;

import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.FoodMenu;
import app.pelvivex.http.entity.PrintRequire;
import app.pelvivex.http.entity.Room;
import app.pelvivex.http.entity.RoomInfo;
import app.pelvivex.http.entity.RoomRegion;
import app.pelvivex.http.entity.RoomType;
import app.pelvivex.http.entity.RootColor;
import app.pelvivex.http.entity.WebCallPosParams;
import app.pelvivex.http.entity.YLSWQianDaoResult;
import app.pelvivex.http.param.GetMixedInfoParam;
import app.pelvivex.http.param.MixedSaveParam;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.http.result.FoodUseVipPriceResult;
import app.pelvivex.http.result.GetClerkRightsResult;
import app.pelvivex.http.result.GetMixedInfoResult;
import app.pelvivex.http.result.GetPayWayResult;
import app.pelvivex.http.result.GetSumBillResult;
import app.pelvivex.http.result.GetVipRechargeBillResult;
import app.pelvivex.http.result.MixedConfirmResult;
import app.pelvivex.http.result.RedirectResult;
import app.pelvivex.http.result.TuanGouResultItem;
import app.pelvivex.http.result.UserLoginResult;
import app.pelvivex.ipadnative.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PubVariable {
    public static boolean bIsMobileDevice = false;            // 移动设备，true-手机、false-平板
    public static String deviceMac = "";
    public static String deviceIp = "";
    public static String softVer = "";
    public static String CSName = "";
    public static String OsVersion = "";
    public static String BRAND = "";
    public static String MODEL = "";
    /**
     * Both stay 0 until something stores the real size.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Unlike the other strings here, which start empty, these start null, so readers must handle
     * null.
     */
    public static String Longitude;
    public static String Latitude;

    /**
     * Primitive flags that read false until set.
     */
    public static boolean douYinAuth;
    public static boolean hasHotFood;
    public static boolean meiTuanAuth;
    public static boolean openPackCanDelete;
    public static boolean xiaoChengXuAuth;

    // 设备类别
    public static Boolean bSunMiPos = false;
    public static Boolean bSaoBei = false;
    public static Boolean bTongLian = false;
    public static Boolean bSuiXingFu = false;
    /**
     * Boxed Boolean: assigning null and then testing it in an if, as PrintElement does, throws
     * NullPointerException on unboxing. In PrintElement this flag takes priority over bSunMiPos,
     * and bYinLianShangWu and bLeShua only matter under it.
     */
    public static Boolean bLianDiPos = false;
    /**
     * Read by the PrintElement constructor to decide whether to create its PrinterContent, so it
     * needs its final value before any PrintElement is built.
     */
    public static Boolean bLeShua = false;
    public static Boolean bYinLianShangWu = false;

    public static Boolean bXGDPos = false;

    public static int safeBottomHeight = 0;             // 安全底边的高度，主要应用于刘海屏，防止界面元素太靠下

    // 用户操作
    public static long deviceLoginTime = 0;                            // 设备签到时间
    /**
     * Starts as an empty instance, so reads before any login result is stored see default fields
     * rather than null.
     */
    public static DeviceLoginResult deviceLoginResult = new DeviceLoginResult();
    // 重定向
    public static RedirectResult redirectResult = new RedirectResult();
    // 截图  
    public static Bitmap bitmapScreenshot = null;
    // 用户基本信息
    public static UserLoginResult userLoginResult = new UserLoginResult();
    public static String activity = "";
    // 房台状态对应颜色
    public static HashMap<String, String> roomColorResult = new HashMap<String, String>();
    // 服务员商户权限信息
    public static GetClerkRightsResult clerkRightsResult = new GetClerkRightsResult();
    // 根菜单颜色
    public static RootColor rootColor = new RootColor();
    // 授权里是否含有收款礼台
    public static Boolean bShouKuanLiTaiRight = false;
    // 房台状态会员显示模式
    public static int nFangTaiZhuangTaiHuiYuanXianShi = 0;
    public static boolean bXiaMenShiSHouMoShi = false;
    // 从商家传过来的pos机退出的密码
    public static String sPosJiTuiChuMiMa = "";
    // 通过手机验证码注册的测试版接口短信返回值
    public static String sRegTestMiMa = "<REG_TEST_PASSWORD>";
    public static boolean bIPadKeGaDanXianChuPin = false;
    public static boolean bHuJiaoFuWuHouPadDianDanShengYinTiXing = false;
    // 后结房台状态是否显示未结金额
    public static boolean bHouJieFangTaiZhuangTianXianShiWeiJieJinE = false;
    // 从商家传过来的自助机添加在台房台数
    public static int nZiZhuTianJiaZhiTaiFangTaiShu = 0;

    // b.	房台配置

    //房台区域
    public static List<RoomRegion> roomRegionList = new ArrayList<RoomRegion>();
    //房台类别
    public static List<RoomType> roomTypeList = new ArrayList<RoomType>();
    //是否可以点鲜花
    public static boolean hasFlowerFood = false;
    //是否点技师列表
    public static boolean hasJiShiRoom = false;
    public static List<Room> roomList = new ArrayList<Room>();
    public static Room selectRoom = new Room();     //选择房台或技师

    // C.	点餐
    // 购物车商品记录
    public static List<CartFoodItem> cartFoodItemList = new ArrayList<CartFoodItem>();
    //单个菜品信息
    public static List<FoodMenu> foodMenuList = new ArrayList<FoodMenu>();
    /**
     * Starts null and holds whichever activity was last stored, for as long as it stays here.
     */
    public static BaseActivity curActivity = null;
    public static String sysDate = "";

    // D.	买单
    //线上买单回调
    public static WebCallPosParams webCallPosParams = new WebCallPosParams();
    //买单
    public static MixedSaveParam mixedSaveParam = new MixedSaveParam();
    // 获取结账信息接口
    public static GetMixedInfoParam getMixedInfoParam = new GetMixedInfoParam();
    /**
     * Single shared instances, so storing a new result replaces it for every reader at once.
     */
    public static GetMixedInfoResult getMixedInfoResult = new GetMixedInfoResult();
    public static GetPayWayResult getPayWayResult = new GetPayWayResult();
    public static MixedConfirmResult mixedConfirmResult = new MixedConfirmResult();
    public static GetSumBillResult getSumBillResult = new GetSumBillResult();
    public static GetVipRechargeBillResult getVipRechargeBillResult = new GetVipRechargeBillResult();
    // 银联商务签到结果
    public static YLSWQianDaoResult ylswQianDaoResult = new YLSWQianDaoResult();

    public static boolean foodIsTextMode = false;           // 菜品点餐界面是否文本模式显示
    public static HashMap<String, List<PrintRequire>> printRequireMap = new HashMap<String, List<PrintRequire>>();   // Key-菜品ID，Value-打印机列表
    public static HashMap<String, String> kouWeiBiXuanMap = new HashMap<String, String>();  // Key-菜品ID，Value-口味必选
    public static HashMap<String, String> kouWeiDanXuanMap = new HashMap<String, String>(); // Key-菜品ID，Value-口味单选
    public static int nKaiTaiPeiKeXuanFoodLength = 0;
    public static List<String> LimitRegion = new ArrayList<>();        // 限制区域
    public static List<String> FangTaiKeChaBuMenIDsList = new ArrayList<>();     // 房台可查部门ID列表
    public static CartFoodItem serviceRecord = new CartFoodItem();         // pad端服务记录
    public static String serviceRecordReqStr = "";     // pad端呼叫服务记录报文
    public static FoodUseVipPriceResult foodUseVipPriceResult = new FoodUseVipPriceResult();      // 菜品使用会员价
    // 服务呼叫配置
    public static String callServiceMasterID = "";
    public static String serviceMessage = "";           //呼叫服务消息

    /**
     * Boxed like the device flags, starting false.
     */
    public static Boolean leShuaPosQianDaoSuccess = false;
    /**
     * Default display name; sHuaDanFirstName defaults to its first character.
     */
    public static String sHuaDanTiHuanMing = "花单";
    public static String sHuaDanFirstName = "花";

    // 团购配置
    public static List<TuanGouResultItem> tuanGouResultItemList = new ArrayList<>();    // 团购列表
    public static TuanGouResultItem tuanGouResultItem = new TuanGouResultItem();        // 所选团购项
    /**
     * Both start 0 until set.
     */
    public static int nJiuShuiZhiChiXiaoShuWei = 0;
    public static int nZheKouMoShi = 0;                 // 折扣模式

    public static RoomInfo masterInfo = new RoomInfo();
}

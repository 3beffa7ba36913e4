package app.pelvivex.http.entity;

//房台
public class Room {
    /**
     * The fields from here to R_YuanGongDingTai have no initializer, so they stay null until
     * assigned. The block after them defaults to "".
     */
    public String ChaoDiXiao;               //超低消，1 是，0 不是
    public String Cost;                     //台费
    public String LiTaiShiJian;
    public String Profit;                   //台费进账
    public String ProfitPercent;            //台费进账提成比例，如是 10%，为 0.1，如是 5%，为 0.05
    public String QuickFindNo;              //快速查找号
    public String FolioCount;               //多房单下的房台数量
    public String MT_VIPID;                 //会员
    public String MT_LowLimitMoney;         //低消额
    public String MT_No;                    //台位编号
    public String MT_PayedMoney;            //已付金额
    public String MT_TiaoZhengJinE;        //台费调整总计
    public String MT_WillPayMoney;          //应付金额
    public String MT_HuaDan_YiJie;
    public String YuDiShiJian;
    public String WeiJieHDJinE;             //未结划单总额
    public String YYPW_ID;                  //营业模式方式ID
    public String R_IP;                     //台位IP
    public String R_ThirdOpenFlag;
    public String R_YuanGongDingTai;        //是否为员工功能开的台，非 0 是，0 不是

    public String DaiFangBuMen = "";        //[string]	//代房部门名称
    public String DaiFangRen = "";          //[string]	//代房人
    /**
     * Unlike its neighbours, this field defaults to "0" rather than "".
     */
    public String DiXiaoNei = "0";          //[string]	//是否抵消内显示金额,0 不是,1 是
    public String DingFangBuMen = "";       //[string]	//定房部门名称
    public String DingFangRen = "";         //[string]	//定房人
    public String DingFangRenID = "";       //[string]	//定房人ID
    public String FanFangBuMen = "";        //[string]	//返房部门名称
    public String FanFangRen = "";          //[string]	//返房人
    public String GuestName = "";           //[string]	//联系人
    public String GuestSource = "";         //[string]	//团购来源
    public String JiKaiFangLv = "";         //[string]	//记开返率
    public String JiaLiShu = "";
    public String JoinRoomName = "";        //[string]	//并合台名称
    public String KaiTaiShiJian = "";       //[string]	//开台时间
    public String KeRenShu = "";            //[string]	//客人数
    public String LowLimitMoney = "";   //[string]//低消额
    public String MT_HuaDan_HeJi = "";      //[string]	//划单合计
    public String MT_ID = "";               //[string]	//账单ID
    public String MT_Note = "";             //[string]	//备注
    public String MT_RowVer = "";           //[string]	//账单行版本号
    public String MT_State = "";            //[string]	//账单状态
    public String MaxCount = "";            //[string]	//台位最大容纳数
    public String MinCount = "";            //[string]	//台位最小容纳数
    public String Mobile = "";              //[string]	//联系人手机号
    public String OpenTimes = "";           //[string]	//开台次数
    public String RR_ID = "";               //[string]	//台位区域ID
    public String RT_BT_0 = "";
    public String RT_BT_1 = "";
    public String RT_BT_2 = "";
    public String RT_BT_3 = "";
    public String RT_BT_4 = "";
    public String RT_BT_5 = "";
    public String RT_BT_6 = "";
    public String RT_BT_7 = "";
    public String RT_ID = "";
    public String R_ID = "";                //[string]	//台位ID
    public String R_LowRoomPrice = "";      //[string]	//最低台位费
    public String R_RowVer = "";            //[string]	//台位行版本号
    public String R_SortNo = "";            //[string]	//台位排序号
    public String R_StopFlag = "";          //[string]	//是否为停用台位
    public String ReserveDateTime = "";     //[string]	//预订时间
    public String RoomName = "";            //[string]	//台位名称
    public String SettleMode = "";          //[string]	//计费模式
    public String State = "";               //[string]	//台位状态
    public String XiaoFeiWeiJie = "";       //[string]	//消费未结显示金额
    public String TransFromRoomName = "";   //[string]	//转出台名
    public String TransToRoomName = "";     //[string]	//转入台名
    public String TypeName = "";            //[string]	//台位类型
    public String VIPCardNo = "";           //[string]	//会员卡号
    public String VIPTypeName = "";         //[string]	//会员类型
    public String WeiJieJinE = "";          //[string]	//未结金额
    public String WeiJieXFJinE = "";        //[string]	//未结消费金额
    public String WeiXiuYuanYin = "";       //[string]	//维修原因
    public String XiaoFeiJinE = "";         //[string]	//消费金额
    public String ZengSongJinE = "";        //[string]	//赠送金额
    public String qr = "";
    public String ReserveDepartments = "";
    public String DutyClerks = "";
    public String DutyDepartments = "";
    /**
     * YuShouJinE is the only numeric field in this class, so it is never null and starts at 0.
     */
    public float YuShouJinE = 0f;

    public String MT_RoomMoney = "";
    public String MT_JiShiMode = "";
    public String R_JiFeiMode = "";
    public String WeiJieFangFei = "";
    public String MT_JiShiEndTime = "";
    public String RR_FuWuFeiMode = "";     //收服务费模式
    public String MT_ServiceRate = "";    //服务费率

    /**
     * The no-argument constructor leaves this false.
     */
    public boolean add;                           //是否为加台项

    /**
     * Leaves add false and keeps every field at its declared default.
     */
    public Room() {
    }

    /**
     * When add is true, the entry is the add-room item rather than a real table. State is set to
     * "0", and R_ID and R_JiFeiMode are set to "-1", so this item can be told apart from loaded
     * rooms.
     */
    public Room(boolean add) {
        this.add = add;
        if (add) {
            State = "0";
            R_ID = "-1";
            R_JiFeiMode = "-1";
        }
    }
}

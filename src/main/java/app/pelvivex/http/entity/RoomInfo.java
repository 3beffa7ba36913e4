package app.pelvivex.http.entity;

/**
 * Numeric fields, so they are never null. Both flags start at 0 and both rates at 1.
 */
public class RoomInfo {
    public int MT_VIPPriceFlag = 0;     //0 是会员标准价, 1 是普通标准价
    public int MT_SettleMode = 0;     // 1 是固定计费，2 是普通计费
    public float MT_RoomDisRate = 1;    //台位合同折扣，默认为 1
    public float MT_DisRate = 1;    //会员等级合同折扣，默认为 1
}

package app.pelvivex.http.entity;

/**
 * Each permission flag is an int that starts at 0 until assigned.
 */
public class ClerkZW {
    public int ZW_Right_RoomSanKe = 0;//房态:散客
    public int ZW_Right_QueryRoom = 0;//查房
    public int ZW_Right_ZhiTaiRoom = 0;//指台
    public int ZW_Right_SetOkRoom = 0;//置OK
    public int ZW_Right_CheckIn = 0;//登记
    public int ZW_Right_InputFolio = 0;//叫消费
    public int ZW_LuoDanKeChaMingXi = 0;//落单客查明细
    public int ZW_DingTaiKeChaMingXi = 0;//订台客查明细
}

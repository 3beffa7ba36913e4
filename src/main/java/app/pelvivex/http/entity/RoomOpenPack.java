package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐
 */
public class RoomOpenPack {
    /**
     * Same item fields as RoomOpenKeXuan, plus the optional-dish list KeXuan.
     */
    public String CPYQ_ID;          //[string] //产品要求ID
    public String FD_DanWei;        //[Object] //单位
    public String FD_ID;            //[Object] //产品ID
    public String FD_Name;          //[Object] //产品名称
    public float FD_Price;          //[Object] //产品价格
    public float FD_VipPrice;       //[Object] //vip价格
    public int Count = 0;
    public int FT_CanDisCount = 0;  //[object] //是否能折扣
    public String FT_Flag;          //[Object] //是否加入可计算购物车
    public String F_Flag = "";      //[Object] //是否特价菜
    public String SoldOut = "";     //[Object] //是否已沽清
    public int IsHot = 0;           //[Object] //是否热销
    /**
     * The outer list starts empty. A second-level pack can fill it with several inner lists.
     */
    public List<List<PackItem>> data = new ArrayList<>(); //二次套餐时有可能为二维
    /**
     * Starts as an empty list, never null unless reassigned.
     */
    public List<RoomOpenKeXuan> KeXuan = new ArrayList<>();//可选菜品

    public RoomOpenPack() {
    }
}

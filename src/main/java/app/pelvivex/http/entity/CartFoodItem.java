/*
 * Holds one food line in the cart: its ids and names, prices, quantity, flags, and lists of
 * attached flower clerks and chosen pack items. Most fields start as empty or zero, but F_Note is
 * null until it is set.
 */
package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

public class CartFoodItem {
    public String FT_Flag = "";
    public String FD_ID = "";
    public String FD_Name = "";
    public float FD_Price = 0;
    public boolean changePrice = false;
    public float FD_VipPrice = 0;
    /**
     * A float, so fractional quantities fit as well as whole ones.
     */
    public float F_Quantity = 0;
    public String F_Note;
    public String CPYQ_Name = "";
    public String CPYQ_ID = "";
    public String flowerMode = "0";
    public String BuyFree = "";
    public int IsHot = 0;//热销
    public String SoldOut = "";
    public boolean isKeXuanFood;
    public boolean isKeXuanAndSelected;

    /**
     * flower and pack start as empty lists, so items can be added without a null check.
     */
    public List<CartFlowerClerk> flower = new ArrayList<>();
    public List<CartPackItem> pack = new ArrayList<>();//选中的套菜品项

    public List<PackItem> data = new ArrayList<>();//当前分组的套菜所有数据，不是选中的套菜项
    public List<List<PackItem>> allPackItemList = new ArrayList<>();//其他分组的套菜所有数据，不是选中的套菜项

    public String F_GroupFlag = "";
    public String F_Flag = "";

    public String FD_DanWei = "";
    public String MaiSongMD5 = "";
    public String MaiSongHint = "";
    public String ServiceID = "";
    public int FD_ZuiShaoXianDianShu = 0;
    public int FD_KeGaiDanJia = 0;
    public int FD_ShiJiaFlag = 0;
    public int FT_CanDisCount = 0;
}

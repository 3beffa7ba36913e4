/*
 * Holds one ordered line: food id, quantity, price, note and group flags, plus flower, pack and
 * free lists that start empty. FD_Price is a float, while F_Price is a String.
 */
package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

public class ConfirmInputItem {
    public float F_Quantity = 0;//点菜份数
    public float FD_Price;//价格
    public String flowerMode;
    public String F_Price;
    public List<ConfirmInputItemFlower> flower = new ArrayList<>();
    public List<ConfirmInputItemPack> pack = new ArrayList<>();//套菜
    public List<ConfirmInputItemPack> free = new ArrayList<>();//配送
    public String F_GroupFlag;
    public String F_Flag = "";
    public String ServiceID = "";
    public String FD_ID;
    public String CPYQ_Name;
    public String F_Note;
    public int FD_ShiJiaFlag = 0;
}

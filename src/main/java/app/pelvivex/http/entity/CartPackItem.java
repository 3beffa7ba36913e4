package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One chosen set-menu group of a cart line. Flag "0" is a fixed group; GroupID "-1" holds the
 * free items. child starts as an empty list.
 */
public class CartPackItem {
    public String Flag = "";
    public String GroupID = "";
    public String GroupName = "";
    public String PackFoodID = "";
    public String TCD_ID = "";
    public int TCFZ_Count = 0;
    public int beiXuanIndex = 0;
    public int beiXuanLength = 0;
    public List<CartPackDetail> child = new ArrayList<>();
}

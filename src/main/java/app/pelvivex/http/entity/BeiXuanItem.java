package app.pelvivex.http.entity;

/**
 * 备选 request sent to InputFoodActivity (msg 14). isBiXuan is true for a pack child and false
 * for a pack group.
 */
public class BeiXuanItem {
    public boolean isBiXuan = false;
    public int beiXuanIndex = 0;
    public int beiXuanLength = 0;
    public String PackFoodID = "";
    public String TCD_ID = "";
}

/*
 * Holds one bill row as Strings; only F_VipPrice starts empty, and the rest start null.
 */
package app.pelvivex.http.entity;

public class Folio {
    public String F_ID;
    public String JinE;
    public String FoodName;
    public String RowVer;
    public String ShuLiang;
    public String F_Price;
    public String F_VipPrice = "";
}

/*
 * Holds one item chosen inside a pack: its food id, name and unit, its group id, the CPYQ fields
 * and a float quantity. The beiXuanIndex and beiXuanLength ints start at zero.
 */
package app.pelvivex.http.entity;

public class CartPackDetail {
    public String FD_ID = "";
    public String FD_Name = "";
    public int TCFZ_Count = 0;
    public float F_Quantity = 0;
    public String SoldOut = "";
    public String GroupID = "";//分组id
    public String FD_DanWei = "";
    public String PackFoodID = "";
    public String TCD_ID = "";

    public String CPYQ_ID = "";
    public String CPYQ_Name = "";
    public int beiXuanIndex = 0;
    public int beiXuanLength = 0;



}

/*
 * Holds one pack sub-item: FD_ID, TCD_ID, a float quantity and CPYQ_Name.
 */
package app.pelvivex.http.entity;

public class ConfirmInputItemPack {
    public String FD_ID;
    public float F_Quantity = 0;//点菜份数
    public String TCD_ID;
    public String CPYQ_Name = "";
}

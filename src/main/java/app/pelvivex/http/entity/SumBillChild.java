package app.pelvivex.http.entity;

public class SumBillChild {

    /**
     * All four fields default to ""; the quantity is kept as text.
     */
    public String FoodName = "";         //[string]	//名称
    public String FD_GuiGe = "";        //[string]	//规格
    public String ShuLiang = "";        //[string]	//数量
    public String FD_DanWei = "";       //[string]	//单位
}

package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

//汇总记录(小类)
public class SumBillRecord {
    /**
     * Every text field defaults to "", and amounts and prices are kept as strings.
     */
    public String FoodName = "";    //菜品，充值名称
    public String TypeName = "";    //储值类型名称
    public String Name = "";
    public String No = "";
    public String BenJin = "";
    public String KaZeng = "";
    public String Balance = "";
    public String FD_GuiGe = "";    //[string]     	//规格
    public String ShuLiang = "";    //[string]     	//数量
    public String FD_DanWei = "";   //[string]     	//单位
    public String F_Price = "";     //[string]     	//价格
    public String JinE = "";        //[string] 		//金额
    public String F_InputClerk = "";//[string] 		//点单员工
    public String F_HuaDanClerk = "";//[string] 	//划单员工
    public List<SumBillChild> child;

    /**
     * child always starts as an empty list, so it can be appended to without a null check.
     */
    public SumBillRecord() {
        child = new ArrayList<>();
    }
}

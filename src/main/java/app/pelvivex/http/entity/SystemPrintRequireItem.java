package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

public class SystemPrintRequireItem {
    public String CPYQ_ID;          //[String] //产品要求单ID
    public String CPYQ_Name;        //[String] //产品要求单名称
    /**
     * Both flags default to "0", child starts empty, and the ID and name start as null.
     */
    public String CPYQ_DanXuanFlag = "0";   //[String] //是否单选
    public String CPYQ_BiXuanFlag = "0";    //[String] //是否必选

    public List<PrintRequire> child = new ArrayList<>();
}

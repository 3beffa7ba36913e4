package app.pelvivex.http.entity;

//服务项目
public class ServiceItem {
    /**
     * Every field, including the flag and the count, is a string defaulting to "".
     */
    public String SS_ID = "";               //[String]	//服务项目ID
    public String SS_Name = "";             //[string]	//服务项目名称
    public String SS_NeedCount = "";        //[string]	//是否需要选择数量
    public String SS_Locate = "";           //[String]	//服务项目位置
    public String RowVer = "";              //[String]	//服务项目行版本号
    public String SS_Count = "";            //[String]	//服务项目数量

}

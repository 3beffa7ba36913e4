/*
 * Holds one system parameter's id, value, description, stop flag and row version as empty-default
 * strings.
 */
package app.pelvivex.http.entity;

public class SysParaItem {
    public String RowVer = "";          //[string]//行版本
    public String SP_Descript = "";     //[string]//描述
    public String SP_ID = "";           //[string]//参数ID
    public String SP_StopFlag = "";     //[string]//停用标志
    public String SP_Value = "";        //[string]//参数

}

/*
 * Holds eight String fields, six of them with Chinese names, all empty by default.
 */
package app.pelvivex.http.entity;

public class MasterItem {
    public String MT_ID = "";
    public String MT_Reserve_M_ID = "";
    public String 开台 = "";
    public String 离台 = "";
    public String 状态 = "";
    public String 客人 = "";
    public String 手机 = "";
    public String 订台人 = "";
}

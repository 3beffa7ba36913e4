/*
 * Holds the sign-in response code, description, unique code, merchant and terminal numbers, all
 * empty by default.
 */
package app.pelvivex.http.entity;

/**
 * 签到返回的签到信息
 */
public class YLSWQianDaoTransData {

    public String resCode = "";
    public String resDesc = "";
    public String uniCode = "";
    public String merchantNo = "";
    public String terminalNo = "";
}

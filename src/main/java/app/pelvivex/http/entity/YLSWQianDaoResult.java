/*
 * Follows the payment result's shape for sign-in, with YLSWQianDaoTransData created up front so it
 * starts non-null.
 */
package app.pelvivex.http.entity;

/**
 * 签到结果
 */
public class YLSWQianDaoResult {

    public String appName = "";
    public String transId = "";
    public String resultCode = "";
    public String resultMsg = "";
    public YLSWQianDaoTransData transData = new YLSWQianDaoTransData();
}

/*
 * Pairs a member card number with an int free amount, default zero.
 */
package app.pelvivex.http.entity;

public class VipRechargeBillFree {
    public String No = "";              //[string]	//会员卡号
    public int Free = 0;                //赠送金额
}

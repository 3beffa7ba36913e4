/*
 * Two flags: whether the mixed-payment screen is opened for the first time and whether a payment
 * method was added.
 */
package app.pelvivex.http.entity;

public class MixedPayOperate {
    public boolean bFirstEnter = false;//记录界面是不是第一次打开
    public boolean bAddedPayWay = false;//记录有没有添加过支付方式
}

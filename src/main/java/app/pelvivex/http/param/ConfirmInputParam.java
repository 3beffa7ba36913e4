/*
 * Request holder that mixes string amounts and flags with three item lists. None of the lists is
 * initialised, so a caller must assign them before anything iterates them.
 */
package app.pelvivex.http.param;

import app.pelvivex.http.entity.ConfirmInputItem;
import app.pelvivex.http.entity.InputPayItem;

import java.util.List;

public class ConfirmInputParam {
    /**
     * Amount is text, not a number, so whoever reads it has to parse it.
     */
    public String Amount;
    public String Code;
    public String VCM_ID;
    public String Flag;
    public String Temp;//  0表示不保存游客数据  1表示保存游客数据
    public String OnlyVip;//  0表示不保只消费会员商品  1表示只允许消费vip商品
    public String MT_ID;
    public String R_ID;
    public List<ConfirmInputItem> data;
    public List<ConfirmInputItem> Food;
    public List<InputPayItem> Pay;
}

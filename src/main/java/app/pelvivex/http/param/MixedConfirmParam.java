/*
 * Request holder of three strings and a Pay list that starts empty, so adding entries needs no
 * null check.
 */
package app.pelvivex.http.param;

import app.pelvivex.http.entity.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class MixedConfirmParam {
    public String Flag;
    public String TradeNo;
    public String ToCash;
    public List<PayInfo> Pay = new ArrayList<>();
}

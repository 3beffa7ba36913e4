package app.pelvivex.http.result;

import app.pelvivex.http.entity.PayWay;

import java.util.ArrayList;
import java.util.List;

public class GetPayWayResult {
    public String err = "";
    public String msg = "";
    /**
     * Defaults to "0", while err and msg default to empty.
     */
    public String YuShouJinE = "0";//（预授权金额）
    public List<PayWay> data = new ArrayList<>();
}

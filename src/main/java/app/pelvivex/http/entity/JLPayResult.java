/*
 * Copies a card-payment result out of a Bundle into plain fields. The nested transData, which
 * arrives as a JSON string, is parsed with fastjson into a JLPayTransData.
 */
package app.pelvivex.http.entity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;

public class JLPayResult {
    public int resultCode;
    public String resultMsg;
    public String transId;// 交易ID

    public String appName;// 商户APP名称
    public String merchantName;// 商户名称
    public String merchantNo;// 商户号
    public String terminalNo;// 终端号
    public String deviceSn;// 刷卡设备序列号
    public String appVersionNo;// APP版本号

    public JLPayTransData transData;

    public JLPayResult(int resultCode, Bundle data) {
        // Bundle.getInt gives 0 when the key is missing, and each getString below gives null.
        this.resultCode = data.getInt("resultCode");
        this.resultMsg = data.getString("resultMsg");
        this.transId = data.getString("transId");

        this.appName = data.getString("appName");
        this.merchantName = data.getString("merchantName");
        this.merchantNo = data.getString("merchantNo");
        this.terminalNo = data.getString("terminalNo");
        this.deviceSn = data.getString("deviceSn");
        this.appVersionNo = data.getString("appVersionNo");

        // fastjson maps the JSON keys onto the JLPayTransData fields by matching names.
        String transDataString = data.getString("transData");
        this.transData = JSON.parseObject(transDataString, JLPayTransData.class);
    }
}

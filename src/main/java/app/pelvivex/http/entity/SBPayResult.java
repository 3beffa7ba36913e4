/*
 * Builds a payment result from an int result code and an Android Bundle, copying each expected key
 * into the field of the same name. Every field except resultCode comes straight from
 * Bundle.getString, so a key the Bundle lacks leaves that field null rather than empty.
 */
package app.pelvivex.http.entity;

import android.os.Bundle;

public class SBPayResult {
    public int resultCode;                  //支付结果
    public String reason;                   //支付返回详情描述

    public String transName;                //交易类型
    public String orderNumber;              //当前交易的单号
    /**
     * Read from its own key, separate from orderNumber, so the two can differ even though they
     * share a description.
     */
    public String anyTransOrderNo;          //当前交易的单号
    public String amount;                   //交易金额
    public String traceNo;                   //POS 流水号
    public String oldTrace;                 //原交易的POS流水号
    public String batchNo;                  //批次号
    public String referenceNo;              //参考号
    /**
     * oldReferenceNo and backOldReferenceNo share a description but come from different keys and
     * are stored independently.
     */
    public String oldReferenceNo;                 //原交易的参考号
    public String backOldReferenceNo;       //原交易的参考号
    public String authorizationCode;        //授权码
    public String cardNo;                   //用户卡号
    public String type;                     //卡类型
    public String issue;                    //发卡行
    public String date;                     //交易日期
    public String time;                     //交易时间
    /**
     * The original-order fields split into a general pair and Alipay and WeChat variants, each
     * read from its own key and null when absent.
     */
    public String tuiOldOrderNumber;        //原交易的商户订单号
    public String orderNo;                  //原交易的系统交易号
    public String zfbOrderNumber;           //支付宝交易商户订单号
    public String zfbOldOrderNumber;        //支付宝交易原支付单号
    public String zfbMbOldOrderNumber;      //支付宝会员退交易原支付单号
    public String wxOrderNumber;            //微信交易商户订单号
    public String wxOldOrderNumber;         //微信交易原支付单号
    public String wxMbOldOrderNumber;       //微信会员退交易原支付单号

    public String terminalId;               //终端号
    public String merchantId;               //商户号
    public String merchantName;             //商户名称

    /**
     * data must not be null, because getString is called on it at once. Nothing is validated or
     * converted: amounts, dates, times and card numbers stay exactly as the Bundle's strings, and
     * resultCode is kept apart from reason and never checked against it.
     */
    public SBPayResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        reason = data.getString("reason");

        transName = data.getString("transName");
        orderNumber = data.getString("orderNumber");
        anyTransOrderNo = data.getString("anyTransOrderNo");
        amount = data.getString("amount");
        traceNo = data.getString("traceNo");
        oldTrace = data.getString("oldTrace");
        batchNo = data.getString("batchNo");
        referenceNo = data.getString("referenceNo");
        oldReferenceNo = data.getString("oldReferenceNo");
        backOldReferenceNo = data.getString("backOldReferenceNo");
        authorizationCode = data.getString("authorizationCode");
        cardNo = data.getString("cardNo");
        type = data.getString("type");
        issue = data.getString("issue");
        date = data.getString("date");
        time = data.getString("time");
        tuiOldOrderNumber = data.getString("tuiOldOrderNumber");
        orderNo = data.getString("orderNo");
        zfbOrderNumber = data.getString("zfbOrderNumber");
        zfbOldOrderNumber = data.getString("zfbOldOrderNumber");
        zfbMbOldOrderNumber = data.getString("zfbMbOldOrderNumber");
        wxOrderNumber = data.getString("wxOrderNumber");
        wxOldOrderNumber = data.getString("wxOldOrderNumber");
        wxMbOldOrderNumber = data.getString("wxMbOldOrderNumber");

        // Terminal and merchant identity come from the same Bundle as the trade fields, so one
        // result object holds both.
        terminalId = data.getString("terminalId");
        merchantId = data.getString("merchantId");
        merchantName = data.getString("merchantName");
    }
}

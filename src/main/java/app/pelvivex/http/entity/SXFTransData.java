/*
 * Holds the result of a scan-code trade as string fields covering status, codes, amount, card,
 * bank, merchant and terminal details. Implementing Serializable lets the object be written out
 * whole; it declares no serialVersionUID, so the JVM derives one from the class shape and adding
 * or removing a field changes it.
 */
package app.pelvivex.http.entity;

import java.io.Serializable;

/**
 * 扫码交易返回实体类
 */
public class SXFTransData implements Serializable {

    /**
     * No field has a default, so any value not filled in stays null.
     */
    public String tradeStatus;

    public String transCode;

    public String transMsg;

    public String tradeType;

    public String packageName;

    public String qrCodeType;

    public String payType;

    public String orderId;

    public String amount;

    public String batchNumber;

    public String dateTime;

    public String cardNumber;

    public String voucherNumber;

    public String referenceNumber;

    public String remark;

    public String acquiringBank;

    public String issuingBank;

    public String tradeKind;

    public String operatorNumber;

    public String authorizationCode;

    public String revokeType;

    public String validityDate;

    public String enterMode;

    public String tenantName;

    public String tenantNumber;

    public String productId;

    public String industryId;

    public String preType;

}

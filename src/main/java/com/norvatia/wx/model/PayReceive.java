/*
 * Payment notification record: merchant order number, transaction id, trade type and state, bank,
 * success time, payer total, currency and the payer's openid.
 */
package com.norvatia.wx.model;

import lombok.Data;

@Data
public class PayReceive {
    private String id;
    private String outTradeNo;
    private String appid;
    private String mchid;
    private String transactionId;
    private String tradeType;
    private String tradeState;
    private String tradeStateDesc;
    private String bankType;
    private String successTime;
    private Integer payerTotal;
    private String openid;
    private String currency;
}

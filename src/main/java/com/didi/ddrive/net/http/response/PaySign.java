/*
 * WeChat pay request fields from the server, which PaymentManager.pay copies one to one into a
 * PayReq.
 */
package com.didi.ddrive.net.http.response;

/**
 * 支付签名（微信支付参数）
 */
public class PaySign {
    public String appid;
    public String partnerid;
    public String prepayId;
    public String nonceStr;
    public String timestamp;
    public String packageStr;
    public String sign;
}

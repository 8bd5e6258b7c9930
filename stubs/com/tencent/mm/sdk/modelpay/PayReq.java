/*
 * Stand-in for the WeChat SDK pay request (com.tencent.mm.sdk.modelpay.PayReq): the prepaid order
 * that WeChat would ask the user to pay. Pay is billing: no request is delivered, so nothing is
 * ever paid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;

    public String partnerId;

    public String prepayId;

    public String nonceStr;

    public String timeStamp;

    public String packageValue;

    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}

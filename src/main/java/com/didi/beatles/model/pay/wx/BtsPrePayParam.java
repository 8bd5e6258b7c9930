/*
 * Parses a WeChat prepay response into the fields needed to open WeChat payment, plus the pay id,
 * prepay status and polling interval used to query the result afterwards. The base class parses
 * the shared fields such as errno first.
 */
package com.didi.beatles.model.pay.wx;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 微信预支付参数（passenger/order/pay）。prepayStatus 为 1 时无需调起微信，直接查询支付结果
 */
public class BtsPrePayParam extends BtsBaseObject {

    private static final long serialVersionUID = -7783393981547604545L;

    public String appid;
    public String partnerid;
    public String prepayId;
    public String nonceStr;
    public String timestamp;
    public String packageStr;
    public String sign;
    /** 查询支付结果用的支付单号 */
    public String payId;
    public int prepayStatus;
    /** 查询支付结果的间隔，秒 */
    public long addPollingTime;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        appid = json.optString("appid");
        partnerid = json.optString("partnerid");
        // The JSON keys are lowercase and differ from the field names, e.g. prepayid and noncestr;
        // a missing key yields an empty string.
        prepayId = json.optString("prepayid");
        nonceStr = json.optString("noncestr");
        timestamp = json.optString("timestamp");
        packageStr = json.optString("package");
        sign = json.optString("sign");
        payId = json.optString("pay_id");
        // A missing prepay_status reads as 0.
        prepayStatus = json.optInt("prepay_status");
        addPollingTime = json.optLong("add_polling_time");
    }

    @Override
    public String toString() {
        return "BtsPrePayParam [appid=" + appid + ", partnerid=" + partnerid + ", prepayId=" + prepayId
                + ", payId=" + payId + ", prepayStatus=" + prepayStatus + ", errno=" + errno + "]";
    }
}

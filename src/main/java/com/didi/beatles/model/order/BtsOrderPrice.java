/*
 * Holds one fixed-price estimate: the request number passed to the constructor, plus the price,
 * display text and note read from the response.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 一口价估价（passenger/order/calculatecost）。mReqId 为发出请求时的编号，只在本地使用
 */
public class BtsOrderPrice extends BtsBaseObject {

    private static final long serialVersionUID = -1017542426958219557L;

    /**
     * Final and set only by the constructor, so parse never changes it and a result can be matched
     * to the request that made it.
     */
    public final long mReqId;

    /** 价格数字，例如 "35" */
    public String price;
    /** 显示用的价格文字，例如 "35" 或 "30~35" */
    public String payStr;
    /** 价格说明 */
    public String extra_info;

    public BtsOrderPrice(long reqId) {
        mReqId = reqId;
    }

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        price = json.optString("price");
        payStr = json.optString("pay_str");
        extra_info = json.optString("extra_info");
    }
}

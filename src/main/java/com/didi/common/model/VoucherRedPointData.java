/*
 * Holds whether the coupon entry shows a red dot, parsed from is_red.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 优惠券是否显示红点的model类
 */
public class VoucherRedPointData extends BaseObject {

    /**
     * Starts at 2 until parsed; a reply lacking is_red sets it to 0, since optInt defaults to 0.
     */
    public int isRed = 2;

    @Override
    public VoucherRedPointData clone() {
        return (VoucherRedPointData) super.clone();
    }

    @Override
    public void parse(JSONObject data) {
        isRed = data.optInt("is_red");
    }

    @Override
    public String toString() {
        return "VoucherRedPointData.toString--isRed:" + isRed;
    }

}

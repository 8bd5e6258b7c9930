/*
 * Parses a payment result into plain fields plus an optional shared-coupon block. Missing text
 * keys give empty strings, and a missing trade_status gives 0, which is the unpaid case in the
 * class comment.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 专车支付结果。tradeStatus 1 已支付，0 未支付
 */
public class CarPayResult extends BaseObject {

	private static final long serialVersionUID = -1216289311219587402L;

	public String oid;
	public int tradeStatus;
	public String payOrderTitle;
	public String payOrderSubTitle;
	public String payInfo;
	public CarShareCouponInfo couponInfo;

	@Override
	public void parse(JSONObject json) {
		oid = json.optString("oid");
		tradeStatus = json.optInt("trade_status");
		payOrderTitle = json.optString("pay_order_title");
		payOrderSubTitle = json.optString("pay_order_subtitle");
		payInfo = json.optString("pay_info");
		// couponInfo stays null when share_coupon is absent or is not an object, so readers must
		// check it before use.
		JSONObject coupon = json.optJSONObject("share_coupon");
		if (coupon != null) {
			couponInfo = new CarShareCouponInfo();
			couponInfo.parse(coupon);
		}
	}

	@Override
	public String toString() {
		return "CarPayResult{oid='" + oid + "', tradeStatus=" + tradeStatus + ", payOrderTitle='"
				+ payOrderTitle + "', couponInfo=" + couponInfo + "}";
	}
}

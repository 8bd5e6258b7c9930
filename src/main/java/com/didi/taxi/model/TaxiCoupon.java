/*
 * Holds an order's payment state parsed from a server object: the paid, timeout and
 * temporary-close flags, the total fee in fen and the activity text, plus the sale text and dialog
 * that TaxiPayInfo reads from the same object.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 订单的支付信息
 */
public class TaxiCoupon extends BaseObject {

	private static final long serialVersionUID = 3322514805367294615L;

	public int couponId;
	public int isPay; // 1: 已支付
	public boolean isTimeout; // 支付超时
	public int tempclosed; // 1: 暂时关闭支付
	public int totalFee; // 分
	public String activityInfo;
	public TaxiPayInfo mInfo;
	public TaxiPrePayInfo mPreInfo;

	@Override
	public void parse(JSONObject json) {
		couponId = json.optInt("id");
		isPay = json.optInt("ispay");
		// Any non-zero "timeout" counts as timed out, so 2 gives true.
		isTimeout = json.optInt("timeout") != 0;
		tempclosed = json.optInt("tempclosed");
		totalFee = json.optInt("total_fee");
		activityInfo = json.optString("activity_info");
		mInfo = new TaxiPayInfo(); // the paid page's sale text (sale_txt) of an order that is opened paid
		mInfo.parse(json);
	}

	@Override
	public String toString() {
		return "TaxiCoupon [couponId=" + couponId + ", isPay=" + isPay + ", totalFee=" + totalFee + "]";
	}
}

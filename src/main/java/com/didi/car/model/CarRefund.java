/*
 * Parses the refund notice shown on the payment page into four fields; FeeDetail declares a field
 * of this type.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 支付页的退款（驳回）提示。refundStatus 0 个人，1 企业，2 已退款
 */
public class CarRefund extends BaseObject {

	private static final long serialVersionUID = 7370236622540766393L;

	public int refundStatus;
	public String refundTitle;
	public String refundLink;
	public String refundTip;

	@Override
	public void parse(JSONObject json) {
		// A missing refund_status reads as 0, which is the first case listed in the class comment.
		refundStatus = json.optInt("refund_status");
		refundTitle = json.optString("refund_title");
		refundLink = json.optString("refund_link");
		refundTip = json.optString("refund_tip");
	}

	@Override
	public String toString() {
		return "CarRefund{refundStatus=" + refundStatus + ", refundTitle='" + refundTitle + "'}";
	}
}

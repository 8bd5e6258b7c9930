/*
 * Parses a fee-detail reply: payment and pricing flags plus a nested fee detail.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 费用明细接口的返回。payMark 0 未支付，1 已支付
 */
public class CarFeeDetailResult extends BaseObject {

	private static final long serialVersionUID = 4981512370315564713L;

	public int payMark;
	public int pricingModel; // 1: 一口价
	public FeeDetail feeDetail;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		payMark = json.optInt("payMark");
		pricingModel = json.optInt("pricingModel");
		JSONObject detail = json.optJSONObject("feeDetail");
		// Delegates to FeeDetail.parseFeeDetail; feeDetail stays null when the key is absent or
		// not an object.
		if (detail != null) {
			feeDetail = FeeDetail.parseFeeDetail(detail);
		}
	}
}

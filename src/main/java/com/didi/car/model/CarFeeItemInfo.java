/*
 * Holds one fee line read from a JSON object: id, type code, label, value, click flag, color and
 * link.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 费用明细中的一项。feeType 1005 为默认券，1008 为余额支付
 */
public class CarFeeItemInfo extends BaseObject {

	private static final long serialVersionUID = 4059719580637811232L;

	public String feeId;
	public int feeType;
	public String feeLabel;
	public String feeValue;
	public int feeCust; // 1: 可点击查看
	public String feeColor;
	public String feeUrl;

	/**
	 * Skips super.parse; each field is a plain opt lookup, so a missing key yields an empty string
	 * or 0, and a feeType of 0 matches neither code in the class comment.
	 */
	@Override
	public void parse(JSONObject json) {
		feeId = json.optString("fee_id");
		feeType = json.optInt("fee_type");
		feeLabel = json.optString("fee_label");
		feeValue = json.optString("fee_value");
		feeCust = json.optInt("fee_cust");
		feeColor = json.optString("fee_color");
		feeUrl = json.optString("fee_url");
	}

	/**
	 * Logs every field.
	 */
	@Override
	public String toString() {
		return "CarFeeItemInfo{feeId='" + feeId + "', feeType=" + feeType + ", feeLabel='" + feeLabel
				+ "', feeValue='" + feeValue + "', feeCust=" + feeCust + ", feeColor='" + feeColor
				+ "', feeUrl='" + feeUrl + "'}";
	}
}

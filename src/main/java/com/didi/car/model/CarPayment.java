/*
 * One entry of the payments list in a fee detail, filled from JSON; FeeDetail joins the
 * paymentMode of each entry into its carPaymentStr.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 一种支付方式。paymentMode 1 为余额
 */
public class CarPayment extends BaseObject {

	private static final long serialVersionUID = -1672361011734470917L;

	public int paymentMode;
	public String paymentName;
	public String paymentIconUrl;
	public String paymentActUrl;
	public String paymentExtMsg;

	@Override
	public void parse(JSONObject json) {
		// A missing payment_mode reads as 0, and FeeDetail would still append that 0 to its mode
		// string.
		paymentMode = json.optInt("payment_mode");
		paymentName = json.optString("payment_name");
		paymentIconUrl = json.optString("icon_url");
		paymentActUrl = json.optString("act_url");
		paymentExtMsg = json.optString("extra_msg");
	}

	@Override
	public String toString() {
		return "CarPayment{paymentMode=" + paymentMode + ", paymentName='" + paymentName
				+ "', paymentExtMsg='" + paymentExtMsg + "'}";
	}
}

/*
 * Parses the live discount at payment time: coupon id, flag, amount and page, balance used, amount
 * still to pay, and the enterprise payment status, text and fee.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 支付时的实时优惠：券抵扣、余额、企业支付后还需支付的金额（单位分）
 */
public class TaxiLivePaySale extends BaseObject {

	private static final long serialVersionUID = -2931775420396227764L;

	public String ticketId;
	public int ticketFlag;
	public int ticketAmount;
	public String ticketPageUrl;
	public int balanceAmount;
	public int payAmount;
	public int enterpriseStatus;
	public String enterpriseDesc;
	public int enterpriseFee;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		ticketId = json.optString("dcq_id");
		ticketFlag = json.optInt("dcq_flag");
		ticketAmount = json.optInt("dcq_amount");
		ticketPageUrl = json.optString("dcq_url");
		balanceAmount = json.optInt("balance_amount");
		payAmount = json.optInt("pay_amount");
		JSONObject enterprise = json.optJSONObject("enterprise_info");
		// Without "enterprise_info", the three enterprise fields keep their previous values, which
		// are 0 and null on a fresh object.
		if (enterprise != null) {
			enterpriseStatus = enterprise.optInt("status");
			enterpriseDesc = enterprise.optString("description");
			enterpriseFee = enterprise.optInt("fee");
		}
	}
}

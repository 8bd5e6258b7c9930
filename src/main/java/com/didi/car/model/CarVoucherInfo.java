/*
 * Parses a voucher from JSON, mapping the coupon_ keys onto ticket fields; the amount is kept as
 * the string sent.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 专车券
 */
public class CarVoucherInfo extends BaseObject {

	private static final long serialVersionUID = -4557005460281633916L;

	public String ticketId;
	public String ticketName;
	public String ticketAmount;

	@Override
	public void parse(JSONObject json) {
		// Missing keys give empty strings, so an absent voucher id reads as "" rather than null.
		ticketId = json.optString("coupon_id");
		ticketName = json.optString("coupon_name");
		ticketAmount = json.optString("coupon_money");
	}

	@Override
	public String toString() {
		return "CarVoucherInfo{ticketId='" + ticketId + "', ticketName='" + ticketName
				+ "', ticketAmount='" + ticketAmount + "'}";
	}
}

package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 乘客对出租车司机的评价
 */
public class TaxiComment extends BaseObject {

	private static final long serialVersionUID = 2986105396620530811L;

	public String passengerPhone;
	public String commentTime;
	public int commentLevel;
	public String commentTxt;

	@Override
	public void parse(JSONObject json) {
		passengerPhone = json.optString("phone");
		commentTime = json.optString("time");
		commentLevel = json.optInt("level");
		commentTxt = json.optString("content");
	}
}

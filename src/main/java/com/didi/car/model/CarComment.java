/*
 * Holds one passenger rating of a driver, filled by parse from a JSON object; the getters return
 * the public fields unchanged.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 乘客对专车司机的评价
 */
public class CarComment extends BaseObject {

	private static final long serialVersionUID = 1049006651640516651L;

	public String passengerPhone;
	public String commentTime;
	public int commentLevel;
	public String commentTxt;

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public int getCommentLevel() {
		return commentLevel;
	}

	public String getCommentTxt() {
		return commentTxt;
	}

	/**
	 * Skips super.parse; under org.json's opt rules, missing keys give empty strings and a level
	 * of 0.
	 */
	@Override
	public void parse(JSONObject json) {
		passengerPhone = json.optString("phone");
		commentTime = json.optString("time");
		commentLevel = json.optInt("level");
		commentTxt = json.optString("content");
	}
}

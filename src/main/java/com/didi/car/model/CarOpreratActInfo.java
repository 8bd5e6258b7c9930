/*
 * Carries an activity discount's text and amount. They are filled through the two-argument
 * constructor, the setters, or parse, which reads the activity_doc and activity_ded keys without
 * calling the parent parse.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class CarOpreratActInfo extends BaseObject {
	private String couponText; //优惠活动文案
	private String coupenValue;

	public CarOpreratActInfo(){}
	
   public CarOpreratActInfo(String couponText, String coupenValue) {
		super();
		this.couponText = couponText;
		this.coupenValue = coupenValue;
	}
    
	public String getCoupenValue() {
		return coupenValue;
	}

	public String getCouponText() {
		return couponText;
	}
	
	/**
	 * Missing keys leave both fields as empty strings rather than null, because optString returns
	 * an empty string for an absent key.
	 */
	@Override
	protected void parse(JSONObject json) {
		this.couponText = json.optString("activity_doc");
		this.coupenValue = json.optString("activity_ded");
	}

	public void setCoupenValue(String coupenValue) {
		this.coupenValue = coupenValue;
	}

	public void setCouponText(String couponText) {
		this.couponText = couponText;
	}
	
	@Override
	public String toString() {
		return "CarOpreratActInfo{" +
				"couponText='" + couponText + '\'' +
				", coupenValue='" + coupenValue + '\'' +
				'}';
	}
}

/*
 * Holds the texts of a late-driver negotiation read from JSON; parse fills the three strings,
 * using empty strings for missing keys.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 司机迟到协商信息
 */
public class CarConsultInfo extends BaseObject {

	private static final long serialVersionUID = -3815520063342116064L;

	public String consultMin;
	public String driverTips;
	public String systemTips;

	@Override
	public void parse(JSONObject json) {
		consultMin = json.optString("consult_min");
		driverTips = json.optString("driver_tips");
		systemTips = json.optString("system_tips");
	}

	/**
	 * systemTips is left out of the log string.
	 */
	@Override
	public String toString() {
		return "CarConsultInfo{consultMin='" + consultMin + "', driverTips='" + driverTips + "'}";
	}
}

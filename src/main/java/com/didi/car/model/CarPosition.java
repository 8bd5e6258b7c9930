/*
 * Holds a driver position parsed from JSON, keeping latitude and longitude as the strings the
 * server sent and converting them to doubles only on request.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.util.NumberUtil;

import org.json.JSONObject;

/**
 * 专车司机位置
 */
public class CarPosition extends BaseObject {

	private static final long serialVersionUID = 8307102151585123245L;

	public String lat;
	public String lng;
	public int arrivedTime; // 分钟
	public String distance; // 公里
	public int distanceEnabled;

	/**
	 * Converts on every call through NumberUtil.strToDouble; what an empty or malformed string
	 * yields is up to that helper.
	 */
	public double getLatDouble() {
		return NumberUtil.strToDouble(lat);
	}

	public double getLngDouble() {
		return NumberUtil.strToDouble(lng);
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		lat = json.optString("lat");
		lng = json.optString("lng");
		arrivedTime = json.optInt("arrivedTime");
		distance = json.optString("distance");
		distanceEnabled = json.optInt("distanceEnabled");
	}

	@Override
	public String toString() {
		return "CarPosition{lat='" + lat + "', lng='" + lng + "', arrivedTime=" + arrivedTime
				+ ", distance='" + distance + "'}";
	}
}

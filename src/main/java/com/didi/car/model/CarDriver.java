/*
 * Holds one driver parsed from a JSON object, used alone and as the element type inside driver
 * lists and order replies.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 专车司机
 */
public class CarDriver extends BaseObject {

	private static final long serialVersionUID = 2941186651082327096L;

	public String did;
	public String name;
	public String phone;
	public String avatarUrl;
	public String card; // 车牌
	public String carType;
	public String company;
	public float level;
	public int orderCount;
	public int goodOrderCount;
	public int protectStatus; // 1: 号码保护
	public boolean timeout; // 司机迟到
	public String lat;
	public String lng;

	/**
	 * Skips super.parse; missing string keys become empty strings and missing counts become 0.
	 */
	@Override
	public void parse(JSONObject json) {
		did = json.optString("did");
		name = json.optString("name");
		phone = json.optString("phone");
		avatarUrl = json.optString("avatar");
		card = json.optString("card");
		carType = json.optString("carType");
		company = json.optString("company");
		// The default of 0 makes a missing rating 0 rather than NaN; the double is then narrowed
		// to float.
		level = (float) json.optDouble("level", 0);
		orderCount = json.optInt("orderCount");
		goodOrderCount = json.optInt("goodOrderCount");
		protectStatus = json.optInt("isProtect");
		// Only the value 1 counts as late; 0, 2 or a missing key all give false.
		timeout = json.optInt("isTimeout") == 1;
		// Coordinates stay as the strings sent; nothing here converts them to numbers.
		lat = json.optString("lat");
		lng = json.optString("lng");
	}

	@Override
	public String toString() {
		return "CarDriver{did='" + did + "', name='" + name + "', card='" + card + "', carType='"
				+ carType + "', lat='" + lat + "', lng='" + lng + "'}";
	}
}

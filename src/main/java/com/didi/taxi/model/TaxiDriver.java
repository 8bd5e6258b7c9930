/*
 * Parses a taxi driver object into flat public fields: identity, phone and virtual number, plate
 * and company, level and order count, and position as coordinate strings with ETA and distance.
 * Missing keys fall back to the org.json defaults of empty string or 0.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 出租车司机信息
 */
public class TaxiDriver extends BaseObject {

	private static final long serialVersionUID = -2118763402716155874L;

	public String did;
	public String name;
	public String phone;
	public String virtualMobile; // 虚拟号
	public long virtualmobileExpired; // 虚拟号过期时间，毫秒
	public String avatarUrl;
	public String card; // 车牌
	public String company;
	public int level;
	public int orderCount;
	public String lat;
	public String lng;
	public int arrivedTime; // 预计到达时间，分钟
	public String distance; // 距离，公里
	public boolean isTripDriver; // 拼车司机
	public boolean pushRelationFlag; // 是否需要建立推送关系

	@Override
	public void parse(JSONObject json) {
		did = json.optString("did");
		name = json.optString("name");
		phone = json.optString("phone");
		virtualMobile = json.optString("virtual_mobile");
		// 服务器给的是秒
		virtualmobileExpired = json.optLong("virtual_mobile_expired") * 1000;
		avatarUrl = json.optString("avatar");
		card = json.optString("card");
		company = json.optString("company");
		level = json.optInt("level");
		orderCount = json.optInt("order_count");
		lat = json.optString("lat");
		lng = json.optString("lng");
		arrivedTime = json.optInt("arrived_time");
		distance = json.optString("distance");
		// Only exactly 1 sets the flag; 0, 2 or a missing key give false, and the same holds for
		// push_relation below.
		isTripDriver = json.optInt("is_trip_driver") == 1;
		pushRelationFlag = json.optInt("push_relation") == 1;
	}

	@Override
	public String toString() {
		return "TaxiDriver [did=" + did + ", name=" + name + ", card=" + card
				+ ", lat=" + lat + ", lng=" + lng + "]";
	}
}

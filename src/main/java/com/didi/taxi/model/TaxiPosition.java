/*
 * Holds the pickup driver's live location as coordinate strings, plus minutes to arrival and
 * distance text. It is parsed from a "position" object or filled from TaxiDriver by
 * TaxiOrderState.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;
import com.didi.common.util.NumberUtil;

import org.json.JSONObject;

/**
 * 接驾司机的实时位置
 */
public class TaxiPosition extends BaseObject {

	private static final long serialVersionUID = 7164245815939574012L;

	public String lat;
	public String lng;
	public int arrivedTime; // 预计到达时间，分钟
	public String distance; // 公里

	/**
	 * Converted on each call through NumberUtil.strToDouble, the same as getLngDouble.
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
		arrivedTime = json.optInt("arrived_time");
		distance = json.optString("distance");
	}

	@Override
	public String toString() {
		return "TaxiPosition [lat=" + lat + ", lng=" + lng + ", arrivedTime=" + arrivedTime
				+ ", distance=" + distance + "]";
	}
}

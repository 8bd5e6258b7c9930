/*
 * Parses a live fare update: fee items rounded to one decimal, distances and slow time, a dynamic
 * price, and an optional driving track. fee is computed here as the sum of the rounded charges,
 * not read from the reply. parse skips super.parse.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.LocationInfo;
import com.didi.common.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老版本的行程中实时计价（单位元，保留1位小数）
 */
public class CarOrderRealtimeCount extends BaseObject {

	private static final long serialVersionUID = -5030617373565318372L;

	public String oid;
	public float fee; // 合计
	public float startFee;
	public float drivingFee;
	public float distance; // 公里
	public float speedSlowFee;
	public int slow; // 低速时长，分钟
	public float emptyFee;
	public float emptyDistance;
	public float nightFee;
	public float nightDistance;
	public String dynamicPriceTitle;
	public float dynamicPriceValue;
	/** 本地初始化的计价，还没有收到过推送 */
	public boolean isInit;
	public List<LocationInfo> track = new ArrayList<LocationInfo>();

	@Override
	public void parse(JSONObject json) {
		oid = json.optString("oid");
		// Fee keys may sit in a nested fee_info object or at the top level; the fallback reads the
		// same keys from json.
		JSONObject feeInfo = json.optJSONObject("fee_info");
		if (feeInfo == null) {
			feeInfo = json;
		}
		// Missing amounts default to 0, and each amount goes through round before summing.
		startFee = round(feeInfo.optDouble("start_fee", 0));
		slow = feeInfo.optInt("slow_time");
		speedSlowFee = round(feeInfo.optDouble("slow_fee", 0));
		// Distances are cast to float without rounding.
		distance = (float) feeInfo.optDouble("normal_distance", 0);
		drivingFee = round(feeInfo.optDouble("normal_fee", 0));
		emptyFee = round(feeInfo.optDouble("empty_fee", 0));
		emptyDistance = (float) feeInfo.optDouble("empty_distance", 0);
		nightFee = round(feeInfo.optDouble("night_fee", 0));
		nightDistance = (float) feeInfo.optDouble("night_distance", 0);
		dynamicPriceTitle = feeInfo.optString("dynamic_price_title");
		// The dynamic price arrives as text, is converted with NumberUtil.strToFloat, then rounded
		// like the other charges.
		dynamicPriceValue = NumberUtil.roundByDownMode(
				NumberUtil.strToFloat(feeInfo.optString("dynamic_price_msg")), 1);
		// Sums only the rounded charges, e.g. start 10.0, driving 5.3, slow 1.2 and the rest 0
		// give a fee of about 16.5.
		fee = startFee + drivingFee + speedSlowFee + emptyFee + nightFee + dynamicPriceValue;

		JSONArray trackArray = json.optJSONArray("driving_track");
		// An absent or empty track leaves the existing track list untouched, so an earlier track
		// survives a reply without one.
		if (trackArray != null && trackArray.length() > 0) {
			track = new ArrayList<LocationInfo>();
			for (int i = 0; i < trackArray.length(); i++) {
				JSONObject obj = trackArray.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				LocationInfo loc = new LocationInfo();
				// optDouble without a default gives NaN for a missing x or y.
				loc.x = obj.optDouble("x");
				loc.y = obj.optDouble("y");
				track.add(loc);
			}
		}
	}

	/**
	 * Rounds to one decimal place through NumberUtil.roundByDownMode after narrowing to float.
	 */
	private static float round(double value) {
		return NumberUtil.roundByDownMode((float) value, 1);
	}

	@Override
	public String toString() {
		return "CarOrderRealtimeCount{oid='" + oid + "', fee=" + fee + ", distance=" + distance
				+ ", slow=" + slow + ", track=" + (track == null ? 0 : track.size()) + "}";
	}
}

/*
 * Parses taxi order state from polling or push into one object: status and driver counts, tip and
 * prompt texts, the driver, a driver position that always exists, the coupon, and carpool data.
 * The driver is parsed before the position, because the position falls back to the driver's
 * coordinates, ETA and distance when the reply has no "position" object. Carpool data adds a
 * friend's info, a derived hasMatchTripFriend flag and the route points.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;
import com.didi.common.util.NumberUtil;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出租车订单状态（轮询接口或推送）。status 0 等待应答，大于0 已有司机接单
 */
public class TaxiOrderState extends BaseObject {

	private static final long serialVersionUID = -7860135217385101934L;

	public int status;
	public boolean isTimeout;
	public boolean isPush; // 状态来自推送通道
	public boolean isArrieved; // 司机已到达上车点附近
	public int driverCount; // 已通知的司机数
	public int driverNumPK; // 抢单的司机数
	public int pkWait; // 抢单等待秒数
	public String gsflow_tip; // 翻倍加价提示
	public String trip_bubble_info;
	public String creditMsg;
	public String tipFee;
	public String foundUrl;
	public int foundVersion;
	public int imSwitch = 1;

	public TaxiDriver driver;
	public TaxiPosition position;
	public TaxiCoupon coupon;

	// 拼车
	public int trip_type;
	public int trip_friend_status;
	public boolean hasMatchTripFriend;
	public String trip_notice;
	public String trip_friend_cancel_content;
	public String trip_friend_terminate_content;
	public TripFriendInfo mTripFriendInfo;
	public List<TripPoi> mListTripPois;

	/**
	 * 拼友信息
	 */
	public static class TripFriendInfo {
		public String nick;
		public String head_url;
		public String from_name;
		public String end_name;
		public String content;

		void parse(JSONObject json) {
			nick = json.optString("nick");
			head_url = json.optString("head_url");
			from_name = json.optString("from_name");
			end_name = json.optString("end_name");
			content = json.optString("content");
		}
	}

	/**
	 * 拼车路线上的点：point_type 1 起点，2 终点；is_trip_friend 1 为拼友的点
	 */
	public static class TripPoi {
		public String lat;
		public String lng;
		public int point_type;
		public int is_trip_friend;
		public String name;

		/**
		 * Coordinates are kept as strings and converted on each call through
		 * NumberUtil.strToDouble.
		 */
		public double getLatDouble() {
			return NumberUtil.strToDouble(lat);
		}

		public double getLngDouble() {
			return NumberUtil.strToDouble(lng);
		}

		public LatLng getLatLng() {
			return new LatLng(getLatDouble(), getLngDouble());
		}

		/**
		 * Stores values with String.valueOf, so latitude 39.9 becomes "39.9", the form
		 * getLatDouble reads back.
		 */
		public void setLatLng(LatLng latLng) {
			lat = String.valueOf(latLng.latitude);
			lng = String.valueOf(latLng.longitude);
		}

		void parse(JSONObject json) {
			lat = json.optString("lat");
			lng = json.optString("lng");
			point_type = json.optInt("point_type");
			is_trip_friend = json.optInt("is_trip_friend");
			name = json.optString("name");
		}
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		status = json.optInt("status");
		isTimeout = json.optInt("timeout") != 0;
		// Every parse clears isPush, so code handling a pushed state has to set it after parse.
		isPush = false;
		// The key is "isArrivedLimited", and any non-zero value marks arrival.
		isArrieved = json.optInt("isArrivedLimited") != 0;
		driverCount = json.optInt("driver_num");
		driverNumPK = json.optInt("driver_num_pk");
		pkWait = json.optInt("pk_wait");
		gsflow_tip = json.optString("gsflow_tip");
		trip_bubble_info = json.optString("trip_bubble_info");
		creditMsg = json.optString("credit_msg");
		tipFee = json.optString("tip_fee");
		foundUrl = json.optString("found_url");
		foundVersion = json.optInt("found_version");
		imSwitch = json.optInt("im_switch", 1);

		JSONObject driverJson = json.optJSONObject("driver");
		if (driverJson != null) {
			driver = new TaxiDriver();
			driver.parse(driverJson);
		}
		// A new position is created on every parse, so it is never null afterwards. With neither
		// "position" nor "driver", its coordinates stay null and its ETA stays 0.
		position = new TaxiPosition();
		JSONObject positionJson = json.optJSONObject("position");
		if (positionJson != null) {
			position.parse(positionJson);
		} else if (driver != null) {
			position.lat = driver.lat;
			position.lng = driver.lng;
			position.arrivedTime = driver.arrivedTime;
			position.distance = driver.distance;
		}
		JSONObject couponJson = json.optJSONObject("coupon");
		if (couponJson != null) {
			coupon = new TaxiCoupon();
			coupon.parse(couponJson);
		}

		trip_type = json.optInt("trip_type");
		trip_friend_status = json.optInt("trip_friend_status");
		trip_notice = json.optString("trip_notice");
		trip_friend_cancel_content = json.optString("trip_friend_cancel_content");
		trip_friend_terminate_content = json.optString("trip_friend_terminate_content");
		JSONObject friend = json.optJSONObject("trip_friend_info");
		if (friend != null) {
			mTripFriendInfo = new TripFriendInfo();
			mTripFriendInfo.parse(friend);
		}
		// Derived from mTripFriendInfo rather than read from a key.
		hasMatchTripFriend = mTripFriendInfo != null;
		// mListTripPois stays null when "trip_pois" is missing. Entries that aren't JSON objects
		// are skipped, so the list can be shorter than the array.
		JSONArray pois = json.optJSONArray("trip_pois");
		if (pois != null) {
			mListTripPois = new ArrayList<TripPoi>();
			for (int i = 0; i < pois.length(); i++) {
				JSONObject obj = pois.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				TripPoi poi = new TripPoi();
				poi.parse(obj);
				mListTripPois.add(poi);
			}
		}
	}

	@Override
	public String toString() {
		return "TaxiOrderState [status=" + status + ", isTimeout=" + isTimeout
				+ ", driverCount=" + driverCount + ", driver=" + driver + "]";
	}
}

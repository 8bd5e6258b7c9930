/*
 * Parses a full past taxi order: type, input mode, status and close flags, city and departure
 * time, and start, current and end coordinates kept as strings. It also reads comment and
 * complaint state and feature switches. Optional nested objects cover the driver, coupon, share,
 * red packet, love share and fee detail. Each nested object is built only when its key holds a
 * JSON object, so callers must null-check them.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;
import com.didi.common.util.Utils;

import org.json.JSONObject;

/**
 * 出租车历史订单详情
 */
public class TaxiHistoryOrder extends BaseObject {

	private static final long serialVersionUID = -8935211356263305123L;

	public String oid;
	public int type; // 0 实时，1 预约
	public int input; // -1 文字，0 语音
	public int status;
	public int closed;
	public int noneed;
	public String area;
	public String cityName;
	public long departureTime;
	public int tip;
	public String tipFee;

	public String fromName;
	public String fromAddress;
	public String fromlat;
	public String fromlng;
	public String lat;
	public String lng;
	public String toName;
	public String toAddress;
	public String tolat;
	public String tolng;

	public int isMmt; // 是否评价
	public String evacontent;
	public String evastar;
	public int cpnstate; // 是否投诉
	public String cpncontent;

	public String foundUrl;
	public int foundVersion;
	public int imSwitch = 1;
	public int isVip;
	public int vipPayStatus;
	public int isOrderFinished;
	public int carPoolType;

	public TaxiDriver taxiDriver;
	public TaxiCoupon coupon;
	public TaxiPayShare taxiPayShare;
	public TaxiRedRecordInfo mRed;
	public TaxiLove mLove;
	public TaxiFeeDetail taxiFeeDetail;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		oid = json.optString("oid");
		type = json.optInt("type");
		// A missing "input" means -1, the text case in the field comment, rather than 0, which is
		// voice.
		input = json.optInt("input", -1);
		status = json.optInt("status");
		closed = json.optInt("closed");
		noneed = json.optInt("noneed");
		area = json.optString("area");
		cityName = json.optString("city_name");
		departureTime = Utils.converDateToMillisecond(json.optString("time"));
		tip = json.optInt("tip");
		tipFee = json.optString("tip_fee");

		fromName = json.optString("from_name");
		fromAddress = json.optString("from_address");
		fromlat = json.optString("flat");
		fromlng = json.optString("flng");
		lat = json.optString("lat");
		lng = json.optString("lng");
		toName = json.optString("to_name");
		toAddress = json.optString("to_address");
		tolat = json.optString("tlat");
		tolng = json.optString("tlng");

		isMmt = json.optInt("is_comment");
		evacontent = json.optString("comment_content");
		evastar = json.optString("comment_score");
		cpnstate = json.optInt("is_complaint");
		cpncontent = json.optString("complaint_content");

		foundUrl = json.optString("found_url");
		foundVersion = json.optInt("found_version");
		// The default is 1 both here and on the field, so an order without "im_switch" keeps the
		// switch at 1.
		imSwitch = json.optInt("im_switch", 1);
		isVip = json.optInt("is_vip");
		vipPayStatus = json.optInt("vip_pay_status");
		isOrderFinished = json.optInt("is_order_finished");
		// The key "trip_type" is stored in carPoolType.
		carPoolType = json.optInt("trip_type");

		// Each block below assigns its field only when the key is present. On an instance parsed
		// before, an absent key leaves the earlier object in place.
		JSONObject obj = json.optJSONObject("driver");
		if (obj != null) {
			taxiDriver = new TaxiDriver();
			taxiDriver.parse(obj);
		}
		obj = json.optJSONObject("coupon");
		if (obj != null) {
			coupon = new TaxiCoupon();
			coupon.parse(obj);
		}
		obj = json.optJSONObject("share");
		if (obj != null) {
			taxiPayShare = new TaxiPayShare();
			taxiPayShare.parse(obj);
		}
		obj = json.optJSONObject("hongbaoinfo");
		if (obj != null) {
			mRed = new TaxiRedRecordInfo();
			mRed.parse(obj);
		}
		obj = json.optJSONObject("share_love");
		if (obj != null) {
			mLove = new TaxiLove();
			mLove.parse(obj);
		}
		obj = json.optJSONObject("fee_detail");
		if (obj != null) {
			taxiFeeDetail = new TaxiFeeDetail();
			taxiFeeDetail.parse(obj);
		}
	}

	@Override
	public String toString() {
		return "TaxiHistoryOrder [oid=" + oid + ", status=" + status + ", closed=" + closed + "]";
	}
}

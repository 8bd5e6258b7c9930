/*
 * Parses a full order record: identity and status, times, pickup and drop-off points, rating,
 * payment and cancellation flags, waiting-for-driver counters, and nested objects such as the
 * driver, car position, consult info, fee detail, payment result, share data, live fare counters
 * and car models. Nested objects and the model list are created only when their keys hold an
 * object or array; otherwise those fields are not assigned. Scalars use opt lookups, so missing
 * keys give empty strings or 0, apart from the defaults noted below.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专车订单详情（历史订单、恢复订单、行程中查询）
 */
public class CarHistoryOrder extends BaseObject {

	private static final long serialVersionUID = -3010862227059591014L;

	public String oid;
	public int type; // 0 实时，1 预约
	public int input; // -1 文字，0 语音
	public int status;
	public int substatus;
	public String statusTitle;
	public String area;
	public String cityName;
	public String disTrict;
	public long departureTime;
	public long createTime;
	public String tip;
	public String extraInfo;
	public int pricingModel;
	public int driverNum;
	public String pushTips;
	public String bubbleInfo;

	public String from;
	public String fName;
	public String fromlat;
	public String fromlng;
	public String lat;
	public String lng;
	public String to;
	public String tName;
	public String tolat;
	public String tolng;

	public int isCmt;
	public String evacontent;
	public int evastar;
	public int isPay;
	public int payType;
	public int cpnstate;
	public String cpncontent;
	public int isCancel;
	public String closeTips;
	public int feedback;
	public String feedbackTitle;
	public String feedbackTips;

	public boolean isTimeout;
	public String timeOutMsg;
	public int pkDriverNums;
	public int pkWaitTime;
	public String pkMsg;

	public CarDriver driver;
	public CarPosition carPosition;
	public CarConsultInfo carConsultInfo;
	public FeeDetail feeDetail;
	public CarPayResult payResult;
	public CarPayShare share;
	public CarOrderRealtimeCount realtimeCount;
	public CarOrderNewRealtimeCount newRealtimeCount;
	public CarWxAgentPayStatus carWxAgentPayStatus;
	public List<CarModel> carModelList;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		oid = json.optString("oid");
		type = json.optInt("type");
		// Defaults to -1 when absent, the value the field comment gives for text input.
		input = json.optInt("input", -1);
		status = json.optInt("status");
		substatus = json.optInt("substatus");
		statusTitle = json.optString("statusTitle");
		area = json.optString("area");
		cityName = json.optString("cityName");
		disTrict = json.optString("district");
		// The time string is converted to milliseconds by Utils.converDateToMillisecond, whereas
		// createTime is taken directly as a number.
		departureTime = Utils.converDateToMillisecond(json.optString("time"));
		createTime = json.optLong("createTime");
		// Uses has() so an absent tip stays null while a present key gives its text; callers can
		// tell absence from an empty tip.
		tip = json.has("tip") ? json.optString("tip") : null;
		extraInfo = json.optString("extraInfo");
		pricingModel = json.optInt("pricingModel");
		driverNum = json.optInt("driverNum");
		pushTips = json.optString("pushTips");
		bubbleInfo = json.optString("driverBubbleInfo");

		from = json.optString("fromAddress");
		fName = json.optString("fromName");
		fromlat = json.optString("flat");
		fromlng = json.optString("flng");
		// optString with a fallback: when lat or lng is absent the pickup coordinates are used,
		// e.g. flat 39.9 with no lat gives lat 39.9.
		lat = json.optString("lat", fromlat);
		lng = json.optString("lng", fromlng);
		to = json.optString("toAddress");
		tName = json.optString("toName");
		tolat = json.optString("tlat");
		tolng = json.optString("tlng");

		isCmt = json.optInt("isCmt");
		evacontent = json.optString("evaContent");
		evastar = json.optInt("evaStar");
		isPay = json.optInt("isPay");
		payType = json.optInt("payType");
		cpnstate = json.optInt("cpnState");
		cpncontent = json.optString("cpnContent");
		isCancel = json.optInt("isCancel");
		// The key is read exactly as clostTips.
		closeTips = json.optString("clostTips");
		feedback = json.optInt("feedback");
		feedbackTitle = json.optString("feedbackTitle");
		feedbackTips = json.optString("feedbackTips");

		// Any non-zero value, not just 1, sets isTimeout.
		isTimeout = json.optInt("timeout") != 0;
		timeOutMsg = json.optString("timeoutMsg");
		// The waiting counters use the same keys as CarOrderState: striveOrderDriverNum,
		// countDownTime and pushPassengerMsg.
		pkDriverNums = json.optInt("striveOrderDriverNum");
		pkWaitTime = json.optInt("countDownTime");
		pkMsg = json.optString("pushPassengerMsg");

		// One variable is reused for each nested object; each block checks it afresh, so a missing
		// key leaves only that field as it was.
		JSONObject obj = json.optJSONObject("driver");
		if (obj != null) {
			driver = new CarDriver();
			driver.parse(obj);
		}
		obj = json.optJSONObject("position");
		if (obj != null) {
			carPosition = new CarPosition();
			carPosition.parse(obj);
		}
		obj = json.optJSONObject("consultInfo");
		if (obj != null) {
			carConsultInfo = new CarConsultInfo();
			carConsultInfo.parse(obj);
		}
		obj = json.optJSONObject("feeDetail");
		if (obj != null) {
			// Goes through FeeDetail.parseFeeDetail rather than a constructor, as
			// CarFeeDetailResult does.
			feeDetail = FeeDetail.parseFeeDetail(obj);
		}
		obj = json.optJSONObject("payResult");
		if (obj != null) {
			payResult = new CarPayResult();
			payResult.parse(obj);
		}
		obj = json.optJSONObject("share");
		if (obj != null) {
			share = new CarPayShare();
			share.parse(obj);
		}
		obj = json.optJSONObject("realtimeCount");
		if (obj != null) {
			realtimeCount = new CarOrderRealtimeCount();
			realtimeCount.parse(obj);
		}
		obj = json.optJSONObject("newRealtimeCount");
		if (obj != null) {
			newRealtimeCount = new CarOrderNewRealtimeCount();
			newRealtimeCount.parse(obj);
		}
		obj = json.optJSONObject("wxAgentPayStatus");
		if (obj != null) {
			carWxAgentPayStatus = new CarWxAgentPayStatus();
			carWxAgentPayStatus.parse(obj);
		}
		JSONArray models = json.optJSONArray("carModels");
		// Without carModels the list stays unassigned rather than empty, unlike CarEstimatePrice,
		// which always builds one.
		if (models != null) {
			carModelList = new ArrayList<CarModel>();
			for (int i = 0; i < models.length(); i++) {
				JSONObject model = models.optJSONObject(i);
				// Non-object entries are skipped.
				if (model == null) {
					continue;
				}
				CarModel carModel = new CarModel();
				carModel.parse(model);
				carModelList.add(carModel);
			}
		}
	}

	@Override
	public String toString() {
		return "CarHistoryOrder{oid='" + oid + "', status=" + status + ", substatus=" + substatus
				+ ", driver=" + driver + "}";
	}
}

/*
 * Parses an order status update from polling or push: driver counts, timeout and arrival flags,
 * negotiation status, waiting counters, and optional nested driver, position and consult objects.
 * switchOpen starts at 1 and defaults to 1 when absent, so only an explicit other value changes
 * it.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 专车订单状态（轮询接口或推送）。status 0 等待应答，大于0 已有司机接单
 */
public class CarOrderState extends BaseObject {

	private static final long serialVersionUID = 5224317640917330315L;

	public int status;
	public int subStatus; // 7001: 司机抢单中
	public int driverCount;
	public boolean isTimeout;
	public boolean isArrieved;
	public int consultStatus;
	public int pkDriverNums;
	public int pkWaitTime; // 秒
	public String pkMsg;
	public int switchOpen = 1; // 1: 继续轮询状态
	public CarDriver driver;
	public CarPosition position;
	public CarConsultInfo consultInfo;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		status = json.optInt("status");
		subStatus = json.optInt("subStatus");
		driverCount = json.optInt("driverNum");
		// Any non-zero value counts as true for isTimeout and isArrieved.
		isTimeout = json.optInt("timeout") != 0;
		// The field isArrieved is read from key isArrived.
		isArrieved = json.optInt("isArrived") != 0;
		consultStatus = json.optInt("consultStatus");
		pkDriverNums = json.optInt("striveOrderDriverNum");
		pkWaitTime = json.optInt("countDownTime");
		pkMsg = json.optString("pushPassengerMsg");
		switchOpen = json.optInt("switchOpen", 1);

		// Nested objects are created only when present as objects; otherwise those fields keep
		// their earlier values.
		JSONObject obj = json.optJSONObject("driver");
		if (obj != null) {
			driver = new CarDriver();
			driver.parse(obj);
		}
		obj = json.optJSONObject("position");
		if (obj != null) {
			position = new CarPosition();
			position.parse(obj);
		}
		obj = json.optJSONObject("consultInfo");
		if (obj != null) {
			consultInfo = new CarConsultInfo();
			consultInfo.parse(obj);
		}
	}

	@Override
	public String toString() {
		return "CarOrderState{status=" + status + ", subStatus=" + subStatus + ", driverCount="
				+ driverCount + ", isTimeout=" + isTimeout + ", driver=" + driver + ", position="
				+ position + "}";
	}
}

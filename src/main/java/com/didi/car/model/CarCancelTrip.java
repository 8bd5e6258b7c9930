/*
 * Holds the cancel-trip reply, parsed from JSON on top of the fields read by BaseObject. Missing
 * numbers read as 0 and missing strings as empty, following the org.json opt methods. The
 * exception is imageNumber, which defaults to 1.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 取消行程的返回。cancelType 0 免费取消；payType 2 无需支付取消费
 */
public class CarCancelTrip extends BaseObject {

	private static final long serialVersionUID = -2247962287312458120L;

	public int cancelType;
	public int payType;
	public boolean timeout; // 司机迟到
	public int protectStatus;
	public int isCancel; // 0 未取消，1 已取消
	public int feedback; // 0 未处理，1 已处理
	public String feedbackTitle;
	public String feedbackTips;
	public String canelLabel;
	public String tips;
	public String tipsPay;
	/** 司机在路线上的位置，1 到 3 */
	private int imageNumber = 1;

	public int getImageNumber() {
		return imageNumber;
	}

	@Override
	public void parse(JSONObject json) {
		// Base parsing runs first, so errno and the other common fields are set before the trip
		// fields.
		super.parse(json);
		cancelType = json.optInt("cancelType");
		payType = json.optInt("payType");
		// Only a value of 1 counts as late; any other value or a missing key gives false.
		timeout = json.optInt("isTimeout") == 1;
		protectStatus = json.optInt("isProtect");
		isCancel = json.optInt("isCancel");
		feedback = json.optInt("feedback");
		feedbackTitle = json.optString("feedbackTitle");
		feedbackTips = json.optString("feedbackTips");
		canelLabel = json.optString("cancelLabel");
		tips = json.optString("tips");
		tipsPay = json.optString("tipsPay");
		int step = json.optInt("imageNumber", 1);
		// Clamped to the range 1 to 3: 5 becomes 3, and 0 or a negative value becomes 1.
		imageNumber = Math.max(1, Math.min(3, step));
	}

	@Override
	public String toString() {
		// Prints only four fields and errno, not the full reply.
		return "CarCancelTrip{errno=" + errno + ", cancelType=" + cancelType + ", payType=" + payType
				+ ", isCancel=" + isCancel + "}";
	}
}

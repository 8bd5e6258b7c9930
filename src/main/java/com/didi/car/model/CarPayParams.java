/*
 * Holds what a ride payment request returns and fills it from JSON in parse, after super.parse has
 * run. Flat keys go straight to fields: missing strings become empty and missing numbers become 0.
 * The WeChat fields, the Alipay string, the QQ wallet block and the polling settings are read on
 * every call whatever payMentMode is, so the caller picks the set it needs. The nested objects are
 * built only when their keys hold objects.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.PayParams;

import org.json.JSONObject;

/**
 * 专车支付参数。payMentMode 129 QQ钱包，137 支付宝，其它走微信（prepayId 为空表示无需再付）
 */
public class CarPayParams extends BaseObject {

	private static final long serialVersionUID = -7587911522926367424L;

	public int payMentMode;
	public String didiBillId;

	// 微信
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	// 支付宝
	public String prepayStr;
	// QQ钱包
	public PayParams.QQParams qqParams;

	// 代扣状态轮询
	public int pollingTimes;
	public int pollingFreguency; // 毫秒

	public CarShareCouponInfo shareCouponInfo;
	public CarWxAgentPayStatus carWxAgentPayStatus;
	public CarWxAgentFailReason carWxAgentFailReason;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		payMentMode = json.optInt("payment_mode");
		didiBillId = json.optString("didibillid");

		appId = json.optString("appid");
		partnerId = json.optString("partnerid");
		prepayId = json.optString("prepayid");
		nonceStr = json.optString("noncestr");
		timeStamp = json.optString("timestamp");
		packageValue = json.optString("package");
		sign = json.optString("sign");

		prepayStr = json.optString("pay_string");
		// qq_param arrives as a JSON object, but QQParams.parse takes a string, so it is passed in
		// serialized form; without the key, qqParams keeps its earlier value.
		JSONObject qq = json.optJSONObject("qq_param");
		if (qq != null) {
			qqParams = new PayParams.QQParams();
			qqParams.parse(qq.toString());
		}

		pollingTimes = json.optInt("polling_times");
		// The server value is multiplied by 1000 to match the millisecond field, so 3 becomes
		// 3000; a missing key gives 0.
		pollingFreguency = json.optInt("polling_frequency") * 1000;

		// obj is reused for the three optional nested blocks, and each one is created only when
		// its key holds an object; otherwise it stays null.
		JSONObject obj = json.optJSONObject("share_coupon");
		if (obj != null) {
			shareCouponInfo = new CarShareCouponInfo();
			shareCouponInfo.parse(obj);
		}
		obj = json.optJSONObject("wxagent_pay_status");
		if (obj != null) {
			carWxAgentPayStatus = new CarWxAgentPayStatus();
			carWxAgentPayStatus.parse(obj);
		}
		obj = json.optJSONObject("wxagent_fail_reason");
		if (obj != null) {
			carWxAgentFailReason = new CarWxAgentFailReason();
			carWxAgentFailReason.parse(obj);
		}
	}

	@Override
	public String toString() {
		return "CarPayParams{payMentMode=" + payMentMode + ", didiBillId='" + didiBillId
				+ "', prepayId='" + prepayId + "'}";
	}
}

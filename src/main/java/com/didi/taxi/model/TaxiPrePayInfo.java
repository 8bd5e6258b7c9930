/*
 * Parses pre-payment data: coupon id, flag, amount and page, balance, the offline-pay and API
 * flags, activity text, enterprise status and description, and a list of TaxiPayWay options.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付前信息：券、余额、企业支付、支付方式
 */
public class TaxiPrePayInfo extends BaseObject {

	private static final long serialVersionUID = 8620372081337150924L;

	public String ticketId;
	public int ticketFlag; // 0: 没有券
	public int ticketAmount; // 分
	public String ticketPageUrl;
	public int balance; // 分
	public int payOff; // 1: 可以线下支付
	public int payApiFlag = 1; // 1: 老支付接口
	public String activityInfo;
	public int enterpriseStatus;
	public String enterpriseDesc;
	public List<TaxiPayWay> payWays = new ArrayList<TaxiPayWay>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		ticketId = json.optString("dcq_id");
		ticketFlag = json.optInt("dcq_flag");
		ticketAmount = json.optInt("dcq_amount");
		ticketPageUrl = json.optString("dcq_url");
		balance = json.optInt("balance");
		payOff = json.optInt("pay_off");
		// A missing "pay_api_flag" means 1, the same as the field default, not 0.
		payApiFlag = json.optInt("pay_api_flag", 1);
		activityInfo = json.optString("activity_info");
		JSONObject enterprise = json.optJSONObject("enterprise_info");
		if (enterprise != null) {
			enterpriseStatus = enterprise.optInt("status");
			enterpriseDesc = enterprise.optString("description");
		}
		// payWays starts as an empty list, but parse replaces it with whatever JSONHelper returns
		// for "pay_ways".
		payWays = new JSONHelper<TaxiPayWay>().parseJSONArray(json.optJSONArray("pay_ways"), new TaxiPayWay());
	}
}

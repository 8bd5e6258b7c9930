/*
 * Parses why a WeChat agent deduction failed and how the follow-up dialog's buttons and checkbox
 * should appear.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 微信代扣失败的原因和下次是否继续代扣的勾选项
 */
public class CarWxAgentFailReason extends BaseObject {

	private static final long serialVersionUID = -6030826530981290335L;

	public String failMsg;
	public String btnCloseTip;
	public String btnPayTip;
	public boolean checkboxShow;
	public boolean checkboxSelected;
	public String checkContent;

	@Override
	public void parse(JSONObject json) {
		failMsg = json.optString("fail_msg");
		btnCloseTip = json.optString("btn_close_tip");
		btnPayTip = json.optString("btn_pay_tip");
		// Both checkbox flags become true only for the value 1; 0, 2 or a missing key all give
		// false.
		checkboxShow = json.optInt("checkbox_show") == 1;
		checkboxSelected = json.optInt("checkbox_selected") == 1;
		checkContent = json.optString("check_content");
	}
}

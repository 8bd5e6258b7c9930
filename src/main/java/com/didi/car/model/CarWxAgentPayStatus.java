/*
 * Parses the WeChat agent deduction status with its title, subject and message; CarPayParams
 * builds one from wxagent_pay_status.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 微信代扣的支付状态。status 0 扣款中，1 成功，2 失败
 */
public class CarWxAgentPayStatus extends BaseObject {

	private static final long serialVersionUID = -8437218693106307052L;

	public int status;
	public String wxAgentTitle;
	public String wxAgentSubject;
	public String wxAgentMsg;

	@Override
	public void parse(JSONObject json) {
		// A missing status reads as 0, the first state listed in the class comment.
		status = json.optInt("status");
		wxAgentTitle = json.optString("title");
		wxAgentSubject = json.optString("subject");
		wxAgentMsg = json.optString("msg");
	}

	@Override
	public String toString() {
		return "CarWxAgentPayStatus{status=" + status + ", wxAgentTitle='" + wxAgentTitle + "'}";
	}
}

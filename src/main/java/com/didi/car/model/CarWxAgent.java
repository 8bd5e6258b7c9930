/*
 * Parses a prompt asking the user to bind WeChat agent payment, mapping the bind_ and button_ keys
 * onto title, subtitle, message and button-label fields.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 微信代扣绑定提醒（推送）
 */
public class CarWxAgent extends BaseObject {

	private static final long serialVersionUID = 3329120446386104312L;

	public int type;
	public String title;
	public String subTitle;
	public String Content;
	public String confirmLabel;
	public String cancelLabel;

	@Override
	public void parse(JSONObject json) {
		type = json.optInt("type");
		title = json.optString("bind_title");
		subTitle = json.optString("bind_subject");
		// The capitalised field Content receives bind_msg.
		Content = json.optString("bind_msg");
		confirmLabel = json.optString("button_confirm");
		cancelLabel = json.optString("button_cancel");
	}

	@Override
	public String toString() {
		return "CarWxAgent{type=" + type + ", title='" + title + "', Content='" + Content + "'}";
	}
}

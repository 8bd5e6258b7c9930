/*
 * Parses one payment channel into private fields exposed only through getters: channel id, name,
 * activity text, the default-checked flag and the display type. The values change only when parse
 * runs again.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 一种支付方式
 */
public class TaxiPayWay extends BaseObject {

	private static final long serialVersionUID = -6694117950853326262L;

	private int channelId;
	private String name;
	private String activityText;
	private int checked; // 1: 默认选中
	private int showType; // 1: 直接展示，其它收在"更多"里

	public int getChannelId() {
		return channelId;
	}

	public String getName() {
		return name;
	}

	public String getActivityText() {
		return activityText;
	}

	public int getChecked() {
		return checked;
	}

	public int getShowType() {
		return showType;
	}

	@Override
	public void parse(JSONObject json) {
		channelId = json.optInt("channel_id");
		name = json.optString("name");
		activityText = json.optString("activity_text");
		checked = json.optInt("checked");
		showType = json.optInt("show_type");
	}
}

/*
 * Reads a payment status flag, a title and a content string after super.parse; content is kept as
 * one raw string, and this class does not split it.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 代扣支付成功后的提示浮层。content 以 & 分行
 */
public class CarWxAgentLayer extends BaseObject {

	private static final long serialVersionUID = 5350412818669564785L;

	public int payst; // 1: 已支付
	public String title;
	public String content;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		payst = json.optInt("payst");
		title = json.optString("title");
		content = json.optString("content");
	}
}

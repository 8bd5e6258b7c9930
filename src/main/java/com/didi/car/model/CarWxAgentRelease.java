/*
 * Reads a title and a content string after super.parse; each is an empty string when its key is
 * absent.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 解除微信代扣的返回
 */
public class CarWxAgentRelease extends BaseObject {

	private static final long serialVersionUID = 2114744453911010553L;

	public String title;
	public String content;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		title = json.optString("title");
		content = json.optString("content");
	}
}

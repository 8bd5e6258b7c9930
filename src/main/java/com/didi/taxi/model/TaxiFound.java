/*
 * Parses one entry's name and image URL from the keys "name" and "img".
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 等待接驾页"发现"里的一项
 */
public class TaxiFound extends BaseObject {

	private static final long serialVersionUID = -716283744592512650L;

	public String name;
	public String imgUrl;

	@Override
	public void parse(JSONObject json) {
		name = json.optString("name");
		imgUrl = json.optString("img");
	}
}

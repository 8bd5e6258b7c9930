/*
 * Reads a single url after super.parse; the url is an empty string when the key is absent.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 行程结束后的问卷地址
 */
public class CarQuestionNaire extends BaseObject {

	private static final long serialVersionUID = -2570104545612150003L;

	public String url;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		url = json.optString("url");
	}
}

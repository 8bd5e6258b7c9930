/*
 * Parses a title, a button label and a list of content lines into an array.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第一次坐专车时的提示（推送）
 */
public class CarFirstTip extends BaseObject {

	private static final long serialVersionUID = -4733785391227569221L;

	public String title;
	/**
	 * Starts empty so callers can iterate before parse.
	 */
	public String[] contentArray = new String[0];
	public String btnTxt;

	@Override
	public void parse(JSONObject json) {
		title = json.optString("title");
		btnTxt = json.optString("btn_txt");
		JSONArray contents = json.optJSONArray("contents");
		if (contents != null) {
			contentArray = new String[contents.length()];
			for (int i = 0; i < contents.length(); i++) {
				// Each entry is converted with optString, keeping the array's length and order.
				contentArray[i] = contents.optString(i);
			}
		} else {
			// A missing or non-array contents key resets to an empty array, not null.
			contentArray = new String[0];
		}
	}
}

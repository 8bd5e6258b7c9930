/*
 * Parses red-packet offer details from JSON, mapping generic keys such as title, url and icon onto
 * the mRed-prefixed fields.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 专车红包信息
 */
public class CarRedRecordInfo extends BaseObject {

	private static final long serialVersionUID = 2200367143590738135L;

	public int mIsRed; // 1: 有红包可发
	public String mRedTitle;
	public String mRedContent;
	public String mRedUrl;
	public String mRedPicUrl;

	@Override
	public void parse(JSONObject json) {
		// A missing is_hongbao reads as 0, so only an explicit 1 counts as an offer.
		mIsRed = json.optInt("is_hongbao");
		mRedTitle = json.optString("title");
		mRedContent = json.optString("content");
		mRedUrl = json.optString("url");
		mRedPicUrl = json.optString("icon");
	}

	@Override
	public String toString() {
		return "CarRedRecordInfo [mIsRed=" + mIsRed + ", mRedTitle=" + mRedTitle
				+ ", mRedUrl=" + mRedUrl + "]";
	}
}

/*
 * Maps the share content shown after payment from camelCase JSON keys onto fields; each key is
 * optional and gives an empty string or 0 when absent.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 专车支付完成后的分享内容
 */
public class CarPayShare extends BaseObject {

	private static final long serialVersionUID = 1591016734893591227L;

	public int mShareType;
	public int mShareTypeNew; // 2: 截屏分享
	public String mWxTitle;
	public String mWxContent;
	public String mWxShareIcon;
	public String mWxImageUrl;
	public String mWxJumpUrl;
	public String mWbContent;
	public String mIconUrl;

	@Override
	public void parse(JSONObject json) {
		mShareType = json.optInt("shareType");
		// A missing shareTypeNew reads as 0, so the screenshot mode applies only when the server
		// sends 2.
		mShareTypeNew = json.optInt("shareTypeNew");
		mWxTitle = json.optString("wxTitle");
		mWxContent = json.optString("wxContent");
		// The JSON keys are shorter than the field names here: wxIcon, wxImage and wxUrl fill the
		// icon, image and jump-link fields.
		mWxShareIcon = json.optString("wxIcon");
		mWxImageUrl = json.optString("wxImage");
		mWxJumpUrl = json.optString("wxUrl");
		mWbContent = json.optString("weiboContent");
		mIconUrl = json.optString("icon");
	}

	@Override
	public String toString() {
		return "CarPayShare{mShareType=" + mShareType + ", mWxTitle='" + mWxTitle + "', mWxJumpUrl='"
				+ mWxJumpUrl + "'}";
	}
}

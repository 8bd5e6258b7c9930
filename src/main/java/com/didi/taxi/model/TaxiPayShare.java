/*
 * Parses post-payment sharing content: share type, WeChat model id, WeChat title, text, icon,
 * image and link, and Weibo text. Every key is read with optInt or optString, so missing ones give
 * 0 or an empty string.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 支付完成后的分享内容
 */
public class TaxiPayShare extends BaseObject {

	private static final long serialVersionUID = 5937640213896418317L;

	public int mShareType; // 0: 文本 1: 图片 2: 截屏
	public int mWxModleId; // 微信分享模式
	public String mWxTitle;
	public String mWxContent;
	public String mWxIconUrl;
	public String mWxImageUrl;
	public String mWxJumpUrl;
	public String mWbContent;

	@Override
	public void parse(JSONObject json) {
		mShareType = json.optInt("share_type");
		mWxModleId = json.optInt("wx_model_id");
		mWxTitle = json.optString("wx_title");
		mWxContent = json.optString("wx_content");
		mWxIconUrl = json.optString("wx_icon");
		mWxImageUrl = json.optString("wx_image");
		mWxJumpUrl = json.optString("wx_url");
		mWbContent = json.optString("weibo_content");
	}

	@Override
	public String toString() {
		return "TaxiPayShare [mShareType=" + mShareType + ", mWxTitle=" + mWxTitle
				+ ", mWxJumpUrl=" + mWxJumpUrl + "]";
	}
}

/*
 * Reads the sale text and an optional "free_dialog" prompt with a show flag, title and content.
 * Without "free_dialog", isShowDialog stays 0 and the dialog texts stay null.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 支付优惠提示，解析的是支付参数的整个返回
 */
public class TaxiPayInfo extends BaseObject {

	private static final long serialVersionUID = 1738209367612250347L;

	public String mSaleTxt; // 已优惠文案
	public int isShowDialog; // 1: 弹框提示
	public String mDialogTitle;
	public String mDialogContent;

	@Override
	public void parse(JSONObject json) {
		mSaleTxt = json.optString("sale_txt");
		JSONObject dialog = json.optJSONObject("free_dialog");
		if (dialog != null) {
			isShowDialog = dialog.optInt("is_show");
			mDialogTitle = dialog.optString("title");
			mDialogContent = dialog.optString("content");
		}
	}

	@Override
	public String toString() {
		return "TaxiPayInfo [mSaleTxt=" + mSaleTxt + ", isShowDialog=" + isShowDialog + "]";
	}
}

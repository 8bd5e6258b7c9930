/*
 * Parses red packet data: order id, the red-packet flag, title, content, link and icon, Weibo
 * share text and picture, and the dialog's title, content and two button labels. Keys map one to
 * one, for example "is_hongbao" to mIsRed and "dialog_cancel" to mDialogCancleTxt; missing strings
 * become empty.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 红包信息
 */
public class TaxiRedRecordInfo extends BaseObject {

	private static final long serialVersionUID = -4406871330052262937L;

	public String oId;
	public int mIsRed; // 1: 有红包
	public String mRedTitle;
	public String mRedContent;
	public String mRedUrl;
	public String mRedPicUrl;
	public String mWeiboContent;
	public String mWeiboSharepic;
	public String dialogTitle;
	public String dialogContent;
	public String mDialogBtnTxt;
	public String mDialogCancleTxt;

	@Override
	public void parse(JSONObject json) {
		oId = json.optString("oid");
		mIsRed = json.optInt("is_hongbao");
		mRedTitle = json.optString("title");
		mRedContent = json.optString("content");
		mRedUrl = json.optString("url");
		mRedPicUrl = json.optString("icon");
		mWeiboContent = json.optString("weibo_content");
		mWeiboSharepic = json.optString("weibo_pic");
		dialogTitle = json.optString("dialog_title");
		dialogContent = json.optString("dialog_content");
		mDialogBtnTxt = json.optString("dialog_btn");
		mDialogCancleTxt = json.optString("dialog_cancel");
	}

	@Override
	public String toString() {
		return "TaxiRedRecordInfo [oId=" + oId + ", mIsRed=" + mIsRed + ", mRedTitle="
				+ mRedTitle + ", mRedUrl=" + mRedUrl + "]";
	}
}

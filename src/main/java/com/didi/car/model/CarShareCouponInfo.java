/*
 * Holds the post-payment share offer in four groups (coupon sharing, pink red packet, Weibo and
 * donation) and fills all of them from one flat JSON object in parse. Every group is read on each
 * call whatever type is, so the caller chooses what to show from type and the open flags. The
 * getters cover only some fields; the others are read as public fields.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 支付完成后分享车券（type 2）或粉色红包（type 1）的内容，以及捐赠活动信息
 */
public class CarShareCouponInfo extends BaseObject {

	private static final long serialVersionUID = -2508711848406120384L;

	public int type;
	public int open; // 1: 弹分享浮层
	public int popLayerTime; // 秒
	public int displayCoupon;
	public String layerImageUrl;

	/**
	 * Coupon-share texts and link: the dialog title, text and two button labels, the target URL,
	 * and a separate title, text and logo for each of the two WeChat targets, wx_share and
	 * wx_friend.
	 */
	public String shareTitle;
	public String shareText;
	public String shareBtnSend;
	public String shareBtnLater;
	public String shareUrl;
	public String wxShareTitle;
	public String wxShareText;
	public String wxShareLogo;
	public String wxFriendTitle;
	public String wxFriendText;
	public String wxFriendLogo;

	/**
	 * The pink group mirrors the coupon group and adds its own open and pop flags and its pop
	 * delay.
	 */
	public int pinkOpen;
	public int pinkPop;
	public int pinkPopTime; // 秒
	public String pinkUrl;
	public String pinkLogoUrl;
	public String pinkTitle;
	public String pinkContent;
	public String pinkButtonSend;
	public String pinkButtonLater;
	public String pinkShareUrl;
	public String pinkWxTitle;
	public String pinkWxContent;
	public String pinkWxLogo;
	public String pinkFriendTitle;
	public String pinkFriendContent;
	public String pinkFriendLogo;

	/**
	 * isOpenWeibo is the only flag turned into a boolean; the other open flags stay raw ints.
	 */
	public boolean isOpenWeibo;
	public String weiboTitle;
	public String weiboContent;
	public String weiboLogo;
	public String weiboUrl;

	public int isDonate;
	public String donateTitle;
	public String donateContent;
	public String donateLogoUrl;

	/**
	 * The accessors cover the type, links, WeChat texts and logos, and donation texts; fields such
	 * as open, the button labels and the Weibo group have no getter.
	 */
	public int getType() { return type; }
	public String getLayerImageUrl() { return layerImageUrl; }
	public String getShareUrl() { return shareUrl; }
	public String getWxShareTitle() { return wxShareTitle; }
	public String getWxShareText() { return wxShareText; }
	public String getWxShareLogo() { return wxShareLogo; }
	public String getWxFriendTitle() { return wxFriendTitle; }
	public String getWxFriendText() { return wxFriendText; }
	public String getWxFriendLogo() { return wxFriendLogo; }
	public String getPinkLogoUrl() { return pinkLogoUrl; }
	public String getPinkShareUrl() { return pinkShareUrl; }
	public String getPinkWxTitle() { return pinkWxTitle; }
	public String getPinkWxContent() { return pinkWxContent; }
	public String getPinkWxLogo() { return pinkWxLogo; }
	public String getPinkFriendTitle() { return pinkFriendTitle; }
	public String getPinkFriendContent() { return pinkFriendContent; }
	public String getPinkFriendLogo() { return pinkFriendLogo; }
	public String getDonateTitle() { return donateTitle; }
	public String getDonateContent() { return donateContent; }
	public String getDonateLogoUrl() { return donateLogoUrl; }

	@Override
	public void parse(JSONObject json) {
		// Every field is assigned on each call, so parsing again replaces all earlier values;
		// missing keys give 0 or an empty string, so an absent flag such as open reads as 0.
		type = json.optInt("type");
		open = json.optInt("open");
		popLayerTime = json.optInt("pop_layer_time");
		displayCoupon = json.optInt("display_coupon");
		layerImageUrl = json.optString("layer_image_url");

		shareTitle = json.optString("share_title");
		shareText = json.optString("share_text");
		shareBtnSend = json.optString("share_btn_send");
		shareBtnLater = json.optString("share_btn_later");
		shareUrl = json.optString("share_url");
		wxShareTitle = json.optString("wx_share_title");
		wxShareText = json.optString("wx_share_text");
		wxShareLogo = json.optString("wx_share_logo");
		wxFriendTitle = json.optString("wx_friend_title");
		wxFriendText = json.optString("wx_friend_text");
		wxFriendLogo = json.optString("wx_friend_logo");

		// The pink keys use the pink_ prefix and mostly mirror the coupon keys above, but the
		// button keys are spelled pink_button_ instead of btn.
		pinkOpen = json.optInt("pink_open");
		pinkPop = json.optInt("pink_pop");
		pinkPopTime = json.optInt("pink_pop_time");
		pinkUrl = json.optString("pink_url");
		pinkLogoUrl = json.optString("pink_logo_url");
		pinkTitle = json.optString("pink_title");
		pinkContent = json.optString("pink_content");
		pinkButtonSend = json.optString("pink_button_send");
		pinkButtonLater = json.optString("pink_button_later");
		pinkShareUrl = json.optString("pink_share_url");
		pinkWxTitle = json.optString("pink_wx_title");
		pinkWxContent = json.optString("pink_wx_content");
		pinkWxLogo = json.optString("pink_wx_logo");
		pinkFriendTitle = json.optString("pink_friend_title");
		pinkFriendContent = json.optString("pink_friend_content");
		pinkFriendLogo = json.optString("pink_friend_logo");

		// weibo_open becomes true only for exactly 1; 0, 2 or a missing key all give false.
		isOpenWeibo = json.optInt("weibo_open") == 1;
		weiboTitle = json.optString("weibo_title");
		weiboContent = json.optString("weibo_content");
		weiboLogo = json.optString("weibo_logo");
		weiboUrl = json.optString("weibo_url");

		// is_donate stays an int, with 0 when the key is absent.
		isDonate = json.optInt("is_donate");
		donateTitle = json.optString("donate_title");
		donateContent = json.optString("donate_content");
		donateLogoUrl = json.optString("donate_logo_url");
	}

	@Override
	public String toString() {
		return "CarShareCouponInfo{type=" + type + ", open=" + open + ", pinkOpen=" + pinkOpen
				+ ", shareUrl='" + shareUrl + "', pinkShareUrl='" + pinkShareUrl + "'}";
	}
}

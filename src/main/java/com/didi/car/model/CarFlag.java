/*
 * Parses the contents of a guide dialog: target, title, two button labels, three images with
 * captions, and coupon, driver and price texts, each with a link. parse does not set lastBusiness,
 * and it reads lastOid from the oid key.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.frame.business.Business;

import org.json.JSONObject;

/**
 * 等待应答时切换业务线的引导弹窗内容。guideTo 为引导去的业务线（0 图片样式二）
 */
public class CarFlag extends BaseObject {

	private static final long serialVersionUID = 3011356262808913930L;

	public int guideTo;
	public String guideTitle;
	public String leftButton;
	public String rightButton;
	public boolean showIds;
	public String headImg1;
	public String headImg2;
	public String headImg3;
	public String headImgTxt1;
	public String headImgTxt2;
	public String headImgTxt3;
	public String coupon;
	public String couponUrl;
	public String driver;
	public String driverUrl;
	public String price;
	public String priceUrl;

	/** 弹窗时所在的业务线和订单，回传给服务器 */
	public Business lastBusiness;
	/**
	 * Filled by parse from key oid, while lastBusiness above is left for callers to set.
	 */
	public String lastOid;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// The target comes from key guide_for; a missing key gives 0.
		guideTo = json.optInt("guide_for");
		guideTitle = json.optString("title");
		leftButton = json.optString("left_button");
		rightButton = json.optString("right_button");
		// Only 1 enables showIds; any other value or a missing key gives false.
		showIds = json.optInt("show_ids") == 1;
		headImg1 = json.optString("head_img1");
		headImg2 = json.optString("head_img2");
		headImg3 = json.optString("head_img3");
		headImgTxt1 = json.optString("head_img_txt1");
		headImgTxt2 = json.optString("head_img_txt2");
		headImgTxt3 = json.optString("head_img_txt3");
		coupon = json.optString("coupon");
		couponUrl = json.optString("coupon_url");
		driver = json.optString("driver");
		driverUrl = json.optString("driver_url");
		price = json.optString("price");
		priceUrl = json.optString("price_url");
		lastOid = json.optString("oid");
	}
}

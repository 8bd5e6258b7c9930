/*
 * Holds one car option read from a server JSON object. parse copies each field with opt lookups,
 * so missing keys become 0 or empty strings, and it derives cTypeName from the level name. reset
 * sets most fields back to empty values. toString reports a subset of the fields together with the
 * inherited error fields.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

import com.didi.common.util.TextUtil;

public class CarModel extends BaseObject {
	public static final long serialVersionUID = 5081438656312189196L;
	public int cLevel;
	public String cLogo;
	public String cIcon;
	public String androidIcon;
	public String cLevelName;
	public String cTypeName;
	public String cPrice;
	public String cEstimateTips;
	public String cMinEstimate;
	public int cDefault;
	// 优惠券文案
	public String cCouponTips;

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		cLevel = json.optInt("c_level");
		cLogo = json.optString("c_logo");
		cIcon = json.optString("c_icon");

		cLevelName = json.optString("c_level_name");
		androidIcon = json.optString("c_android_icon");
		// cTypeName is the trimmed text before the first colon of cLevelName, so " Comfort : 4
		// seats" splits into "Comfort " and " 4 seats" and gives "Comfort". Without a colon,
		// cTypeName keeps whatever value it held before.
		if (!TextUtil.isEmpty(cLevelName) && cLevelName.indexOf(":") != -1) {
			String[] strContents = cLevelName.split(":");
			cTypeName = strContents[0].trim();
		}
		cPrice = json.optString("c_price");
		cEstimateTips = json.optString("c_estimate_tips");
		cMinEstimate = json.optString("c_min_estimate");
		cDefault = json.optInt("c_default");
		cCouponTips = json.optString("c_coupon_tips");
	}

	public void reset() {
		cLevel = 0;
		cLogo = "";
		cIcon = "";
		cLevelName = "";
		cPrice = "";
		cEstimateTips = "";

		cDefault = 0;
		cTypeName = "";
		cCouponTips = "";
	}


	@Override
	public String toString() {
		return "CarModel [cLevel=" + cLevel + ", cLogo=" + cLogo + ", cIcon="
				+ cIcon + ", cLevelName=" + cLevelName + ", cPrice=" + cPrice
				+ ", cEstimateTips=" + cEstimateTips + ", cDefault="
				+ cDefault + ", errno=" + errno + ", errmsg=" + errmsg
				+ ", timeoffset=" + timeoffset + "]";
	}
	
	
}

/*
 * Parses an estimate's bubble fare and dynamic-pricing confirmation texts, reading the same keys
 * as CarEstimatePrice but without the car model list.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.MarkerFare;
import com.didi.common.util.TextUtil;

import org.json.JSONObject;

/**
 * 估价及优惠信息（地图气泡 + 动态调价确认）
 */
public class CarExModel extends BaseObject {

	private static final long serialVersionUID = 1830519806853590398L;

	public MarkerFare fare;
	public String specailMessage;
	public int confirmShow;
	public String confirmTitle;
	public String confirmDesc;
	public String confirmPriceTip;
	public String dynamicTag;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		specailMessage = json.optString("specialMessage");
		confirmShow = json.optInt("confirmShow");
		confirmTitle = json.optString("confirmTitle");
		confirmDesc = json.optString("confirmDesc");
		confirmPriceTip = json.optString("confirmPriceTip");
		dynamicTag = json.optString("dynamicTag");
		// Always creates a MarkerFare, so fare is non-null after parse.
		fare = new MarkerFare();
		JSONObject fareJson = json.optJSONObject("markerFare");
		if (fareJson != null) {
			fare.parse(fareJson.toString());
		}
		// An empty bubble estimate falls back to the top-level estimatePrice string, which is
		// itself empty when that key is absent.
		if (TextUtil.isEmpty(fare.estimateFare)) {
			fare.estimateFare = json.optString("estimatePrice");
		}
	}
}

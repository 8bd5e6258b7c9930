/*
 * Parses a price estimate: display texts, a fare for the map bubble, a dynamic-pricing
 * confirmation, and the list of car models with the server's default selection. parse builds
 * carModelList and, in step with it, a 0/1 array marking which models are selected, seeded from
 * models whose cDefault is 1. countSelectedNum then counts the 1 entries of such an array.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.MarkerFare;
import com.didi.common.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专车估价：各车型的价格，以及地图上气泡展示的估价
 */
public class CarEstimatePrice extends BaseObject {

	private static final long serialVersionUID = -2773124315917005215L;

	public String estimatePrice; // 估价文案
	public int discountPrice;
	public String description;
	public String startDescDistance;
	public String startDescTime;
	public String specailMessage;
	public MarkerFare markerFare;

	public List<CarModel> carModelList;
	/** 与 carModelList 一一对应，1 为选中 */
	public int[] currentSelectedIndexArray;
	/** 服务端默认选中的车型下标 */
	public List<Integer> serverSelectedCarIndexList;

	// 动态调价确认
	public int confirmShow;
	public String confirmTitle;
	public String confirmDesc;
	public String confirmPriceTip;
	public String dynamicTag;

	/**
	 * 选中的车型个数
	 */
	public int countSelectedNum(int[] selectedArray) {
		// A null array counts as zero, and values other than 1 are not counted, so {1, 0, 1} gives
		// 2.
		if (selectedArray == null) {
			return 0;
		}
		int count = 0;
		for (int selected : selectedArray) {
			if (selected == 1) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		estimatePrice = json.optString("estimatePrice");
		discountPrice = json.optInt("discountPrice");
		description = json.optString("description");
		startDescDistance = json.optString("startDescDistance");
		startDescTime = json.optString("startDescTime");
		specailMessage = json.optString("specialMessage");
		confirmShow = json.optInt("confirmShow");
		confirmTitle = json.optString("confirmTitle");
		confirmDesc = json.optString("confirmDesc");
		confirmPriceTip = json.optString("confirmPriceTip");
		dynamicTag = json.optString("dynamicTag");

		JSONObject fare = json.optJSONObject("markerFare");
		// A MarkerFare is always created, so markerFare is non-null after parse even when the
		// reply has no markerFare.
		markerFare = new MarkerFare();
		if (fare != null) {
			markerFare.parse(fare.toString());
		}
		// When the bubble fare has no estimate text, the top-level estimatePrice text is used
		// instead.
		if (TextUtil.isEmpty(markerFare.estimateFare)) {
			markerFare.estimateFare = estimatePrice;
		}

		carModelList = new ArrayList<CarModel>();
		serverSelectedCarIndexList = new ArrayList<Integer>();
		JSONArray models = json.optJSONArray("carModels");
		if (models != null) {
			for (int i = 0; i < models.length(); i++) {
				JSONObject obj = models.optJSONObject(i);
				// Non-object entries are skipped without taking an index.
				if (obj == null) {
					continue;
				}
				CarModel model = new CarModel();
				model.parse(obj);
				if (model.cDefault == 1) {
					// Records the index the model is about to take, so indexes stay aligned with
					// carModelList even when entries were skipped; e.g. entries [A, null, B with
					// cDefault 1] give list [A, B] and index 1.
					serverSelectedCarIndexList.add(carModelList.size());
				}
				carModelList.add(model);
			}
		}
		// Sized to carModelList so every recorded index is in range; entries not set stay 0.
		currentSelectedIndexArray = new int[carModelList.size()];
		for (int index : serverSelectedCarIndexList) {
			currentSelectedIndexArray[index] = 1; // 服务端默认选中的车型：未选车型的新估价带着它
		}
	}

	@Override
	public String toString() {
		return "CarEstimatePrice{estimatePrice='" + estimatePrice + "', carModelList="
				+ (carModelList == null ? 0 : carModelList.size()) + ", confirmShow=" + confirmShow + "}";
	}
}

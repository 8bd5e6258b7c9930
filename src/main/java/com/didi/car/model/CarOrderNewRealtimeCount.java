/*
 * Parses a live fare update for a trip: the order id, the total fee as rounded by NumberUtil, the
 * basic fee items and a single location point. The point comes from the first driving_track entry
 * when its x is non-zero; otherwise it uses the current location from LocationController. After
 * parse, track therefore holds exactly one point.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;
import com.didi.common.model.LocationInfo;
import com.didi.common.util.NumberUtil;
import com.didi.soso.location.LocationController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarOrderNewRealtimeCount extends BaseObject {
	
	private static final long serialVersionUID = 6510773719262929296L;
	
	/**
	 * 行驶轨迹 目前只取第一个点，没有时使用当前定位
	 */
	public List<LocationInfo> track = new ArrayList<LocationInfo>();

	/**
	 * 费用明细
	 */
	public List<CarFeeItemInfo> feeItemInfos;
	
	/**
	 * 对应的行程订单号
	 */
	public String oid;
	
	/**
	 * 当前预估价格，保留1位小数
	 */
	public float totalFee;

	public CarOrderNewRealtimeCount() {
		super();
		feeItemInfos = new ArrayList<CarFeeItemInfo>();
	}

	@Override
    public void parse(JSONObject json) {
		oid = json.optString("oid");
		String fee = json.optString("total_fee");
		// The fee string is converted to a float and passed with a precision of 1 to
		// NumberUtil.roundByDownMode.
		totalFee = NumberUtil.roundByDownMode(NumberUtil.strToFloat(fee), 1);
		{
			JSONArray jsonArray = json.optJSONArray("basic_fee_info_list");
			if (jsonArray != null && jsonArray.length() > 0) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					CarFeeItemInfo feeItemInfo = new CarFeeItemInfo();
					// Non-object entries still add an item with default fields. feeItemInfos is
					// created in the constructor and only appended to, so repeated parse calls
					// accumulate items.
					try {
						feeItemInfo.parse(jsonArray.getJSONObject(i));
					} catch (JSONException e) {
					}
					feeItemInfos.add(feeItemInfo);
				}
			}
		}
		LocationInfo latestPoint = null;
		if (json.has("driving_track")) {
			JSONArray drivingTrackArray = json.optJSONArray("driving_track");
			if (drivingTrackArray != null && drivingTrackArray.length() > 0) {
				JSONObject obj = drivingTrackArray.optJSONObject(0);
				// An x of 0 is treated as no track point, so the fallback below uses the current
				// location instead.
				if (obj != null && obj.optDouble("x") != 0) {
					latestPoint = new LocationInfo();
					latestPoint.x = obj.optDouble("x");
					latestPoint.y = obj.optDouble("y");
				}
			}
		}
		if (latestPoint == null) {
			latestPoint = new LocationInfo();
			latestPoint.x = LocationController.getInstance().getLng();
			latestPoint.y = LocationController.getInstance().getLat();
		}
		// The track list is replaced rather than appended to, so it holds only this call's point,
		// unlike feeItemInfos.
		track = new ArrayList<LocationInfo>();
		track.add(latestPoint);
	}

	@Override
	public String toString() {
		return "CarOrderNewRealtimeCount{" +
				"track=" + track +
				", feeItemInfos=" + feeItemInfos +
				", oid='" + oid + '\'' +
				", totalFee=" + totalFee +
				'}';
	}
}

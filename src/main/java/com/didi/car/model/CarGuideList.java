/*
 * Parses the announcement reply: a version string and one optional CarGuide per business line
 * under keys taxi, car, flier and ddrive. hasUpdate is computed once during parse by comparing the
 * version with the stored announcement version, so later changes to the stored value do not change
 * it.
 */
package com.didi.car.model;

import com.didi.common.config.Preferences;
import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 各业务线的公告
 */
public class CarGuideList extends BaseObject {

	private static final long serialVersionUID = -1508040913802751022L;

	private String version;
	private boolean hasUpdate;
	private CarGuide taxiGuide;
	private CarGuide carGuide;
	private CarGuide flierGuide;
	private CarGuide ddriveGuide;

	public String getVersion() {
		return version;
	}

	/**
	 * 解析时的版本与本地保存的不同
	 */
	public boolean hasUpdate() {
		return hasUpdate;
	}

	public CarGuide getTaxiGuide() {
		return taxiGuide;
	}

	public CarGuide getCarGuide() {
		return carGuide;
	}

	public CarGuide getFlierGuide() {
		return flierGuide;
	}

	public CarGuide getDdriveGuide() {
		return ddriveGuide;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		version = json.optString("version");
		// A missing version reads as an empty string, which still counts as an update unless the
		// stored version is also empty.
		hasUpdate = !version.equals(Preferences.getInstance().getAnnouncementVersion());
		taxiGuide = parseGuide(json, "taxi");
		carGuide = parseGuide(json, "car");
		flierGuide = parseGuide(json, "flier");
		ddriveGuide = parseGuide(json, "ddrive");
	}

	/**
	 * Returns null when the key is absent or not an object, so each guide getter may return null.
	 */
	private static CarGuide parseGuide(JSONObject json, String key) {
		JSONObject obj = json.optJSONObject(key);
		if (obj == null) {
			return null;
		}
		CarGuide guide = new CarGuide();
		guide.parse(obj);
		return guide;
	}

	@Override
	public String toString() {
		return "CarGuideList{version='" + version + "', taxiGuide=" + taxiGuide + ", carGuide=" + carGuide
				+ ", flierGuide=" + flierGuide + ", ddriveGuide=" + ddriveGuide + "}";
	}
}

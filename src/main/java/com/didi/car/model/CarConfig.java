/*
 * Copies a car-service configuration reply into the app-wide preference singletons instead of
 * keeping it in fields. After the base parse it stops unless isAvailable() reports a usable reply.
 * Each setting is then written only when its key is present, so absent keys keep the values
 * already stored.
 */
package com.didi.car.model;

import com.didi.car.config.CarPreferences;
import com.didi.common.config.Preferences;
import com.didi.common.model.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专车配置。解析时写入 CarPreferences（估价页地址写入 Preferences）；版本没有变化时服务器不返回内容
 */
public class CarConfig extends BaseObject {

	private static final long serialVersionUID = 3402958271000616411L;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (!isAvailable()) {
			return;
		}
		CarPreferences preferences = CarPreferences.getInstance();
		String version = json.optString("version");
		// An empty or absent version leaves the stored version untouched.
		if (version.length() > 0) {
			preferences.setConfigVersion(version);
		}
		JSONArray levels = json.optJSONArray("car_levels");
		if (levels != null) {
			for (int i = 0; i < levels.length(); i++) {
				JSONObject level = levels.optJSONObject(i);
				// Non-object entries are skipped; each entry maps a level to a type, e.g.
				// {level:3, type:1} calls setCarLevelType(3, 1).
				if (level != null) {
					preferences.setCarLevelType(level.optInt("level"), level.optInt("type"));
				}
			}
		}
		// Checked with has() rather than read with optInt alone, so a missing key does not
		// overwrite the stored value with 0.
		if (json.has("car_level_type")) {
			preferences.setCarConfigLevelType(json.optInt("car_level_type"));
		}
		if (json.has("flier_level_type")) {
			preferences.setFlierConfigLevelType(json.optInt("flier_level_type"));
		}
		if (json.has("car_poll_dynamic_price_time")) {
			preferences.setCarPollDynamicPriceTime(json.optInt("car_poll_dynamic_price_time"));
		}
		if (json.has("flier_poll_dynamic_price_time")) {
			preferences.setFlierPollDynamicPriceTime(json.optInt("flier_poll_dynamic_price_time"));
		}
		if (json.has("estimate_price_threshold")) {
			preferences.setEstimatePriceThreshold(json.optInt("estimate_price_threshold"));
		}
		if (json.has("estimate_price_url")) {
			Preferences.getInstance().setEstimatePriceUrl(json.optString("estimate_price_url"));
		}
	}
}

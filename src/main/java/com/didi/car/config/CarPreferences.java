/*
 * Stores the car configuration in a private SharedPreferences file. When a key has never been
 * written, the getters fall back to built-in defaults. getInstance creates the singleton under the
 * class lock and opens the file on first use, so DidiApp must already exist. Each setter commits
 * synchronously, so a following getter sees the new value.
 */
package com.didi.car.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.didi.common.base.DidiApp;

/**
 * 专车配置（来自 pGetConfig，见 CarConfig）的本地存储
 */
public class CarPreferences {

	private static final String FILE_NAME = "didicar_preferences";

	private static final String KEY_CONFIG_VERSION = "car_config_version";
	/**
	 * The level number is appended to this prefix, so each level has its own key; level 3 is
	 * stored under a key ending in 3.
	 */
	private static final String KEY_LEVEL_TYPE_PREFIX = "car_level_type_";
	private static final String KEY_CAR_CONFIG_LEVEL_TYPE = "car_config_level_type";
	private static final String KEY_FLIER_CONFIG_LEVEL_TYPE = "flier_config_level_type";
	private static final String KEY_CAR_POLL_DYNAMIC_PRICE_TIME = "car_poll_dynamic_price_time";
	private static final String KEY_FLIER_POLL_DYNAMIC_PRICE_TIME = "flier_poll_dynamic_price_time";
	private static final String KEY_ESTIMATE_PRICE_THRESHOLD = "estimate_price_threshold";

	/** 没有配置时附近司机请求的车型：舒适、商务、豪华 */
	private static final int DEFAULT_CAR_CONFIG_LEVEL_TYPE = 1 | 2 | 4;
	/** 没有配置时一号快车的车型 */
	private static final int DEFAULT_FLIER_CONFIG_LEVEL_TYPE = 1;
	/** 没有配置时动态调价最多重新估价的次数 */
	private static final int DEFAULT_ESTIMATE_PRICE_THRESHOLD = 10;

	private static CarPreferences instance;

	private SharedPreferences mSharedPreferences;

	public static CarPreferences getInstance() {
		synchronized (CarPreferences.class) {
			if (instance == null) {
				instance = new CarPreferences();
			}
			// This runs on every getInstance call, but it opens the file only once, because
			// initSharePreference checks the field for null first.
			instance.initSharePreference();
			return instance;
		}
	}

	private void initSharePreference() {
		if (mSharedPreferences == null) {
			mSharedPreferences = DidiApp.getInstance().getSharedPreferences(FILE_NAME,
					Context.MODE_PRIVATE);
		}
	}

	public void setConfigVersion(String version) {
		mSharedPreferences.edit().putString(KEY_CONFIG_VERSION, version).commit();
	}

	/**
	 * 车型等级对应的车型位。没有配置时等级 n 对应第 n 位
	 */
	public int getCarLevelType(int level) {
		// With nothing stored, level n maps to bit n-1: level 1 gives 1, and level 3 gives 1 << 2
		// = 4. Levels outside 1 to 30 default to 0.
		int def = (level > 0 && level < 31) ? (1 << (level - 1)) : 0;
		return mSharedPreferences.getInt(KEY_LEVEL_TYPE_PREFIX + level, def);
	}

	public void setCarLevelType(int level, int type) {
		mSharedPreferences.edit().putInt(KEY_LEVEL_TYPE_PREFIX + level, type).commit();
	}

	public int getCarConfigLevelType() {
		// With nothing stored, this returns 1 | 2 | 4 = 7, one bit for each of the three default
		// car levels.
		return mSharedPreferences.getInt(KEY_CAR_CONFIG_LEVEL_TYPE, DEFAULT_CAR_CONFIG_LEVEL_TYPE);
	}

	public void setCarConfigLevelType(int type) {
		mSharedPreferences.edit().putInt(KEY_CAR_CONFIG_LEVEL_TYPE, type).commit();
	}

	public int getFlierConfigLevelType() {
		return mSharedPreferences.getInt(KEY_FLIER_CONFIG_LEVEL_TYPE, DEFAULT_FLIER_CONFIG_LEVEL_TYPE);
	}

	public void setFlierConfigLevelType(int type) {
		mSharedPreferences.edit().putInt(KEY_FLIER_CONFIG_LEVEL_TYPE, type).commit();
	}

	/**
	 * 确认页重新估价的间隔，秒；0 表示不轮询
	 */
	public int getCarPollDynamicPriceTime() {
		// The default of 0 means the confirm page does not re-estimate until a server value has
		// been saved; the flier getter below behaves the same way.
		return mSharedPreferences.getInt(KEY_CAR_POLL_DYNAMIC_PRICE_TIME, 0);
	}

	public void setCarPollDynamicPriceTime(int seconds) {
		mSharedPreferences.edit().putInt(KEY_CAR_POLL_DYNAMIC_PRICE_TIME, seconds).commit();
	}

	public int getFlierPollDynamicPriceTime() {
		return mSharedPreferences.getInt(KEY_FLIER_POLL_DYNAMIC_PRICE_TIME, 0);
	}

	public void setFlierPollDynamicPriceTime(int seconds) {
		mSharedPreferences.edit().putInt(KEY_FLIER_POLL_DYNAMIC_PRICE_TIME, seconds).commit();
	}

	public int getEstimatePriceThreshold() {
		// Falls back to at most 10 re-estimates when no limit has been stored.
		return mSharedPreferences.getInt(KEY_ESTIMATE_PRICE_THRESHOLD, DEFAULT_ESTIMATE_PRICE_THRESHOLD);
	}

	public void setEstimatePriceThreshold(int threshold) {
		mSharedPreferences.edit().putInt(KEY_ESTIMATE_PRICE_THRESHOLD, threshold).commit();
	}
}

/*
 * Stores the carpool trip-type choice in the private preferences file diditaxi_preferences. Each
 * city's choice is kept as a JSON string under cityID_carpool_type, and one integer fallback is
 * used when the current city cannot be resolved. The public methods resolve the current city
 * through CityListHelper and LocationHelper, then read the stored choice (falling back to the
 * city's own share_trip_type) or write it. Writing for a known city also updates the fallback
 * integer.
 */
package com.didi.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.didi.common.base.DidiApp;
import com.didi.common.database.CityListHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.City;
import com.didi.common.util.LogUtil;
import com.didi.frame.business.Business;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiPreferences {

	private SharedPreferences mSharedPreferences;

	private static TaxiPreferences mTaxiPreferences;

	/**
	 * A city with no stored entry makes the parse throw, so this returns null and the caller uses
	 * the city default.
	 */
	private JSONObject getCarPoolType(int cityID) {
		String json = mSharedPreferences.getString(cityID
				+ "_carpool_type", "");
		try {
			JSONObject jsonObject = new JSONObject(json);
			LogUtil.d("carPool","当前城市拼车意愿json:"+jsonObject.toString());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private int getCarPoolTypeNullCity() {
		// Returns 1 until a type has been stored.
		return mSharedPreferences.getInt("nullcity_carpool_type",
				1);
	}

	public static TaxiPreferences getInstance() {
		synchronized (TaxiPreferences.class) {
			if (mTaxiPreferences == null) {
				mTaxiPreferences = new TaxiPreferences();
			}
			// Runs on every call but only opens the file the first time.
			mTaxiPreferences.initSharePreference();

			return mTaxiPreferences;
		}

	}

	private void initSharePreference() {
		if (mSharedPreferences == null) {
			mSharedPreferences = DidiApp.getInstance().getSharedPreferences(
					"diditaxi_preferences", Context.MODE_PRIVATE);
		}
	}

	private void setCarPoolType(int cityID, int type,boolean changedByUser) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isChangedByUser", true);
			jsonObject.put("trip_type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String key = cityID + "_carpool_type";
		LogUtil.d("carPool","设置当前拼车意愿:" + key + "   value:"+jsonObject.toString());
		mSharedPreferences.edit().putString(key, jsonObject.toString()).commit();
		// Lets a later lookup with no resolvable city return the last chosen type.
		setCarPoolTypeNullCity(type);
	}
	
	private void setCarPoolTypeNullCity(int type) {
		mSharedPreferences.edit().putInt("nullcity_carpool_type", type)
				.commit();
	}

	/**
	 * A stored entry whose isChangedByUser is true wins, for example trip_type 2 over a city
	 * share_trip_type of 1. A missing entry or a false flag gives the city value, and no city
	 * gives the fallback integer.
	 */
	public int getCarPoolType(){
		long t1 = System.currentTimeMillis();
		City city = CityListHelper.getCityById(Business.Taxi, LocationHelper.getCurrentCityId());
        

		LogUtil.d("carPool","获取currentCity耗时:"+(System.currentTimeMillis()-t1)+"毫秒");
		
		int shareTripType = 1;
		
		if(city != null){
			JSONObject jsonObject = getCarPoolType(city.cityID);
			if(jsonObject != null){
				//当前城市的拼车信息存在
				boolean isChangedByUser = jsonObject.optBoolean("isChangedByUser",false);
				shareTripType = jsonObject.optInt("trip_type",1);
				if(!isChangedByUser){
				    shareTripType = city.share_trip_type;
				}
			}else{
			    shareTripType = city.share_trip_type;
			}
		}else{
		    shareTripType = getCarPoolTypeNullCity();
		}
		
		
        String cityID = "";
        if(city != null){
            cityID = city.cityID + "";
            LogUtil.d("carPool","city info:"+cityID + "  cityName:"+city.groupName +" share_trip_type:"+city.share_trip_type);
            
        }
		LogUtil.d("carPool","当前城市:"+cityID +" 拼车意愿类型:"+shareTripType);
		
		LogUtil.d("carPool","获取拼车类型总耗时:"+(System.currentTimeMillis() - t1)+"毫秒");
		return shareTripType;
	}
	
	public boolean isOpenShareTrip() {
		City city = CityListHelper.getCityById(Business.Taxi, LocationHelper.getCurrentCityId());
		if(city != null){
			LogUtil.d("carPool","当前城市"+city.cityID+"是否开启拼车意愿:" + city.cityID+"  isOpen:"   +city.isOpenShareTrip);
			// Only the value 1 counts as open.
			if(city.isOpenShareTrip == 1){
				return true;
			}else{
				return false;
			}
		}else{
			LogUtil.d("carPool","当前城市是否开启拼车意愿:city ==null  默认关闭");
			return false;
		}
	}


	/**
	 * 根据用户点击 当前城市的值和 不改变时默认值
	 * @param type 拼车意愿类型
	 */
	public void setCarPoolType(int type) {
		City city = CityListHelper.getCityById(Business.Taxi, LocationHelper.getCurrentCityId());
		if(city != null){
			setCarPoolType(city.cityID,type,true);
		}else{
			// With no resolvable city, only the fallback integer is written.
			setCarPoolTypeNullCity(type);

		}
	}
}

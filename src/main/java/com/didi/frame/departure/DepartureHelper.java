/*
 * Holds the passenger's chosen departure address and the last map position as process-wide static
 * state. `setDepart` fills in a missing latitude or longitude from the current location and a
 * missing city id from the city name before storing the address. The getters fall back to "", 0 or
 * null when no departure is set. `getFSource` turns the address's source tag into a code string.
 * `setDepartOnMap` uses `shouldGetDrivers` to choose between loading drivers for the current
 * business and simply recentring the map.
 */
package com.didi.frame.departure;

import android.text.TextUtils;

import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class DepartureHelper {

	/**
	 * Written only by `setLastLatLng`. `shouldGetDrivers` compares it against the departure, and
	 * nothing here updates it after drivers are shown.
	 */
	private static LatLng lastLatLng;

	private static Address depart;
	// 是否已经选择使用自定义地址(目前默认已使用)
	private static boolean isDepart =true;
	private static boolean isOnlyUpdateName=false;

	// 默认是5
	private static String mFirstFsource = "5";

	/**
	 * Keeps the same address object and only moves its coordinates to the current point. The name,
	 * detail and source tag stay as they were.
	 */
	public static void clearDepart() {
		if (getDepart() != null) {
			getDepart().setLatLng(LocationHelper.getCurrentPoint());
		}
	}

	/**
	 * Returns the value set by `setDefaultFSource`. `getFSource` does not consult it.
	 */
	public static String getDefaultFSource() { return mFirstFsource; }

	public static Address getDepart() {
		return depart;
	}

	public static String getDepartAddressDetail() {
		if (depart==null) {
			return "";
		}
		return depart.getAddress();
	}

	public static String getDepartName() {
		if (depart==null) {
			return "";
		}
		return depart.getDisplayName();
	}

	/**
	 * Maps known tags to fixed code strings; for example, "sug" becomes "1" and "rengong" becomes
	 * "12". An unrecognised tag is returned unchanged, a null tag gives "", and having no
	 * departure at all gives "5".
	 */
	public static String getFSource() {
		if (getDepart() == null) {
			return "5";
		} else {
			String srcTag = getDepart().srctag;
			if (depart != null) {
				if ("ps".equals(srcTag)) {
					srcTag = "9";
				} else if ("cf_first".equals(srcTag)) {
					srcTag = "10";
				} else if ("cf_first_other".equals(srcTag)) {
					srcTag = "11";
				} else if ("rengong".equals(srcTag)) {
					srcTag = "12";
				} else if ("chongxin".equals(srcTag)) {
					srcTag = "13";
				} else if ("penguinrgeo".equals(srcTag)) {
					srcTag = "5";
				} else if ("sug".equals(srcTag)) {
					srcTag = "1";
				} else if ("input".equals(srcTag)) {
					srcTag = "2";
				} else if ("near_default".equals(srcTag)) {
					srcTag = "0";
				}
			}
			if (srcTag == null) {
				return "";
			}
			return srcTag;
		}
	}

	public static LatLng getLastLatLng() {
		return lastLatLng;
	}

	/**
	 * Returns 0 when there is no departure. `0f` widens to 0.0.
	 */
	public static double getLat() {
		if (depart==null) {
			return 0f;
		}
		return depart.getLatDouble();
	}

	public static LatLng getLatLng() {
		if (depart==null) {
			return null;
		}
		return depart.getLatLng();
	}

	public static String getLatString() {
		if (depart==null) {
			return "";
		}
		return depart.lat;
	}

	public static double getLng() {
		if (depart==null) {
			return 0f;
		}
		return depart.getLngDouble();
	}

	public static String getLngString() {
		if (depart==null) {
			return "";
		}
		return depart.lng;
	}

	public static boolean isOnlyUpdateName() {
		return isOnlyUpdateName;
	}
	public static boolean isUseDepart() {
		// Logs the current address but returns only the flag, which defaults to true.
		LogUtil.d("DepartUser="+depart);
		return isDepart;
	}
	public static void setDefaultFSource(String src) {
		mFirstFsource = src;
	}

	/**
	 * Mutates the caller's address in place. A zero latitude or longitude is treated as missing
	 * and replaced by the current location string. The city id is derived only when it is empty
	 * and a city name exists. Passing null clears the departure.
	 */
	public static void setDepart(Address address) {
		if (address != null) {
			if (address.getLatDouble() == 0) {
				address.lat = LocationController.getInstance().getLatString();
			}
			if (address.getLngDouble() == 0) {
				address.lng = LocationController.getInstance().getLngString();
			}
			if (TextUtils.isEmpty(address.cityId)&&!TextUtils.isEmpty(address.getCity())) {
				address.cityId = Utils.getCityIdString(address.getCity());
			}
		}
		depart = address;
	}

	public static void setDepartOnMap(){
		// Driver loading is used only when the departure has moved far enough. For a business type
		// not listed below, nothing happens in that branch, and the map is not recentred either.
		if (shouldGetDrivers()) {
			if (OrderHelper.getBusiness() == Business.Taxi) {
				DriversHelper.showTaxiDrivers(DepartureHelper.getLatString(), DepartureHelper.getLngString(), true);
			} else if (OrderHelper.getBusiness() == Business.Car) {
				DriversHelper.showCarDrivers(DepartureHelper.getLatString(), DepartureHelper.getLngString(), true);
			} else if (OrderHelper.getBusiness()==Business.Flier) {
				DriversHelper.showFlierDrivers(DepartureHelper.getLatString(), DepartureHelper.getLngString(), true);
			} else if (OrderHelper.getBusiness()==Business.DDrive) {
				DriversHelper.showDDriveDrivers(DepartureHelper.getLatString(), DepartureHelper.getLngString(), true);
			}
		} else {
			MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
		}
	}

	public static void setLastLatLng(LatLng latLng) {
		DepartureHelper.lastLatLng = latLng;
	}

	public static void setOnlyUpdateName(boolean onlyUpdateName) {
		isOnlyUpdateName = onlyUpdateName;
	}

	/**
	 * The log records the old value because it runs before the assignment. The new value is also
	 * pushed to the current sendable when one exists, and the marker title is reset afterwards.
	 */
	public static void setUseDepart(boolean use) {
		LogUtil.d("DepartUser="+isDepart);
		isDepart = use;
		Sendable sendable = OrderHelper.getSendable();
		if (sendable != null) {
			sendable.setUseDepart(use);
		}
		MarkerController.resetMyMarkerTitle();
	}

	/**
	 * Returns false if the departure, its coordinates or the last position is missing. It returns
	 * true only when `MapController.lineDistance` exceeds 1000, so a distance of exactly 1000
	 * still returns false.
	 */
	public static boolean shouldGetDrivers() {
		if (depart == null) {
			return false;
		}
		if (lastLatLng == null) {
			return false;
		}
		if (depart.getLatLng() == null) {
			return false;
		}
		float distance = MapController.lineDistance(lastLatLng, depart.getLatLng());
		if (distance > 1000) {
			return true;
		}
		return false;

	}
}

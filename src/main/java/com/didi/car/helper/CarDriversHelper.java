/*
 * Requests drivers near a point for the car or flier business and draws them on the map. The
 * request is skipped unless that business has a sendable order, and the reply is dropped if the
 * business has switched in the meantime. On success, the code clears the old driver markers and
 * sets markers for the current business. It then zooms the map to fit the point and the drivers,
 * and labels the pickup marker with the arrival time.
 */
package com.didi.car.helper;

import com.didi.car.model.CarDriver;
import com.didi.car.model.CarDriverList;
import com.didi.car.net.CarRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;

import java.util.ArrayList;

/**
 * 按选中的车型取附近的专车/快车司机，画到地图上并缩放到能看见司机
 */
public class CarDriversHelper {

	public static void showCarDriversWithZoomAndCarType(final Business business, final String lat,
			final String lng) {
		if (business != Business.Car && business != Business.Flier) {
			return;
		}
		if (OrderHelper.getSendableByBusiness(business) == null) {
			return;
		}
		CarRequest.getNearbyDriversByCarType(business, lat, lng, new ResponseListener<CarDriverList>() {
			@Override
			public void onSuccess(CarDriverList result) {
				// 返回时业务线已经切换，不再显示
				if (OrderHelper.getBusiness() != business) {
					return;
				}
				ArrayList<CarDriver> drivers = result.getList();
				LogUtil.d("showCarDriversWithZoomAndCarType drivers:" + (drivers == null ? 0 : drivers.size()));
				// Clearing happens before the empty check, so an empty reply still removes the old
				// drivers from the map.
				MarkerController.removeAllDriverMarkerList();
				if (drivers == null || drivers.size() == 0) {
					return;
				}
				if (business == Business.Car) {
					MarkerController.setCarDriverMarkerList(drivers);
				} else {
					MarkerController.setFlierDriverMarkerList(drivers);
				}
				// lat and lng arrive as strings and are converted to numbers only for the zoom.
				MapController.zoomCenterWithCarDrivers(NumberUtil.strToDouble(lat),
						NumberUtil.strToDouble(lng), drivers);
				// An empty arriveTime leaves the pickup marker unchanged.
				if (!TextUtil.isEmpty(result.arriveTime)) {
					MarkerController.updateDepartMarker(result.arriveTime);
				}
			}
		});
	}
}

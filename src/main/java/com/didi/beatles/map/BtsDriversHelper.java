/*
 * Requests nearby drivers or passengers through BtsRequest and, on success, replaces the Beatles
 * user markers through MarkerController. Both request methods share one listener factory and
 * differ only in profileId: 0 for drivers, 1 for passengers.
 */
package com.didi.beatles.map;

import com.didi.beatles.model.BtsUserAround;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;

/**
 * 首页地图上附近的车主（乘客身份时）或乘客（车主身份时）
 */
public class BtsDriversHelper {

    /**
     * 当前业务为顺风车时才显示
     */
    public static boolean isAvalible() {
        return OrderHelper.getBusiness() == Business.Beatles;
    }

    public static void showBtsArroundDrivers(boolean isUpdateLocation, double lat, double lng) {
        BtsRequest.getBtsArroundDrivers(lat, lng, getListener(isUpdateLocation, lat, lng, 0));
    }

    public static void showBtsArroundPasngers(boolean isUpdateLocation, double lat, double lng) {
        BtsRequest.getBtsArroundPasngers(lat, lng, getListener(isUpdateLocation, lat, lng, 1));
    }

    /**
     * 显示返回的人；定位更新引起的刷新不改变地图视野
     */
    private static BtsResponseListener<BtsUserAround> getListener(final boolean isUpdateLocation,
            final double lat, final double lng, final int profileId) {
        return new BtsResponseListener<BtsUserAround>() {
            @Override
            public void onSuccess(BtsUserAround result) {
                // The response comes back asynchronously; if the app has left the Beatles business
                // by then, the result is dropped instead of drawn.
                if (!isAvalible()) {
                    return;
                }
                // Old markers are removed first, so each response fully replaces the previous set.
                MarkerController.removeBtsUserMarkers();
                MarkerController.addBtsUserMarkers(result.users, profileId);
                // Only explicit requests move the camera; refreshes caused by a location update
                // leave the current view alone.
                if (!isUpdateLocation) {
                    MapController.zoomCenterWithBts(lat, lng, result.users);
                }
            }
        };
    }
}

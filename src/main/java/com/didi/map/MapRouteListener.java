/*
 * Route callbacks for the map: zooming fits the camera to the route's points, polylines are added
 * exactly as given, and the request lifecycle callbacks do nothing.
 */
package com.didi.map;

import com.didi.common.helper.ResourcesHelper;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

public class MapRouteListener implements IMapRouteListener {

    @Override
    public void onZoomRect(TencentMap map, List<LatLng> listRoute, String city, int paddingHorizontal, int paddingVertical) {
        // The list is copied into an array because MapController.zoomMapView takes an array.
        LatLng[] routes = new LatLng[listRoute.size()];
        for (int i = 0; i < listRoute.size(); i++) {
            routes[i] = listRoute.get(i);
        }
        final float density = ResourcesHelper.getDisplayMetrics().density;
        // Adds a margin of 60 display-independent units converted to pixels, for example 180 px at
        // density 3, alongside the caller's paddings.
        MapController.zoomMapView(routes, (int) (60 * density), (int) (60 * density), paddingHorizontal, paddingVertical);
    }

    @Override
    public Polyline onAddPolyline(TencentMap map, PolylineOptions polylineOptions, LatLng[] smoothPointList) {
        // smoothPointList is not used; the polyline comes from the options alone.
        return map.addPolyline(polylineOptions);
    }

    @Override
    public void onStartRequestRoute() {

    }

    @Override
    public void onStartRequestOnFail(String message) {

    }

    @Override
    public void onStartRequestSuccess() {

    }

}

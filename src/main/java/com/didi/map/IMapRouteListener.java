/*
 * Declares callbacks for route drawing: fitting a list of route points into view with padding,
 * adding a polyline from given options and smoothed points, and the start, failure and success of
 * a route request.
 */
package com.didi.map;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

/**
 * 拼车路线规划回调，见 MapController.addRouteLines
 */
public interface IMapRouteListener {

    public void onZoomRect(TencentMap map, List<LatLng> listRoute, String city, int paddingHorizontal, int paddingVertical);

    public Polyline onAddPolyline(TencentMap map, PolylineOptions polylineOptions, LatLng[] smoothPointList);

    public void onStartRequestRoute();

    public void onStartRequestOnFail(String message);

    public void onStartRequestSuccess();
}

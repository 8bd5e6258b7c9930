/*
 * Draws the order page's markers and route on one TencentMap kept in static state, and fits the
 * camera around them. initMap must run before addMarkers or addRoutes, which return early while no
 * map is set. Markers and the polyline are recorded in static fields so that clearMap can remove
 * them and then notify BtsMapClearListener through BtsListenerHub.
 */
package com.didi.beatles.map;

import android.content.Context;

import com.didi.beatles.listener.BtsListenerHub;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺风车订单页的地图：起终点、车主路线及视野。同一时间只服务一张地图（最近一次 initMap 的）
 */
public class BtsMapHelper {

    private static TencentMap sMap;
    /**
     * Every marker that addMarker created, in order; clearMap removes them all together.
     */
    private static final List<Marker> sMarkers = new ArrayList<Marker>();
    private static Polyline sPolyline;

    /**
     * Passing null detaches the helper, and later draw calls return early. On a real map, zoom
     * buttons and tilt gestures are turned off.
     */
    public static void initMap(TencentMap map) {
        sMap = map;
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
        }
    }

    /**
     * 移除本类加到地图上的标记和路线，并通知 BtsMapClearListener
     */
    public static void clearMap() {
        for (Marker marker : sMarkers) {
            marker.remove();
        }
        // Emptied after removal, so a second clearMap has nothing left to remove.
        sMarkers.clear();
        if (sPolyline != null) {
            sPolyline.remove();
            sPolyline = null;
        }
        // Listeners are notified even when nothing was on the map.
        BtsListenerHub.notifyMapClear();
    }

    /**
     * 乘客订单的起点、终点；top、bottom 为地图上下被遮住的像素，视野避开它们
     */
    public static void addMarkers(double fromLat, double fromLng, double toLat, double toLng, int top, int bottom) {
        if (sMap == null) {
            return;
        }
        LatLng from = new LatLng(fromLat, fromLng);
        LatLng to = new LatLng(toLat, toLng);
        addMarker(from, R.drawable.bts_map_icon_start);
        addMarker(to, R.drawable.bts_map_icon_end);
        // The camera covers both points, inset from the top and bottom by the hidden pixel
        // amounts.
        zoomTo(new LatLng[]{from, to}, top, bottom);
    }

    /**
     * 车主订单：按数组顺序连线（路线起点、上车点、下车点、路线终点），上车点按乘客性别显示
     */
    public static void addRoutes(Context context, String gender, BtsRoutePoint[] points, int top, int bottom) {
        // A null or empty point array draws nothing and leaves the camera alone, so zoomTo never
        // builds bounds from zero points.
        if (sMap == null || points == null || points.length == 0) {
            return;
        }
        LatLng[] latLngs = new LatLng[points.length];
        PolylineOptions options = new PolylineOptions();
        // Each point becomes both a polyline vertex and a marker, so the array order is the order
        // in which the line is drawn.
        for (int i = 0; i < points.length; i++) {
            BtsRoutePoint point = points[i];
            latLngs[i] = new LatLng(point.lat, point.lng);
            options.add(latLngs[i]);
            addMarker(latLngs[i], getIcon(point.type, gender));
        }
        options.color(context.getResources().getColor(R.color.orange));
        options.width(8);
        // Kept so that clearMap can remove the line.
        sPolyline = sMap.addPolyline(options);
        zoomTo(latLngs, top, bottom);
    }

    /**
     * Maps BtsRoutePoint.type to a drawable: 1 is route start, 2 is route end, 3 is pickup chosen
     * by gender ("1" boy, "2" girl), and any other type, including 4, gets the end icon.
     */
    private static int getIcon(int type, String gender) {
        switch (type) {
            case 1:
                return R.drawable.bts_map_icon_route_start;
            case 2:
                return R.drawable.bts_map_icon_route_end;
            case 3:
                if ("1".equals(gender)) {
                    return R.drawable.bts_mark_boy;
                } else if ("2".equals(gender)) {
                    return R.drawable.bts_mark_girl;
                }
                // A pickup point with any other gender falls back to the generic start icon.
                return R.drawable.bts_map_icon_start;
            default:
                return R.drawable.bts_map_icon_end;
        }
    }

    private static void addMarker(LatLng position, int icon) {
        MarkerOptions options = new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(icon));
        // A null marker from the SDK is not recorded, so clearMap only removes markers that exist.
        Marker marker = sMap.addMarker(options);
        if (marker != null) {
            sMarkers.add(marker);
        }
    }

    private static void zoomTo(LatLng[] latLngs, int top, int bottom) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        // A 60 px margin on every side, added to the hidden areas. For example, top 200 and bottom
        // 300 give top padding 260 and bottom padding 360.
        int padding = 60;
        sMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), padding, top + padding,
                padding, bottom + padding));
    }
}

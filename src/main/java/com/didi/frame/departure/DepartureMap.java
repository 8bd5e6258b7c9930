/*
 * Keeps one map and one listener in static fields, sets up the map's controls, and turns touch
 * gestures into three listener events used to pick a departure point. setMap must run before
 * setMapCenter, setMapNorth or setMyLocationMarker, because they all use the stored map. A touch
 * that ends without scrolling reports onRefresh. A touch that scrolled logs a trace event and,
 * half a second later, reports the camera's target through onUp. The isScroll flag carries the
 * scroll state from onScroll to the next onUp.
 */
package com.didi.frame.departure;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

public class DepartureMap implements TencentMapGestureListener {

    /**
     * Shared by every static method; it stays null until setMap is called.
     */
    private static TencentMap map;
    private static DepartureMap departure;
    private static DepartureMapListener listener;
    /**
     * Set by onScroll and cleared in onUp, so each drag produces one delayed onUp report.
     */
    private boolean isScroll;

    /**
     * Lazily creates the single instance that receives gesture callbacks; in practice it is
     * created on the first setMap call.
     */
    private static DepartureMap getInstance() {
        if (departure == null) {
            departure = new DepartureMap();
        }
        return departure;
    }

    public static void setListener(DepartureMapListener listener) {
        DepartureMap.listener = listener;
    }

    /**
     * Hides the built-in location dot, location button, zoom controls and logo, keeps the compass,
     * and registers the shared instance for gestures.
     */
    public static void setMap(TencentMap map) {
        DepartureMap.map = map;
        map.setMyLocationEnabled(false);
        DepartureMap.map.getUiSettings().setMyLocationButtonEnabled(false);
        DepartureMap.map.getUiSettings().setZoomControlsEnabled(false);
        DepartureMap.map.getUiSettings().setCompassEnabled(true);
        DepartureMap.map.setLogoVisible(false);
        DepartureMap.map.setTencentMapGestureListener(getInstance());
    }

    public static void setMapCenter(double latitude, double longitude) {
        // Zooms to two levels below the map's maximum, for example 18 when the maximum is 20, and
        // then adds a location marker. Each call adds another marker.
        setMapCenterZoom(latitude, longitude, map.getMaxZoomLevel() - 2);

        setMyLocationMarker();
    }

    private static void setMapCenterZoom(double latitude, double longitude,
                                         float zoom) {
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(zoom).build());
        map.animateCamera(cu);
    }

    /**
     * Moves to the point with tilt and bearing reset to zero; a null point returns without calling
     * the callback.
     */
    public static void setMapNorth(LatLng latLng, TencentMap.CancelableCallback callback) {
        if (latLng == null) {
            return;
        }
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(latLng.latitude, latLng.longitude)).tilt(0).bearing(0).build());
        map.animateCamera(cu, callback);
    }

    /**
     * Places the marker at the location controller's current coordinates, not at the centre passed
     * to setMapCenter.
     */
    public static Marker setMyLocationMarker() {
        MarkerOptions markerOp = new MarkerOptions()
                .position(
                        new LatLng(LocationController.getInstance().getLat(),
                                LocationController.getInstance().getLng()))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_map_location));
        // Centres the icon on the coordinate instead of using the default anchor.
        markerOp.anchor(0.5f, 0.5f);
        Marker ret = map.addMarker(markerOp);
        ret.setInfoWindowEnable(false);
        return ret;
    }

    @Override
    public boolean onDoubleTap(float arg0, float arg1) {
        return false;
    }

    @Override
    public boolean onDown(float arg0, float arg1) {
        LogUtil.d("MaponDown");
        // Every touch start is forwarded before it is known whether the touch becomes a drag.
        if (listener != null)
            listener.onDown();
        return false;
    }

    @Override
    public boolean onFling(float arg0, float arg1) {
        LogUtil.d("MaponFling");
        return false;
    }

    @Override
    public boolean onLongPress(float arg0, float arg1) {
        return false;
    }

    @Override
    public void onMapStable() {

    }

    @Override
    public boolean onScroll(float arg0, float arg1) {
        LogUtil.d("MaponScroll");
        isScroll = true;
        return false;
    }

    @Override
    public boolean onSingleTap(float arg0, float arg1) {
        LogUtil.d("MaponSingleTap");
        return false;
    }

    @Override
    public boolean onUp(float arg0, float arg1) {
        LogUtil.d("MaponUp");

        // No scroll since the last up event means the touch was a tap, so the listener is only
        // asked to refresh.
        if (!isScroll) {
            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            // Cleared before the delayed report so that the next touch starts out as a tap.
            isScroll = false;

            // The trace tag depends on whether the current order's business is taxi or anything
            // else.
            if (OrderHelper.getBusiness() == Business.Taxi) {
                TraceLog.addLog("taxi_depart_map_move");
            } else {
                TraceLog.addLog("car_depart_map_move");
            }

            // report the new camera target once the map has settled
            UiThreadHandler.postDelayed(new Runnable() {
                public void run() {
                    // Checked when the task runs, because setListener may have replaced the
                    // listener during the delay and the camera position may be unset.
                    if (listener != null && map.getCameraPosition() != null && map.getCameraPosition().target != null) {
                        listener.onUp(map.getCameraPosition().target);
                    }
                }
            }, 500);
        }
        return false;
    }


    /**
     * Receives the touch-down signal, the camera target after a drag has settled, and a refresh
     * request after a tap.
     */
    public interface DepartureMapListener {
        public abstract void onDown();

        public abstract void onUp(LatLng latlng);

        public abstract void onRefresh();
    }
}

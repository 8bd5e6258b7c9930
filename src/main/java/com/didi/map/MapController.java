/*
 * Wraps one shared TencentMap held in static state, so setMap must run first: it stores the map,
 * sets its UI options and attaches the shared MapListener, and most other methods then use the map
 * without a null check. Camera helpers center, zoom, tilt or fit the view to a set of points.
 * Route helpers draw the line kept in polyLine, either from coordinates fetched by CommonRequest
 * or from a NavigationRouteSearch run on a worker thread whose result is applied on the UI thread.
 * Several zoom helpers work out a span off the UI thread and post the camera change back through
 * UiThreadHandler. resetMap clears the route and the marker groups through MarkerController, and
 * screenshots reach their caller through a Handler that reads a listener kept in a static field.
 */
package com.didi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.didi.beatles.model.BtsUserAround;
import com.didi.car.model.CarDriver;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.BaseDriverFactory;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.net.http.response.NearByDriveInfo;
import com.didi.map.listener.MapListener;
import com.didi.map.marker.DepartureMarker;
import com.didi.map.marker.MarkerController;
import com.didi.map.modle.LineLatLng;
import com.didi.soso.location.LocationController;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiOrderState;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.navisdk.search.NavigationRouteSearch;
import com.tencent.tencentmap.navisdk.search.RouteResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapController {

    /**
     * The single map that every camera, route and listener call acts on; it stays null until
     * setMap receives a non-null map.
     */
    private static TencentMap map;
    /**
     * Current route line, written by both addRoute and addRouteLines and cleared by removeRoute;
     * addRouteLines takes a non-null value to mean a route is already drawn and then only
     * re-zooms.
     */
    private static Polyline polyLine;
    /**
     * Line cleared by removeWayPointsRoute; isRemoveWayPointsRoute reports whether it is currently
     * null.
     */
    private static Polyline poolPolyLine;
    /**
     * One listener instance shared by all five map callbacks, so resetListener after clearListener
     * reattaches the very same object.
     */
    private static MapListener mapListener = new MapListener();;
    private static PolylineOptions polylineOption;
    /**
     * Receiver for the next screenshot; MyHandler reads it when the bitmap arrives, so a second
     * request made before delivery redirects the first result to the newer listener.
     */
    private static MapScreenEndListener mMapScreenListener;

    public static void initAnimation() {
        MapInfoWindowAnimation.initAnimation();
    }

    public static void clearAnimation() {
        MapInfoWindowAnimation.clearAnimation();
    }

    /** 清理监听 */
    public static void clearListener() {
        // Counterpart of resetListener; returns quietly when setMap has not yet stored a map.
        if (map == null) {
            return;
        }
        map.setOnMarkerClickListener(null);
        map.setOnMarkerDragListener(null);
        map.setOnInfoWindowClickListener(null);
        map.setOnMapClickListener(null);
        map.setTencentMapGestureListener(null);
    }

    /** 重设监听 */
    public static void resetListener() {
        // Reattaches mapListener for marker clicks, drags, info windows, map clicks and gestures;
        // setMap calls this after storing a new map.
        if (map == null) {
            return;
        }
        map.setOnMarkerClickListener(mapListener);
        map.setOnMarkerDragListener(mapListener);
        map.setOnInfoWindowClickListener(mapListener);
        map.setOnMapClickListener(mapListener);
        map.setTencentMapGestureListener(mapListener);
    }

    /** 重设地图 */
    public static void resetMap() {

        // The main route goes first through removeRoute, which also invalidates the map view; the
        // marker groups are then removed one by one, while poolPolyLine is only cleared by
        // removeWayPointsRoute.
        removeRoute();

        MarkerController.removeAllDriverMarkerList();

        MarkerController.removePushDistanceMarker();

        MarkerController.removeStartMarker();

        MarkerController.removeEndMarker();

        MarkerController.removeSimpleMarker();

        MarkerController.removeLoadindMarker();

        MarkerController.removeLiveValuatingMarker();

        MarkerController.removeTextFareMarker();

        MarkerController.removeTextOrderMarker();

        MarkerController.removePushCarMarker();

        MarkerController.removePushDriveTimeMarker();

        MarkerController.removeVoiceFareMarker();

        MarkerController.removeVoiceMarker();

        MarkerController.removeTimeDownMarker();

        MarkerController.removeMyMarker();

        MarkerController.removeDriveWaitMarker();
        
        MarkerController.removeCommonMarker();
        
        MarkerController.removeDepartMarker();
        
        MarkerController.removeTextSimpleFareMarker();

        LogUtil.d("resetMap");
    }

    public static TencentMap getMap() {
        return map;
    }

    public static MapListener getMapListener() {
        return mapListener;
    }

    public static void set3DMap(final double lat, final double lng) {
        // The camera move runs on the UI thread 1500 ms later and reads the static map at that
        // moment, so it uses whatever map is set then; zoom is one level under the map's maximum
        // and the tilt is 45.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(lat, lng)).zoom(map.getMaxZoomLevel() - 1).tilt(45).build());
                map.animateCamera(update);
            }
        }, 1500l);
    }

    public static void hideMapLogo() {
        map.setLogoVisible(false);
    }

    public static void setLogoPosition(int bottomMargin) {
        map.setLogoVisible(true);
        // The caller's bottom margin is scaled with WindowUtil.computeScaledVerticalSize before it
        // is applied; calling this also makes the logo visible again after hideMapLogo.
        int margin = WindowUtil.computeScaledVerticalSize(bottomMargin);
        map.setLogoAnchor(1);
        map.setLogoBottomMargin(margin);
    }

    public static void setMap(TencentMap maps) {
        // A null argument is ignored, so the map stored earlier, if any, stays in use.
        if (maps == null) {
            return;
        }
        // Turns off the my-location layer and its button, the zoom controls and tilt gestures,
        // shows the compass, then attaches the shared listener.
        map = maps;
        map.setMyLocationEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false); // 关闭缩放控制器
        map.getUiSettings().setCompassEnabled(true);// 是否显示指南针
        map.getUiSettings().setTiltGesturesEnabled(false);// 关闭倾斜手势
        resetListener();
    }

    /** 地图中心 */
    public static LatLng getMapCenterPosition() {
        // Reads the target of the current camera position, which is the point at the middle of the
        // view.
        return map.getCameraPosition().target;
    }

    public static void setMapCenter(double lat, double lng) {
        // A zero in either coordinate is taken as no position and the call is dropped; for example
        // (39.9, 0) leaves the camera where it is, while a valid point pans the camera without
        // changing its zoom.
        if (lat == 0 || lng == 0) {
            return;
        }

        LogUtil.d("maplistener", "setmapcenter:" + lat + "  " + lng);
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
    }

    public static void setMapCenterZoom(double lat, double lng, float zoom) {
        // Unlike setMapCenter there is no zero check here, so a (0, 0) target is animated to as
        // given.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lng)).zoom(zoom).build());
        map.animateCamera(update);
    }

    public static void setMapNorth() {
        // Uses the position held by LocationController, so when no fix is available yet the zero
        // check in the two-argument form makes this a no-op.
        setMapNorth(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
    }

    public static void setMapNorth(double lat, double lng) {
        if (lat == 0 || lng == 0) {
            return;
        }
        // Tilt and bearing are both set to 0, so the camera ends up flat and facing north over the
        // given point.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lng)).tilt(0).bearing(0).build());
        map.animateCamera(update);
    }

    public static void scrollMap(float x, float y) {
        map.animateCamera(CameraUpdateFactory.scrollBy(x, y));
    }

    public static void startCompass(CompassManager.CompassListener listener) {
        CompassManager.getInstance().startCompass(listener);
    }

    public static void stopCompass() {
        LogUtil.d("stopCompass");
        CompassManager.getInstance().stopCompass();
    }

    public static void controlMapZoom(boolean isCanZoom) {
        // One flag switches scroll, zoom, rotate and all gestures together, so passing false
        // freezes every gesture on the map, not only zooming.
        map.getUiSettings().setScrollGesturesEnabled(isCanZoom);
        map.getUiSettings().setZoomGesturesEnabled(isCanZoom);
        map.getUiSettings().setAllGesturesEnabled(isCanZoom);
        map.getUiSettings().setRotateGesturesEnabled(isCanZoom);
    }

    public static void zoomMap(float zoom) {
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }
    
    public static void zoomMapIn() {
    	// Each call steps the zoom by half a level; zoomMapOut steps back by the same amount.
    	map.animateCamera(CameraUpdateFactory.zoomBy((float)0.5));
    }
    
    public static void zoomMapOut() {
    	map.animateCamera(CameraUpdateFactory.zoomBy(-(float)0.5));
    }
    
    public static void zoomMapView(LatLng[] latLngs, int rightspace, int statusbarheight) {
    	// Left and top padding are fixed at 30 dp and turned into pixels by density; for example
    	// density 2.0 gives 60 px on each side.
    	float density = ResourcesHelper.getDisplayMetrics().density; 
    	zoomMapView(latLngs, (int)(30 * density), (int)(30 * density), rightspace, statusbarheight);
    }

    public static void zoomMapView(LatLng[] latLngs, int leftspace, int topspace, int rightspace, int statusbarheight) {
        // Returns when there are no points or no map; null entries in the array are skipped when
        // the bounds are built.
        if (latLngs == null || latLngs.length <= 0 || map == null) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < latLngs.length; i++) {
            LatLng latLng = latLngs[i];
            if (latLng != null) {
                builder.include(latLng);
            }
        }

        LatLngBounds bounds = builder.build();
        // The four padding values are passed as left, top, right and bottom, in that order.
        map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, leftspace, topspace, rightspace, statusbarheight));
    }

    /**
     * Straight-line distance in metres between two points, or 0 when either point is null.
     */
    public static float lineDistance(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return 0.0f;
        }
        float[] results = new float[30];
        // Location.distanceBetween writes the distance into results[0] and bearings into the next
        // slots; only the first slot is read here.
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
        return results[0];
    }

    public static void setMapTraffic(boolean on) {
        map.setTrafficEnabled(on);
    }

    /**
     * 清除规划的路径
     */
    public static void removeRoute() {
        // Locked on the class so removeRoute and removeWayPointsRoute do not run over each other;
        // the map view is invalidated so the removed line disappears at once.
        synchronized (MapController.class) {
           
            if (polyLine != null) {
                polyLine.remove();
                polyLine = null;
                map.getMapView().invalidate();
            }
            
        }
    }

    public static void removeWayPointsRoute() {
        synchronized (MapController.class) {
            if (poolPolyLine != null) {
                poolPolyLine.remove();
                poolPolyLine = null;
                map.getMapView().invalidate();
            }
        }
    }

    /**
     * True when no waypoint line is present, so callers can tell whether removeWayPointsRoute
     * still has work to do.
     */
    public static boolean isRemoveWayPointsRoute() {
        
        if (poolPolyLine == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param lat1
     *            起点纬度
     * @param lng1
     *            起点经度
     * @param lat2
     *            终点纬度
     * @param lng2
     *            终点经度
     */
    public static void addRoute(String cityid, final double lat1, final double lng1, final double lat2, final double lng2) {

        if (MapController.polyLine != null) {
            MapController.polyLine.remove();
            MapController.polyLine = null;
        }
        // Points are sent as longitude first, then latitude; for example lat1 39.9 and lng1 116.4
        // become "116.4,39.9".
        CommonRequest.getLineLatLng(cityid, lng1 + "," + lat1, lng2 + "," + lat2, new ResponseListener<LineLatLng>() {
            @Override
            public void onSuccess(LineLatLng latLngList) {
                super.onSuccess(latLngList);

                LogUtil.d("options=" + latLngList.latlngList.size());
                
                // An empty reply leaves no route, because the old line was already removed before
                // the request.
                if (latLngList.latlngList.size() == 0) {
                    return;
                }

                PolylineOptions Options = new PolylineOptions();

                for (int i = 0; i < latLngList.latlngList.size(); i++) {
                    LatLng latLng = latLngList.latlngList.get(i);
                    // Points that are null or have a zero latitude or longitude are left out of
                    // the line.
                    if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
                        Options.add(latLng);
                    }
                }

                // A polyline needs at least two points, so a reply with fewer usable points draws
                // nothing.
                if (Options.getPoints().size() < 2) {
                    return;
                }

                // Another route may have been drawn while this request was in flight, so it is
                // removed before the new line replaces it.
                if (polyLine != null) {
                    polyLine.remove();
                }

                polyLine = map.addPolyline(Options);

                polyLine.setCustomerColorTexture("color_texture_didi.png", "", 2);
                // Density is cut to an int before the padding is computed; density 2.75 gives 2,
                // so 60 px on three sides and 300 px at the bottom.
                int density = (int) ResourcesHelper.getDisplayMetrics().density;
                // The zoom uses the full reply list, including the points that were filtered out
                // of the line.
                ZoomManager.zoomToSpan(latLngList.latlngList, density * 30, density * 30, density * 30, density * 150);

                LogUtil.d("options=" + polyLine.getPoints());
            }
        });

    }
    
    public static void addRouteLines(final Context context,final TaxiOrderState orderState,final IMapRouteListener listener){
    	
    	// Runs only when there are exactly four trip points; any other count, or a null list, does
    	// nothing.
    	if(orderState.mListTripPois == null || orderState.mListTripPois.size() != 4) return;
    	
    
    	//起点，终点
    	if(polyLine != null){
    	    
    		List<LatLng> points =  new ArrayList<LatLng>();
    		
    		//拼车底部
    		if(orderState.trip_friend_status>=3&&orderState.status>=3){
    			points.add(orderState.mListTripPois.get(2).getLatLng());
        		points.add(orderState.mListTripPois.get(3).getLatLng());
    		}else{
    			points.add(orderState.mListTripPois.get(0).getLatLng());
        		points.add(orderState.mListTripPois.get(1).getLatLng());
    		}
    		
    		
    		// The tag passed to the listener joins status and trip_friend_status as text; for
    		// example status 4 and trip_friend_status 3 give "43".
    		listener.onZoomRect(map, points, ""+orderState.status+""+orderState.trip_friend_status,0, 0);
    		return;
    	}
    	
    	if(polyLine == null) {
    		
    		// This is the same list object held by orderState, so the snapping and sorting below
    		// change the order state itself.
    		final List<TaxiOrderState.TripPoi> list =  orderState.mListTripPois;
    		MarkerController.addCarPoolMarker(list);
    		
			// searchRoute blocks, so it runs on a new thread; drawing happens later in a runnable
			// posted to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					NavigationRouteSearch navigationRouteSearch = new NavigationRouteSearch();
					navigationRouteSearch.init(context);
					//小于4 起、终 拼起 拼终
					LatLng start = new LatLng(list.get(0).getLatDouble(), list.get(0).getLngDouble());
					LatLng end = new LatLng(list.get(list.size() - 1).getLatDouble(), list.get(list.size() - 1).getLngDouble());
					List<LatLng> points = new ArrayList<LatLng>();
					// The first point is the start and the last is the end; the two middle points
					// become waypoints in list order.
					for (int i = 1; i <= list.size() - 2; i++) {
						points.add(new LatLng(list.get(i).getLatDouble(), list.get(i).getLngDouble()));
					}
				
					if (listener != null) {
						// The listener gets onStartRequestSuccess before the search starts and
						// again after it succeeds, so it must handle being called twice.
						listener.onStartRequestSuccess();

					}
					final RouteResults[] routeResults = navigationRouteSearch.searchRoute(start, end, points ,Constant.MAP_KEY);

					
					UiThreadHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// A missing or empty result reports failure to the listener and leaves
							// any existing route in place.
							if (routeResults == null || routeResults.length == 0 || routeResults[0] == null){
								if (listener != null)listener.onStartRequestOnFail("获取路线失败");
								return;
							}
							
							if (listener != null)listener.onStartRequestSuccess();
							// The old line is removed before the result is checked for length, so
							// a result with fewer than two route points leaves no line at all.
							MapController.removeRoute();
							PolylineOptions options = new PolylineOptions();
                            LatLng[] postion = routeResults[0].getRoutePoints();
                            LatLng[] passpoints = routeResults[0].getPassPoints();
                            int[] passpointIndex = routeResults[0].getPassPointsIndex();
                            TraceNetLog.log("navigationRouteSearch.searchRoute routePoints.length:"+postion.length+"  passoints.Lenght:"+passpoints.length+"  pointIndex.length:"+passpointIndex.length);
                            
                            if(postion.length < 2 ) {
                                return;
                            }
                            
                            // The first and last trip points are moved onto the ends of the
                            // computed route, so their markers and the final zoom sit on the drawn
                            // line.
                            list.get(0).setLatLng(postion[0]); //起点置换路径起点
                            list.get(list.size()-1).setLatLng(postion[postion.length - 1]);
                        
                            options.add(postion);
                            
                            if(listener != null){
                                
                                // Drawing is left to the listener; when it returns null, polyLine
                                // stays unset and the points are not re-sorted or recolored.
                                Polyline line = listener.onAddPolyline(map, options, passpoints);
                                
                                if(line == null) return;
                                
                                // The middle trip points take the route's pass points in order:
                                // point 1 gets passpoints[0] and point 2 gets passpoints[1].
                                for (int i = 1; i <= list.size() - 2; i++) {
                                    list.get(i).setLatLng(passpoints[i-1]);
                                    LogUtil.d("addRouteLInes", "替换 原:"+list.get(i).lat+"  :"+list.get(i).lng+" \n"+passpoints[i-1].latitude+" :"+passpoints[i-1].longitude);
                                }
                                
                                // Within the same point_type, a point whose left side has
                                // is_trip_friend 1 is ordered after the other; all other pairs
                                // compare equal, so the stable sort keeps their order.
                                Collections.sort(list, new Comparator<TaxiOrderState.TripPoi>() {
                                    
                                    @Override
                                    public int compare(TaxiOrderState.TripPoi lhs, TaxiOrderState.TripPoi rhs) {
                                        if(lhs.point_type == rhs.point_type){
                                                if(lhs.is_trip_friend == 1){
                                                    return 1;
                                                }else{
                                                    return -1;
                                                }
                                        }
                                        return 0;
                                    }
                                });
                                
                                // From here on the listener's line counts as the current route, so
                                // a later call only re-zooms.
                                polyLine = line;
                                try{
                                    int[] type = null;
                                    
                                    int [] index = null;
                                    // Builds the segment start indices for setColors: when the
                                    // first pass point is at route index 0 there are two segments,
                                    // [0, p1], otherwise three, [0, p0, p1]; for example pass
                                    // indices {12, 40} give {0, 12, 40}.
                                    if(passpointIndex[0] == 0 ){
                                        index =  new int[2];
                                        index[0] = 0;
                                        index[1] = passpointIndex[1];
                                    }else{
                                        index =  new int[3];
                                        index[0] = 0;
                                        index[1] = passpointIndex[0];
                                        index[2] = passpointIndex[1];
                                    }

                                    // One color value per segment: {1, 0} for two segments and {0,
                                    // 1, 0} for three.
                                    type = new int[index.length];
                                    if(type.length == 2){
                                        type[0] = 1;
                                        type[1] = 0;
                                    }
                                    
                                    if(type.length == 3){
                                        type[0] = 0;
                                        type[1] = 1;
                                        type[2] = 0;
                                    }
                                    
                                    for(int pin : passpointIndex ){
                                        LogUtil.d("addRouteLInes", "passpoint:"+pin);
                                    }
                                    

                                    for(int i = 0 ; i< index.length  ; i++){
                                        LogUtil.d("addRouteLInes", "index:"+i+" :"+index[i]);
                                    }

                                    line.setCustomerColorTexture("color_texture_didi.png", "", 2); //设置路线样式
                                    line.setColors(type, index ); //设置点
                                    
                                    
                                }catch(Exception e){
                                    LogUtil.d("addRouteLInes", "设置路线颜色异常");
                                    TraceNetLog.log("navigationRouteSearch.searchRoute setColor error");
                                }
                        
                                
                                if (listener != null){
                                    // The final zoom covers all four trip points, using the
                                    // snapped and sorted coordinates.
                                    List<LatLng> points =  new ArrayList<LatLng>();
                                    for(int i= 0; i<orderState.mListTripPois.size();i++){
                                        points.add(orderState.mListTripPois.get(i).getLatLng());
                                    }
                                
                                    listener.onZoomRect(map, points, ""+orderState.status+""+orderState.trip_friend_status, 0,0);
                                }

                            }
						}
					});
				}
			}).start();
    	}
    	
    }

    /**
     * The listener is stored before the request, and the handler is built on the calling thread,
     * which therefore needs a Looper to receive the bitmap.
     */
    public static void getMapScreenSHot(MapScreenEndListener fun) {
        mMapScreenListener = fun;
        MyHandler handler = new MyHandler();
        map.getScreenShot(handler, Bitmap.Config.ARGB_8888);
    }

    /**
     * Takes the screenshot bitmap from msg.obj and hands it to the listener stored by
     * getMapScreenSHot.
     */
    static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bitmap mScreenBitmap = (Bitmap) msg.obj;
            mMapScreenListener.onScreenShotEnd(mScreenBitmap);

        }
    }

    /**
     * Callback that receives the map screenshot once MyHandler gets it.
     */
    public interface MapScreenEndListener {

        public void onScreenShotEnd(Bitmap _bm);

    }

    public static void zoomWithTwoMarkers(final double lat1, final double lng1, final double lat2, final double lng2) {
        // The ZoomManager call runs on a new thread; any exception is printed and otherwise
        // ignored.
        new Thread() {
            @Override
            public void run() {

                try {
                    ZoomManager.zoomSpan(lat1, lng1, lat2, lng2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    public static void zoomCenterWithTwoMarkers(final double lat1, final double lng1, final double lat2,
            final double lng2) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The zoom is computed off the UI thread and the midpoint is the plain average
                    // of the two points; for example (39.90, 116.40) and (39.92, 116.44) give
                    // (39.91, 116.42).
                    final float zoom = ZoomManager.getZoomSpan(lat1, lng1, lat2, lng2);
                    final double lat = (lat1 + lat2)/2.0;
                    final double lng = (lng1 + lng2)/2.0;
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The camera is set one level below the computed zoom on the UI
                            // thread, which shows a slightly wider area.
                            MapController.setMapCenterZoom(lat, lng, zoom - 1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    /** 标注乘客和最近的级别 */
    public static void zoomCenterWithActivityDrivers(final double lat1, final double lng1,
            final List<BaseDriverFactory.BaseDriver> drivers) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The zoom comes from ZoomManager.zoomWithActivityMarkers, and the camera is
                    // then centered on the passenger's point on the UI thread.
                    final float zoom = ZoomManager.zoomWithActivityMarkers(lat1, lng1, drivers);
                    LogUtil.d("zoom=" + zoom);
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapController.setMapCenterZoom(lat1, lng1, zoom);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }.start();

    }

    /**
     * Unlike the other driver variants this runs on the calling thread; the view is fitted around
     * the departure marker's position, not around lat1 and lng1.
     */
    public static void zoomCenterWithTaxiDrivers(final double lat1, final double lng1, ArrayList<TaxiDriver> drivers) {
        List<LatLng> latLngList = new ArrayList<LatLng>();
        for (int i = 0; i < drivers.size(); i++) {
            try {
                // Coordinates arrive as strings; a driver whose lat or lng fails to parse is
                // skipped and the loop goes on.
                LatLng latLng = new LatLng(Double.valueOf(drivers.get(i).lat), Double.valueOf(drivers.get(i).lng));
                latLngList.add(latLng);
            } catch (Exception e) {
            }
        }
        
        ZoomManager.zoomToSpan(latLngList, DepartureMarker.getDepartCenterLatLng());

    }
    
    public static void zoomCenterWithDDriveDrivers(final double lat1, final double lng1,ArrayList<NearByDriveInfo> nearByDriveInfos) {
    	new Thread() {
            @Override
            public void run() {
                try {
	            	List<LatLng> latLngList = new ArrayList<LatLng>();
	            	
	            	int index = 0;
	            	while(index < nearByDriveInfos.size()) {
	                    try {
	                        LatLng latLng = new LatLng(Double.valueOf(nearByDriveInfos.get(index).lat), Double.valueOf(nearByDriveInfos.get(index).lng));
	                        latLngList.add(latLng);
	                    } catch (Exception e) {
	                    }
	                    index ++; 
	            	}
	    	        // The departure point is added to the list so it is always inside the fitted
	    	        // span, and it is also passed as the center.
	    	        LatLng depature = DepartureMarker.getDepartCenterLatLng();
	    	        latLngList.add(depature);
	    	        ZoomManager.zoomToSpan(latLngList, depature, 18);
	            }catch(Exception e) {
	            	e.printStackTrace();
	            }
            }
    	}.start();
    }

    public static void zoomCenterWithCarDrivers(final double lat1, final double lng1, ArrayList<CarDriver> drivers) {
        
        // Same parsing and span as the taxi variant, but done on a background thread, with any
        // error printed.
        new Thread(){
            @Override
            public void run() {
                try{
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    for (int i = 0; i < drivers.size(); i++) {
                        try {
                            LatLng latLng = new LatLng(Double.valueOf(drivers.get(i).lat), Double.valueOf(drivers.get(i).lng));
                            latLngList.add(latLng);
                        } catch (Exception e) {
                        }
                    }

                    ZoomManager.zoomToSpan(latLngList, DepartureMarker.getDepartCenterLatLng());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
        

    }

    public static void zoomCenterWithBts(final double lat, final double lng, final ArrayList<BtsUserAround.UserInfo> btsUserInfos) {
        // The thread only schedules the work: 500 ms later, ZoomManager.zoomWithBtsMarkers and the
        // camera change both run on the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    UiThreadHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            float zoom = ZoomManager.zoomWithBtsMarkers(lat, lng, btsUserInfos);
                            MapController.setMapCenterZoom(lat, lng, zoom);
                        }
                    }, 500);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

}

/*
 * Draws and updates the map markers, route and zoom while a passenger waits for a driver to accept
 * or arrive. Static location and compass listeners keep whichever of the simple marker or the
 * countdown marker is still present in step with the device. addMapListener and removeMapListener
 * attach and detach those listeners and set the location margin by business type. Each show method
 * first removes conflicting markers through MarkerController, then creates or moves its own
 * marker, choosing icons by OrderHelper.getBusiness() and by whether CarMoveAnimationHelper
 * animation is on.
 */
package com.didi.frame.map.helper;

import android.content.Intent;
import android.view.View;

import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.car.ui.activity.CarCurrentCostActivity;
import com.didi.common.base.BaseApplication;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.Address;
import com.didi.common.model.City;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.ddrive.eventbus.event.DriverWaitingFeeEvent;
import com.didi.ddrive.eventbus.event.DrivingFeeEvent;
import com.didi.frame.MainActivity;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.map.CompassManager;
import com.didi.map.MapController;
import com.didi.map.ZoomManager;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.ListenerCollection;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationInterface;
import com.garvidor.didi.psnger.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是等待接单，等待司机到达的地图辅助类
 */
public class WaitForArrivelMapHelper {

    /**
     * Rotates the simple marker when it exists, otherwise the countdown marker; the simple marker
     * wins when both are present, and nothing rotates when both are removed.
     */
    public static CompassManager.CompassListener mCompassListener = new CompassManager.CompassListener() {
        @Override
        public void onOrientationChanged(float angle) {
            LogUtil.d("");
            if (!MarkerController.isSimpleMarkerRemove()) {
                MarkerController.updateSimpleMarkerAngle(angle);
            } else if (!MarkerController.isTimeDownMarkerRemove()) {
                MarkerController.updateTimeDownMarkerAngle(angle);
            }
        }
    };

    /**
     * Moves the same marker the compass listener rotates, but takes the position from
     * LocationController rather than from the delivered result, then appends a trace entry.
     */
    public static LocationInterface mLocationListener = new LocationInterface() {
        @Override
        public void onLocationUpdate(TencentLocation result) {
            LogUtil.d("result="+result.getLatitude()+","+result.getLongitude());
            if (!MarkerController.isSimpleMarkerRemove()) {
                MarkerController.updateSimpleMarker(LocationController.getInstance().getLat(),
                        LocationController.getInstance().getLng());
            } else if(!MarkerController.isTimeDownMarkerRemove()){
                MarkerController.updateTimeDownMarker(LocationController.getInstance().getLat(),
                        LocationController.getInstance().getLng());
            }

            addLocLog();
        }
    };

    /**
     * Writes a bracketed entry with provider, accuracy, speed, bearing and order id, only when
     * LocationController reports logging on; the order id stays empty when there is no current
     * Sendable.
     */
    private static void addLocLog() {
        String curOid = "";
        Sendable sendable = OrderHelper.getSendable();
        if (sendable != null) {
            curOid = sendable.getOid();
        }
        LocationController locationController = LocationController.getInstance();
        if (locationController != null && locationController.isLog()) {
            TraceLog.addLog(
                    "LocationLog",
                    new StringBuilder().append("[GPSSource=").append(locationController.getProvider())
                            .append("][Acurracy=").append(locationController.getAccuracy()).append("][Speed=")
                            .append(locationController.getSpeed()).append("][Direction=")
                            .append(locationController.getBearing()).append("][Oid=").append(curOid).append("]")
                            .toString());

        }
    }

    /**
     * Spans the car, the user and, when set, the departure point; the centre sits 0.001 degrees
     * north of the departure point (or of the user when no departure), so a departure at 39.900
     * centres the camera at 39.901. Either car coordinate exactly 0.0 means no position yet, and
     * nothing happens.
     */
    public static void setWaitForArrivalMapViewZoom(final double carLat, final double carLng) {
        if ((carLat == 0.0) || (carLng == 0.0)) {
            return;
        }

        List<LatLng> pointList = new ArrayList<LatLng>();
        pointList.add(new LatLng(carLat, carLng));
        Double myLat = LocationController.getInstance().getLat();
        Double myLng = LocationController.getInstance().getLng();
        pointList.add(new LatLng(myLat, myLng));
        Double departLat = myLat;
        Double departLng = myLng;
        // The departure point is used only when departure is enabled and both its coordinates are
        // greater than zero; otherwise only two points are spanned.
        if (DepartureHelper.isUseDepart() && (DepartureHelper.getLat() > 0.0) && (DepartureHelper.getLng() > 0.0)) {
            departLat = DepartureHelper.getLat();
            departLng = DepartureHelper.getLng();
            pointList.add(new LatLng(departLat, departLng));
        }

        ZoomManager.zoomToSpanForSmooth(pointList, new LatLng(departLat + 0.001, departLng));
    }

    /**
     * The guard checks the current order's start and end, not the four coordinates passed in.
     */
    public static void setMapViewZoom(double lat1, double lng1, double lat2, double lng2) {
        if (!isAvalibleLatLng()) {
            return;
        }

        MapController.zoomCenterWithTwoMarkers(lat1, lng1, lat2, lng2);
    }

    /**
     * Posted to the UI thread so map calls run there; the zoom is three levels under the map
     * maximum, so a maximum of 20 gives 17.
     */
    public static void setMapCenterByPoint(double lat, double lng) {
        UiThreadHandler.post(new Runnable() {
            public void run() {
                MapController.setMapCenterZoom(lat, lng, MapController.getMap().getMaxZoomLevel() - 3.0f);
            }
        });
    }

    /**
     * Same UI-thread posting as setMapCenterByPoint but keeps the current zoom.
     */
    public static void setMapCenterByPointNotZoom(double lat, double lng) {
        UiThreadHandler.post(new Runnable() {
            public void run() {
                MapController.setMapCenter(lat, lng);
            }
        });
    }

    /**
     * Clears driver icons and car-pool markers besides resetting the map and turning it north.
     */
    public static void resetMap() {
        DriversHelper.clearAllDrivers();
        MapController.resetMap();
        MapController.setMapNorth();
        MarkerController.removeCarPoolRoutePointsMarker();
        MarkerController.removeCarPoolPriceMarker();
    }

    /**
     * Removes the countdown, push-drive-time and own markers before drawing the simple marker, so
     * the listeners above switch to updating the simple marker.
     */
    public static void showMyLocationMarker() {
        MarkerController.removeTimeDownMarker();
        MarkerController.removePushDriveTimeMarker();
        MarkerController.removeMyMarker();
        MarkerController.updateSimpleMarker(LocationController.getInstance().getLat(), LocationController.getInstance()
                .getLng());

        // The departure icon goes at the order's start coordinates only for non-booking orders
        // with departure enabled and a current Sendable.
        if (DepartureHelper.isUseDepart() && !OrderHelper.isBooking()) {
            Sendable sendable = OrderHelper.getSendable();
            if (sendable != null) {
                MarkerController.setCommonMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                        R.drawable.map_departure_icon);
            }
        }
    }

    /**
     * 在地图上添加起点和终点标记,并且画一条路线
     */
    public static void showStartEndMarkerAndLine(String lineName, double startLat, double startLng, double endLat,
            double endLng) {
        // Without a usable start and end, neither markers nor route are drawn.
        if (!isAvalibleLatLng()) {
            return;
        }

        MarkerController.setStartMarker(startLat, startLng);
        MarkerController.setEndMarker(endLat, endLng);
        MapController.addRoute(lineName, startLat, startLng, endLat, endLng);
    }

    /**
     * Places or moves the driver marker with distance and time; which marker is used depends on
     * the animation flag and the business.
     */
    public static void showDistanceMarker(double driverLat, double driverLng, String distance, String time) {
        LogUtil.d("PushDistanceDistacne="+distance);
        MarkerController.removeLoadindMarker();
        MarkerController.removeTimeDownMarker();
        LogUtil.d("ArrivelMap Distance="+driverLat+","+driverLng);
        // With animation on, DDrive keeps the push-distance marker, while every other business
        // shows the text in the driver arrival bubble instead.
        if (CarMoveAnimationHelper.isAnimationOn) {
            
            if( OrderHelper.getBusiness() == Business.DDrive){
                if (MarkerController.isPushDistanceMarkerRemove()) {
                    MarkerController.setPushDistanceMarker(driverLat, driverLng,
                            R.drawable.ddrive_driver_icon_fxp);
                } else {
                    MarkerController.updatePushDistanceMarkerPos(driverLat, driverLng);
                }
                MarkerController.updatePushDistanceTime(distance, time);
            } else {
                // An empty distance is left as given; only non-empty values are formatted.
                if( !TextUtil.isEmpty( distance )) {
                    distance = Utils.getFormattedDistance(distance);
                }

                // Times "0" and "0.0" both become "1", so the bubble never shows zero minutes; any
                // other value passes unchanged, and an empty time skips the bubble update
                // entirely.
                if (!TextUtil.isEmpty(time)) {
                    if (!time.equals("0")) {
                        if (time.equals("0.0")) {
                            time = "1";
                        }
                    } else {
                        time = "1";
                    }

                    // The resource string is filled with distance first, then time.
                    String value = ResourcesHelper.getString(R.string.meter_minutes);
                    value = String.format(value, distance, time);
                    MarkerController.updateDriverArrivalMarkerBubble(new LatLng(driverLat, driverLng), value);
                }
            }
        } else {
            // With animation off, the marker is created only if absent, with an icon per business;
            // for a business other than Taxi, Car, Flier or DDrive none is created, yet
            // updatePushDistanceTime still runs.
            if (MarkerController.isPushDistanceMarkerRemove()) {
                LogUtil.d("ArrivelMap Distance="+OrderHelper.getBusiness());
                if (OrderHelper.getBusiness() == Business.Taxi) {

                    MarkerController.setPushDistanceMarker(driverLat, driverLng, R.drawable.taxi_map_waterdrop);
                } else if (OrderHelper.getBusiness() == Business.Car || OrderHelper.getBusiness() == Business.Flier) {
                    MarkerController.setPushDistanceMarker(driverLat, driverLng,
                            R.drawable.specialcar_map_waterdrop);
                } else if (OrderHelper.getBusiness() == Business.DDrive) {
                    MarkerController.setPushDistanceMarker(driverLat, driverLng,
                            R.drawable.ddrive_driver_icon_fxp);
                }
            } else {
                MarkerController.updatePushDistanceMarkerPos(driverLat, driverLng);
            }

            MarkerController.updatePushDistanceTime(distance, time);
        }
    }

    /**
     * Replaces the distance marker with a loading marker; Flier gets its own icon, every other
     * business the special-car icon. An existing loading marker is only moved, and the tip is not
     * reapplied.
     */
    public static void showCarArrivedMarker(double carLat, double carLng, String tip) {
        LogUtil.d("ArrivelMap CarArrived="+carLat+","+carLng);
        MarkerController.removePushDistanceMarker();
        if (MarkerController.isLoadingMarkerRemove()) {
            if (OrderHelper.getBusiness() == Business.Flier) {
                MarkerController.setLoadingMarker(carLat, carLng, tip, R.drawable.fast_icon, 6);
            } else {
                MarkerController.setLoadingMarker(carLat, carLng, tip, R.drawable.specialcar_map_waterdrop, 3);
            }
        } else {
            MarkerController.updateLoadingMarker(carLat, carLng);
        }
    }

    /**
     * Only DDrive creates the loading marker here; other businesses get nothing when it is absent.
     * An existing marker is moved and msg is not reapplied.
     */
    public static void showDriveArrivedMarker(double driverLat, double driverLng, String msg) {
        LogUtil.d("ArrivelMap DriveArrived="+driverLat+","+driverLng);
        MarkerController.removePushDistanceMarker();
        if (MarkerController.isLoadingMarkerRemove()) {
            if (OrderHelper.getBusiness() == Business.DDrive) {
                MarkerController.setLoadingMarker(driverLat, driverLng, msg, R.drawable.ddrive_driver_icon_fxp, 8);
            }
        } else {
            MarkerController.updateLoadingMarker(driverLat, driverLng);
        }
    }
    
    /**
     * Clears the distance, loading and common markers so the waiting-fee marker is the only one
     * shown.
     */
    public static void showDriveWaitMarker(DriverWaitingFeeEvent result, double lat, double lon, boolean amplification) {
        MarkerController.removePushDistanceMarker();
        MarkerController.removeLoadindMarker();
        MarkerController.removeCommonMarker();
        MarkerController.setDriveWaitMarker(result, lat, lon, amplification);
    }

    /**
     * Puts a loading marker with the loading text at the user's current location.
     */
    public static void showMapLoadingMaker() {
        LogUtil.d("h,m=");
        MarkerController.setLoadingMarker(LocationController.getInstance().getLat(), LocationController.getInstance()
                .getLng(), ResourcesHelper.getString(R.string.distance_loading_txt),
                R.drawable.ic_map_location_compass, 0);
    }

    /**
     * Removing the simple marker makes the compass and location listeners update this countdown
     * marker instead.
     */
    public static void showTimeDownMarker(int minute, int seconds) {
        MarkerController.removeLoadindMarker();
        MarkerController.removeSimpleMarker();
        MarkerController.removeCommonMarker();
        MarkerController.setTimeDownMarker(LocationController.getInstance().getLat(), LocationController.getInstance()
                .getLng(), minute,seconds);
    }

    /**
     * A zero coordinate counts as no position and leaves the camera unchanged; otherwise the user
     * location and the given point are framed.
     */
    public static void setRealtimeMapViewZoom(double lat, double lng) {
        if ((lat == 0.0) || (lng == 0.0)) {
            return;
        }

        MapController.zoomCenterWithTwoMarkers(LocationController.getInstance().getLat(), LocationController.getInstance()
                .getLng(), lat, lng);
    }

    /**
     * Logs the tap, then opens the cost screen with pricing_mode 0 and the count as extra;
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not an activity.
     */
    public static View.OnClickListener getRealtimeClickListener(final CarOrderRealtimeCount count) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceLog.addLog(new StringBuilder().append(OrderHelper.getBusinessFlierStr())
                        .append("wanliu_wait_meet_price_popup_click").toString());
                Intent intent = new Intent(MainActivity.getActivity(), CarCurrentCostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pricing_mode", 0);
                intent.putExtra("current_cost", count);
                BaseApplication.getAppContext().startActivity(intent);
            }
        };
    }
    
    /**
     * Same as getRealtimeClickListener, but passes pricing_mode 1 for the newer count type.
     */
    public static View.OnClickListener getNewRealtimeClickListener(final CarOrderNewRealtimeCount count) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceLog.addLog(new StringBuilder().append(OrderHelper.getBusinessFlierStr())
                        .append("wanliu_wait_meet_price_popup_click").toString());
                Intent intent = new Intent(MainActivity.getActivity(), CarCurrentCostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pricing_mode", 1);
                intent.putExtra("current_cost", count);
                BaseApplication.getAppContext().startActivity(intent);
            }
        };
    }

    /**
     * Raises the location margin to 180000, replacing the 30000 that setLocatioMargin sets for car
     * businesses, and clears the other markers; with animation on, the count goes into the arrival
     * bubble with a click listener and the live valuation marker is skipped.
     */
    public static void showRealtimeMarker(CarOrderRealtimeCount count, boolean isShowRectangle) {
        LocationController.getInstance().setLocationMargin(180000L);
        MarkerController.removePushDistanceMarker();
        MarkerController.removeLoadindMarker();
        MarkerController.removeSimpleMarker();
        MarkerController.removeCommonMarker();

        if( CarMoveAnimationHelper.isAnimationOn ){
            MarkerController.updateDriverArrivalMarkerBubble(count,getRealtimeClickListener(count));
            return;
        }
        MarkerController.setLiveValuatingMarker(count, isShowRectangle);
    }

    /**
     * Same flow as the CarOrderRealtimeCount overload, with the listener that sends pricing_mode
     * 1.
     */
    public static void showRealtimeMarker(CarOrderNewRealtimeCount count, boolean isShowRectangle) {
        LocationController.getInstance().setLocationMargin(180000L);
        MarkerController.removePushDistanceMarker();
        MarkerController.removeLoadindMarker();
        MarkerController.removeSimpleMarker();
        MarkerController.removeCommonMarker();

        if( CarMoveAnimationHelper.isAnimationOn ){
            MarkerController.updateDriverArrivalMarkerBubble(count,getNewRealtimeClickListener(count));
            return;
        }
        
        MarkerController.setLiveValuatingMarker(count, isShowRectangle);
    }

    /**
     * This overload has no animation branch, also removes the driver-waiting marker, and positions
     * the valuation marker at the given coordinates.
     */
    public static void showRealtimeMarker(DrivingFeeEvent event, double lat, double lon,
            boolean isShowRectangle) {
        LocationController.getInstance().setLocationMargin(180000L);
        MarkerController.removePushDistanceMarker();
        MarkerController.removeLoadindMarker();
        MarkerController.removeSimpleMarker();
        MarkerController.removeCommonMarker();
        MarkerController.removeDriveWaitMarker();
        MarkerController.setLiveValuatingMarker(event, lat, lon, isShowRectangle);
    }

    /**
     * Removes the start marker, end marker and route that showStartEndMarkerAndLine adds.
     */
    public static void removeBookingRoute() {
        MarkerController.removeStartMarker();
        MarkerController.removeEndMarker();
        MapController.removeRoute();
    }

    /**
     * Identity token of the last posted compass start; only the runnable still stored here may
     * start the compass.
     */
    private static Runnable mPendingCompassStart;

    public static void registerCompssListener() {
        // The compass starts 1000 ms after registration. Stopping it in unregisterCompassListener
        // happens at once and drops a start that is still waiting.
        mPendingCompassStart = new Runnable() {
            @Override
            public void run() {
                // Registering again within 1000 ms replaces the field, so the earlier runnable
                // sees a different token and returns, and the compass starts once.
                if (mPendingCompassStart != this) {
                    return;
                }
                // Clearing the token before starting means a later unregister has nothing pending
                // to cancel.
                mPendingCompassStart = null;
                LogUtil.d("stopCompassStart");
                MapController.startCompass(mCompassListener);
            }
        };
        UiThreadHandler.postDelayed(mPendingCompassStart, 1000);
    }

    public static void unregisterCompassListener() {
        LogUtil.d("stopCompass");
        // Nulling the token makes any start still queued return without effect.
        mPendingCompassStart = null;
        MapController.stopCompass();
    }

    /**
     * 返回始发地和终点地经纬度是否可用
     */
    public static boolean isAvalibleLatLng() {
        // Returns false without a current Sendable, when either address is missing, or when any
        // start or end coordinate is exactly zero.
        boolean isAvalible = false;
        Sendable para = OrderHelper.getSendable();
        if (para != null) {
            Address startAddress = OrderHelper.getStartPlace();
            Address endAddress = OrderHelper.getEndPlace();
            if (startAddress == null || endAddress == null) {
                isAvalible = false;
            } else if ((startAddress.getLatDouble() == 0) || (startAddress.getLngDouble() == 0)
                    || (endAddress.getLatDouble() == 0) || (endAddress.getLngDouble() == 0)) {
                isAvalible = false;
            } else {
                isAvalible = true;
                // City centre strings come from the city list by business and area, or from Utils
                // by the order's city when the list has no entry.
                City cityInfo = CityListHelper.getCityById(OrderHelper.getBusiness(), OrderHelper.getArea());
                String strLat = "";
                String strLng = "";
                if (cityInfo == null) {
                    strLat = Utils.getCityLat(para.getCity());
                    strLng = Utils.getCityLng(para.getCity());
                } else {
                    strLat = cityInfo.cityLat;
                    strLng = cityInfo.cityLng;
                }

                // Empty centre strings leave the result true; it becomes false only when start and
                // end both equal the centre strings exactly, so a centre of "39.9" against a start
                // of "39.90" still counts as usable.
                if (TextUtil.isEmpty(strLat) || TextUtil.isEmpty(strLng)) {
                } else if (strLat.equals(startAddress.lat) && strLng.equals(startAddress.lng)
                        && strLat.equals(endAddress.lat) && strLng.equals(endAddress.lng)) {
                    isAvalible = false;
                }
            }
        }

        return isAvalible;

    }

    /**
     * Attaches the location listener, schedules the delayed compass start and sets the margin;
     * removeMapListener undoes all three.
     */
    public static void addMapListener() {
        ListenerCollection.addLocationLister(mLocationListener);
        registerCompssListener();
        setLocatioMargin();
    }

    /**
     * Taxi uses the high margin, Car, Flier and DDrive use 30000, and any other business keeps the
     * current margin.
     */
    private static void setLocatioMargin() {
        if (OrderHelper.getBusiness() == Business.Taxi) {
            LocationController.getInstance().highLocationMargin();
        } else if ((OrderHelper.getBusiness() == Business.Car) || (OrderHelper.getBusiness() == Business.Flier)
                || (OrderHelper.getBusiness() == Business.DDrive)) {
            LocationController.getInstance().setLocationMargin(30000L);
        }
    }

    public static void removeMapListener() {
        ListenerCollection.removeLocationListener(mLocationListener);
        unregisterCompassListener();
        // Restores the default margin, dropping both the business margin and the 180000 set by
        // showRealtimeMarker.
        LocationController.getInstance().defaultLocationMargin();
    }

    public static void show3DMap() {
    }

    /**
     * Frames the user location and the destination only when the order's start and end are usable.
     */
    public static void setBookingMapViewZoom(double desLat, double desLng) {
        if (isAvalibleLatLng()) {
            MapController.zoomCenterWithTwoMarkers(LocationController.getInstance().getLat(),
                    LocationController.getInstance().getLng(), desLat, desLng);
        }
    }

    public static void setMapClick(boolean allowClick) {

    }
}

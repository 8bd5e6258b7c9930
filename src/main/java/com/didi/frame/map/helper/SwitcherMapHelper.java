/*
 * Drives the map layer as an order moves between its screens: confirm, waiting, resend, arrival
 * and booking. Each public static method reads the current order from OrderHelper (business, order
 * type, input type, start and end places). It then adds or removes markers, drivers and routes
 * through MarkerController, MapController and the driver helpers. Realtime orders show nearby
 * drivers and one popup at the pickup, while booking orders draw start and end markers with a
 * route and fit the camera to them. The class holds no fields; all state lives in those shared
 * helpers.
 */
package com.didi.frame.map.helper;

import com.didi.car.helper.CarDriversHelper;
import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.helper.CarPushHelper;
import com.didi.car.model.CarOrder;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.MarkerFare;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.departure.DepartureHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * 订单流程界面切换的地图辅助类
 */
public class SwitcherMapHelper {

    /**
     * Returns true only when both places exist and start has nonzero latitude and longitude. The
     * end coordinates are not checked here. When start has a zero coordinate, start, and end too
     * when it has a zero coordinate, is moved to the city's coordinates as a side effect, and
     * false is still returned, so callers draw nothing on that call.
     */
    private static boolean checkLatLng(Address start, Address end) {
        if (start == null || end == null) {
            return false;
        }
        // A start with both coordinates nonzero is the only success case; the test is against
        // zero, not a range, so negative coordinates pass.
        if (start.getLatDouble() != 0 && start.getLngDouble() != 0) {
            return true;
        }
        // The fallback position comes from the current order's city name, so a zero start is moved
        // to its city rather than left at zero.
        String city = OrderHelper.getSendable().getCommonAttri().city;
        LogUtil.d("SwitcherMap1City=" + city);
        LatLng cityLatlng = Utils.getLatLngByCity(city);
        LogUtil.d("SwitcherMap1Latlng=" + cityLatlng);
        // Start, and end when it has a zero coordinate, is written in place, so later readers of
        // these Address objects see the city position, not zero.
        start.setLatLng(cityLatlng);
        if (end.getLatDouble() == 0 || end.getLngDouble() == 0) {
            end.setLatLng(Utils.getLatLngByCity(city));
        }
        return false;
    }

    /**
     * 清除地图
     */
    public static void clearMap() {
        // Every realtime teardown here goes through this, clearing map state and the cached
        // nearby-driver list together.
        MapController.resetMap();
        DriversHelper.resetNearDrivers();
    }

    /**
     * 从确认叫车界面切换到等待界面
     */
    public static void confirmToWaitMapView() {

        // Booking orders keep their route and start and end markers, so only the three
        // confirm-screen text bubbles are removed.
        if (OrderHelper.getSendable().getCommonAttri().orderType == OrderType.Realtime) {

            clearMap();

        } else {

            MarkerController.removeTextFareMarker();
            MarkerController.removeTextOrderMarker();
            MarkerController.removeTextSimpleFareMarker();
        }
    }

    /**
     * Ends the trip's map state: driver location pushes are unregistered first, then the arrival
     * marker is removed, the map reset and turned back to north-up.
     */
    public static void endBusinessMap() {
    	// 取消司机移动监听
        CarPushHelper.unregisterDriversLocationMessageListener();

        MarkerController.removeDriverArrivalMarker();
        MapController.resetMap();
        MapController.setMapNorth();
    }

    /**
     * Null when no end place exists; a zero coordinate is not filtered here, and showViewByDrivers
     * tests for it itself.
     */
    private static LatLng getEndLatlng() {
        if (OrderHelper.getEndPlace() == null) {
            return null;
        }
        return OrderHelper.getEndPlace().getLatLng();
    }

    /**
     * Anchor point for a popup: the midpoint when end has both coordinates nonzero, else the
     * start. Example: start (39.90, 116.40), end (39.98, 116.30) gives (39.94, 116.35); end (0,
     * 116.30) gives (39.90, 116.40). Both arguments must be non-null; every caller checks this
     * first.
     */
    private static LatLng getLegalLatLng(Address start, Address end) {
        LatLng latLng;
        if ((end.getLatDouble() == 0) || (end.getLngDouble() == 0)) {
            latLng = new LatLng(start.getLatDouble(), start.getLngDouble());
        } else {
            latLng = new LatLng((start.getLatDouble() + end.getLatDouble()) / 2,
                    (start.getLngDouble() + end.getLngDouble()) / 2);
        }
        return latLng;
    }

    /**
     * Start counterpart of getEndLatlng; null when OrderHelper has no start place.
     */
    private static LatLng getStartLatlng() {
        if (OrderHelper.getStartPlace() == null) {
            return null;
        }
        return OrderHelper.getStartPlace().getLatLng();
    }

    /**
     * 重新发单页面--地图UI
     */
    public static void resendToWaitMapView() {
        // Entering resend: realtime orders drop the text order, voice and simple fare bubbles,
        // booking orders drop only the pushed driver cars.
        if (OrderHelper.getSendable().getCommonAttri().orderType == OrderType.Realtime) {

            MarkerController.removeTextOrderMarker();
            MarkerController.removeVoiceMarker();
            MarkerController.removeTextSimpleFareMarker();

        } else {

            MarkerController.removeAllDriverMarkerList();//移除推送小汽车
        }
    }

    /**
     * Draws only when checkLatLng succeeds. With a zero start, checkLatLng moves the places to the
     * city and returns false, so nothing is drawn until a later call sees the corrected
     * coordinates. The route's city is OrderHelper's current city, held here as endCity.
     */
    private static void setStartEndRoute() {
        Address start = OrderHelper.getStartPlace();
        Address end = OrderHelper.getEndPlace();
        String endCity = OrderHelper.getCity();
        if (checkLatLng(start, end)) {
            MarkerController.setStartMarker(start.getLatDouble(), start.getLngDouble());
            MarkerController.setEndMarker(end.getLatDouble(), end.getLngDouble());
            MapController.addRoute(endCity, start.getLatDouble(), start.getLngDouble(), end.getLatDouble(), end
                    .getLngDouble());
        }
    }

    /**
     * Booking waiting view: booking drivers are shown first, so a null start or end still leaves
     * them on the map while skipping the popup and camera fit.
     */
    private static void showBookWaitPushMarker(Sendable sendable) {
        DriversHelper.showBookingDrivers();
        Address start = sendable.getStartPlace();
        Address end = sendable.getEndPlace();
        if (start == null || end == null) {
            return;
        }
        LatLng origin = getLegalLatLng(start, end);
        // Created and hidden in the same call, so the booking wait screen opens with the popup
        // placed but not visible.
        MarkerController.setPushCarsMarker(origin.latitude, origin.longitude);
        MarkerController.hidePushCarsMarker();
        zoomMapWithMarkers(sendable);
    }

    /**
     * 显示发单前地图
     */
    public static void showConfirmMapView(boolean isMapNeedAnimation) {
        // 移除出发地标记
        boolean removeDepart = MarkerController.isDepartMakerRemove();
        // The departure marker is removed only while isDepartMakerRemove reports it still present.
        LogUtil.d("departMarker=" + removeDepart);
        if (!removeDepart) {
            MarkerController.removeDepartMarker();
        }
        //如果是当前时间，则显示即时订单
        if (!OrderHelper.isBooking()) {
            // OrderHelper.isBooking() picks the branch; updateBooking(false) then redraws only if
            // the common attributes also say Booking.
            showRealtimePoup(isMapNeedAnimation);
        }
        else {// 显示的是预约订单
            updateBooking(false);
        }
    }

    /**
     * Places the booking popup at the start/end midpoint. For Taxi, isBooking selects the "Un"
     * order marker variant; Car and Flier use the fare marker, and other businesses get no popup.
     * Each drawn marker is hidden right after being set.
     */
    public static void showMapBookingView(boolean isBooking) {
        DriversHelper.showBookingDrivers();

        Sendable sendable = OrderHelper.getSendable();
        Address start = sendable.getStartPlace();
        Address end = sendable.getEndPlace();
        if (start == null || end == null) {
            return;
        }
        // The sound plays only once both places are known to exist, so a missing place neither
        // sounds nor draws.
        DidiApp.getInstance().playSound(R.raw.sfx_taxi_popup);// 通知氛围

        LatLng origin = getLegalLatLng(start, end);
        double latitude = origin.latitude;
        double longitude = origin.longitude;
        if (OrderHelper.getBusiness() == Business.Taxi) {
            if (isBooking) {
                MarkerController.setTextOrderUnMarker(latitude, longitude);
            } else {
                MarkerController.setTextOrderMarker(latitude, longitude);
            }
            MarkerController.hideTextOrderMarker();
        } else if (OrderHelper.getBusiness() == Business.Car || OrderHelper.getBusiness() == Business.Flier) {
            MarkerController.setTextFareMarker(latitude, longitude);
            MarkerController.hideTextFareMarker();
        }
    }

    /**
     * Realtime confirm popup: removes the user's own marker, optionally redraws drivers, then
     * places one popup at the order start. When isAnimation is false all driver drawing is
     * skipped, but the popup is still placed.
     */
    private static void showRealtimePoup(boolean isAnimation) {
        if (!MarkerController.isMyMarkerRemove()) {
            MarkerController.removeMyMarker();
        }
        Sendable sendable = OrderHelper.getSendableByBusiness(OrderHelper.getBusiness());
        if (sendable == null) {
            return;
        }
        if (isAnimation) {
            // 是否显示动画司机
            if (CarMoveAnimationHelper.isAnimationOn) {
                if (OrderHelper.getBusiness() == Business.Taxi) {

                    DriversHelper.showCarAnimationDriversOnce(0);

                } else if (OrderHelper.getBusiness() == Business.Car || OrderHelper.getBusiness() == Business.Flier) {

                    DriversHelper.showCarAnimationDriversOnce(((CarOrder) sendable).getCarLevel());
                }
            } else {
                // 显示司机按照不同的业务
                if (OrderHelper.getBusiness() == Business.Taxi) {

                    DriversHelper.showTaxiDriversWithZoom(sendable.getStartLatDouble() + "",
                            sendable.getStartLngDouble() + "", MapController.getMap().getMaxZoomLevel());

                } else if (OrderHelper.getBusiness() == Business.Car) {

                    CarDriversHelper.showCarDriversWithZoomAndCarType(Business.Car, sendable.getStartLatDouble() + "",
                            sendable.getStartLngDouble() + "");

                } else if (OrderHelper.getBusiness() == Business.Flier) {

                    CarDriversHelper.showCarDriversWithZoomAndCarType(Business.Flier, sendable.getStartLatDouble() + "",
                            sendable.getStartLngDouble() + "");

                } else if (OrderHelper.getBusiness() == Business.DDrive) {

                    DriversHelper.showDDriveDriversWithZoom(sendable.getStartLatDouble() + "",
                            sendable.getStartLngDouble() + "", MapController.getMap().getMaxZoomLevel() - 1);
                }
            }
        }
        CommonAttributes commonAttr = sendable.getCommonAttri();
        if (commonAttr == null) {
            return;
        }
        // Falls back to the device location; with neither available no popup is drawn.
        LatLng latlng = sendable.getStartLatLng();
        if (latlng == null) {
            latlng = LocationController.getInstance().getLatLng();
            if (latlng == null) {
                return;
            }
        }

        // The departure icon replaces the plain location icon whenever DepartureHelper reports
        // departure mode on.
        int iconId = R.drawable.ic_map_location;
        if (DepartureHelper.isUseDepart()) {
            iconId = R.drawable.map_departure_icon;
        }
        // Voice input: Taxi gets a voice marker and logs a trace event, every other business gets
        // a voice fare marker.
        if (commonAttr.inputType == InputType.Voice) {
            if (OrderHelper.getBusiness() == Business.Taxi) {
                TraceLog.addLog("vc_record_confirm");
                // latlng 不可能会为空
                if (latlng != null) {
                    MarkerController.setVoiceMarker(latlng.latitude, latlng.longitude, iconId);
                } else {
                    MarkerController.setVoiceMarker(Double.parseDouble(Preferences.getInstance().getLatitudeString()),
                            Double.parseDouble(Preferences.getInstance().getLongitudeString()), iconId);
                }

            } else {

                if (latlng != null) {
                    MarkerController.setVoiceFareMarker(latlng.latitude, latlng.longitude, iconId);
                } else {
                    MarkerController.setVoiceFareMarker(Double.parseDouble(Preferences.getInstance().getLatitudeString()),
                            Double.parseDouble(Preferences.getInstance().getLongitudeString()), iconId);
                }
            }
        } else {
            // Text input: Taxi draws its order marker only after a start address was picked;
            // DDrive draws the simple fare marker and zooms in; every other business logs a trace
            // event and draws the fare marker.
            if (OrderHelper.getBusiness() == Business.Taxi) {
                if (LocationHelper.hasStartAddressSelected()) {
                    MarkerController.setTextOrderMarker(latlng.latitude, latlng.longitude, iconId);
                }
            } else if (OrderHelper.getBusiness() == Business.DDrive) {
                MarkerController.setTextSimpleFareMarker(latlng.latitude, latlng.longitude, iconId);

                // 选择代驾业务的时候，地图需要放大一级缩放级别
                if (MapController.getMap() != null && latlng != null) {
                    MapController.setMapCenterZoom(latlng.latitude, latlng.longitude, MapController.getMap().getMaxZoomLevel() - 1);
                }
            } else {
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_txt_call_confirm");
                MarkerController.setTextFareMarker(latlng.latitude, latlng.longitude, iconId);
            }
        }
    }

    /**
     * Resend screen map: booking orders are redrawn by updateBooking(true); realtime orders get
     * drivers and one start popup.
     */
    public static void showResendMapView() {
        Sendable sendable = OrderHelper.getSendableByBusiness(OrderHelper.getBusiness());
        if (sendable == null) {
            return;
        }
        // Order type and input type come from OrderHelper.getSendable(), while positions come from
        // the business-specific sendable fetched above.
        CommonAttributes commonAttr = OrderHelper.getSendable().getCommonAttri();
        if (commonAttr == null) {
            return;
        }
        if (commonAttr.orderType == OrderType.Booking) {
            updateBooking(true);
        } else {
            LatLng latlng = sendable.getStartLatLng();
            if (latlng == null) {
                return;
            }
            int iconId = R.drawable.ic_map_location;
            // The icon follows the sendable's own useDepart flag here, not DepartureHelper as in
            // showRealtimePoup.
            if (sendable.getUseDepart()) {
                iconId = R.drawable.map_departure_icon;
            }
            // Unlike showWaitMapView, animated drivers do not replace the static fetch below; with
            // animation on, both run.
            if (CarMoveAnimationHelper.isAnimationOn) {
                if (OrderHelper.getBusiness() == Business.Taxi) {
                    DriversHelper.showCarAnimationDriversOnce(0);
                } else if (OrderHelper.getBusiness() == Business.Car || OrderHelper.getBusiness() == Business.Flier) {
                    DriversHelper.showCarAnimationDriversOnce(((CarOrder) sendable).getCarLevel());
                }
            }

            if (OrderHelper.getBusiness() == Business.Taxi) {
                DriversHelper.showTaxiDrivers(sendable.getStartLatDouble() + "", sendable.getStartLngDouble() + "",
                        false);
            } else if (OrderHelper.getBusiness() == Business.Car) {
                CarDriversHelper.showCarDriversWithZoomAndCarType(Business.Car, sendable.getStartLatDouble() + "",
                        sendable.getStartLngDouble() + "");
            } else if (OrderHelper.getBusiness() == Business.Flier) {
                CarDriversHelper.showCarDriversWithZoomAndCarType(Business.Flier, sendable.getStartLatDouble() + "",
                        sendable.getStartLngDouble() + "");
            } else if (OrderHelper.getBusiness() == Business.DDrive) {
                DriversHelper.showDDriveDrivers(sendable.getStartLatDouble() + "", sendable.getStartLngDouble() + "",
                        false);
            }

            // Taxi uses the "Un" order variant, matching showMapBookingView with isBooking true;
            // Car and Flier share the fare marker pair, and DDrive ignores input type.
            if (OrderHelper.getBusiness() == Business.Taxi) {
                if (commonAttr.inputType != InputType.Voice) {
                    MarkerController.setTextOrderUnMarker(latlng.latitude, latlng.longitude, iconId);
                } else {
                    MarkerController.setVoiceMarker(latlng.latitude, latlng.longitude, iconId);
                }
            } else if (OrderHelper.getBusiness() == Business.Car) {
                if (commonAttr.inputType != InputType.Voice) {
                    MarkerController.setTextFareMarker(latlng.latitude, latlng.longitude, iconId);
                } else {
                    MarkerController.setVoiceFareMarker(latlng.latitude, latlng.longitude, iconId);
                }
            } else if (OrderHelper.getBusiness() == Business.Flier) {
                if (commonAttr.inputType != InputType.Voice) {
                    MarkerController.setTextFareMarker(latlng.latitude, latlng.longitude, iconId);
                } else {
                    MarkerController.setVoiceFareMarker(latlng.latitude, latlng.longitude, iconId);
                }
            } else if (OrderHelper.getBusiness() == Business.DDrive) {
                MarkerController.setTextSimpleFareMarker(latlng.latitude, latlng.longitude, iconId);
            }
        }
    }

    /**
     * 按照司机计算显示
     */
    public static void showViewByDrivers() {
        //设置司机
        if (OrderHelper.getBusiness() == Business.Taxi) {

            // Booking driver lists are pushed per business; DDrive gets none here.
            MarkerController.setTaxiDriverMarkerList(DriversHelper.getTaxiBookingDrivers());

        } else if (OrderHelper.getBusiness() == Business.Car) {

            MarkerController.setCarDriverMarkerList(DriversHelper.getCarBookingDrivers());

        } else if (OrderHelper.getBusiness() == Business.Flier) {

            MarkerController.setFlierDriverMarkerList(DriversHelper.getFlierBookingDrivers());
        }
        LatLng start = getStartLatlng();
        LatLng end = getEndLatlng();

        // With both end coordinates positive, markers are drawn only when start and end differ in
        // both latitude and longitude. Example: start (39.9, 116.4), end (39.9, 116.5) share a
        // latitude, so nothing is drawn.
        if (start != null && end != null && end.latitude > 0 && end.longitude > 0) {
            if (start.latitude != end.latitude && start.longitude != end.longitude) {
                MarkerController.setStartMarker(start.latitude, start.longitude);
                MarkerController.setEndMarker(end.latitude, end.longitude);
            }
        } else if (start != null && end != null && (end.latitude == 0 || end.longitude == 0)) {

            MarkerController.setStartMarker(start.latitude, start.longitude);
            MapController.zoomCenterWithTaxiDrivers(start.latitude, start.longitude, DriversHelper
                    .getTaxiBookingDrivers());

        }
    }

    /**
     * 显示等待下一步界面的--地图UI
     */
    public static void showWaitMapView() {
        // Removed before the null check, so a missing order still leaves the own-location marker
        // gone.
        MarkerController.removeMyMarker();
        Sendable sendable = OrderHelper.getSendableByBusiness(OrderHelper.getBusiness());
        LogUtil.d("MapHelperSendable=" + sendable);
        if (sendable == null) {
            return;
        }

        // Realtime waiting draws drivers and one push marker at the start; booking waiting draws
        // the route and a hidden push popup.
        if (!sendable.isBooking()) {

            // 显示司机按照不同的业务
            // 是否显示动画司机
            boolean isAnimation = CarMoveAnimationHelper.isAnimationOn;
            // Animation off means a static fetch per business; animation on switches Taxi, Car and
            // Flier to animated drivers, while DDrive uses the same static fetch either way.
            if (!isAnimation) {
                if (OrderHelper.getBusiness() == Business.Taxi) {

                    DriversHelper.showTaxiDrivers(sendable.getStartLatDouble() + "", sendable.getStartLngDouble() + "",
                            false);

                } else if (OrderHelper.getBusiness() == Business.Car) {

                    CarDriversHelper.showCarDriversWithZoomAndCarType(Business.Car, sendable.getStartLatDouble() + "",
                            sendable.getStartLngDouble() + "");

                } else if (OrderHelper.getBusiness() == Business.Flier) {

                    CarDriversHelper.showCarDriversWithZoomAndCarType(Business.Flier, sendable.getStartLatDouble() + "",
                            sendable.getStartLngDouble() + "");

                } else if (OrderHelper.getBusiness() == Business.DDrive) {
                    DriversHelper.showDDriveDrivers(sendable.getStartLatDouble() + "", sendable.getStartLngDouble() + "",
                            false);
                }

            } else {
                if (OrderHelper.getBusiness() == Business.Taxi) {

                    DriversHelper.showCarAnimationDriversOnce(0);//切换动画
                } else if (OrderHelper.getBusiness() == Business.Car || OrderHelper.getBusiness() == Business.Flier) {

                    DriversHelper.showCarAnimationDriversOnce(((CarOrder) sendable).getCarLevel());

                } else if (OrderHelper.getBusiness() == Business.DDrive) {
                    DriversHelper.showDDriveDrivers(sendable.getStartLatDouble() + "", sendable.getStartLngDouble() + "",
                            false);
                }
            }

            int iconId = R.drawable.ic_map_location;
            boolean useDepart = sendable.getUseDepart();
            LogUtil.d("MapHelperIsd=" + useDepart);
            if (useDepart) {
                iconId = R.drawable.map_departure_icon;
            }

            // DDrive shows a push drive-time marker; every other business shows the push cars
            // marker at the order start.
            if (OrderHelper.getBusiness() == Business.DDrive) {

                MarkerController.setPushDriveTimeMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                        iconId);

            } else {

                MarkerController.setPushCarsMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(), iconId);
            }

        } else {

            // The departure marker goes first, then setStartEndRoute, then the push popup and
            // camera fit.
            MarkerController.removeDepartMarker();
            setStartEndRoute();
            showBookWaitPushMarker(sendable);

        }
    }

    public static void switchOnConfirmMapView(Index lastIndex, Index currentIndex) {
        // Leaving confirm performs exactly the teardown used when leaving resend.
        switchOnResendMapView(lastIndex, currentIndex);
    }

    /**
     * 重新发单界面切走
     */
    public static void switchOnResendMapView(Index lastIndex, Index currentIndex) {
        // Unlike switchOnWaitMapView, a missing order or attributes here falls back to the same
        // cleanup as a booking order.
        if (OrderHelper.getSendable() != null && OrderHelper.getSendable().getCommonAttri() != null) {
            if (OrderHelper.getSendable().getCommonAttri().orderType == OrderType.Realtime) {
                clearMap();
            } else {
                MarkerController.removeAllDriverMarkerList();
                MarkerController.removeTextOrderMarker();
                MarkerController.removeTextFareMarker();
                MarkerController.removeTextSimpleFareMarker();
            }
        } else {
            MarkerController.removeAllDriverMarkerList();
            MarkerController.removeTextOrderMarker();
            MarkerController.removeTextFareMarker();
            MarkerController.removeTextSimpleFareMarker();
        }
    }

    /**
     * 从等待下一步的界面切走
     */
    public static void switchOnWaitMapView(Index lastIndex, Index currentIndex) {
        // Realtime leaves through clearMap; otherwise only drivers and the two push markers are
        // removed, leaving route and start/end markers untouched here.
        if (OrderHelper.getSendable().getCommonAttri().orderType == OrderType.Realtime) {

            clearMap();

        } else {

            MarkerController.removeAllDriverMarkerList();
            MarkerController.removePushCarMarker();
            MarkerController.removePushDriveTimeMarker();
        }
    }

    /**
     * 更新预定单
     */
    public static void updateBooking(boolean isBooking) {
        // Redraws only when the order type is Booking. Steps run in order: stale booking drivers
        // are cleared per business, the route drawn, the popup placed, then the camera fitted.
        if (OrderHelper.getSendable().getCommonAttri().orderType == OrderType.Booking) {
            // 需要清除司机信息
            if (OrderHelper.getBusiness() == Business.Taxi) {
                // DDrive has no booking list to clear here.
                DriversHelper.clearTaxiBookingDrivers();
            } else if (OrderHelper.getBusiness() == Business.Car) {
                DriversHelper.clearCarBookingDrivers();
            } else if (OrderHelper.getBusiness() == Business.Flier) {
                DriversHelper.clearFlierBookingDrivers();
            }

            setStartEndRoute();
            showMapBookingView(isBooking);
            final Sendable sendable = OrderHelper.getSendable();
            // Runs even when showMapBookingView returned early on a missing place, since it reads
            // only the sendable's coordinates.
            zoomMapWithMarkers(sendable);

        }
    }

    /**
     * Refreshes the fare popup at the order start. Only the path with departure off removes the
     * old marker before setting a plain-icon one. With departure on, a departure-icon marker is
     * set (simple fare for DDrive under text input) and DepartureHelper draws the departure. The
     * fare value is applied last.
     */
    public static void updateFare(MarkerFare fare) {
        Sendable sendable = OrderHelper.getSendable();
        if (sendable == null) {
            return;
        }

        // Any input type other than Text takes the voice branch, not only Voice.
        if (OrderHelper.getSendable().getCommonAttri().inputType == InputType.Text) {
            if (!DepartureHelper.isUseDepart()) {//没有送机
                MarkerController.removeTextFareMarker();//移除之前的
                MarkerController.setTextFareMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                        R.drawable.ic_map_location);//添加新的marker
            } else {  // 使用了送机

                if (OrderHelper.getBusiness() == Business.DDrive) {
                    MarkerController.setTextSimpleFareMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                            R.drawable.map_departure_icon);//添加新的marker
                } else {
                    MarkerController.setTextFareMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                            R.drawable.map_departure_icon);//添加新的marker
                }

                DepartureHelper.setDepartOnMap();
            }
            // Applied after the marker was set above, so the new fare lands on a marker that
            // exists.
            MarkerController.updateTextFareMarker(fare);//更新fare
        } else {
            if (!DepartureHelper.isUseDepart()) {
                MarkerController.removeVoiceFareMarker();
                MarkerController.setVoiceFareMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                        R.drawable.ic_map_location);
            } else {
                MarkerController.setVoiceFareMarker(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                        R.drawable.map_departure_icon);
                DepartureHelper.setDepartOnMap();
            }
            MarkerController.updateVoiceFareMarker(fare);
        }
    }

    /**
     * 等待下一步界面 --> 到达的界面
     */
    public static void waitToArrivelMapView() {
        // Beyond clearMap, booking drivers are cleared and the underlying map object is cleared
        // directly.
        clearMap();
        DriversHelper.clearBookingDrivers();
        MapController.getMap().clear();
    }

    /**
     * 等待界面 --> 重新发单
     */
    public static void waitToResendMapView() {

        // Leaving waiting for resend removes both push markers and the driver markers;
        // resendToWaitMapView handles the other transition.
        MarkerController.removePushCarMarker();
        MarkerController.removePushDriveTimeMarker();
        MarkerController.removeAllDriverMarkerList();
    }

    /**
     * Fits both points when end has nonzero latitude and longitude, otherwise centres on start
     * alone. Example: end (0, 116.3) centres on the start only.
     */
    private static void zoomMapWithMarkers(Sendable sendable) {
        if (sendable.getEndLatDouble() != 0 && sendable.getEndLngDouble() != 0) {
            MapController.zoomCenterWithTwoMarkers(sendable.getStartLatDouble(), sendable.getStartLngDouble(),
                    sendable.getEndLatDouble(), sendable.getEndLngDouble());
        } else {
            MapController.setMapCenter(sendable.getStartLatDouble(), sendable.getStartLngDouble());
        }
    }
}

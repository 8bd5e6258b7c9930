/*
 * Keeps a static registry of the markers drawn on the passenger map and gives callers create,
 * move, update, show, hide and remove operations on them. Each single marker lives in a static
 * field that is built on the first set or update call and reused afterwards. Most remove methods
 * take the marker off the map but keep the object, so a later set call can place it again, and the
 * isXRemove queries report whether it is currently off the map. Driver markers for each business
 * line sit in lists: setters append to them and remove methods empty them. Nearby drivers sit in a
 * map that is compared against each new batch under the class lock, and a shared lightNum counter
 * records how many list markers currently have the highlighted icon.
 */
package com.didi.map.marker;

import android.view.View.OnClickListener;

import com.didi.beatles.map.BtsMapUserMarker;
import com.didi.beatles.map.BtsUserMarker;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.BtsUserAround;
import com.didi.car.model.CarDriver;
import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.common.helper.DriversHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseDriverFactory;
import com.didi.common.model.Driver;
import com.didi.common.model.LocationInfo;
import com.didi.common.model.MarkerFare;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.NumberUtil;
import com.didi.ddrive.eventbus.event.DriverWaitingFeeEvent;
import com.didi.ddrive.eventbus.event.DrivingFeeEvent;
import com.didi.ddrive.net.http.response.NearByDriveInfo;
import com.didi.frame.business.Business;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.WaitForArrivelMapHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.IMapDragListener;
import com.didi.map.MapController;
import com.didi.map.ZoomManager;
import com.didi.map.marker.adapter.ActivityDriverMarker;
import com.didi.soso.location.LocationController;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiOrderState;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkerController {

    /**
     * Keyed by driver id string. The field is package-visible, but every write in this class
     * happens inside the MarkerController class lock, held by updateNearDrivers and
     * removeNearDrivers.
     */
    static Map<String, DriverMarker> mNearDrivers = new ConcurrentHashMap<String, DriverMarker>(); // 附近司机
    private static MyMarker myMarker = null;// 用户当前位置

    private static List<CarPoolMarker> listCarPoolRoutePointsMarker = new ArrayList<CarPoolMarker>();// 拼车路线点mark
    private static TextOrderMarker textMarker = null; // 文本相关标志，分秒
    private static TextFareMarker textFareMarker = null; // 文本相关标志，分秒
    private static TextSimpleFareMarker textSimpleFareMarker = null; // 文本相关标志，分秒
    private static SimpleMarker simpleMarker = null; //非底部文字的marker
    private static VoiceFareMarker voiceFareMarker = null; // 语音相关标志
    private static VoiceMarker voiceMarker = null; // 语音相关标志
    private static TimeDownMarker timeDownMarker = null; // 定时器标志，分秒
    private static LoadingMarker loadingMarker = null; // 发单点travel标志
    private static DepartureMarker departMarker = null; // 出发点标志
    private static CopyOnWriteArrayList<BtsUserMarker> btsUserMarker = new CopyOnWriteArrayList<BtsUserMarker>(); //竞价订单，接驾 用户位置标志
    private static BtsMapUserMarker btsMapUserMarker = null;// 地图上自己的图标
    private static DDriveWaitMarker ddriveWaitMarker = null; //代驾等待计费相关标志
    private static LiveValuatingMarker liveValuatMarker = null; // 实时计费
    private static CommonMarker commonMarker = null;// 自定义图标
    private static CommonMarker endMarker = null;// 终点描点
    private static CommonMarker startMarker = null;// 起点描点

    private static PushCarsMarker pushCarsMarker = null; // 带坐标，可设置背景的司机距离描点
    private static PushTimeMarker pushTimeMarker = null;// 司机预计到达时间
    private static PushDistanceMarker pushDistanceMarker = null;// 司机预计到达时间

    private static CarPoolPriceMarker mCarPoolPriceMarker = null; // 顺风车价格mark
    /**
     * The driver lists are copy-on-write, so the remove loops iterate a snapshot while other calls
     * may still append. Each loop calls clear() only after every marker in the snapshot has been
     * taken off the map.
     */
    private static CopyOnWriteArrayList<TaxiDriverMarker> driverMarkerList = new CopyOnWriteArrayList<TaxiDriverMarker>();// 出租车
    private static CopyOnWriteArrayList<CarDriverMarker> carMarkerList = new CopyOnWriteArrayList<CarDriverMarker>();// 快车
    private static CopyOnWriteArrayList<ActivityDriverMarker> activityDriverMarkerList = new CopyOnWriteArrayList<ActivityDriverMarker>();// 活动
    private static CopyOnWriteArrayList<CarDriverMarker> flierMarkerList = new CopyOnWriteArrayList<CarDriverMarker>();// 飞机
    private static CopyOnWriteArrayList<DDriveDriverMarker> ddriveMarkerList = new CopyOnWriteArrayList<DDriveDriverMarker>(); // 代驾
    private static DriverArrivalMarker mDriverArrivalMarker;
    /**
     * Filled only by setHotMarkers and emptied by removeHotMarkers as soon as their fade-out
     * animations start.
     */
    private static List<HotMarker> mListHotMarkers = new ArrayList<HotMarker>();

    /**
     * profileId selects one of two branches that run the same steps. A null or empty input leaves
     * the current markers as they are. Otherwise the tracked list is cleared and rebuilt with one
     * marker per user. The loop stops at the first user it reaches after Beatles is no longer the
     * current business.
     */
    public static void addBtsUserMarkers(ArrayList<BtsUserAround.UserInfo> btsUserMarkers, int profileId) {
        LogUtil.d("btsUserMarkers=" + (btsUserMarkers == null ? 0 : btsUserMarkers.size()));
        if (profileId == 0) {
            if (btsUserMarkers != null && btsUserMarkers.size() > 0) {
                btsUserMarker.clear();
                for (int i = 0; i < btsUserMarkers.size(); i++) {
                    // The business is checked again for each user, so a switch partway through
                    // stops further markers from being added. Markers added before the switch stay
                    // in the list.
                    if (isBusinessInSwitcher(Business.Beatles)) {
                        BtsUserMarker bm = new BtsUserMarker();
                        btsUserMarker.add(bm);
                        bm.updateMarker(btsUserMarkers.get(i));
                    } else {
                        break;
                    }
                }
            }
        } else {
            if (btsUserMarkers != null && btsUserMarkers.size() > 0) {
                btsUserMarker.clear();
                for (int i = 0; i < btsUserMarkers.size(); i++) {
                    if (isBusinessInSwitcher(Business.Beatles)) {
                        BtsUserMarker bm = new BtsUserMarker();
                        btsUserMarker.add(bm);
                        bm.updateMarker(btsUserMarkers.get(i));
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * A non-null list is required because size() is called on it. Old route points are taken off
     * the map first. A list with only one point draws nothing: it must have two or more before any
     * point is placed.
     */
    public static void addCarPoolMarker(List<TaxiOrderState.TripPoi> list) {
        removeCarPoolRoutePointsMarker();
        // removeCarPoolRoutePointsMarker only takes the points off the map and leaves them in the
        // list. This clear is what actually drops them.
        listCarPoolRoutePointsMarker.clear();
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                CarPoolMarker cpmarker = new CarPoolMarker(list.get(i));
                cpmarker.setMarker(list.get(i).getLatDouble(), list.get(i)
                        .getLngDouble());
                listCarPoolRoutePointsMarker.add(cpmarker);
            }
        }
    }

    /**
     * Returns null when MyMarker has never been created. Otherwise it returns whatever SDK marker
     * MyMarker currently holds.
     */
    public static Marker getMyMarker() {
        if (myMarker == null) {
            return null;
        } else {
            return myMarker.getmMarker();
        }
    }

    public static void hideDepartFirstGuid() {
        if (departMarker != null) {
            departMarker.hideFirstGuid();
        }
    }

    public static void hideDepartInfoWindow() {
        if (departMarker != null) {
            departMarker.hideInfoWindow();
        }
    }

    /**
     * The hide helpers act only on a marker that already exists. Unlike most setters, they never
     * create one, so a hide before the first set does nothing.
     */
    public static void hidePushCarsMarker() {
        if (pushCarsMarker == null) {
            return;
        }
        pushCarsMarker.hideMarker();
    }

    public static void hidePushDriveTimeMarker() {
        if (pushTimeMarker == null) {
            return;
        }
        pushTimeMarker.hideMarker();
    }


    public static void hideTextFareMarker() {
        if (textFareMarker == null) {
            return;
        }
        textFareMarker.hideMarker();
    }

    public static void hideTextOrderMarker() {
        if (textMarker == null) {
            return;
        }
        textMarker.hideMarker();
    }

    public static void hideTextSimpleFareMarker() {
        if (textSimpleFareMarker == null) {
            return;
        }
        textSimpleFareMarker.hideMarker();
    }

    /**
     * 判断某个业务线是否为当前业务线
     */
    public static boolean isBusinessInSwitcher(Business business) {

        // Returns false only when a current business is known and differs from the one asked
        // about. A null current business counts as a match, so list setters still add markers
        // before any business is chosen. Example: if the current business is Taxi and Car is
        // asked, the result is false; if the current business is null, the result is true.
        Business currentBusiness = SwitcherHelper.getCurrentBusiness();
        if (null != currentBusiness && currentBusiness != business) {
            return false;
        }

        return true;
    }

    /**
     * Each isXRemove query treats a marker that was never created as removed. A caller can
     * therefore read true as "nothing of this kind is on the map" in both cases.
     */
    public static boolean isDepartMakerRemove() {
        if (departMarker == null) {
            return true;
        }
        return departMarker.isRemove();
    }

    public static boolean isDriveWaitMarkerRemove() {
        if (ddriveWaitMarker == null) {
            return true;
        } else {
            return ddriveWaitMarker.isRemove();
        }
    }

    public static boolean isLiveValuatingMarkerRemove() {
        if (liveValuatMarker == null) {
            return true;
        } else {
            return liveValuatMarker.isRemove();
        }
    }


    public static boolean isLoadingMarkerRemove() {

        if (loadingMarker == null) {
            return true;
        }
        return loadingMarker.isRemove();
    }

    public static boolean isMyMarkerRemove() {
        if (myMarker == null) {
            return true;
        }
        return myMarker.isRemove();
    }

    public static boolean isPushDistanceMarkerRemove() {
        if (pushDistanceMarker == null) {
            return true;
        }
        return pushDistanceMarker.isRemove();
    }


    public static boolean isRemoveBtsMapUserMarker() {
        if (btsMapUserMarker == null) {
            return true;
        }
        return btsMapUserMarker.isRemove();
    }



    public static boolean isSimpleMarkerRemove() {
        if (simpleMarker == null) {
            return true;
        }
        return simpleMarker.isRemove();
    }

    public static boolean isTextFareMarkerRemove() {
        if (textFareMarker == null) {
            return true;
        }
        return textFareMarker.isRemove();
    }

    public static boolean isTextOrderMarkerRemove() {
        if (textMarker == null) {
            return true;
        }
        return textMarker.isRemove();
    }

    public static boolean isTimeDownMarkerRemove() {
        if (timeDownMarker == null) {
            return true;
        }
        return timeDownMarker.isRemove();
    }

    public static boolean isVoiceFareMarkerRemove() {
        if (voiceFareMarker == null) {
            return true;
        }
        return voiceFareMarker.isRemove();
    }

    public static boolean isVoiceMarkerRemove() {
        if (voiceMarker == null) {
            return true;
        } else {
            return voiceMarker.isRemove();
        }
    }

    /**
     * lightNum is shared by the taxi, car, flier and ddrive light methods. Emptying any driver
     * list therefore resets the highlight count for all of them, and the next light call redraws
     * instead of returning early.
     */
    public static void removeActivityDriverMarkerList() {
        lightNum = 0;
        if (activityDriverMarkerList.size() > 0) {
            for (ActivityDriverMarker m : activityDriverMarkerList) {
                m.remove();
            }
            activityDriverMarkerList.clear();
        }
    }

    /**
     * Empties every driver list and the Beatles user markers in turn. Each helper also resets
     * lightNum on its own, so the counter stays zero whatever order these calls run in.
     */
    public static void removeAllDriverMarkerList() {
        lightNum = 0;
        removeTaxiDriverMarkerList();
        removeCarDriverMarkerList();
        removeActivityDriverMarkerList();
        removeFlierDriverMarkerList();
        removeDDriveDriverMarkerList();
        removeBtsUserMarkers();
    }

    public static void removeBtsMapUserMarker() {
        if (btsMapUserMarker == null) {
            return;
        } else {
            btsMapUserMarker.remove();
        }
    }

    /**
     * Takes each user marker off the map, then empties the list. An empty list only logs its size.
     */
    public static void removeBtsUserMarkers() {
        LogUtil.d("btsUserMarkers=" + btsUserMarker.size());
        if (btsUserMarker.size() > 0) {
            for (BtsUserMarker marker : btsUserMarker) {
                marker.remove();
            }
            btsUserMarker.clear();
        }
    }

    public static void removeCarDriverMarkerList() {
        lightNum = 0;
        if (carMarkerList.size() > 0) {
            for (CarDriverMarker m : carMarkerList) {
                m.remove();
            }
            carMarkerList.clear();
        }
    }

    public static void removeCarPoolPriceMarker() {
        if (mCarPoolPriceMarker != null) {
            mCarPoolPriceMarker.remove();
        }
    }

    /**
     * Null entries are skipped. The list itself is left as it is, so calling this twice calls
     * remove on the same markers again until addCarPoolMarker clears the list.
     */
    public static void removeCarPoolRoutePointsMarker() {
        for (int i = 0; i < listCarPoolRoutePointsMarker.size(); i++) {
            CarPoolMarker cpm = listCarPoolRoutePointsMarker.get(i);
            if (cpm != null) {
                cpm.remove();
            }
        }
    }

    public static void removeCommonMarker() {
        if (commonMarker == null) {
            return;
        } else {
            commonMarker.remove();
        }
    }

    public static void removeDDriveDriverMarkerList() {
        lightNum = 0;
        if (ddriveMarkerList.size() > 0) {
            for (DDriveDriverMarker m : ddriveMarkerList) {
                m.remove();
            }
            ddriveMarkerList.clear();
        }
    }

    public static void removeDepartMarker() {
        LogUtil.d("useDepartMarker=" + departMarker);
        if (departMarker == null) {
            return;
        } else {
            departMarker.remove();
        }
    }

    public static void removeDriveWaitMarker() {
        if (ddriveWaitMarker == null) {
            return;
        } else {
            ddriveWaitMarker.remove();
        }
    }

    /**
     * Unlike the other single markers, this field is set back to null after removal. The next
     * updateDriverArrivalMarker or bubble call therefore builds a fresh DriverArrivalMarker
     * instead of reusing one.
     */
    public static void removeDriverArrivalMarker() {
        if(null != mDriverArrivalMarker) {
            mDriverArrivalMarker.remove();
            mDriverArrivalMarker = null;
        }
    }

    public static void removeEndMarker() {
        if (endMarker == null) {
            return;
        } else {
            endMarker.remove();
        }
    }

    /**
     * Besides emptying the list, it sets DriversHelper.loadFilerDrivers back to false. That flag
     * lives outside this class and changes together with the flier markers.
     */
    public static void removeFlierDriverMarkerList() {
        lightNum = 0;
        if (flierMarkerList.size() > 0) {
            for (CarDriverMarker m : flierMarkerList) {
                m.remove();
            }
            flierMarkerList.clear();
        }
        DriversHelper.loadFilerDrivers = false;
    }

    /**
     * Each hot marker fades from alpha 1 to 0 over 1500 ms and is removed from the map in
     * onAnimationEnd. The list is cleared at once, so fading markers are no longer tracked here. A
     * setHotMarkers call that follows builds its new markers while the old ones finish fading.
     */
    public static void removeHotMarkers() {
        if (mListHotMarkers != null) {
            for (int i = 0; i < mListHotMarkers.size(); i++) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1500);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0);
                // The marker is held in a final local so that each anonymous listener captures its
                // own marker and removes exactly that one when its animation ends.
                final Marker marker = mListHotMarkers.get(i).getmMarker();
                marker.setAnimation(alphaAnimation);
                marker.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        marker.remove();
                    }
                });
                marker.startAnimation();
            }
            mListHotMarkers.clear();
        }
    }

    public static void removeLiveValuatingMarker() {
        if (liveValuatMarker == null) {
            return;
        } else {
            liveValuatMarker.remove();
        }
    }

    public static void removeLoadindMarker() {
        LogUtil.d("loadingMarker=" + loadingMarker);
        if (loadingMarker == null) {
            return;
        } else {
            loadingMarker.remove();
        }
    }

    public static void removeMyMarker() {
        if (myMarker == null) {
            return;
        } else {
            myMarker.remove();
        }
    }

    /**
     * Uses the same class lock as updateNearDrivers, so an update cannot walk the map while it is
     * being emptied. Each marker that is still on the map is removed, then its entry is deleted
     * through the iterator, which ConcurrentHashMap supports during iteration.
     */
    public static void removeNearDrivers() {
        synchronized (MarkerController.class){

        if (mNearDrivers == null || mNearDrivers.size() <= 0) {
            return;
        }

        for (Iterator<Map.Entry<String, DriverMarker>> iterator = mNearDrivers.entrySet().iterator(); iterator
                .hasNext(); ) {


            Map.Entry<String, DriverMarker> entry = iterator.next();
            String key = entry.getKey().toString();
            DriverMarker driver = entry.getValue();
            // Skipping markers that are already removed avoids a second remove call on a marker
            // that is no longer on the map.
            if (!driver.isRemove()) {
                driver.remove();
            }
            iterator.remove();
        }

        }
    }

    public static void removePushCarMarker() {
        if (pushCarsMarker == null) {
            return;
        } else {
            pushCarsMarker.remove();
        }
    }

    public static void removePushDistanceMarker() {
        if (pushDistanceMarker == null) {
            return;
        } else {
            pushDistanceMarker.remove();
        }
    }

    public static void removePushDriveTimeMarker() {
        if (pushTimeMarker == null) {
            return;
        } else {
            pushTimeMarker.remove();
        }
    }

    public static void removeSimpleMarker() {
        if (simpleMarker == null) {
            return;
        } else {
            simpleMarker.remove();
        }
    }

    public static void removeStartMarker() {
        if (startMarker == null) {
            return;
        } else {
            startMarker.remove();
        }
    }

    public static void removeTaxiDriverMarkerList() {
        lightNum = 0;
        if (driverMarkerList.size() > 0) {
            for (TaxiDriverMarker m : driverMarkerList) {
                m.remove();
            }
            driverMarkerList.clear();
        }
    }

    public static void removeTextFareMarker() {
        if (textFareMarker == null) {
            return;
        } else {
            textFareMarker.remove();
        }
    }

    public static void removeTextOrderMarker() {
        if (textMarker == null) {
            return;
        } else {
            textMarker.remove();
        }
    }

    public static void removeTextSimpleFareMarker() {
        if (textSimpleFareMarker == null) {
            return;
        } else {
            textSimpleFareMarker.remove();
        }
    }


    public static void removeTimeDownMarker() {
        if (timeDownMarker == null) {
            return;
        } else {
            timeDownMarker.remove();
        }
    }

    public static void removeVoiceFareMarker() {
        if (voiceFareMarker == null) {
            return;
        } else {
            voiceFareMarker.remove();
        }
    }

    public static void removeVoiceMarker() {
        if (voiceMarker == null) {
            return;
        } else {
            voiceMarker.remove();
        }
    }

    public static void resetMyMarkerTitle() {
        if (myMarker == null) {
            return;
        } else {
            myMarker.setMarkerTitle();
        }
    }

    /**
     * Appends to the activity list and does not remove earlier markers, so callers replace the set
     * by calling removeActivityDriverMarkerList first. A null list does nothing, null drivers are
     * skipped, and the loop stops at the first driver it reaches when Activity is not the current
     * business.
     */
    public static void setActivityDriverMarkerList(
            List<BaseDriverFactory.BaseDriver> driverList) {
        if (driverList != null) {
            for (BaseDriverFactory.BaseDriver driver : driverList) {

                if (null == driver) {
                    continue;
                }

                if (isBusinessInSwitcher(Business.Activity)) {
                    ActivityDriverMarker  m = new ActivityDriverMarker();
                    m.upDateMarker(driver);
                    activityDriverMarkerList.add(m);
                } else {
                    break;
                }
            }
        }

    }

    /**
     * Nothing is created or moved unless the Beatles config is open. The object is built once and
     * then reused. Even after it has been removed, this method places the same instance again.
     */
    public static void setBtsMapUserMarker(double x, double y) {
        if (!BtsConfig.getInstance().open) {
            return;
        }
        if (btsMapUserMarker == null) {
            btsMapUserMarker = new BtsMapUserMarker();
        }
        btsMapUserMarker.setMarker(x, y);
    }

    /**
     * Same append pattern as the activity setter, gated on Business.Car. A null list does nothing,
     * and null drivers are skipped without stopping the loop.
     */
    public static void setCarDriverMarkerList(ArrayList<CarDriver> driverList) {
        if (driverList != null) {
            for (CarDriver driver : driverList) {
                if (null == driver) {
                    continue;
                }
                if (isBusinessInSwitcher(Business.Car)) {
                    CarDriverMarker m = new CarDriverMarker();
                    m.upDateMarker(driver);
                    carMarkerList.add(m);
                } else {
                    break;
                }

            }
        }
    }

    /**
     * Unlike setCarDriverMarkerList, there is no business check. Every non-null driver gets a
     * marker whatever business line is current.
     */
    public static void setCarDriverWithCarTypeMarkerList(ArrayList<CarDriver> driverList) {
        if (driverList != null) {
            for (CarDriver driver : driverList) {
                if (null == driver) {
                    continue;
                }
                CarDriverMarker m = new CarDriverMarker();
                m.upDateMarker(driver);
                carMarkerList.add(m);
            }
        }
    }

    /**
     * The click listener is attached before placement. The push distance marker is removed before
     * the price marker is placed, so after this call only the price marker shows at that spot.
     */
    public static void setCarPoolPricemarker(double x, double y,
                                             OnClickListener listenr) {
        if (mCarPoolPriceMarker == null) {
            mCarPoolPriceMarker = new CarPoolPriceMarker();
        }
        mCarPoolPriceMarker.setOnClickListener(listenr);
        removePushDistanceMarker();
        mCarPoolPriceMarker.setMarker(x, y);
    }

    public static void setCommonMarker(double x, double y, int resId) {
        if (commonMarker == null) {
            commonMarker = new CommonMarker();
        }
        // The one CommonMarker is reused. If it is on the map it is removed first, so setMarker
        // always places it fresh with the new position and icon.
        if (!commonMarker.isRemove()) {
            commonMarker.remove();
        }
        commonMarker.setMarker(x, y, resId);
    }

    /**
     * Every ddrive marker starts clickable. updateDDriverMarkerUnClick later turns clicks off for
     * all of them. No business check applies here.
     */
    public static void setDDriveDriverMarkerList(ArrayList<NearByDriveInfo> driverList) {
        if (driverList != null) {
            for (NearByDriveInfo driver : driverList) {
                if (null == driver) {
                    continue;
                }
                DDriveDriverMarker m = new DDriveDriverMarker();
                m.upDateMarker(driver);
                m.updateMarkerClickStatus(true);
                ddriveMarkerList.add(m);
            }
        }
    }

    public static void setDepartMarker(double x, double y) {
        // removeDepartMarker does nothing when no marker exists yet. Otherwise the object is kept
        // and updateMarker places the same instance at the new point.
        removeDepartMarker();
        if (departMarker == null) {
            departMarker = new DepartureMarker();
        }
        departMarker.updateMarker(x, y);
    }

    /**
     * 设置出发地图钉拖拽事件
     */
    public static void setDepartMarkerDragListener(IMapDragListener mDragListener) {
        // Creating the marker here lets the drag listener be attached before any position is set.
        // Later set calls reuse this same instance.
        if (departMarker == null) {
            departMarker = new DepartureMarker();
        }
        departMarker.setMapDragListener(mDragListener);
    }

    /**
     * A null fee event leaves everything as it is. With isCenter true the marker moves to (x, y).
     * With isCenter false it is placed again at its current SDK position. If no SDK marker exists
     * yet, nothing is placed and only the data is updated.
     */
    public static void setDriveWaitMarker(DriverWaitingFeeEvent driverWaitingFee, double x,
                                          double y, boolean isCenter) {
        if (driverWaitingFee == null) {
            return;
        }
        if (ddriveWaitMarker == null) {
            ddriveWaitMarker = new DDriveWaitMarker();
        }
        if (isCenter) {
            ddriveWaitMarker.setMarker(x, y);
        } else {
            LatLng latLng = null;
            if (ddriveWaitMarker.getmMarker() != null) {
                latLng = ddriveWaitMarker.getmMarker().getPosition();
            }
            if (latLng != null) {
                ddriveWaitMarker.setMarker(latLng.latitude, latLng.longitude);
            }
        }
        ddriveWaitMarker.updateData(driverWaitingFee);
    }

    public static void setEndMarker(double x, double y) {
        if (endMarker == null) {
            endMarker = new CommonMarker();
        }
        // Same remove-then-set reuse as setCommonMarker, with the fixed end icon.
        if (!endMarker.isRemove()) {
            endMarker.remove();
        }
        endMarker.setMarker(x, y, R.drawable.ic_search_type_end);
    }

    public static void setFixDepartMarker(double x, double y) {
        // Differs from setDepartMarker only in the last step: it calls setMarker(x, y, false)
        // instead of updateMarker.
        removeDepartMarker();
        if (departMarker == null) {
            departMarker = new DepartureMarker();
        }
        departMarker.setMarker(x, y, false);
    }

    /**
     * Flier markers use CarDriverMarker but sit in their own list, gated on Business.Flier, and
     * break at the first driver reached when Flier is not current.
     */
    public static void setFlierDriverMarkerList(ArrayList<CarDriver> driverList) {
        if (driverList != null) {
            for (CarDriver driver : driverList) {
                if (null == driver) {
                    continue;
                }
                if (isBusinessInSwitcher(Business.Flier)) {
                    CarDriverMarker m = new CarDriverMarker();
                    m.upDateMarker(driver);
                    flierMarkerList.add(m);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Like setFlierDriverMarkerList but without the business check, so every non-null driver is
     * added.
     */
    public static void setFlierDriverWithCarTypeMarkerList(ArrayList<CarDriver> driverList) {
        if (driverList != null) {
            for (CarDriver driver : driverList) {
                if (null == driver) {
                    continue;
                }
                CarDriverMarker m = new CarDriverMarker();
                m.upDateMarker(driver);
                flierMarkerList.add(m);
            }
        }
    }

    /**
     * Old hot markers always start fading first. The camera zoom is truncated to an int: a zoom of
     * 16.9 becomes 16 and adds nothing, while 17.0 adds one marker per address. aroundAddressList
     * is only read at level 17 or above, and there it must be non-null.
     */
    public static void setHotMarkers(List<Address> aroundAddressList) {
        removeHotMarkers();
        int level = (int) MapController.getMap().getCameraPosition().zoom;
        if (level >= 17) {
            for (Address address : aroundAddressList) {
                HotMarker hotMarker = new HotMarker();
                hotMarker.mHotName = address.hotName;
                hotMarker.setMarker(Double.valueOf(address.getLatDouble()), Double.valueOf
                        (address.getLngDouble()));
                mListHotMarkers.add(hotMarker);
            }
        }
    }

    /**
     * When isCenter is true, the first track point is used, with y passed as latitude and x as
     * longitude, so track must have at least one element. When isCenter is false, the track is not
     * read and the marker stays where it already is.
     */
    public static void setLiveValuatingMarker(CarOrderNewRealtimeCount realtimeCount, boolean isCenter) {
        if (realtimeCount == null) {
            return;
        }
        if (liveValuatMarker == null) {
            liveValuatMarker = new LiveValuatingMarker();
        }

        if (isCenter) {
            liveValuatMarker.setMarker(realtimeCount.track.get(0).y, realtimeCount.track.get(0).x);
        } else {
            LatLng latLng = null;
            if (liveValuatMarker.getmMarker() != null) {
                latLng = liveValuatMarker.getmMarker().getPosition();
            }
            if (latLng != null) {
                liveValuatMarker.setMarker(latLng.latitude, latLng.longitude);
            }
        }
        liveValuatMarker.updateData(realtimeCount);
    }

    /**
     * Same flow as the overload above, for the CarOrderRealtimeCount type.
     */
    public static void setLiveValuatingMarker(CarOrderRealtimeCount realtimeCount, boolean isCenter) {
        if (realtimeCount == null) {
            return;
        }
        if (liveValuatMarker == null) {
            liveValuatMarker = new LiveValuatingMarker();
        }

        if (isCenter) {
            liveValuatMarker.setMarker(realtimeCount.track.get(0).y, realtimeCount.track.get(0).x);
        } else {
            LatLng latLng = null;
            if (liveValuatMarker.getmMarker() != null) {
                latLng = liveValuatMarker.getmMarker().getPosition();
            }
            if (latLng != null) {
                liveValuatMarker.setMarker(latLng.latitude, latLng.longitude);
            }
        }
        liveValuatMarker.updateData(realtimeCount);
    }

    /**
     * Driving-fee variant. When centring, the position comes from the explicit x and y instead of
     * a track.
     */
    public static void setLiveValuatingMarker(DrivingFeeEvent driverFeeOrder, double x,
                                              double y, boolean isCenter) {
        if (driverFeeOrder == null) {
            return;
        }
        if (liveValuatMarker == null) {
            liveValuatMarker = new LiveValuatingMarker();
        }

        if (isCenter) {
            liveValuatMarker.setMarker(x, y);
        } else {
            LatLng latLng = null;
            if (liveValuatMarker.getmMarker() != null) {
                latLng = liveValuatMarker.getmMarker().getPosition();
            }
            if (latLng != null) {
                liveValuatMarker.setMarker(latLng.latitude, latLng.longitude);
            }
        }

        liveValuatMarker.updateData(driverFeeOrder);
    }

    /**
     * A single LoadingMarker is reused. Its type is set again on every call, before the position,
     * content and icon.
     */
    public static void setLoadingMarker(double x, double y, String content, int resId, int markerType) {
        if (loadingMarker == null) {
            loadingMarker = new LoadingMarker();
        }
        loadingMarker.setMarkerType(markerType);
        loadingMarker.setMarker(x, y, content, resId);
    }

    public static void setPushCarsMarker(double x, double y) {
        // Default-icon overload that delegates with ic_map_location. The other default-icon
        // overloads below follow the same pattern.
        setPushCarsMarker(x, y, R.drawable.ic_map_location);
    }

    /**
     * Lazily creates the push car marker and places it. Nothing is removed first, unlike
     * setCommonMarker.
     */
    public static void setPushCarsMarker(double x, double y, int resId) {
        if (pushCarsMarker == null) {
            pushCarsMarker = new PushCarsMarker();
        }
        pushCarsMarker.setMarker(x, y, resId);
    }

    public static void setPushDistanceMarker(double x, double y, int resId) {
        if (pushDistanceMarker == null) {
            pushDistanceMarker = new PushDistanceMarker();
        }
        pushDistanceMarker.setMarker(x, y, resId);
    }

    public static void setPushDriveTimeMarker(double x, double y, int resId) {
        if (pushTimeMarker == null) {
            pushTimeMarker = new PushTimeMarker();
        }
        pushTimeMarker.setMarker(x, y, resId);
    }

    public static void setStartMarker(double x, double y) {
        if (startMarker == null) {
            startMarker = new CommonMarker();
        }
        if (!startMarker.isRemove()) {
            startMarker.remove();
        }
        startMarker.setMarker(x, y, R.drawable.ic_search_type_start);
    }

    /**
     * Same gated append as the other list setters. A non-null list clears
     * SwitcherHelper.isFirstLoad even when it is empty or the loop broke on a business mismatch. A
     * null list leaves the flag as it is.
     */
    public static void setTaxiDriverMarkerList(
            ArrayList<TaxiDriver> driverList) {
        if (driverList != null) {
            for (TaxiDriver driver : driverList) {
                if (null == driver) {
                    continue;
                }
                if (isBusinessInSwitcher(Business.Taxi)) {
                    TaxiDriverMarker m = new TaxiDriverMarker();
                    m.upDateMarker(driver);
                    driverMarkerList.add(m);
                } else {
                    break;
                }
            }
            if (SwitcherHelper.isFirstLoad) {
                SwitcherHelper.isFirstLoad = false;
            }
        }

    }

    public static void setTextFareMarker(double x, double y) {
        setTextFareMarker(x, y, R.drawable.ic_map_location);
    }

    /**
     * setTextFareMarker and setTextFareUnMarker share one instance and differ only in the flag
     * passed to setWindowUnClick: false here, true in the Un variant. The same pairing holds for
     * the text order and voice fare setters.
     */
    public static void setTextFareMarker(double x, double y, int resId) {
        if (textFareMarker == null) {
            textFareMarker = new TextFareMarker();
        }
        textFareMarker.setMarker(x, y, resId);
        textFareMarker.setWindowUnClick(false);
    }

    public static void setTextFareUnMarker(double x, double y) {
        setTextFareUnMarker(x, y, R.drawable.ic_map_location);
    }


    public static void setTextFareUnMarker(double x, double y, int resId) {
        if (textFareMarker == null) {
            textFareMarker = new TextFareMarker();
        }
        textFareMarker.setMarker(x, y, resId);
        textFareMarker.setWindowUnClick(true);
    }

    public static void setTextOrderMarker(double x, double y) {
        setTextOrderMarker(x, y, R.drawable.ic_map_location);
    }

    public static void setTextOrderMarker(double x, double y, int resId) {
        if (textMarker == null) {
            textMarker = new TextOrderMarker();
        }
        textMarker.setMarker(x, y, resId);
        textMarker.setWindowUnClick(false);
    }

    public static void setTextOrderUnMarker(double x, double y) {
        setTextOrderUnMarker(x, y, R.drawable.ic_map_location);
    }

    public static void setTextOrderUnMarker(double x, double y, int resId) {
        if (textMarker == null) {
            textMarker = new TextOrderMarker();
        }
        textMarker.setMarker(x, y, resId);
        textMarker.setWindowUnClick(true);
    }

    public static void setTextSimpleFareMarker(double x, double y, int resId) {
        if (textSimpleFareMarker == null) {
            textSimpleFareMarker = new TextSimpleFareMarker();
        }
        textSimpleFareMarker.setMarker(x, y, resId);
        textSimpleFareMarker.setWindowUnClick(false);
    }

    /**
     * Creates the instance if needed and passes isClick straight to setWindowUnClick without
     * placing the marker.
     */
    public static void setTextSimpleFareMarkerUnClick(boolean isClick) {
        if (textSimpleFareMarker == null) {
            textSimpleFareMarker = new TextSimpleFareMarker();
        }
        textSimpleFareMarker.setWindowUnClick(isClick);
    }

    /**
     * The position is set before the hour and minute data on the reused timer marker. The values
     * are logged first.
     */
    public static void setTimeDownMarker(double x, double y, int hour, int minute) {
        LogUtil.d("h,m=" + hour + "," + minute);
        if (timeDownMarker == null) {
            timeDownMarker = new TimeDownMarker();
        }
        timeDownMarker.setMarker(x, y);
        timeDownMarker.updateData(hour, minute);
    }

    public static void setVoiceFareMarker(double x, double y) {
        setVoiceFareMarker(x, y, R.drawable.ic_map_location);
    }

    public static void setVoiceFareMarker(double x, double y, int resId) {
        if (voiceFareMarker == null) {
            voiceFareMarker = new VoiceFareMarker();
        }
        voiceFareMarker.setMarker(x, y, resId);
        voiceFareMarker.setWindowUnClick(false);
    }

    public static void setVoiceFareUnMarker(double x, double y) {
        setVoiceFareUnMarker(x, y, R.drawable.ic_map_location);
    }

    public static void setVoiceFareUnMarker(double x, double y, int resId) {
        if (voiceFareMarker == null) {
            voiceFareMarker = new VoiceFareMarker();
        }
        voiceFareMarker.setMarker(x, y, resId);
        voiceFareMarker.setWindowUnClick(true);
    }

    public static void setVoiceMarker(double x, double y) {
        setVoiceMarker(x, y, R.drawable.ic_map_location);
    }

    public static void setVoiceMarker(double x, double y, int resId) {
        if (voiceMarker == null) {
            voiceMarker = new VoiceMarker();
        }
        voiceMarker.setMarker(x, y, resId);
    }

    /**
     * Creates the departure marker if needed, so the first-use guide can show before any position
     * has been set.
     */
    public static void showDepartFirstGuid(String departname) {
        if (departMarker == null) {
            departMarker = new DepartureMarker();
        }
        departMarker.showFirstGuid(departname);
    }

    public static void showDepartWindow() {
        if (departMarker == null) {
            return;
        } else {
            departMarker.showInfoWindow();
        }
    }

    /**
     * Shows the window only when the marker exists and is on the map. A removed marker is skipped
     * instead of being placed again.
     */
    public static void showDriveWaitInfoWindow() {
        if (ddriveWaitMarker == null || ddriveWaitMarker.isRemove()) {
            return;
        } else {
            ddriveWaitMarker.showInfoWindow();
        }
    }

    public static void showLiveValuatingInfoWindow() {
        if (liveValuatMarker == null || liveValuatMarker.isRemove()) {
            return;
        } else {
            liveValuatMarker.showInfoWindow();
        }
    }

    public static void showMyMarkerWindow() {
        if (myMarker == null) {
            return;
        } else {
            myMarker.showInfoWindow();
        }
    }

    public static void showTextFareInfoWindow() {
        if (textFareMarker == null) {
            return;
        } else {
            textFareMarker.showInfoWindow();
        }
    }

    public static void showTextSimpleFareInfoWindow() {
        if (textSimpleFareMarker == null) {
            return;
        } else {
            textSimpleFareMarker.showInfoWindow();
        }
    }

    public static void showVoiceFareInfoWindow() {
        if (voiceFareMarker == null) {
            return;
        } else {
            voiceFareMarker.showInfoWindow();
        }
    }

    public static void startDepartureAnimation() {
        if (departMarker != null) {
            departMarker.startAnimation();
        }
    }

    /**
     * These updates need a marker that is present and not removed. Unlike
     * updateBtsMapUserMarkerPos, they never create or place one.
     */
    public static void updateBtsMapUserMarker() {
        if (btsMapUserMarker == null || btsMapUserMarker.isRemove()) {
            return;
        } else {
            btsMapUserMarker.updateMarker();
        }
    }

    public static void updateBtsMapUserMarkerPhoto(String url) {
        if (btsMapUserMarker == null || btsMapUserMarker.isRemove()) {
            return;
        } else {
            btsMapUserMarker.updateUserPhoto(url);
        }
    }

    /**
     * Gated on the Beatles config like setBtsMapUserMarker. A missing or removed marker is
     * replaced by a new object and placed. A marker already on the map is moved with
     * updateMarkerPostion.
     */
    public static void updateBtsMapUserMarkerPos(double x, double y) {
        if (!BtsConfig.getInstance().open) {
            return;
        }
        if (btsMapUserMarker == null || btsMapUserMarker.isRemove()) {
            btsMapUserMarker = new BtsMapUserMarker();
            btsMapUserMarker.setMarker(x, y);
        } else {
            btsMapUserMarker.updateMarkerPostion(x, y);
        }

    }

    /**
     * Number of markers set to the highlighted icon by the latest light call. It is shared by the
     * taxi, car, flier and ddrive lists, and any driver-list removal or the taxi off-light call
     * sets it back to 0.
     */
    private static int lightNum = 0;

    /**
     * Highlights the first min(num, list size) car markers. Example: with 5 markers and num 3,
     * snum is 3, so markers 0 to 2 get the light icon and lightNum becomes 3. A second call with 3
     * returns at once.
     */
    public static void updateCarDriversMarkerLight(int num) {
        int snum = carMarkerList.size();
        if (num < snum) {
            snum = num;
        }
        // The early return compares against the shared counter, so it skips the redraw whenever
        // the target count equals the last count set by any list's light call.
        if (lightNum == snum) {
            return;
        }

        for (int i = 0; i < snum; i++) {
            carMarkerList
                    .get(i)
                    .upDateMarkerIcon(
                            R.drawable.specialcar_map_waterdrop_light);
        }
        lightNum = snum;
    }

    /**
     * Lazily creates the price marker and updates its text without placing it.
     * setCarPoolPricemarker handles placement.
     */
    public static void updateCarPoolPricemarker(String price, String scale) {
        if (mCarPoolPriceMarker == null) {
            mCarPoolPriceMarker = new CarPoolPriceMarker();
        }
        mCarPoolPriceMarker.updatePrice(price, scale);
    }

    /**
     * Same min-and-skip logic as the car version, using the ddrive highlight icon.
     */
    public static void updateDDriveDriversMarkerLight(int num) {
        int snum = ddriveMarkerList.size();
        if (num < snum) {
            snum = num;
        }
        if (lightNum == snum) {
            return;
        }

        for (int i = 0; i < snum; i++) {
            ddriveMarkerList.get(i).upDateMarkerIcon(R.drawable.ddrive_driver_icon_fxp);
        }
        lightNum = snum;
    }

    /**
     * The list is initialised at declaration and never set to null here, so the loop always runs
     * and turns clicks off for every ddrive marker.
     */
    public static void updateDDriverMarkerUnClick() {
        if (ddriveMarkerList != null) {
            for (DDriveDriverMarker dm : ddriveMarkerList) {
                dm.updateMarkerClickStatus(false);
            }
        }
    }

    /**
     * This overload only creates the departure marker when needed and shows its info window. The
     * String overload updates its text instead.
     */
    public static void updateDepartMarker() {
        if (departMarker == null) {
            departMarker = new DepartureMarker();
        }
        departMarker.showInfoWindow();
    }

    public static void updateDepartMarker(String locationAddress) {

        if (departMarker == null) {
            departMarker = new DepartureMarker();
        }
        departMarker.updateTextTime(locationAddress);
    }

    /**
     * A null driver or an empty locationInfo does nothing. The first usable call creates the
     * marker at the first location, with its direction cast to float. Later calls re-centre the
     * map and pass the whole driver to addMovePath.
     */
    public static void updateDriverArrivalMarker(Driver driver) {
        if (null != driver) {
            if (mDriverArrivalMarker == null) {
                if (!CollectionUtil.isEmpty(driver.locationInfo)) {
                    LocationInfo un = driver.locationInfo.get(0);
                    LatLng latLng = new LatLng(driver.locationInfo.get(0).y, driver.locationInfo.get(0).x);
                    mDriverArrivalMarker = new DriverArrivalMarker(latLng, (float)un.direction);
                }
            } else {
                if (!CollectionUtil.isEmpty(driver.locationInfo)) {
                    LocationInfo locationInfo = driver.locationInfo.get(0);
                    LatLng latlng = new LatLng(driver.locationInfo.get(0).y, driver.locationInfo.get(0).x);
                    // The re-centre is skipped while the map listener reports movement, so a user
                    // who is dragging the map is not pulled back.
                    if(!MapController.getMapListener().isMoving()) {
                        // Adding 0.001 degrees of latitude, about 111 m, puts the map centre a
                        // little north of the driver, so the driver marker sits slightly below the
                        // centre.
                        WaitForArrivelMapHelper.setMapCenterByPointNotZoom(latlng.latitude + 0.001, latlng.longitude);
                    }
                    mDriverArrivalMarker.addMovePath(driver);
                }
            }
        }
    }

    /**
     * Creates the marker only when none exists and latLng is non-null, and clears its click
     * listener. It never moves an existing marker.
     */
    public static void updateDriverArrivalMarker(LatLng latLng) {
        if (mDriverArrivalMarker == null && null != latLng) {
            mDriverArrivalMarker = new DriverArrivalMarker(latLng);
            mDriverArrivalMarker.setOnClickListener(null);
        }
    }

    /**
     * If no marker exists, one is built at the first track point (y as latitude, x as longitude),
     * so track needs at least one element. The second null check covers the case where
     * updateDriverArrivalMarker declined to create one.
     */
    public static void updateDriverArrivalMarkerBubble(CarOrderNewRealtimeCount orderFeeEvent, OnClickListener listener) {
        if (mDriverArrivalMarker == null) {
            LatLng latlng = new LatLng(orderFeeEvent.track.get(0).y, orderFeeEvent.track.get(0).x);
            updateDriverArrivalMarker(latlng);
        }
        if (mDriverArrivalMarker == null) {
            return;
        }

        mDriverArrivalMarker.updateCarContent(orderFeeEvent);
        mDriverArrivalMarker.setOnClickListener(listener);
    }

    /**
     * Same flow as the overload above, taking content from the older CarOrderRealtimeCount type.
     */
    public static void updateDriverArrivalMarkerBubble(CarOrderRealtimeCount orderFeeEvent, OnClickListener listener) {
        if (mDriverArrivalMarker == null) {
            LatLng latlng = new LatLng(orderFeeEvent.track.get(0).y, orderFeeEvent.track.get(0).x);
            updateDriverArrivalMarker(latlng);
        }
        if (mDriverArrivalMarker == null) {
            return;
        }

        mDriverArrivalMarker.updateCarContent(orderFeeEvent);
        mDriverArrivalMarker.setOnClickListener(listener);
    }
    /**
     * With no marker and a null latLng, nothing is created and the method returns before setting
     * the listener.
     */
    public static void updateDriverArrivalMarkerBubble(LatLng latLng, OnClickListener listener) {
        if (mDriverArrivalMarker == null) {
            updateDriverArrivalMarker(latLng);
        }
        if (mDriverArrivalMarker == null) {
            return;
        }

        mDriverArrivalMarker.setOnClickListener(listener);
    }

    /**
     * Sets plain text content and clears any listener that an earlier bubble call attached.
     */
    public static void updateDriverArrivalMarkerBubble(LatLng latLng, final String content) {
        if (mDriverArrivalMarker == null) {
            updateDriverArrivalMarker(latLng);
        }
        if (mDriverArrivalMarker == null) {
            return;
        }

        mDriverArrivalMarker.updateCarContent(content);
        mDriverArrivalMarker.setOnClickListener(null);
    }

    /**
     * Never creates the marker. It only changes the text and clears the listener of one that
     * already exists.
     */
    public static void updateDriverArrivalMarkerBubble(final String content) {
        if (mDriverArrivalMarker == null) {
            return;
        }
        mDriverArrivalMarker.updateCarContent(content);
        mDriverArrivalMarker.setOnClickListener(null);
    }

    /**
     * Same min-and-skip logic as the car version, applied to the flier list.
     */
    public static void updateFlierDriversMarkerLight(int num) {
        int snum = flierMarkerList.size();
        if (num < snum) {
            snum = num;
        }
        if (lightNum == snum) {
            return;
        }
        for (int i = 0; i < snum; i++) {
            flierMarkerList.get(i).upDateMarkerIcon(
                    R.drawable.specialcar_map_waterdrop_light);
        }
        lightNum = snum;
    }

    /**
     * Moves the loading marker only when it exists. Unlike the angle update below, it does not
     * check isRemove.
     */
    public static void updateLoadingMarker(double x, double y) {
        if (loadingMarker == null) {
            return;
        }
        loadingMarker.updateMarker(x, y);
    }

    public static void updateLoadingMarkerAngle(float angle) {
        if (loadingMarker == null || loadingMarker.isRemove()) {
            return;
        }
        loadingMarker.updateMarkerAngle(angle);
    }

    /**
     * Creation happens outside the lock. The lock on the MyMarker instance then serializes
     * updateMarker calls that go through this method.
     */
    public static void updateMyMarker(double x, double y) {
        if (myMarker == null) {
            myMarker = new MyMarker();
        }
        synchronized (myMarker) {
            myMarker.updateMarker(x, y);
        }
    }

    public static void updateMyMarker(String locationAddress) {
        if (myMarker == null) {
            myMarker = new MyMarker();
        }
        // Updates the text on MyMarker, creating it first if needed. The marker is not placed
        // here.
        myMarker.updateTextTime(locationAddress);
    }

    public static void updateMyMarkerAddress() {
        if (myMarker == null) {
            return;
        } else {
            myMarker.updateMarkerAddress();
        }
    }

    /**
     * Runs under the class lock and needs a non-null drivers map. An empty registry takes the
     * first-batch path: every driver gets a marker and the camera may zoom to fit them. Otherwise
     * the registry is compared with the batch: missing drivers fade out, known ones are updated,
     * and new ones are added.
     */
    public static void updateNearDrivers(int product, boolean isZoom, Map<String, Driver> drivers) {
        synchronized (MarkerController.class) {
            LogUtil.d("------------updateNearDrivers----------------drivers'size: " + drivers.size());
            // The first-batch path has no business check, so every entry becomes a marker.
            if (mNearDrivers.size() == 0) {
                List<LatLng> listLatLng = new ArrayList<>();
                for (Map.Entry<String, Driver> enty : drivers.entrySet()) {
                    DriverMarker driver = new DriverMarker();
                    Driver dr = enty.getValue();
                    driver.updateMarker((dr), false);
                    mNearDrivers.put(enty.getKey().toString(), driver);
                    // locationInfo must be non-null. A driver with no location still gets a marker
                    // but does not count toward the zoom span.
                    if(dr.locationInfo.size() > 0){
                        listLatLng.add(new LatLng(dr.locationInfo.get(0).y, dr.locationInfo.get(0).x));
                    }
                }
                LogUtil.d("------------updateNearDrivers----------------listLatLng'size: " + listLatLng.size());
                LatLng latLng;
                Double slat;
                Double slng;
                // The reference point for the zoom is the departure point when one is in use.
                // Otherwise it is the current device location.
                if (DepartureHelper.isUseDepart()) {
                    NumberUtil.strToDouble(DepartureHelper.getLatString());
                    NumberUtil.strToDouble(DepartureHelper.getLngString());

                    slat = DepartureHelper.getLat();
                    slng = DepartureHelper.getLng();
                    LogUtil.d("jdoe", "markercont lat :"+slat+" lng:"+slng);
                    latLng = new LatLng(slat, slng);
                } else {
                    slat = LocationController.getInstance().getLat();
                    slng = LocationController.getInstance().getLng();
                    latLng = new LatLng(slat, slng);
                }
                // The camera zooms only when isZoom is true and at least two drivers have a
                // location. One located driver leaves the camera as it is.
                if(listLatLng.size() >1 && (isZoom)) {
                    ZoomManager.zoomToSpanForSmooth(listLatLng, latLng);
                }
            } else {
                // First pass: any marker whose key is missing from the new batch fades out and its
                // entry is deleted.
                for (Iterator<Map.Entry<String, DriverMarker>> iterator = mNearDrivers.entrySet().iterator(); iterator
                        .hasNext(); ) {
                    Map.Entry<String, DriverMarker> entry = iterator
                            .next();
                    String key = entry.getKey().toString();
                    DriverMarker driver = entry.getValue();
                    if (!drivers.containsKey(key)) {
                        driver.removeWithAnimation();
                        iterator.remove();
                    }
                }
                for (Iterator<Map.Entry<String, Driver>> iterator = drivers.entrySet().iterator(); iterator.hasNext(); ) {
                    // The business check runs before next() on each step. When the product's
                    // business is not current, the loop stops adding and updating, but the
                    // removals from the first pass have already happened.
                    if (!isBusinessInSwitcher(Business.getBusinessByProduct(product))) {
                        break;
                    }
                    Map.Entry<String, Driver> entry = iterator
                            .next();
                    String key = entry.getKey().toString();
                    Driver driver = entry.getValue();
                    // Existing entries are found by the map key. New markers are stored under
                    // driver.did, so the next call matches them only when driver.did equals that
                    // key.
                    if (mNearDrivers.containsKey(key)) {
                        //driverMarker相当于DrvierInfo，而不是对应marker
                        mNearDrivers.get(key).updateMarker(driver, false);
                    } else {
                        LogUtil.d("------------updateNearDrivers----------------drivers'info: " + driver.toString());
                        DriverMarker dMarker = new DriverMarker();
                        mNearDrivers.put(driver.did, dMarker);
                        dMarker.updateMarker(driver, false);
                    }
                }
            }
        }
    }

    /**
     * Lazily creates the push car marker and updates its text without placing it. The ResetBg
     * variant below passes true as the second argument.
     */
    public static void updatePushCarContent(String content) {
        if (pushCarsMarker == null) {
            pushCarsMarker = new PushCarsMarker();
        }
        pushCarsMarker.updateCarContent(content);
    }

    public static void updatePushCarContentResetBg(String content) {
        if (pushCarsMarker == null) {
            pushCarsMarker = new PushCarsMarker();
        }
        pushCarsMarker.updateCarContent(content, true);
    }

    /**
     * The distance and time updates need an existing marker. They never create one.
     */
    public static void updatePushDistanceMarkerPos(double x, double y) {
        if (pushDistanceMarker == null) {
            return;
        }
        pushDistanceMarker.updatePosition(x, y);
    }

    public static void updatePushDistanceTime(String distance, String time) {
        if (pushDistanceMarker == null) {
            return;
        }
        pushDistanceMarker.updateDistanceTime(distance, time);
    }

    /**
     * Lazily creates the push time marker and always passes true with the content.
     */
    public static void updatePushDriveTime(String content) {
        if (pushTimeMarker == null) {
            pushTimeMarker = new PushTimeMarker();
        }
        pushTimeMarker.updateCarContent(content, true);
    }

    /**
     * Lazily creates the simple marker and moves it to (x, y).
     */
    public static void updateSimpleMarker(double x, double y) {
        if (simpleMarker == null) {
            simpleMarker = new SimpleMarker();
        }
        simpleMarker.updateMarker(x, y);
    }

    /**
     * The angle update does nothing when the simple marker has never been created.
     */
    public static void updateSimpleMarkerAngle(float angle) {
        if (simpleMarker == null) {
            return;
        }
        simpleMarker.updateMarkerAngle(angle);
    }

    /**
     * Logs the taxi list size, then applies the same min-and-skip logic as the car version with
     * the taxi highlight icon.
     */
    public static void updateTaxiDriversMarkerLight(int num) {
        LogUtil.d("taxiDriverList=" + driverMarkerList.size());
        int snum = driverMarkerList.size();
        if (num < snum) {
            snum = num;
        }
        if (lightNum == snum) {
            return;
        }

        for (int i = 0; i < snum; i++) {
            driverMarkerList.get(i).upDateMarkerIcon(
                    R.drawable.taxi_map_waterdrop_light);
        }
        lightNum = snum;
    }

    /**
     * Restores the normal icon on every taxi marker and sets lightNum to 0, so the next light call
     * redraws instead of returning early.
     */
    public static void updateTaxiDriversMarketOffLight() {
        int snum = driverMarkerList.size();
        for (int i = 0; i < snum; i++) {
            driverMarkerList.get(i).upDateMarkerIcon(R.drawable.taxi_map_waterdrop);
        }
        lightNum = 0;
    }

    /**
     * Lazily creates the text fare marker and applies the fare data without changing its position.
     */
    public static void updateTextFareMarker(MarkerFare markFareBean) {
        if (textFareMarker == null) {
            textFareMarker = new TextFareMarker();
        }
        textFareMarker.updateTextFare(markFareBean);
    }

    /**
     * Same as the text fare update, applied to the simple fare marker.
     */
    public static void updateTextSimpleFareMarker(MarkerFare markFareBean) {
        if (textSimpleFareMarker == null) {
            textSimpleFareMarker = new TextSimpleFareMarker();
        }
        textSimpleFareMarker.updateTextFare(markFareBean);
    }


    /**
     * Moves the timer marker, creating it if needed, without changing its hour and minute data.
     */
    public static void updateTimeDownMarker(double x, double y) {
        if (timeDownMarker == null) {
            timeDownMarker = new TimeDownMarker();
        }
        timeDownMarker.setMarker(x, y);
    }

    /**
     * Rotates the timer marker only if it exists. A removed marker still receives the angle.
     */
    public static void updateTimeDownMarkerAngle(float angle) {
        if (timeDownMarker == null) {
            return;
        }
        timeDownMarker.updateMarkerAngle(angle);
    }

    /**
     * Lazily creates the voice fare marker and updates its fare text without placing it.
     */
    public static void updateVoiceFareMarker(MarkerFare markFareBean) {
        if (voiceFareMarker == null) {
            voiceFareMarker = new VoiceFareMarker();
        }
        voiceFareMarker.updateVoiceTextFare(markFareBean);
    }

}

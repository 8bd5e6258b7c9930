/*
 * Hosts the home-page map and turns each location fix into map, marker and address updates. The
 * location listener registered in onCreateView feeds updateLocation, which stores the fix in
 * LocationController and Preferences. updateGeoPoint then moves or shows the user marker, and
 * getAddress triggers updateAddressList to fetch hot sub-POIs and settle the departure. The first
 * fix after each view creation also starts one-time requests for guide data, DNS hosts, Bts config
 * and a GThird token refresh. The static mFirstLoadState is shared by all instances; it stops the
 * departure lookup from starting again while it is pending or done, and it is reset when the
 * lookup fails.
 */
package com.didi.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.beatles.listener.BtsListenerHub;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.helper.Rsa;
import com.didi.car.model.CarGuideFlag;
import com.didi.car.model.CarGuideList;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.AnnouncementHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.GThirdTokenManager;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.listener.ListenerHub;
import com.didi.common.listener.LoginListener;
import com.didi.common.model.Address;
import com.didi.common.model.AddressList;
import com.didi.common.model.DnsConfig;
import com.didi.common.model.DnsDomain;
import com.didi.common.model.MessageHasNew;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.SoSoMapView;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.HomepageDriveSupportcityEvent;
import com.didi.ddrive.helper.DriveAbilityHelper;
import com.didi.ddrive.managers.DriveRealtimeManager;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.map.MapController;
import com.didi.map.MapDragListener;
import com.didi.map.MapInfoWindowAnimation;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.ListenerCollection;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationInterface;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.Iterator;

import x.RelativeLayout;

/**
 * 主页Map Fragment.
 */
@SuppressLint("NewApi")
public class MapFragment extends SlideFragment {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "MapFragment";

    /**
     * 开始加载
     */
    public static final int FIRST_LOAD_STATE_LOADING = 1;
    /**
     * 结束加载
     */
    public static final int FIRST_LOAD_STATE_LOADED = 2;
    /**
     * 默认状态
     */
    public static final int FIRST_LOAD_STATE_DEFAULT = 0;

    /**
     * The m first load state.
     */
    private static int mFirstLoadState = FIRST_LOAD_STATE_DEFAULT;

    /**
     * The m map view.
     */
    public SoSoMapView mMapView;

    /**
     * The m first locate.
     */
    private boolean mFirstLocate = true;
    /**
     * Set while a jump to DepartureActivity is in progress and cleared 500 ms later by
     * modifyAddress, so repeated taps inside that window are ignored.
     */
    private boolean redirected;
    /**
     * Makes TaxiRequest.uploadCid run only on the first location update seen by this fragment
     * instance; nothing resets it, not even a new view.
     */
    private boolean hasUploadCid = false;

    /**
     * Created in the constructor, added to ListenerHub by registerLoginListener from onCreateView
     * and removed in onDestroyView, so logins are only observed while a view exists.
     */
    private LoginListener loginListener;

    public MapFragment() {
        loginListener = new LoginListener() {
            @Override
            public void onLogin(int opType, String phone, String token) {
                // After every reported login, the guide flag and Bts config are requested again.
                getGuideFlag();
                getBtsConfig();
            }

            // Red-point counts are not handled by this listener.
            @Override
            public void onRedPoint(int newPoint) {
            }
        };
    }

    /**
     * 地图与定位相关设置
     */
    private void getAddress() {
        // The address list is refreshed only while FragmentMgr reports a realtime or Bts realtime
        // page. On any other page, or when FragmentMgr has no instance, a fix still updates the
        // coordinates but not markers or the address.
        if (FragmentMgr.getInstance() != null
                && (FragmentMgr.getInstance().isRealtimeFragment() || FragmentMgr.getInstance()
                        .isBtsRealtimeFragment())) {
            updateAddressList();
        }
    }

    private void getBtsConfig() {
        // Bts listeners are notified only when a non-null config arrives, and only after the base
        // listener's onSuccess has run.
        BtsRequest.getBtsConfig(new BtsResponseListener<BtsConfig>() {

            @Override
            public void onSuccess(BtsConfig response) {
                super.onSuccess(response);

                if (response == null) {
                    return;
                }
                BtsListenerHub.notifyConfig();
            }
        });
    }

    private void getConfig() {
        // The stored config version is sent as a string, e.g. 12 becomes "12". The listener is
        // null, so nothing in this class reacts to the reply.
        CarRequest.getConfig(Preferences.getInstance().getCarConfigVersion() + "", null);
    }

    public static int getFirstLoadState() {
        // Static and shared by every instance; updateAddressList and its callbacks move it between
        // DEFAULT, LOADING and LOADED.
        return mFirstLoadState;
    }

    /**
     * 获取引导标志
     */
    private void getGuideFlag() {
        CarRequest.getGuideFlag(new ResponseListener<CarGuideFlag>() {

            @Override
            public void onSuccess(CarGuideFlag result) {
                // The flag is stored for the city list first. open == 1 turns the activity on and
                // saves its project_id and title. open == -1 turns it off. Any other value leaves
                // the saved activity settings unchanged. A city change with an empty first
                // argument and the current city id is then broadcast, and the WxAgent flag is
                // saved.
                CityListHelper.addCityGuideFlag(result);
                if (result.open == 1) { // 有活动
                    Preferences.getInstance().setOpenActivity(true);
                    Preferences.getInstance().setActivityId(result.project_id);
                    Preferences.getInstance().setActivityName(result.title);
                } else if (result.open == -1) {
                    Preferences.getInstance().setOpenActivity(false);
                }
                LocationHelper.notifyCityChange("", LocationHelper.getCurrentCityId());
                Preferences.getInstance().setWxAgentFlag(result.isShowWxAgent);
            }
        });
    }

    private void getGuideInfo() {

        CommonRequest.getGuide(new ResponseListener<CarGuideList>() {

            @Override
            public void onFinish(CarGuideList result) {
                // The work is done in onFinish: the result is logged and saved through
                // AnnouncementHelper before the base onFinish runs.
                LogUtil.d("CarGuideList=" + result.toString());
                AnnouncementHelper.saveAnnuncement(result);
                super.onFinish(result);
            }

        });
    }

    private void initDnsHosts() {
        CommonRequest.doGetDNSHost(new ResponseListener<DnsConfig>() {

            @Override
            public void onFinish(DnsConfig result) {
                super.onFinish(result);
                // Hosts are rewritten only when the reply has a non-empty host list, a domainsMd5
                // and a sig. The sig, decrypted with Rsa.decryptByPublic, must also equal
                // domainsMd5, ignoring case.
                if (!CollectionUtil.isEmpty(result.hosts) && !TextUtil.isEmpty(result.domainsMd5)
                        && !TextUtil.isEmpty(result.sig)) {
                    String outerMd5 = Rsa.decryptByPublic(result.sig);
                    if (result.domainsMd5.equalsIgnoreCase(outerMd5)) {
                        String baseService = "";
                        // The loop keeps the host of the last entry whose domain is a substring of
                        // BASE_HOST; if two entries match, the second one wins.
                        Iterator iterator = result.hosts.iterator();
                        while (iterator.hasNext()) {
                            DnsDomain host = (DnsDomain) iterator.next();
                            if (CarRequest.BASE_HOST.contains(host.domain)) {
                                baseService = host.host;
                            }
                        }
                        // The first BASE_HOST occurrence in BASE_URL and in BASE_PAY_URL is
                        // replaced. BASE_HOST itself keeps its value, so a later run finds nothing
                        // to replace unless the new host contains it.
                        if (!TextUtil.isEmpty(baseService)) {
                            CarRequest.BASE_URL = CarRequest.BASE_URL
                                    .replaceFirst(CarRequest.BASE_HOST, baseService);
                            CarRequest.BASE_PAY_URL = CarRequest.BASE_PAY_URL.replaceFirst(
                                    CarRequest.BASE_HOST, baseService);
                        }
                    }
                }
                // The guide flag is requested after the possible rewrite. It is also requested
                // when verification fails or the host list is empty.
                getGuideFlag();
            }

        });
    }

    /**
     * 判断参数是否合格.
     *
     * @return true, if is invalid
     */
    private boolean isInValid(TencentLocation location) {
        // Returns true when there is no activity, it is finishing, or MainActivity reports it is
        // paused. updateLocation has already stored the raw coordinates at that point, so only the
        // override, the preferences and the marker and address work are skipped.
        if (getActivity() == null
                || getActivity().isFinishing() || MainActivity.isPaused()) {
            return true;
        }


        return false;
    }

    /**
     * Sets the first load state.
     *
     * @param state the new first load state
     */
    public static void setFirstLoadState(int state) {
        // Writing FIRST_LOAD_STATE_DEFAULT here lets the next location fix run the first-load
        // departure lookup in updateAddressList again.
        mFirstLoadState = state;
    }


    private void setMapToLastLocation() {
        // Called from onCreateView, so the map shows the last saved position before any fix
        // arrives.
        Preferences preferences = Preferences.getInstance();
        String lat = preferences.getLatitudeString();
        String lng = preferences.getLongitudeString();

        LogUtil.d("latlng=" + lat + "," + lng);

        // Both saved strings must pass TextUtil.isCoordinateEmpty before they are parsed and used
        // as the map center.
        if (TextUtil.isCoordinateEmpty(lat) && TextUtil.isCoordinateEmpty(lng)) {
            double lat1 = Double.parseDouble(lat);
            double lng1 = Double.parseDouble(lng);
            MapController.setMapCenter(lat1, lng1);
        }
    }

    /**
     * 设置标注
     */
    private void setMarker() {
        LogUtil.d("useDepart=" + DepartureHelper.isUseDepart());

        // With a departure in use, the departure marker is placed and the map is centered on it.
        // Otherwise, a departure marker that is still present is removed and drivers are reloaded
        // around the device for Taxi, Car, Flier or DDrive, with false as the last argument. Other
        // businesses load no drivers here. In both cases where no departure is used, the user
        // marker's address text is refreshed afterwards.
        if (DepartureHelper.isUseDepart()) {
            MarkerController.setDepartMarker(DepartureHelper.getLat(),
                    DepartureHelper.getLng());
            MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
        } else {
            LogUtil.d("useDepartMarkerRemove=" + MarkerController.isDepartMakerRemove());

            if (!MarkerController.isDepartMakerRemove()) {
                MarkerController.removeDepartMarker();
                if (OrderHelper.getBusiness() == Business.Taxi) {
                    DriversHelper.showTaxiDrivers(LocationController.getInstance()
                            .getLatString(), LocationController.getInstance().getLngString(),
                            false);
                } else if (OrderHelper.getBusiness() == Business.Car) {
                    DriversHelper.showCarDrivers(LocationController.getInstance().getLatString(),
                            LocationController.getInstance().getLngString(),
                            false);
                } else if (OrderHelper.getBusiness() == Business.Flier) {
                    DriversHelper.showFlierDrivers(LocationController.getInstance().getLatString(),
                            LocationController.getInstance().getLngString(), false);
                } else if (OrderHelper.getBusiness() == Business.DDrive) {
                    DriversHelper.showDDriveDrivers(LocationController.getInstance().getLatString(),
                            LocationController.getInstance().getLngString(), false);
                }
            }

            MarkerController.updateMyMarkerAddress();
        }
    }

    private void showDrivers() {
        // With car move animation on, Taxi shows animated drivers with level 0. Car and Flier use
        // the car level of the Car sendable, cast to CarOrder. DDrive uses the plain DDrive query.
        // With animation off, each business uses its own query around the device, and any business
        // other than the four named shows activity drivers.
        if (CarMoveAnimationHelper.isAnimationOn) {
            if (OrderHelper.getBusiness() == Business.Taxi) {
                DriversHelper.showCarAnimationDriversOnce(0);
            } else if (OrderHelper.getBusiness() == Business.Car
                    || OrderHelper.getBusiness() == Business.Flier) {
                CarOrder send = (CarOrder) OrderHelper
                        .getSendableByBusiness(Business.Car);
                DriversHelper.showCarAnimationDriversOnce(send.getCarLevel());
            } else if (OrderHelper.getBusiness() == Business.DDrive) {
                DriversHelper.showDDriveDrivers(LocationController.getInstance()
                                .getLatString(), LocationController.getInstance().getLngString(),
                        false);
            }
        } else {
            if (OrderHelper.getBusiness() == Business.Taxi) {
                DriversHelper.showTaxiDrivers(LocationController.getInstance().getLatString(),
                        LocationController.getInstance().getLngString(),
                        false);
            } else if (OrderHelper.getBusiness() == Business.Car) {
                DriversHelper.showCarDrivers(LocationController.getInstance().getLatString(),
                        LocationController.getInstance().getLngString(),
                        false);
            } else if (OrderHelper.getBusiness() == Business.Flier) {
                DriversHelper.showFlierDrivers(LocationController.getInstance().getLatString(),
                        LocationController.getInstance().getLngString(), false);
            } else if (OrderHelper.getBusiness() == Business.DDrive) {
                DriversHelper.showDDriveDrivers(LocationController.getInstance().getLatString(),
                        LocationController.getInstance().getLngString(), false);
            } else {
                DriversHelper.showActivityDrivers(LocationController.getInstance().getLatString(),
                        LocationController.getInstance().getLngString(), false);
            }
        }
    }

    private void showLoadingMarker() {
        // Places the "loading address" marker at the current LocationController position.
        // updateGeoPoint puts it back on each fix until MarkerController reports it removed.
        // upMyMarker and the lookup's onFinish remove it.
        MarkerController.setLoadingMarker(LocationController.getInstance().getLat(),
                LocationController.getInstance().getLng(), ResourcesHelper
                        .getString(R.string.loading_address), R.drawable.ic_map_location, 0);
    }

    private void upMyMarker() {

        // On the Bts realtime page the loading marker is dropped at once. On other pages nothing
        // happens until LocationHelper has an address title. After that, the loading marker is
        // removed and, on a realtime page, the user marker is recreated if it was removed;
        // otherwise only its address text is refreshed.
        if (FragmentMgr.getInstance().isBtsRealtimeFragment()) {
            MarkerController.removeLoadindMarker();
        } else if (TextUtil.isEmpty(LocationHelper.getCurrentAddressTitle())) {

        } else {
            MarkerController.removeLoadindMarker();
            if (FragmentMgr.getInstance().isRealtimeFragment()) {
                if (MarkerController.isMyMarkerRemove()) {
                    MarkerController.updateMyMarker(LocationController.getInstance().getLat(),
                            LocationController.getInstance().getLng());
                } else {
                    MarkerController.updateMyMarkerAddress();
                }


                // Once the first lookup has recorded a position, the map is recentered only if the
                // user has not dragged it and the current fix is more than 50 away from that
                // position, as returned by Utils.distance and cut to int. For example, 50.9
                // becomes 50 and causes no recenter, while 51.2 becomes 51 and does.
                if (mFirstLocationLatLng != null) {
                    LatLng nowLatLng = LocationController.getInstance().getLatLng();
                    boolean shouldAnimate = (int) Utils.distance(nowLatLng.latitude, nowLatLng.longitude,
                            mFirstLocationLatLng.latitude, mFirstLocationLatLng.longitude) > 50;
                    if (!MapDragListener.isMoved && shouldAnimate) {
                        MapController.setMapCenter(LocationController.getInstance().getLat(),
                                LocationController.getInstance().getLng());
                    }
                }
            }
        }
    }

    private void updateAddressList() {
        // upMyMarker runs on every call; everything below runs only while the shared state is
        // DEFAULT.
        upMyMarker();
        LogUtil.d("faban", "loadstate first:" + mFirstLoadState
                + "  isMove:" + MapDragListener.isMoved);
        if (mFirstLoadState == FIRST_LOAD_STATE_DEFAULT) {
            // The state is switched to LOADING before any request is sent, so further fixes do not
            // start a second lookup while this one is pending.
            mFirstLoadState = FIRST_LOAD_STATE_LOADING;
            
            // Kept as the reference point for the 50-unit recenter test in upMyMarker.
            mFirstLocationLatLng = LocationController.getInstance().getLatLng();
            
            // The departure is seeded with the current fix, using a new Address if none exists,
            // and marked in use. This gives DepartureHelper a departure before the server answers.
            Address departure = DepartureHelper.getDepart();
            if (departure == null) {
                departure = new Address();
            }
            departure.setLatLng(LocationController.getInstance().getLatLng());
            LogUtil.d("maxListener", "mapfragment zoom lat:" + departure.getLatDouble() + "  lng:"
                    + departure.getLngDouble());

            DepartureHelper.setDepart(departure);
            DepartureHelper.setUseDepart(true);
            MarkerController.setFixDepartMarker(LocationHelper.getCurrentPoint().latitude,
                    LocationHelper.getCurrentPoint().longitude);
            // The map is centered on the fix only if the user has not already dragged it.
            if (!MapDragListener.isMoved) {
                MapController.setMapCenter(LocationController.getInstance().getLat(),
                        LocationController.getInstance().getLng());
            }

            // Asks for hot sub-POIs around the current location, passing the current time in
            // milliseconds and the latitude and longitude strings twice.
            CommonRequest.getHotSubPoi(System.currentTimeMillis(), true,
                    LocationHelper.getCurrentLatitudeString(), LocationHelper
                    .getCurrentLongitudeString(),
                    LocationHelper.getCurrentLatitudeString() + "",
                    LocationHelper.getCurrentLongitudeString() + "",
                    new ResponseListener<AddressList>() {

                        @Override
                        public void onFail(AddressList result) {
                            super.onFail(result);
                            // After a failure the state returns to DEFAULT 300 ms later, so the
                            // next fix that reaches updateAddressList retries the lookup.
                            UiThreadHandler.postOnceDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mFirstLoadState = FIRST_LOAD_STATE_DEFAULT;
                                }
                            }, 300L);
                        }

                        @Override
                        public void onFinish(AddressList result) {
                            super.onFinish(result);
                            // The loading marker is removed here. An available result fixes the
                            // state at LOADED; an unavailable one returns it to DEFAULT, so a
                            // later fix retries.
                            MarkerController.removeLoadindMarker();
                            if (result.isAvailable()) {
                                mFirstLoadState = FIRST_LOAD_STATE_LOADED;
                            } else {
                                mFirstLoadState = FIRST_LOAD_STATE_DEFAULT;
                            }
                        }

                        @Override
                        public void onSuccess(AddressList result) {
                            LocationHelper.updateAddressList(result);
                            // 新消息的查询要城市: 地址取到之后才有
                            CommonRequest
                                    .doQueryHasNewMsg(new ResponseListener<MessageHasNew>() {
                                        @Override
                                        public void onSuccess(MessageHasNew result) {
                                            super.onSuccess(result);
                                            try {
                                                // Sets the new-message flag when newmsg is above
                                                // zero, e.g. 3 gives true and 0 gives false. The
                                                // user logo is refreshed only on Taxi, Car or Flier
                                                // realtime pages. Any exception raised in this
                                                // callback is swallowed.
                                                Preferences.getInstance().setMessageHasNew(result.newmsg > 0);
                                                if (FragmentMgr.getInstance().isTaxiRealtimeFragment() || FragmentMgr
                                                        .getInstance().isCarRealtimeFragment()
                                                        || FragmentMgr.getInstance().isFlierRealtimeFragment()) {
                                                    MainActivity.getActivity().setUserLogo();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                            LogUtil.d("maplistener", result.mDrapTip + "");
                            LogUtil.d("faban", "loadstate:" + mFirstLoadState + "  isMove:"
                                    + MapDragListener.isMoved);
                            // The departure is adjusted only while the state is not already LOADED
                            // and the user has not dragged the map.
                            if (mFirstLoadState != FIRST_LOAD_STATE_LOADED
                                    && !MapDragListener.isMoved) {
                                // The departure's uid is stored in MapDragListener before the
                                // srctag checks, and isLastAdsorb is set to true on both paths
                                // below.
                                if (result.mAddressDeparture != null) {
                                    MapDragListener.mFirstPositionUid = result.mAddressDeparture.uid;
                                }
                                try {
                                    MapDragListener.isLastAdsorb = true;
                                    // A departure tagged "ps" is kept as it is, and the map is
                                    // centered on it. Otherwise the first sub-POI tagged
                                    // "cf_first" gives the departure its position, address, srctag
                                    // and cityId, and its hotName is appended to displayName after
                                    // a dash, e.g. "Station" and "North Gate" give "Station-North
                                    // Gate".
                                    if (result.mAddressDeparture.srctag
                                            .equals("ps")) {
                                        MapController.setMapCenter(
                                                result.mAddressDeparture.getLatDouble(),
                                                result.mAddressDeparture.getLngDouble());
                                    } else {
                                        boolean setSuccess = false;
                                        if (result.mSubPoiList != null
                                                && result.mSubPoiList.size() > 0) {
                                            for (int i = 0; i < result.mSubPoiList.size(); i++) {
                                                Address address = result.mSubPoiList.get(i);
                                                if (address.srctag
                                                        .equals("cf_first")) {

                                                    setSuccess = true;
                                                    MapDragListener.isLastAdsorb = true;
                                                    MapController.setMapCenter(
                                                            address.getLatDouble(),
                                                            address.getLngDouble());

                                                    result.mAddressDeparture.setLatLng(address
                                                            .getLatLng());
                                                    result.mAddressDeparture.displayName =
                                                            result.mAddressDeparture.displayName + "-" + address.hotName;
                                                    result.mAddressDeparture.address = address.address;

                                                    result.mAddressDeparture.srctag = address.srctag;
                                                    result.mAddressDeparture.cityId = address.cityId;
                                                    break;
                                                }
                                            }
                                        }
                                        // With no "cf_first" entry, the departure keeps its name
                                        // but takes the position DepartureHelper already holds,
                                        // such as the fix seeded earlier in this method.
                                        if (!setSuccess) {
                                            result.mAddressDeparture
                                                    .setLatLng(DepartureHelper.getLatLng());
                                        }
                                    }
                                } catch (Exception e) {
                                    // If the block above throws an Exception, e.g. when
                                    // mAddressDeparture or its srctag is null, the departure is
                                    // still stored, the source set and the marker redrawn. The
                                    // method then returns instead of propagating the exception.
                                    DepartureHelper.setDepart(result.mAddressDeparture);
                                    DepartureHelper.setUseDepart(true);
                                    //map appear，初始化DepartureHelper
                                    DepartureHelper.setDefaultFSource(DepartureHelper.getFSource());

                                    boolean firstLoad = Preferences.getInstance().isFirstLoadDepartNotication();
                                    LogUtil.d("maplistener", "mapfragment:" + firstLoad + " fsource:" + DepartureHelper.getFSource());
                                    if (firstLoad && result.mOverLap != null) {
                                        MarkerController.showDepartFirstGuid(result.mOverLap.title);
                                    }

                                    MarkerController.updateDepartMarker();
                                    return;
                                } catch (Throwable e) {
                                    // Any other Throwable runs the same storing steps and is then
                                    // rethrown.
                                    DepartureHelper.setDepart(result.mAddressDeparture);
                                    DepartureHelper.setUseDepart(true);
                                    DepartureHelper.setDefaultFSource(DepartureHelper.getFSource());

                                    boolean firstLoad = Preferences.getInstance().isFirstLoadDepartNotication();
                                    LogUtil.d("maplistener", "mapfragment:" + firstLoad + " fsource:" +
                                            DepartureHelper.getFSource());
                                    if (firstLoad && result.mOverLap != null) {
                                        MarkerController.showDepartFirstGuid(result.mOverLap.title);
                                    }

                                    MarkerController.updateDepartMarker();
                                    throw e;
                                }
                                // Normal path: the departure is stored and marked in use, and
                                // setDefaultFSource receives the current source. The first-load
                                // guide is shown when Preferences allows it and an overlap title
                                // exists, and the departure marker is redrawn.
                                DepartureHelper.setDepart(result.mAddressDeparture);
                                DepartureHelper.setUseDepart(true);

                                DepartureHelper.setDefaultFSource(DepartureHelper.getFSource());

                                boolean firstLoad = Preferences.getInstance().isFirstLoadDepartNotication();
                                LogUtil.d("maplistener", "mapfragment:" + firstLoad + " fsource:" + DepartureHelper.getFSource());
                                if (firstLoad && result.mOverLap != null) {
                                    MarkerController.showDepartFirstGuid(result.mOverLap.title);
                                }
                                MarkerController.updateDepartMarker();
                            }
                        }

                    });

            // Sent once per first-load attempt with the device coordinates, alongside the address
            // request.
            DriveRealtimeManager.getInstance().getSupportCity(getActivity(),
                    LocationController.getInstance().getLat(),
                    LocationController.getInstance().getLng());

            LocationController.getInstance().defaultLocationMargin();
            // The info-window animation is initialized 1.5 s after each first-load attempt starts.
            UiThreadHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MapInfoWindowAnimation.initAnimation();
                }
            }, 1500L);
        }
    }

    private void updateGeoPoint(LatLng point) {
        // The point is stored in LocationHelper before the marker work below and before
        // getAddress, which updateLocation calls next.
        LocationHelper.updateCurrentPoint(point);
        // The first fix after onCreateView starts one-time requests instead of moving markers:
        // guide info, DNS hosts (whose reply then requests the guide flag), Bts config and a
        // GThird token refresh.
        if (mFirstLocate) {
            getGuideInfo();
            mFirstLocate = false;

            initDnsHosts();
            getBtsConfig();
            GThirdTokenManager.refreshGThirdToken(true, null);
        } else {
            // On later fixes the Bts user marker or the user marker moves to the fix once the
            // loading marker is gone. Until then, the loading marker is placed again at the new
            // position. On other pages the fix moves no marker here.
            if (FragmentMgr.getInstance().isBtsRealtimeFragment()) {
                //判要移除loading

                if (MarkerController.isLoadingMarkerRemove()) {

                    TraceDebugLog.debugLog("MapFragUpdateGeo=" + LocationController.getInstance().getLat() +
                            "," + LocationController.getInstance().getLng());
                    MarkerController.updateBtsMapUserMarkerPos(LocationController.getInstance().getLat(),
                            LocationController.getInstance().getLng());
                } else {
                    showLoadingMarker();
                }
            } else if (FragmentMgr.getInstance().isRealtimeFragment()) {
                boolean isRemove = MarkerController.isLoadingMarkerRemove();
                LogUtil.d("isremove=" + isRemove);
                if (isRemove) {
                    TraceDebugLog.debugLog("MapFragUpdateGeo=" + LocationController.getInstance().getLat() +
                            "," + LocationController.getInstance().getLng());
                    MarkerController.updateMyMarker(LocationController.getInstance().getLat(),
                            LocationController.getInstance().getLng());
                } else {
                    showLoadingMarker();
                }
            }
        }
    }

    private void updateLocation(TencentLocation location) {
        // The raw fix is written to LocationController before the validity check, so the stored
        // coordinates stay current even while the activity is paused or finishing.
        TraceDebugLog.debugLog("MapFragUpdateLoc=" + location.getLatitude() + "," + location.getLongitude());
        LocationController.getInstance().setLat(location.getLatitude());
        LocationController.getInstance().setLng(location.getLongitude());
        if (isInValid(location)) {
            return;
        }
        // 测试环境,硬编码
        if (LogUtil.isDebugMode() && !TextUtil.isEmpty(MainActivity.testLat) &&
                !TextUtil.isEmpty(MainActivity.testLng)) {

            // In debug mode, with both test strings set, they replace the fix unless either one
            // equals the "--**--" string.
            if ("--**--".equals(MainActivity.testLng) || "--**--".equals(MainActivity.testLat)) {
            } else {
                LocationController.getInstance().setLat(Double.parseDouble(MainActivity.testLat));
                LocationController.getInstance().setLng(Double.parseDouble(MainActivity.testLng));
            }
        }

        // Preferences receive the coordinates from LocationController, including any debug
        // override. The geo point update then runs before the address refresh.
        LatLng point = LocationHelper.toLatLng();
        Preferences preferences = Preferences.getInstance();
        preferences.setMyLng(LocationController.getInstance().getLngString());
        preferences.setMyLat(LocationController.getInstance().getLatString());
        updateGeoPoint(point);
        getAddress();
    }


    /**
     * 跳转页面 DepartureActivity
     */
    public void modifyAddress() {
        // Ignores calls until the 500 ms reset below has run.
        if (redirected) {
            return;
        }
        TraceLog.addLog("f_address_popup_click"); //统计:切换地址**

        redirected = true;
        DidiApp.getInstance().playSound(R.raw.sfx_taxi_popup);
        // On the realtime page, Taxi logs a taxi event and every other business logs a car event,
        // with DDrive logging one more event. Off the realtime page, the matching confirm-page
        // event is logged.
        boolean realTimeFragment = FragmentMgr.getInstance().isRealtimeFragment();
        if (realTimeFragment) {

            if (OrderHelper.getBusiness() == Business.Taxi) {
                TraceLog.addLog("taxi_home_depart_click");//统计:切换地址**
            } else {
                TraceLog.addLog("car_home_depart_click");//统计:切换地址**
            }

            if (OrderHelper.getBusiness() == Business.DDrive) {
                TraceLog.addLog("pdjxhome_01_ck"); //统计:切换地址**_首页
            }

        } else {

            if (OrderHelper.getBusiness() == Business.Taxi) {
                TraceLog.addLog("taxi_confirm_depart_click");//统计:切换地址**
            } else {
                TraceLog.addLog("car_confirm_depart_click");//统计:切换地址**

            }
        }


        // Started through the fragment with request code 1, so the result is delivered to
        // onActivityResult below.
        Intent intent = new Intent(getActivity(), DepartureActivity.class);
        getActivity().startActivityFromFragment(MapFragment.this, intent, 1);
        //延时500毫秒防止重复跳转
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                redirected = false;
            }
        }, 500L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The update runs when data is null or its "departure" extra is anything but 1; a missing
        // extra reads as -1. A result carrying departure == 1 changes nothing here.
        if (data == null
                || data.getIntExtra("departure", -1) != 1) {
            LogUtil.d("DisplayName=" + LocationHelper.getCurrentAddressTitle());

            CityListHelper.checkFlierIsOpen();//切换地址更新城市列表数据

            // On the realtime page, the DDrive and topic availability checks run before setMarker
            // redraws the markers.
            if (FragmentMgr.getInstance().isRealtimeFragment()) {
                DriveAbilityHelper.checkDDriveIsOpen();
                CityListHelper.checkTopicIsOpen();
                setMarker();
            } else {
                // Off the realtime page, the order's start place takes the departure name. With no
                // departure in use, the text marker goes to the device position and drivers are
                // reloaded there by showDrivers.
                OrderHelper.getStartPlace().displayName = DepartureHelper.getDepartName();
                if (!DepartureHelper.isUseDepart()) {
                    MarkerController.setTextOrderMarker(LocationController.getInstance().getLat(),
                            LocationController.getInstance().getLng());
                    showDrivers();
                } else {
                    // With a departure, the marker and the map center move to it. When
                    // DepartureHelper.shouldGetDrivers is false, the map is centered again and the
                    // method returns without loading drivers.
                    MarkerController.setTextOrderMarker(DepartureHelper.getLat(), DepartureHelper
                            .getLng(), R.drawable.map_departure_icon);
                    MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
                    if (CarMoveAnimationHelper.isAnimationOn) {
                        if (!DepartureHelper.shouldGetDrivers()) {
                            MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
                            return;
                        }

                        // The same choice of driver query as in showDrivers, but around the
                        // departure and with true as the last argument.
                        if (OrderHelper.getBusiness() == Business.Taxi) {
                            DriversHelper.showCarAnimationDriversOnce(0);
                        } else if (OrderHelper.getBusiness() == Business.Car
                                || OrderHelper.getBusiness() == Business.Flier) {
                            CarOrder send = (CarOrder) OrderHelper
                                    .getSendableByBusiness(Business.Car);
                            DriversHelper.showCarAnimationDriversOnce(send.getCarLevel());
                        } else if (OrderHelper.getBusiness() == Business.DDrive) {
                            DriversHelper.showDDriveDrivers(DepartureHelper.getLatString(),
                                    DepartureHelper.getLngString(), true);
                        }
                    } else {
                        if (!DepartureHelper.shouldGetDrivers()) {
                            MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
                            return;
                        }

                        if (OrderHelper.getBusiness() == Business.Taxi) {
                            DriversHelper.showTaxiDrivers(DepartureHelper.getLatString(),
                                    DepartureHelper.getLngString(),
                                    true);
                        } else if (OrderHelper.getBusiness() == Business.Car) {
                            DriversHelper.showCarDrivers(DepartureHelper.getLatString(),
                                    DepartureHelper.getLngString(),
                                    true);
                        } else if (OrderHelper.getBusiness() == Business.Flier) {
                            DriversHelper.showFlierDrivers(DepartureHelper.getLatString(),
                                    DepartureHelper.getLngString(),
                                    true);
                        } else if (OrderHelper.getBusiness() == Business.DDrive) {
                            DriversHelper.showDDriveDrivers(DepartureHelper.getLatString(),
                                    DepartureHelper.getLngString(),
                                    true);
                        }
                    }
                }

            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Position of the fix that started the first-load lookup. It stays null until then, which
     * disables the recenter test in upMyMarker.
     */
    private LatLng mFirstLocationLatLng = null;
    /**
     * Added in onCreateView and removed in onDestroyView, so fixes reach this fragment only while
     * its view exists.
     */
    private LocationInterface mLocationListener = new LocationInterface() {

        @Override
        public void onLocationUpdate(TencentLocation location) {
            LogUtil.d("SosoResult=" + location.getLatitude() + ","
                    + location.getLongitude());

            updateLocation(location);

            // The cid upload is triggered by the first fix only, after updateLocation has run.
            if (!hasUploadCid) {
                hasUploadCid = true;
                TaxiRequest.uploadCid();
            }
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is added before the map is bound. Fixes reach updateLocation, which reads
        // only static controllers and helpers, not mMapView.
        ListenerCollection.addLocationLister(mLocationListener);

        // Reset so the first fix after each view creation repeats the one-time requests in
        // updateGeoPoint.
        mFirstLocate = true;
        final View view = inflater.inflate(R.layout.map_fragment, null);

        LogUtil.d("mapCreateView");
        mMapView = (SoSoMapView) view.findViewById(R.id.map_view);

        //初始化地图
        MapController.setMap(mMapView.getMap());

        // Centers the newly bound map on the last saved position.
        setMapToLastLocation();

        registerLoginListener();

        getConfig();
        // Registers this instance for onEventMainThread; onDestroyView unregisters it.
        EventManager.registEventBus(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Exceptions from destroying the map view are swallowed so the location listener, event
        // bus and login listener are still unregistered.
        try {
            mMapView.onDestroy();
        } catch (Exception e) {

        }
        ListenerCollection.removeLocationListener(mLocationListener);
        EventManager.unRegistEventBus(this);
        unregisterLoginListener();
    }

    public void onEventMainThread(HomepageDriveSupportcityEvent event) {
        LogUtil.d(TAG, "drive support city event");
        // The DDrive availability check runs only while a realtime page is shown; FragmentMgr may
        // have no instance.
        if (FragmentMgr.getInstance() != null && FragmentMgr.getInstance().isRealtimeFragment()) {
            DriveAbilityHelper.checkDDriveIsOpen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("mapOnPause");
        // Forwards the pause to the map view, which is created in onCreateView.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("mapOnResume");
        // MapController is pointed at this view's map again before the map view resumes.
        MapController.setMap(mMapView.getMap());

        mMapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards the start to the map view.
        mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("mapOnStop");
        // Forwards the stop to the map view.
        mMapView.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar found in the inflated view is cast to RelativeLayout and resized, with its
        // children, by WindowUtil.
        WindowUtil.resizeRecursively((RelativeLayout) view.findViewById(R.id.title_bar_layout_above));
    }

    public void registerLoginListener() {
        // Paired with unregisterLoginListener in onDestroyView; calling it twice may add the same
        // listener twice unless ListenerHub prevents duplicates.
        ListenerHub.addLoginListener(loginListener);
    }

    public void setMap() {
        // Does nothing before onCreateView has created mMapView.
        if (mMapView != null) {
            MapController.setMap(mMapView.getMap());
        }
    }

    public void unregisterLoginListener() {
        // Removes the same listener instance that registerLoginListener added.
        ListenerHub.removeLoginListener(loginListener);
    }
}

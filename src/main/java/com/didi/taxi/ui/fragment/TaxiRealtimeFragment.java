/*
 * Runs the realtime taxi-call screen. It builds a RealTimeCallView, keeps the departure marker and
 * nearby-driver markers in step with location updates and map drags, and turns the user's choice
 * into a realtime TaxiOrder before handing off to RedirectEngine.forward; that choice is a voice
 * recording, a searched destination, or the home or company shortcut. Every destination path ends
 * in forward, which fills the start place from the chosen departure point or from the current
 * address. Data that MainActivity passes through CallFragmentListener is stored in fields and
 * dispatched three seconds later through the handler to externalListener, whose callbacks reuse
 * the stored order and voice path. Listeners registered in onActivityCreated, onCreateView and
 * onViewCreated are removed in onDestroy and onDestroyView, and isLoad limits the driver lookup in
 * getTaxiDrivers to once per view.
 */
package com.didi.taxi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.net.CarRequest;
import com.didi.common.config.Preferences;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.SoundHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.AddressList;
import com.didi.common.model.BaseObject;
import com.didi.common.model.ExternalData;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.BreifDestination;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.realtime.RealTimeCallView;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.realtime.RealtimeCallViewListener;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.MapController;
import com.didi.map.MapDragListener;
import com.didi.map.marker.DepartureMarker;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.ListenerCollection;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationInterface;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.didi.taxi.helper.TaxiAdCarViewHelper;
import com.didi.taxi.model.TaxiDriverList;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TaxiRealtimeFragment extends SlideFragment{
    /**
     * 是否支持语音状态 huawei  9
     */
    public static final int HUAWEI_VOICE = 9;
    /**
     * Config key read by getVoiceTime through Utils.getConfig to get the recording length in
     * seconds.
     */
    private static final String VOICE_TIME = "voice_time";
    private RealTimeCallView mView;
    /**
     * 是否加载
     */
    private boolean isLoad;
    /**
     * 从外部引导语音的下单操作对象
     */
    private TaxiOrder taxiOrder;
    /**
     * 语音文件保存路径（amr格式）
     */
    private String voicePath;
    /**
     * 外部数据
     */
    private ExternalData externalData;
    /**
     * Set in onRedirect to true unless the stored create-order style is 1. It is copied into
     * externalData and passed to Utils.dispatchBiz.
     */
    private boolean isSupportVoice;

    private String[] samsungs = {"SM-G9250","SM-G9200","SM-G9208","SM-G9209"};

    /**
     * Runs on the thread that creates the fragment. Message 200 is posted by onRedirect and starts
     * dispatching the external data.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 200) {
                // Reads the fields that onRedirect filled, so this only works after onRedirect has
                // run. The listener's callbacks then act on taxiOrder and voicePath.
                Utils.dispatchBiz(externalData, isSupportVoice,externalListener);
            } else if(msg.what == 100) {
                return;
            }
        };
    };

    /**
     * Registered in onActivityCreated and removed in onDestroy. It prepares the order and the
     * external data that the handler later dispatches.
     */
    private MainActivity.CallFragmentListener callFragmentListener = new MainActivity.CallFragmentListener() {
        @Override
        public void onRedirect(Bundle bundle) {
            taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
            taxiOrder.setOrderType(OrderType.Realtime);
            // The recording is kept in the app's private files directory; confirm copies the
            // external recording into this path before ordering.
            voicePath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "record.amr";
            externalData = (ExternalData) bundle.getSerializable("message");
            isSupportVoice = Preferences.getInstance().getCreateOrderStyle() != 1;
            // The field keeps its misspelled name; setRealtimeCallView reads it when it picks the
            // bottom style.
            externalData.isSupprotVoice = isSupportVoice;
            taxiOrder.setSource(externalData.source);
            // 延迟3秒分发外部数据
            mHandler.sendEmptyMessageDelayed(200, 3000L);
        }
    };

    /**
     * Callbacks from RealTimeCallView, attached in onCreateView.
     */
    private RealtimeCallViewListener listener = new RealtimeCallViewListener() {

        @Override
        public void onUp() {
            // Each release builds a fresh realtime taxi order. The destination choice recorded by
            // RealTimeCallViewHelper then picks the path, and every path ends in forward unless a
            // login or address lookup interrupts it.
            TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
            order.setOrderType(OrderType.Realtime);
            BreifDestination briefDestination = RealTimeCallViewHelper.getBreifDestination();
            switch (briefDestination) {
                case None:
                    // With no preset destination, the order is placed by voice using the recording
                    // path and duration kept by RealTimeCallViewHelper.
                    onVoice(order, RealTimeCallViewHelper.getVoicePath(), RealTimeCallViewHelper.getCallTime());
                    break;
                case Home:
                    onHome(order);
                    break;
                case Company:
                    onCompany(order);
                    break;
            }
        }

        @Override
        public void onTextEditClick() {
            TraceLog.addLog("tc_call_input_click");
            // jumpToSearch checks location and city before it opens the search screen.
            jumpToSearch();
        }

        @Override
        public void onRightBtnClick() {
            TraceLog.addLog("rc_click");
            FragmentMgr.getInstance().showTaxiBookingFragment();
        }

        @Override
        public void onTopicClick(int clickId) {

        }
    };

    private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity activity = MainActivity.getActivity();
            activity.showMenu();
        }
    };

    /**
     * 用于判断视图是否已销毁
     */
    SlideFragment.FragmentStateListener fragmentStateListener = new FragmentStateListener() {

        @Override
        public boolean isDestoryView() {
            // Reports the view as destroyed once mRootView is null. getTaxiDrivers passes this to
            // DriversHelper.showTaxiDrivers.
            if (mRootView == null) {
                return true;
            }
            return false;
        }
    };

    /**
     * Registered in onViewCreated; a city change reapplies the location view margin for the new
     * city id.
     */
    private LocationHelper.CityChangeListener cityListener = new LocationHelper.CityChangeListener() {
        @Override
        public void onChange(String oldCity, String newCity) {
            setLocationView();
        }
    };

    /**
     * Attached to the departure marker in initDeparture, so it fires whenever the map settles
     * after a drag.
     */
    private MapDragListener mMapDragListener = new MapDragListener() {
        // mapstable之后会自动调用函数，然后网络请求司机车辆位置
        @Override
        public boolean onMapStable() {
            LatLng position = DepartureMarker.getDepartCenterLatLng();
            // The nearby-driver request is skipped while a car move animation is running, so
            // markers are not replaced mid-animation.
            if (!CarMoveAnimationHelper.isAnimationOn) {
                TaxiRequest.getNearbyDrivers(position.latitude + "", position.longitude + "", new ResponseListener<TaxiDriverList>() {
                    @Override
                    public void onSuccess(TaxiDriverList list) {
                        // The response can arrive after the view is gone; a null mRootView drops
                        // it.
                        if (mRootView == null) {
                            return;
                        }
                        // Removing before setting replaces the whole marker set instead of
                        // stacking it. DriversHelper keeps the same list for later use.
                        MarkerController.removeTaxiDriverMarkerList();
                        MarkerController.setTaxiDriverMarkerList(list.getList());
                        DriversHelper.setTaxiDrivers(list.getList());
                    }
                });
            }
            // The superclass result decides whether hot points and the departure animation run; a
            // false result is passed straight back.
            boolean result = super.onMapStable();
            if (!result) {
                return result;
            }
            LogUtil.d("maplistener", "isLastAdsorb:" + isLastAdsorb);

            getSubHotPoi();
            MarkerController.startDepartureAnimation();
            return result;
        }

        @Override
        public void onMapTouchEvent(int direction) {
            super.onMapTouchEvent(direction);
            if (mRootView == null) {
                return;
            }
            // Touch-down shows the hot POI markers and touch-up snaps the departure point to one
            // through adsorb.
            if (direction == MotionEvent.ACTION_DOWN) {
                MarkerController.setHotMarkers(getSubPoiList());
            } else if (direction == MotionEvent.ACTION_UP) {
                adsorb();
            }
        }
    };

    private LocationInterface mLocationListener = new LocationInterface() {
        @Override
        public void onLocationUpdate(TencentLocation tencentLocation) {
            // Each location update starts a new thread. getTaxiDrivers returns early once isLoad
            // is set, so only the first update with a non-zero latitude requests drivers.
            new Thread() {
                public void run() {
                    getTaxiDrivers();
                }
            }.start();

        }
    };

    private void addCityListener() {
        LocationHelper.addCityListener(cityListener);
    };

    private void checkIMUnread() {
        if (Preferences.getInstance().getIMUnreadFlag()) {
            MainActivity.setTitleBar(mSwitchLeftClickListener, R.drawable.common_title_bar_btn_menu_red_selector);
        }
    };

    private void commitPreferenceImmediately() {
        // Flushes pending preference edits right away; the commit callback does nothing here.
        PreferenceEditorProxy.getInstance().commitImmediately(new PreferenceEditorProxy.PerferenceListener() {
            @Override
            public void onCommit() {

            }
        });

    }

    /**
     * 判断外部文件及其所在目录是否与应用私有数据目录无关
     */
    private boolean isOutsideAppData(String path) {
        // Returns false for an empty path, a detached fragment or an IOException from path
        // canonicalization, so in each of those cases confirm does not copy the file.
        if (TextUtil.isEmpty(path) || getActivity() == null) {
            return false;
        }
        try {
            String base = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            File target = new File(path).getCanonicalFile();
            File dir = target.getParentFile();
            // Comparing the parent directory rather than the file means a file in the root
            // directory (null parent) is compared as the separator itself.
            String dirPath = dir == null ? File.separator : dir.getCanonicalPath();
            // True only when neither directory contains the other. With an app data dir of
            // /data/data/app: /sdcard/r.amr gives /sdcard and is true; /data/data/app/files/r.amr
            // is inside and false; /data/r.amr gives /data, which contains the base, and is also
            // false.
            return !isSameOrInside(dirPath, base) && !isSameOrInside(base, dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isSameOrInside(String path, String base) {
        // The trailing separator stops a sibling with a longer name from matching. With base
        // /data/app, /data/app/x matches but /data/appx does not.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * 设置出发地并跳转到下一页面
     */
    private void forward() {
        // When a departure point is in use it becomes the start place. Otherwise the current
        // address is used and given type 2 or 5, depending on DepartureHelper.isOnlyUpdateName.
        if (DepartureHelper.isUseDepart()) {
            LocationHelper.setStartAddress(DepartureHelper.getDepart());
            OrderHelper.setStartPlace(DepartureHelper.getDepart());
        } else {
            LocationHelper.setStartAddress(LocationHelper.getCurrentAddress());
            OrderHelper.setStartPlace(LocationHelper.getCurrentAddress());
            // The start-place type is only set when the current address exists.
            if (OrderHelper.getStartPlace() != null) {
                if (DepartureHelper.isOnlyUpdateName()) {
                    OrderHelper.getStartPlace().setType(2);
                } else {
                    OrderHelper.getStartPlace().setType(5);
                }
            }
        }
        // The order must already hold its end place and input type, because every caller sets them
        // before forward.
        RedirectEngine.forward();
    }

    /**
     * 网络请求获取配置
     */
    private void getConfig() {
        // Both config requests get a null listener, so nothing in this class consumes their
        // results.
        CommonRequest.getConfig(null);
        CarRequest.getConfig(Preferences.getInstance().getCarConfigVersion() + "", null);
    }

    /**
     * 处理从常用地址页面传入的数据
     */
    private void getDataFromCommonAddr() {
        Bundle bundle = getArguments();
        // Arguments come from the common-address page. When from_common_addr is absent or false,
        // nothing happens and the arguments stay as they are.
        boolean isFromAddr = bundle.getBoolean("from_common_addr", false);
        int item = bundle.getInt("item");

        if (!isFromAddr) {
            return;
        }

        TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        order.setOrderType(OrderType.Realtime);

        // Item values other than home or work leave the order untouched, but the arguments are
        // still cleared.
        if (item == FragmentMgr.ITEM_GO_HOME) {
            onHome(order);
        } else if (item == FragmentMgr.ITEM_GO_WORK) {
            onCompany(order);
        }

        // Clearing the arguments keeps a later view creation from repeating the same home or
        // company redirect.
        getArguments().clear();
    }

    /**
     * 获取附近司机车辆位置
     */
    private void getTaxiDrivers() {
        // The user's own marker is re-created at the current fix if it was removed; otherwise only
        // its address is refreshed.
        if (MarkerController.isMyMarkerRemove()) {
            MarkerController.updateMyMarker(LocationController.getInstance().getLat(), LocationController.getInstance()
                    .getLng());
        } else {
            MarkerController.updateMyMarkerAddress();
        }

        // Makes Taxi the active business before drivers are requested.
        if (OrderHelper.getBusiness() != Business.Taxi) {
            OrderHelper.switchTo(Business.Taxi);
        }

        // A zero latitude means no fix yet. isLoad stays true until onDestroyView, so drivers are
        // requested once per view.
        if (LocationController.getInstance().getLat() == 0 || isLoad) {
            return;
        }
        isLoad = true;

        // 如果是显示midpoint的情况
        if (DepartureHelper.isUseDepart()) {
            // Drivers are looked up around the departure point when one is in use, otherwise
            // around the current location.
            DriversHelper.showTaxiDrivers(DepartureHelper.getLatString(), DepartureHelper.getLngString(), false,
                    fragmentStateListener);
        } else {
            DriversHelper.showTaxiDrivers(LocationController.getInstance().getLatString(), LocationController
                    .getInstance().getLngString(), false, fragmentStateListener);
        }
    }

    private int getVoiceTime() {
        // Defaults to 15 seconds. The sentinel "Not Found", an empty value or "0" keep that
        // default, and any other value is parsed as an integer number of seconds.
        int voiceTime = 15;
        String str_voiceTime = Utils.getConfig(VOICE_TIME);

        if (str_voiceTime.equals("Not Found")) {
        } else if (Utils.isTextEmpty(str_voiceTime)) {
        } else if ("0".equals(str_voiceTime)) {
        } else {
            voiceTime = Integer.parseInt(str_voiceTime);
        }

        return voiceTime;
    };

    private void initDeparture() {
        LogUtil.d("useDepart=" + DepartureHelper.isUseDepart());
        // On first use the last departure point falls back to the current location; if both are
        // null the marker is not placed.
        if (DepartureHelper.getLastLatLng() == null) {
            DepartureHelper.setLastLatLng(LocationHelper.getCurrentPoint());
        }
        if (DepartureHelper.getLastLatLng() != null) {
            // Once a point exists, departure mode is switched on and the marker is drawn there.
            DepartureHelper.setUseDepart(true);
            MarkerController.setDepartMarker(DepartureHelper.getLastLatLng().latitude,
                    DepartureHelper.getLastLatLng().longitude);
        }
        // Attached even when no marker was placed, so drags still trigger onMapStable.
        MarkerController.setDepartMarkerDragListener(mMapDragListener);
    }

    /**
     * 判断是否在服务城市之内
     *
     * @return true在城市之内，false在城市之外
     */
    private boolean isValidCity() {
        // Any non-empty current city counts as served; no service list is checked.
        String city = LocationHelper.getCurrentCity();
        if (Utils.isTextEmpty(city)) {
            return false;
        }
        return true;
    }

    /**
     * 回到公司
     */
    private void onCompany(TaxiOrder order) {
        TraceLog.addLog("sc_go_company");

        // Without a login token the user is sent to login, with from and item values that identify
        // this screen and the company shortcut.
        if (TextUtil.isEmpty(Preferences.getInstance().getToken())) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", FragmentMgr.FROM_SYNC_CALL);
            bundle.putInt("item", FragmentMgr.ITEM_GO_WORK);// 7代表点击公司
            FragmentMgr.getInstance().showLoginFragment(bundle);
            return;
        }

        // The shortcut counts as a typed destination.
        order.setInputType(InputType.Text);

        // When no company address is stored locally, the list is fetched from the server and
        // onGetAddressList finishes the flow.
        if (!UserHelper.hasCompanyAddress()) {
            updateAddr(FragmentMgr.ITEM_GO_WORK); // 7代表点击公司
            return;
        }

        LocationHelper.setEndAddress(UserHelper.getCompanyAddress());
        order.setEndPlace(UserHelper.getCompanyAddress());

        forward();
    }

    /**
     * Handles the fetched address list. An unusable response opens the common-address page for
     * this addrType.
     */
    private void onGetAddressList(AddressList list, int addrType) {
        if (!BaseObject.isAvailable(list)) {
            FragmentMgr.getInstance().showCommonAddrFragment(FragmentMgr.FROM_SYNC_CALL, addrType);
            return;
        }

        boolean noAddr = false;

        ArrayList<Address> data = list.getList();
        if (!CollectionUtil.isEmpty(data)) {
            // Every returned address is saved. A later match of the requested kind with a display
            // name overwrites an earlier one as the end place.
            for (Address item : data) {
                item.save();

                if (item.isHome() && addrType == FragmentMgr.ITEM_GO_HOME && !TextUtil.isEmpty(item.getDisplayName())) {
                    // The flag is set to true when a usable match is found, and in that case the
                    // order is forwarded.
                    noAddr = true;
                    LocationHelper.setEndAddress(item);
                    OrderHelper.setEndPlace(item);
                }
                if (item.isCompany() && addrType == FragmentMgr.ITEM_GO_WORK && !TextUtil.isEmpty(item.getDisplayName())) {
                    noAddr = true;
                    LocationHelper.setEndAddress(item);
                    OrderHelper.setEndPlace(item);
                }
            }
        }

        if (noAddr) {
            forward();
        } else {
            // With no match, a stored home or company address that lacks a name is cleared before
            // the common-address page opens to collect one.
            Preferences preferences = Preferences.getInstance();

            // 如果名称是空的，需要将地址设置为空
            if (TextUtil.isEmpty(preferences.getHomeName())) {
                preferences.setHomeAddr(null);
                preferences.setHomeName(null);
            }
            if (TextUtil.isEmpty(preferences.getCompanyName())) {
                preferences.setCompanyAddr(null);
                preferences.setCompanyName(null);
            }

            FragmentMgr.getInstance().showCommonAddrFragment(FragmentMgr.FROM_SYNC_CALL, addrType);
        }
    }

    /**
     * 回到家
     */
    private void onHome(TaxiOrder order) {
        // Mirrors onCompany for home: login first, then a server lookup if no home address is
        // stored, otherwise forward with home as the end place.
        TraceLog.addLog("sc_go_home");

        if (TextUtil.isEmpty(Preferences.getInstance().getToken())) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", FragmentMgr.FROM_SYNC_CALL);
            bundle.putInt("item", FragmentMgr.ITEM_GO_HOME);// 6代表点击家
            FragmentMgr.getInstance().showLoginFragment(bundle);
            return;
        }

        order.setInputType(InputType.Text);

        if (!UserHelper.hasHomeAddress()) {
            updateAddr(FragmentMgr.ITEM_GO_HOME); // 6代表点击家
            return;
        }

        LocationHelper.setEndAddress(UserHelper.getHomeAddress());
        order.setEndPlace(UserHelper.getHomeAddress());

        forward();
    }

    /**
     * 选择了目的地之后的回调
     */
    private void onTargetAddressSelected() {
        // Reached when search returns RESULT_OK for request 3. The destination chosen there is
        // read back from LocationHelper.
        TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        order.setOrderType(OrderType.Realtime);
        onText(order);
    }

    private void onText(TaxiOrder order) {
        order.setInputType(InputType.Text);
        // Relies on the search screen having set LocationHelper's end address before returning.
        order.setEndPlace(LocationHelper.getEndAddress());

        forward();
    }

    private void onVoice(TaxiOrder order, String path, long time) {
        // The file size is only logged; recording length is carried by time.
        long length = FileUtil.getFileSize(path);
        LogUtil.d("------------------voice size:" + length + " voicetime:" + time);

        order.setVoicePath(path);
        order.setVoiceTime(time);
        order.setInputType(InputType.Voice);

        // A voice order gets a new empty Address as its end place in both LocationHelper and
        // OrderHelper.
        LocationHelper.setEndAddress(new Address());
        OrderHelper.setEndPlace(LocationHelper.getEndAddress());

        forward();
    }

    private void redirectToSearch() {
        // The ad popup is removed before search opens.
        TaxiAdCarViewHelper.removePoupView();
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_extra_type", SearchSugView.SEARCH_TYPE_END);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_INSTANT);
        // Request code 3 is matched in onActivityResult.
        getActivity().startActivityFromFragment(this, intent, 3);
    }

    private void removeLocationView() {
        LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
    }

    private void setLocationView() {
        // Margin follows the current city id; also called from the city listener.
        LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
        LocationViewHelper.setChangeListener(changeListener);
    }

    private LocationView.ChangeListener changeListener = new LocationView.ChangeListener() {
        @Override
        public void onchange() {
            // Recentres the map, north up, on the current fix when the location view reports a
            // change.
            MapController.setMapNorth(LocationController.getInstance().getLat(), LocationController.getInstance()
                    .getLng());
        }
    };

    private void setRealtimeCallView(ExternalData extData) {
        // getVoiceTime is read first because both the countdown and the notice times come from it.
        int time = getVoiceTime();
        int orderStyleCreate = Preferences.getInstance().getCreateOrderStyle();
        LogUtil.d("orderStyleCreate=" + orderStyleCreate);
        // Reads the externalData field. Only voice-enabled external data whose source matches the
        // named ExternalData.Source entry gets the HUAWEI_VOICE style; everything else keeps the
        // helper's current style.
        if (externalData != null) {
            if (externalData.isSupprotVoice && ExternalData.Source.HUAWEI.name().equals(externalData.source)) {
                RealTimeCallViewHelper.resetBottomStyle(HUAWEI_VOICE);
            } else {
                RealTimeCallViewHelper.resetBottomStyle(RealTimeCallViewHelper.getBottomStyle());
            }
        } else {
            RealTimeCallViewHelper.resetBottomStyle(RealTimeCallViewHelper.getBottomStyle());
        }
        // Milliseconds, ticking each second. With the default 15 seconds the countdown is 15000 ms
        // and the notices fall at 8 and 5 seconds.
        RealTimeCallViewHelper.setTimerDown(time * 1000, 1000L);
        // 8s和5s推送
        RealTimeCallViewHelper.setVoiceNoticeChangeTime(time - 7, time - 10);
    }

    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    };

    private void setSwitcher() {
        // Animates the switcher onto the call view's bottom view on each resume.
        SwitcherHelper.setContentViewAnimated(mView.getBottomView());
    }

    /**
     * 显示不在服务范围
     */
    private void showInvalidServiceDialog() {
        String title = Utils.getString(R.string.city_out_of_service);
        DialogHelper helper = new DialogHelper(getActivity());
        helper.setTitleContent(null, title);
        helper.show();
    }

    private void showPopoupAnnouncement(final View view) {
        // The announcement popup is shown one second after the view is created.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupHelper.getDialogHelper(getActivity()).setAnnouncementState(view, Business.Taxi);
            }
        }, 1000);
    };

    /**
     * 网络请求地址收藏
     */
    private void updateAddr(final int type) {
        CommonRequest.getAddrLists(new ResponseListener<AddressList>(){
            // The requested type is kept in the listener so onGetAddressList knows whether home or
            // company was asked for.
            private int addressType = type;

            @Override
            public void onSuccess(AddressList list) {
            }

            @Override
            public void onFinish(AddressList list) {
                // The list is handled in onFinish; onSuccess does nothing.
                onGetAddressList(list, addressType);
            }
        });
    }

    @Override
    public void doInBack() {
        LogUtil.d("doInBackNow");
        // Background entry point: requests nearby drivers, subject to the isLoad and zero-latitude
        // checks, then refreshes config.
        getTaxiDrivers();
        getConfig();
    }

    protected void jumpToSearch() {
        SoundHelper.playClick();

        // Search opens only with a location fix and a known city. Otherwise an error is shown and
        // the edit view is re-enabled so the user can try again.
        if (Utils.isLocated()) {
            if (isValidCity()) {
                redirectToSearch();
            } else {
                showInvalidServiceDialog();
                RealTimeCallViewHelper.setEditViewEnble();
            }
        } else {
            ToastHelper.showLongError(R.string.located_failed_txt);
            RealTimeCallViewHelper.setEditViewEnble();
        }

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        MainActivity activity = (MainActivity) this.getActivity();
        // Registered here and removed in onDestroy, so onRedirect can only arrive while the
        // fragment exists.
        activity.addCallFragmentListener(callFragmentListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result leaves the order unchanged.
        if (resultCode != getActivity().RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 3:
            onTargetAddressSelected();
            break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        // A new call view is built on each view creation, and the sendable order is reset so no
        // earlier order carries over.
        mView = new RealTimeCallView(getActivity());
        mView.setFragmentListener(listener);
        LocationHelper.setCurrentCity();
        OrderHelper.resetSendable();
        mHandler.sendEmptyMessageDelayed(100, 8000L);
        commitPreferenceImmediately();
        // Removed in onDestroyView; updates trigger the background driver lookup.
        ListenerCollection.addLocationLister(mLocationListener);
        SwitcherHelper.checkSwitcher(Business.Taxi);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity activity = (MainActivity) this.getActivity();
        // Assumes the fragment is still attached to MainActivity when it is destroyed.
        activity.removeCallFragmentListener(callFragmentListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the view-scoped registrations from onCreateView and onViewCreated.
        DriversHelper.stopCarAnimationDrivers();
        TaxiAdCarViewHelper.removePoupView();
        MapController.hideMapLogo();
        removeLocationView();
        RedirectEngine.removeRedirectListener(redirectListener);
        LocationHelper.removeCityListener(cityListener);
        ListenerCollection.removeLocationListener(mLocationListener);
        // Resetting isLoad lets the next view request drivers again.
        isLoad = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the side menu and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            MainActivity activity = MainActivity.getActivity();
            activity.showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Car animations pause with the fragment and resume in onResume.
        DriversHelper.pauseCarAnimationDrivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        setSwitcher();
        // Re-enables the edit box, which jumpToSearch also re-enables when it cannot proceed.
        RealTimeCallViewHelper.setEditViewEnble();
        DriversHelper.showCarAnimationDrivers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
        showPopoupAnnouncement(view);
        setLocationView();
        setRedirectListener();
        addCityListener();
        initDeparture();
        checkIMUnread();
        // Runs after initDeparture and checkIMUnread.
        setRealtimeCallView(externalData);
        MainActivity activity = MainActivity.getActivity();
        activity.setUserLogo();

        // Runs last, after the departure point is set up, so any redirect to home or company
        // forwards with a valid start place.
        getDataFromCommonAddr();
    }

    /**
     * Registered in onViewCreated. Before any redirect it logs the switch and clears every driver
     * marker so none stay on the next screen.
     */
    RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> fromClass,
                Class<? extends SlideFragment> toClass, Index fromType, Index toType) {
            TraceLog.addLog("f_switch_to_wanliu");
            MarkerController.removeAllDriverMarkerList();
        }

    };


    /**
     * Receives the outcome of Utils.dispatchBiz. The callbacks use taxiOrder and voicePath, which
     * onRedirect sets.
     */
    ExternalData.ExternalListener externalListener = new ExternalData.ExternalListener() {

        @Override
        public void confirm() {
            LogUtil.d("---------------------external data  confirm--------:"+voicePath+ " evice:"+externalData.voicePath);
            // The copy is tried only when the external recording sits outside the app's own data
            // directory; otherwise succ stays false.
            boolean succ = isOutsideAppData(externalData.voicePath)
                    && FileUtil.copyFile(externalData.voicePath,voicePath);
            // The order always uses the app-local path and the external duration, whether or not
            // the copy ran.
            onVoice(taxiOrder, voicePath, externalData.voiceTime);
            // The external file is deleted only after a successful copy.
            if (succ) {
                new File(externalData.voicePath).delete();
            }
        }

        @Override
        public void goMainPage() {
            // Reapplies the bottom style and timers for the current externalData.
            setRealtimeCallView(externalData);
        }

        @Override
        public void goLogin() {
            LogUtil.d("---------------------external data  goLogin--------");
            FragmentMgr.getInstance().showLoginFragment();
        }

        @Override
        public void goHome() {
            LogUtil.d("---------------------external data  gohome--------");
            // Reuses the order built in onRedirect, so its source value is kept.
            onHome(taxiOrder);
        }

        @Override
        public void goCommpany() {
            LogUtil.d("---------------------external data  Commpany--------");
            onCompany(taxiOrder);
        }

        @Override
        public void error() {
            LogUtil.d("---------------------external data  error--------");
        }

        @Override
        public void log() {
            LogUtil.d("---------------------external data  log--------");

            // Sends a marker line instead of the coordinates, source and path when no external
            // data has arrived.
            if (externalData == null) {
                TraceNetLog.log("---extend---data is null--");
                return ;
            }
            TraceNetLog.log("---extend--" +
            		"lng:"+externalData.localLng+" lat:"+externalData.localLat+" source:"+externalData.source+" path:"+externalData.voicePath);
        }
    };
}

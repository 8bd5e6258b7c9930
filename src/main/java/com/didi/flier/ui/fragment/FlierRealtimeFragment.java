/*
 * Runs the realtime booking home screen for the Flier business on the shared map. onCreateView
 * builds the call view and resets the sendable order. onViewCreated registers the city, redirect
 * and map-drag listeners and places the departure marker, and onDestroyView removes those
 * listeners and clears the driver markers. Tapping the destination field opens the search
 * activity. An OK result fills in the Flier order's end place, sets its start place from the
 * departure point or the current address, and forwards through RedirectEngine. doInBack and the
 * map-drag listener refresh the nearby drivers.
 */
package com.didi.flier.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.model.CarOrder;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.SoundHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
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
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * 实时叫车Frame
 * 快车
 */
public class FlierRealtimeFragment extends SlideFragment {

    /**
     * Created in onCreateView. setSwitcher reads its bottom view, so onResume relies on
     * onCreateView having run first.
     */
    private RealTimeCallView mView;
    private RealtimeCallViewListener listener;

    /**
     * Re-applies the location view margin for the new city id whenever the current city changes.
     * It is registered in onViewCreated and removed in onDestroyView.
     */
    private LocationHelper.CityChangeListener cityListener = new LocationHelper.CityChangeListener() {

        @Override
        public void onChange(String oldCurrentCityName, String newCurrentCityName) {
            setLocationView();
        }

    };

    /**
     * While registered, every redirect logs the switch and removes all driver markers before the
     * next page takes the map.
     */
    private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> fc,
                Class<? extends SlideFragment> tc, Index fi, Index toIndex) {
            TraceLog.addLog("flier_f_switch_to_didi");
            // 离开实时页前清掉司机图标
            MarkerController.removeAllDriverMarkerList();
        }

    };

    private void addCityListener() {
        LocationHelper.addCityListener(cityListener);
    }

    /**
     * The start address in LocationHelper and the order's start place are set from the same
     * source, so the two agree before RedirectEngine.forward runs. The type step is skipped when
     * OrderHelper has no start place.
     */
    private void redirect() {
        // 使用上车点时以上车点为起点, 否则用当前位置
        if (DepartureHelper.isUseDepart()) {
            LocationHelper.setStartAddress(DepartureHelper.getDepart());
            OrderHelper.setStartPlace(DepartureHelper.getDepart());
        } else {
            LocationHelper.setStartAddress(LocationHelper.getCurrentAddress());
            OrderHelper.setStartPlace(LocationHelper.getCurrentAddress());
            if (OrderHelper.getStartPlace() != null) {
                if (DepartureHelper.isOnlyUpdateName()) {
                    OrderHelper.getStartPlace().setType(2);
                } else {
                    OrderHelper.getStartPlace().setType(5);
                }
            }
        }

        RedirectEngine.forward();
    }

    /**
     * Runs only after the search activity returns OK for request code 3. The sendable Flier order
     * is cast to CarOrder and gets realtime type, text input and LocationHelper's end address.
     * redirect then sets the start place and forwards.
     */
    private void onTargetAddressSelected() {
        CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Flier);
        order.setOrderType(OrderType.Realtime);
        order.setInputType(InputType.Text);
        order.setEndPlace(LocationHelper.getEndAddress());
        redirect();
    }

    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    }

    /**
     * A city is treated as served only when LocationHelper has a non-empty current city name.
     */
    private boolean isValidCity() {
        return !Utils.isTextEmpty(LocationHelper.getCurrentCity());
    }

    private void showInvalidServiceDialog() {
        DialogHelper dh = new DialogHelper(getActivity());
        dh.setTitleContent(null, Utils.getString(R.string.city_out_of_service));
        dh.show();
    }

    /**
     * Location is checked before the city. Each early return calls setEditViewEnble so the
     * destination field can be tapped again. Request code 3 is the only code onActivityResult acts
     * on.
     */
    protected void jumpToSearch() {
        SoundHelper.playClick();

        if (!Utils.isLocated()) {
            ToastHelper.showLongError(R.string.located_failed_txt);
            RealTimeCallViewHelper.setEditViewEnble();
            return;
        }

        if (!isValidCity()) {
            showInvalidServiceDialog();
            RealTimeCallViewHelper.setEditViewEnble();
            return;
        }

        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_extra_type", SearchSugView.SEARCH_TYPE_END);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_INSTANT);
        getActivity().startActivityFromFragment(this, intent, 3);
    }

    /**
     * Opens the side menu. checkIMUnread installs it as the title bar's left action.
     */
    private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.getActivity().showMenu();
        }
    };

    /**
     * When the unread-message flag is set, the title bar button is swapped on the UI thread for
     * the red menu drawable. When the flag is clear, nothing changes.
     */
    private void checkIMUnread() {
        if (Preferences.getInstance().getIMUnreadFlag()) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setTitleBar(mSwitchLeftClickListener, R.drawable.common_title_bar_btn_menu_red_selector);
                }
            });
        }
    }

    /**
     * Turns the map north at the current location whenever the location view reports a change.
     */
    private LocationView.ChangeListener changeListener = new LocationView.ChangeListener() {
        @Override
        public void onchange() {
            MapController.setMapNorth(LocationController.getInstance().getLat(),
                    LocationController.getInstance().getLng());
        };
    };

    private void setLocationView() {
        LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
        LocationViewHelper.setChangeListener(changeListener);
    }

    private void removeLocationView() {
        LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
    }

    /**
     * Drives departure-marker updates from map gestures and the stable callback. Touch events are
     * ignored once the superclass's mRootView is null.
     */
    private MapDragListener mMapDragListener = new MapDragListener() {

        @Override
        public void onMapTouchEvent(int motionEvent) {
            super.onMapTouchEvent(motionEvent);
            if (mRootView == null) {
                return;
            }
            if (motionEvent == 0) {
                MarkerController.setHotMarkers(getSubPoiList());
            } else if (motionEvent == 1) {
                adsorb();
            }
        }

        @Override
        public boolean onMapStable() {
            // Drivers are refreshed around the departure center on every stable callback, before
            // the superclass decides stability. The hot POIs and marker animation run only when
            // super returns true, and its result is passed back unchanged.
            final LatLng latlng = DepartureMarker.getDepartCenterLatLng();
            // 上车点移动后重新取附近的快车司机
            DriversHelper.clearFlierDrivers();
            DriversHelper.showFlierDrivers(latlng.latitude + "", latlng.longitude + "", true);

            boolean stable = super.onMapStable();
            if (stable) {
                getSubHotPoi();
                MarkerController.startDepartureAnimation();
            }
            return stable;
        }
    };

    private void setSwitcher() {
        SwitcherHelper.setContentViewAnimated(mView.getBottomView());
    }

    /**
     * Runs again after returning from the search activity, which re-enables the destination field
     * and refreshes the address on the user's marker.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSwitcher();
        MarkerController.updateMyMarkerAddress();
        RealTimeCallViewHelper.setEditViewEnble();
    }

    /**
     * The menu key is consumed to open the side menu; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            MainActivity.getActivity().showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Canceled results are ignored, and only request code 3, the destination search, leads
     * anywhere.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 3) {
            onTargetAddressSelected();
        }
    }

    /**
     * Each listener registered here has a matching removal in onDestroyView. initDeparture must
     * run after setLocationView so the drag listener is attached once the view is set up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
        RealTimeCallViewHelper.checkBottomBarToCar();
        RealTimeCallViewHelper.setVoiceNoticeChangeTime(8, 3);
        setLocationView();
        setRedirectListener();
        addCityListener();
        initDeparture();
        checkIMUnread();
        MainActivity.getActivity().setUserLogo();
        showPopoupAnnouncement(view);
    }

    /**
     * Example: on the first entry the last position is null and is seeded with the current point.
     * If that is still null, with no fix yet, departure use stays unset and no marker is placed,
     * but the drag listener is attached either way.
     */
    private void initDeparture() {
        if (DepartureHelper.getLastLatLng() == null) {
            DepartureHelper.setLastLatLng(LocationHelper.getCurrentPoint());
        }
        if (DepartureHelper.getLastLatLng() != null) {
            DepartureHelper.setUseDepart(true);
            MarkerController.setDepartMarker(
                    DepartureHelper.getLastLatLng().latitude,
                    DepartureHelper.getLastLatLng().longitude);
        }
        MarkerController.setDepartMarkerDragListener(mMapDragListener);
    }

    /**
     * Called from doInBack. It re-adds the user's marker if it was removed, or else only refreshes
     * its address. It then makes Flier the active business before asking for drivers around the
     * departure point (flag true) or the current location (flag false).
     */
    private void getFlierDrivers() {
        if (MarkerController.isMyMarkerRemove()) {
            MarkerController.updateMyMarker(
                    LocationController.getInstance().getLat(),
                    LocationController.getInstance().getLng());
        } else {
            MarkerController.updateMyMarkerAddress();
        }

        if (OrderHelper.getBusiness() != Business.Flier) {
            OrderHelper.switchTo(Business.Flier);
        }
        if (DepartureHelper.isUseDepart()) {
            DriversHelper.showFlierDrivers(DepartureHelper.getLatString(),
                    DepartureHelper.getLngString(), true);
        } else {
            DriversHelper.showFlierDrivers(LocationController.getInstance().getLatString(),
                    LocationController.getInstance().getLngString(), false);
        }
    }

    /**
     * Shows the Flier announcement popup one second after the view is created, looking up the
     * activity only when the delay ends.
     */
    private void showPopoupAnnouncement(final View view) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupHelper.getDialogHelper(getActivity()).setAnnouncementState(view, Business.Flier);
            }
        }, 1000);
    }

    /**
     * The listener's onUp checks the login and marks the sendable Flier order as realtime. The
     * right button opens the Flier booking page. resetSendable runs before any of these callbacks
     * can read the order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = new RealTimeCallView(getActivity());
        this.listener = new RealtimeCallViewListener() {
            @Override
            public void onTopicClick(int type) {
            }

            @Override
            public void onTextEditClick() {
                TraceLog.addLog("flier_pgxhome07_ck");
                jumpToSearch();
            }

            @Override
            public void onUp() {
                UserHelper.checkLogin();
                CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Flier);
                order.setOrderType(OrderType.Realtime);
            }

            @Override
            public void onRightBtnClick() {
                FragmentMgr.getInstance().showFlierBookingFragment();
            }
        };
        mView.setFragmentListener(listener);

        // 每次进入都从新的待发订单开始
        OrderHelper.resetSendable();

        LocationHelper.setCurrentCity();
        SwitcherHelper.checkSwitcher(Business.Flier);
        TraceLog.addLog("flier_pgxhome_sw");
        return mView;
    }

    @Override
    public void doInBack() {
        getFlierDrivers();
    }

    /**
     * Returning false leaves back-key handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Undoes the registrations from onViewCreated and clears the Flier driver markers and the map
     * logo this screen shows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DriversHelper.clearFlierDrivers();
        MapController.hideMapLogo();
        removeLocationView();
        RedirectEngine.removeRedirectListener(redirectListener);
        LocationHelper.removeCityListener(cityListener);
    }
}

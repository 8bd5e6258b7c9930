/*
 * Runs the real-time car-hailing home screen: it builds the call view, places the departure
 * marker, shows nearby car drivers and sends the user to a search screen to pick a destination.
 * Lifecycle callbacks register listeners with static helpers (city, redirect, car availability,
 * location view), and onPause and onDestroyView remove them again. Tapping the edit field runs
 * jumpToSearch, which starts SearchActivity with request code 3. A RESULT_OK reply for that code
 * fills a realtime CarOrder and calls RedirectEngine.forward. Map drag and stable events on the
 * departure marker drive nearby-driver requests and marker updates.
 */
package com.didi.car.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.model.CarDriverList;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.SoundHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.net.ResponseListener;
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

public class CarRealtimeFragment extends SlideFragment {

    /**
     * Created in onCreateView; setSwitcher dereferences it from onResume, so it relies on
     * onCreateView having run first.
     */
    private RealTimeCallView mView;
    private RealtimeCallViewListener listener;

    /**
     * Re-applies the location view margin and change listener for the new current city; registered
     * in onViewCreated and removed in onDestroyView.
     */
    private LocationHelper.CityChangeListener cityListener = new LocationHelper.CityChangeListener() {

        @Override
        public void onChange(String oldCurrentCityName, String newCurrentCityName) {
            setLocationView();
        }

    };

    private void addCityListener() {
        LocationHelper.addCityListener(cityListener);
    }

    /**
     * Registered on RedirectEngine in onViewCreated and removed in onDestroyView. It ignores the
     * source and target classes and indexes, so every redirect logs and clears all driver marker
     * lists.
     */
    private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> fc,
                Class<? extends SlideFragment> tc, Index fi, Index toIndex) {
            TraceLog.addLog("f_switch_to_didi");
            MarkerController.removeAllDriverMarkerList();
        }

    };
    
    /**
     * The order parameter is not read here; the start place comes from the static helpers. A
     * chosen departure point wins; otherwise the current address is used, and its type is set to 2
     * or 5 depending on DepartureHelper.isOnlyUpdateName().
     */
    private void redirect(CarOrder order) {
        if (DepartureHelper.isUseDepart()) {
            LocationHelper.setStartAddress(DepartureHelper.getDepart());
            OrderHelper.setStartPlace(DepartureHelper.getDepart());
        } else {
            LocationHelper.setStartAddress(LocationHelper
                    .getCurrentAddress());
            OrderHelper.setStartPlace(LocationHelper
                    .getCurrentAddress());
            // Guards against a null current address, which would otherwise throw when setting the
            // type.
            if (OrderHelper.getStartPlace() != null) {
                if (DepartureHelper.isOnlyUpdateName()) {
                    OrderHelper.getStartPlace().setType(2);
                } else {
                    OrderHelper.getStartPlace()
                            .setType(5);
                }
            }
        }

        // Runs only after the start place is stored, so the next screen sees it.
        RedirectEngine.forward();
    }
    
    /**
     * The end place is read from LocationHelper, so it must already hold the destination when this
     * runs.
     */
    private void onText(CarOrder order) {
        order.setInputType(InputType.Text);
        order.setEndPlace(LocationHelper.getEndAddress());
        redirect(order);
    }

    /**
     * Casts the shared sendable for the Car business to CarOrder; a different stored type would
     * throw ClassCastException here.
     */
    private void onTargetAddressSelected() {
        CarOrder order = (CarOrder) OrderHelper
                .getSendableByBusiness(Business.Car);
        order.setOrderType(OrderType.Realtime);
        onText(order);
    }

    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    }

    // The city is valid once a current city name is known
    private boolean isValidCity() {
        if (Utils.isTextEmpty(LocationHelper.getCurrentCity())) {
            return false;
        }
        return true;
    }

    /**
     * Shows a dialog with a null title and the out-of-service string as its only content.
     */
    private void showInvalidServiceDialog() {
        String cityName = Utils.getString(R.string.city_out_of_service);
        DialogHelper dh = new DialogHelper(getActivity());
        dh.setTitleContent(null, cityName);
        dh.show();
    }

    /** Check if current city is in service area. */
    protected void jumpToSearch() {
        SoundHelper.playClick();

        // The location-fix check runs first, then the city-name check. Each failure shows feedback
        // and re-enables the edit view so the user can tap again, then returns without opening the
        // search.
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

        redirectToSearch();
    }

    /**
     * Last availability value seen. onResume seeds it from CityListHelper, so the listener reacts
     * only to real changes.
     */
    boolean carAvailable = false;
    private CityListHelper.CarAvailableChangeListener mCarAailableListener = new CityListHelper.CarAvailableChangeListener() {
        
        @Override
        public void onChange(boolean isCarAvailable) {
            // Only a change triggers a refresh. Example: stored false, onChange(true) refreshes
            // and stores true; a second onChange(true) does nothing.
            if (carAvailable != isCarAvailable) {
                checkCarAvailable();
                carAvailable = isCarAvailable;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the availability listener exists only while resumed, and driver
        // animation pauses here and resumes there.
        CityListHelper.removeCarAvailabelListener(mCarAailableListener);
        DriversHelper.pauseCarAnimationDrivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        setSwitcher();
        // Called before the stored value is seeded, so every resume refreshes the marker address
        // and edit view once, whatever the availability.
        checkCarAvailable();
        carAvailable = CityListHelper.isCarAvailable();
        CityListHelper.addCarAvailabelListener(mCarAailableListener);
        DriversHelper.showCarAnimationDrivers();
    }

    private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.getActivity().showMenu();
        }
    };

    /**
     * When the unread flag is set, it posts a title-bar change to the UI thread: the red menu
     * selector, with a click that opens the menu. When the flag is clear, the title bar is left as
     * it is.
     */
    private void checkIMUnread() {
        if(Preferences.getInstance().getIMUnreadFlag()) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setTitleBar(mSwitchLeftClickListener, R.drawable.common_title_bar_btn_menu_red_selector);
                }
            });
        }
    }

    /**
     * Asks for an end address on an instant order. startActivityFromFragment routes the result
     * back to this fragment's onActivityResult under request code 3.
     */
    private void redirectToSearch() {
        Intent intent = new Intent(getActivity(),
                SearchActivity.class);
        intent.putExtra("search_extra_type", SearchSugView.SEARCH_TYPE_END);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_INSTANT);
        getActivity().startActivityFromFragment(this, intent, 3);
    }
    

    /**
     * Recentres the map north on the location controller's latest coordinates whenever the
     * location view reports a change.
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

    /**
     * Undoes setLocationView's listener and hides the location view as the view is destroyed.
     */
    private void removeLocationView() {
        LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
    }

    /**
     * Attached to the departure marker in initDeparture.
     */
    private MapDragListener mMapDragListener = new MapDragListener() {
        
        @Override
        public void onMapTouchEvent(int motionEvent) {
            super.onMapTouchEvent(motionEvent);   
            // A null root view means the view is gone, so marker work is skipped.
            if (mRootView == null) {
                return;
            }                     
            // Event 0 refreshes hot markers from the sub-POI list and event 1 calls adsorb. Any
            // other value gets only the base handling.
            if (motionEvent == 0) {
                MarkerController.setHotMarkers(getSubPoiList());
            } else if (motionEvent == 1) {
                adsorb();
            }
        }
        
        @Override
        public boolean onMapStable() {
            // The nearby-driver request uses the departure marker centre and is sent before, and
            // regardless of, the stability check. Coordinates become strings by concatenation with
            // "".
            final LatLng latlng = DepartureMarker.getDepartCenterLatLng();
            
            // While the car move animation is on, no driver request is made.
            if (!CarMoveAnimationHelper.isAnimationOn) { 
                CarRequest.getNearbyDrivers(Business.Car, latlng.latitude + "",
                        latlng.longitude + "", new ResponseListener<CarDriverList>() {
                            @Override
                            public void onSuccess(CarDriverList dl) {
                                // The reply arrives later, so the root view is checked again
                                // before markers are replaced and the departure marker gets the
                                // arrival time.
                                if (mRootView == null) {
                                    return;
                                }

                                MarkerController.removeCarDriverMarkerList();
                                MarkerController.setCarDriverMarkerList(dl.getList());
                                MarkerController.updateDepartMarker(dl.arriveTime);
                            }
                        });
            }
            
            boolean stable = super.onMapStable();
            
            // Sub hot POIs and the departure animation run only when the base class reports the
            // map stable; that same result is returned.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the side menu and is consumed; every other key goes to the base
        // class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            MainActivity.getActivity().showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the order untouched; only request code 3 from redirectToSearch
        // is acted on.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 3:
            onTargetAddressSelected();
            break;
        default:
            break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
        // Reset bottom bar
        RealTimeCallViewHelper.checkBottomBarToCar();
        RealTimeCallViewHelper.setVoiceNoticeChangeTime(8, 3);
        setLocationView();
        setRedirectListener();
        addCityListener();
        initDeparture();
        checkIMUnread();
        MainActivity.getActivity().setUserLogo();
        // The announcement is posted with a 1000 ms delay, using the created view as its anchor.
        showPopoupAnnouncement(view);
    }

    /**
     * Seeds the last departure point from the current point if none exists. If a point is then
     * known, departure use is switched on and the marker is placed; if both are null, the flag is
     * left unchanged. The drag listener is attached either way.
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
     * Called through doInBack. It places "my" marker if it was removed, else refreshes its
     * address, and switches the order business to Car if needed. Drivers are shown around the
     * departure point (flag true) or the current location (flag false).
     */
    private void getCarDrivers() {
        if (MarkerController.isMyMarkerRemove()) {
            MarkerController.updateMyMarker(
                    LocationController.getInstance().getLat(),
                    LocationController.getInstance().getLng());
        } else {
            MarkerController.updateMyMarkerAddress();
        }

        if (OrderHelper.getBusiness() != Business.Car) {
            OrderHelper.switchTo(Business.Car);
        }
        if (DepartureHelper.isUseDepart()) {
            DriversHelper.showCarDrivers(DepartureHelper.getLatString(),
                    DepartureHelper.getLngString(), true);
        } else {
            DriversHelper.showCarDrivers(LocationController.getInstance()
                    .getLatString(), LocationController.getInstance()
                    .getLngString(), false);
        }
    }

    private void showPopoupAnnouncement(final View view) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupHelper.getDialogHelper(getActivity()).setAnnouncementState(view, Business.Car);
            }
        }, 1000);
    }

    /**
     * Reads no availability value; it only refreshes the marker address and re-enables the edit
     * view.
     */
    private void checkCarAvailable() {
        MarkerController.updateMyMarkerAddress();
        RealTimeCallViewHelper.setEditViewEnble();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = new RealTimeCallView(getActivity());
        // onTopicClick is empty. onUp checks login, then marks the shared car order Realtime. The
        // right button opens the booking fragment.
        this.listener = new RealtimeCallViewListener() {
            @Override
            public void onTopicClick(int type) {
            }

            @Override
            public void onTextEditClick() {
                TraceLog.addLog("pgxhome07_ck");
                jumpToSearch();
            }

            @Override
            public void onUp() {
                UserHelper.checkLogin();
                CarOrder order = (CarOrder) OrderHelper
                        .getSendableByBusiness(Business.Car);
                order.setOrderType(OrderType.Realtime);
            }

            @Override
            public void onRightBtnClick() {
                FragmentMgr.getInstance().showCarBookingFragment();
            }
        };
        mView.setFragmentListener(listener);
        
        // Runs each time the view is built, before any listener callback can fetch the sendable
        // order.
        OrderHelper.resetSendable();

        LocationHelper.setCurrentCity();
        SwitcherHelper.checkSwitcher(Business.Car);
        TraceLog.addLog("pgxhome_sw");
        return mView;
    }

    @Override
    public void doInBack() {
        getCarDrivers();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops driver animation and unregisters the listeners added in onViewCreated; the
        // availability listener was already removed in onPause.
        super.onDestroyView();
        DriversHelper.stopCarAnimationDrivers();
        MapController.hideMapLogo();
        removeLocationView();
        RedirectEngine.removeRedirectListener(redirectListener);
        LocationHelper.removeCityListener(cityListener);
    }
}

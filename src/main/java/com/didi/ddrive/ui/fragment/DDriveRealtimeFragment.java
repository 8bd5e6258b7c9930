/*
 * Runs the realtime home screen of the DDrive business inside a sliding fragment. onCreateView
 * reads stored switches to choose between warm-up mode, which shows a guide image and configured
 * bottom buttons that open a web page, and normal mode, which checks the switcher and loads nearby
 * drivers in doInBack. onViewCreated registers the location-view, redirect and city listeners that
 * onDestroyView removes again. It also places the departure marker, whose drag listener refetches
 * nearby drivers once the map settles. The bottom button checks location and city and opens search
 * with request code 3; onActivityResult turns the chosen destination into a realtime order and
 * hands it to RedirectEngine.forward.
 */
package com.didi.ddrive.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.SoundHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.imageloader.DDriveImageLoader;
import com.didi.ddrive.listener.DDriveRealtimeListener;
import com.didi.ddrive.managers.DriveRealtimeManager;
import com.didi.ddrive.managers.VoucherManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.response.DriveAroundResponse;
import com.didi.ddrive.net.http.response.DriveSupportcityResponse;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.ui.component.DDriveBottomBar;
import com.didi.ddrive.ui.component.DDriveRealtimeView;
import com.didi.ddrive.util.JsonUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.realtime.RealTimeCallViewHelper;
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

import java.util.ArrayList;
import java.util.Collections;

public class DDriveRealtimeFragment extends SlideFragment {
    public static final String TAG = "DDriveRealtimeFragment";

    private DDriveRealtimeView mView;
    /**
     * Written only in onCreateView, and only when the business switch is 2, so under any other
     * switch value it keeps whatever it held before: false on a new instance, or the value from an
     * earlier view creation.
     */
    private boolean mShowWarmUp = false;

    private DDriveBottomBar mBar;
    private ImageView guide;
    private RelativeLayout driveGuideLayout;
    /**
     * Shared by the guide image and the guide layout. The warm-up config is parsed again on every
     * click, so the page opened follows the config stored at that moment.
     */
    private View.OnClickListener glistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Drops a rapid second tap so one click cannot open two web screens.
            if (Utils.isFastDoubleClick()) {

                return;
            }
            KDPreferenceDrive kdPD = KDPreferenceManager.getInstance()
                    .getKDPreferenceDrive();
            String config = kdPD.getWarmupConfigString();
            if (!TextUtils.isEmpty(config)) {
                DriveSupportcityResponse.WarmUpConfig warmupconfig = JsonUtil
                        .objectFromJson(config,
                                DriveSupportcityResponse.WarmUpConfig.class);
                // An empty config, a parse result of null or an invalid config makes the click do
                // nothing.
                if (warmupconfig != null && warmupconfig.isValid()) {
                    String url = warmupconfig.url;
                    LogUtil.d("glClick=" + url);
                    WebViewModel model = new WebViewModel();
                    model.url = url;
                    // The intent is built with the main activity as context, but it is started
                    // from the activity this fragment is attached to.
                    Intent i = new Intent(MainActivity.getActivity(), WebActivity.class);
                    i.putExtra("data_model", model);
                    getActivity().startActivity(i);
                }
            }
        }
    };
    private DDriveRealtimeListener listener = new DDriveRealtimeListener() {
        @Override
        public void onDDriveBtnClicked() {
            jumpToSearch();
        }
    };
    /**
     * Installed on the departure marker in initDeparture. It reacts when the map comes to rest
     * after a drag and to raw touch events.
     */
    private MapDragListener mMapDragListener = new MapDragListener() {
        @Override
        public boolean onMapStable() {
            boolean isSucc = super.onMapStable();

            // When the base handling reports failure, no driver request is sent, no hot POIs are
            // fetched and no animation runs.
            if (!isSucc) {
                return isSucc;
            }
            //获取中心点坐标
            LatLng point = DepartureMarker.getDepartCenterLatLng();

            // Nearby drivers are requested around the centre of the departure marker, with
            // coordinates passed as strings.
            DriveRealtimeManager.getInstance().getArroundDrives(String.valueOf(point.latitude),
                    String.valueOf(point.longitude), new KDHttpManager.KDHttpListener<DriveAroundResponse>() {

                        // A failed request is ignored, so markers from the last successful
                        // response stay on the map.
                        @Override
                        public void onKDHttpRequestFailure(int errcode) {

                        }

                        @Override
                        public void onKDHttpRequestSuccess(DriveAroundResponse response) {
                            // Every driver marker is cleared before the view check, so stale
                            // markers go away even after the view is gone. The DDrive list is
                            // replaced only while the view still exists.
                            MarkerController.removeAllDriverMarkerList();
                            if (mRootView == null) {
                                return;
                            }
                            MarkerController.removeDDriveDriverMarkerList();

                            MarkerController.setDDriveDriverMarkerList(response.drivers);
                        }
                    });

            // These run as soon as the request is sent and do not wait for its response.
            getSubHotPoi();
            MarkerController.startDepartureAnimation();

            return isSucc;
        }

        @Override
        public void onMapTouchEvent(int event) {
            super.onMapTouchEvent(event);

            // After the view is destroyed, only the base class sees touch events.
            if (mRootView == null) {
                return;
            }

            // ACTION_DOWN shows the hot markers built from the sub-POI list, and ACTION_UP calls
            // adsorb. Other actions fall through with no effect.
            switch (event) {
                case MotionEvent.ACTION_DOWN: {
                    MarkerController.setHotMarkers(getSubPoiList());
                }
                break;

                case MotionEvent.ACTION_UP: {
                    adsorb();
                }
            }
        }
    };
    /**
     * When the city changes, the location view's margin is reset for the new city id and the
     * change listener is attached again.
     */
    private LocationHelper.CityChangeListener cityListener = new LocationHelper.CityChangeListener() {
        @Override
        public void onChange(String oldCityName, String currentCityName) {
            LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
            LocationViewHelper.setChangeListener(changeListener);
        }
    };
    /**
     * Clears every driver marker whenever the redirect engine moves between fragments, so this
     * screen's drivers do not carry over.
     */
    private RedirectListener redirectListener = new RedirectListener() {
        @Override
        public void redirecting(final Class<? extends SlideFragment> from,
                                final Class<? extends SlideFragment> to,
                                final Index fromIndex, final Index toIndex) {
            TraceLog.addLog("f_switch_to_didi");
            MarkerController.removeAllDriverMarkerList();
        }
    };

    /**
     * Called when the location view is tapped. It turns the map north around the current location.
     */
    private LocationView.ChangeListener changeListener = new LocationView.ChangeListener() {
        @Override
        public void onchange() {
            TraceLog.addLog("pdjxhome_05_ck");
            MapController.setMapNorth(LocationController.getInstance().getLat(),
                    LocationController.getInstance().getLng());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Request code 3 is the one redirectToSearch uses for
        // choosing a destination.
        if (resultCode != Activity.RESULT_OK) {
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
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new voucher manager asks for entrance vouchers each time the fragment is created.
        VoucherManager voucherManager = new VoucherManager();
        voucherManager.getVoucherFromEntrance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        KDPreferenceDrive kdPD = KDPreferenceManager.getInstance().getKDPreferenceDrive();
        // Example: switch 2 with warm-up switch 1 enables warm-up, while switch 2 with warm-up
        // switch 0 disables it.
        if (kdPD.getBizSwitch() == 2) {
            int warmUpSwitch = kdPD.getWarmUpSwitch();
            if (warmUpSwitch == 1) {
                mShowWarmUp = true;
            } else {
                mShowWarmUp = false;
            }
        }

        mView = new DDriveRealtimeView(getActivity());
        mView.getBottomView().setDDriveRealtimeListener(listener);
        // The user's own marker is removed here. In normal mode getDDriveDrivers adds it back from
        // doInBack.
        MarkerController.removeMyMarker();

        OrderHelper.resetSendable();

        LocationHelper.setCurrentCity();

        // In warm-up mode the switcher check is skipped, just as doInBack skips loading drivers.
        if (!mShowWarmUp) {
            SwitcherHelper.checkSwitcher(Business.DDrive);
        }

        TraceLog.addLog("pdjxhome_00_ck");

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the listener registrations from onViewCreated, so a recreated view does not
        // register them twice.
        super.onDestroyView();
        MapController.hideMapLogo();
        LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
        RedirectEngine.removeRedirectListener(redirectListener);
        LocationHelper.removeCityListener(cityListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the side menu and is consumed. Every other key goes to the base
        // class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

            MainActivity.getActivity().showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 将底部栏设置为当前的内容View
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                SwitcherHelper.setContentViewAnimated(mView.getBottomView());
            }
        });
        RealTimeCallViewHelper.setEditViewEnble();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guide views are looked up only in warm-up mode, so guide stays null otherwise.
        // setGuidePic is reached only through this path.
        if (mShowWarmUp) {
            guide = (ImageView) mView.findViewById(R.id.ddrive_guide_img);
            guide.setOnClickListener(glistener);
            driveGuideLayout = (RelativeLayout) mView.findViewById(R.id.ddrive_real_guide_layout);
            driveGuideLayout.setVisibility(View.VISIBLE);
            driveGuideLayout.setOnClickListener(glistener);
            initWarmupBottomBar();
        }
        // Resizing comes after the warm-up layout is made visible, so it covers that layout too.
        WindowUtil.resizeRecursively(mView);

        LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
        LocationViewHelper.setChangeListener(changeListener);

        RedirectEngine.addRedirectListener(redirectListener);
        LocationHelper.addCityListener(cityListener);

        // Places the departure marker and attaches the drag listener that loads nearby drivers
        // when the map settles.
        initDeparture();

        checkIMUnread();

        MainActivity.getActivity()
                .setUserLogo();

        showPopoupAnnouncement(view);
    }

    @Override
    public void doInBack() {
        // Warm-up mode shows no drivers, so only normal mode loads them in the background.
        if (!mShowWarmUp) {
            getDDriveDrivers();
        }
    }

    private void getDDriveDrivers() {
        // The user's marker is redrawn only when a location fix exists.
        if (LocationController.getInstance().getLatLng() != null) {
            MarkerController.removeMyMarker();
            MarkerController.updateMyMarker(LocationController.getInstance().getLat(),
                    LocationController.getInstance().getLng());
        }

        // Makes DDrive the current business before drivers are shown, so they belong to the right
        // business.
        if (OrderHelper.getBusiness() != Business.DDrive) {
            OrderHelper.switchTo(Business.DDrive);
        }

        // Drivers are shown around the departure point when one is in use, and otherwise around
        // the current location.
        if (DepartureHelper.isUseDepart()) {
            DriversHelper.showDDriveDrivers(DepartureHelper.getLatString(),
                    DepartureHelper.getLngString(), false);
        } else {
            DriversHelper.showDDriveDrivers(LocationController.getInstance().getLatString(),
                    LocationController.getInstance().getLngString(), false);
        }
    }

    private void initDeparture() {
        // The last departure point is seeded from the current point. If both are null, no marker
        // is placed and the use-departure flag is left unchanged.
        if (DepartureHelper.getLastLatLng() == null) {
            DepartureHelper.setLastLatLng(LocationHelper.getCurrentPoint());
        }

        if (DepartureHelper.getLastLatLng() != null) {
            DepartureHelper.setUseDepart(true);
            MarkerController.setDepartMarker(DepartureHelper.getLastLatLng().latitude,
                    DepartureHelper.getLastLatLng().longitude);
        }

        // The drag listener is set even when no departure marker was placed.
        MarkerController.setDepartMarkerDragListener(mMapDragListener);
    }

    private void initWarmupBottomBar() {
        // The bottom bar is kept in mBar because setBottomData fills it with the configured
        // buttons.
        mBar = mView.getBottomView();
        setBottomData();
    }

    /**
     * A city counts as valid only when its current name is non-empty.
     */
    private boolean isValidCity() {
        if (Utils.isTextEmpty(LocationHelper.getCurrentCity())) {
            return false;
        }

        return true;
    }

    protected void jumpToSearch() {
        SoundHelper.playClick();

        // Checked in order: a location fix, then a served city, then the search screen opens. The
        // first failure shows its own message and stops.
        if (!Utils.isLocated()) {
            ToastHelper.showLongError(R.string.located_failed_txt);
            return;
        }

        if (!isValidCity()) {
            showInvalidServiceDialog();
            return;
        }

        redirectToSearch();
    }

    private void onTargetAddressSelected() {
        OrderHelper.checkBusiness(Business.DDrive);
        // The sendable order for DDrive is cast to DDriveOrder after checkBusiness has made DDrive
        // the current business.
        DDriveOrder order = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);
        order.setOrderType(OrderType.Realtime);

        onText(order);
    }

    private void onText(final DDriveOrder order) {
        order.setInputType(InputType.Text);
        // The destination is read from LocationHelper, where the search screen's result is
        // expected to be.
        order.setEndPlace(LocationHelper.getEndAddress());

        redirect(order);
    }

    private void redirect(final DDriveOrder order) {
        // The start place is the departure point when one is in use. Otherwise it is the current
        // address, tagged type 2 or 5 depending on isOnlyUpdateName, and tagged only when the
        // start place is non-null.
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

    private void redirectToSearch() {
        TraceLog.addLog("pdjxhome_04_ck");
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // Opens search for an end address of an instant order.
        intent.putExtra("search_extra_type", SearchSugView.SEARCH_TYPE_END);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_INSTANT);
        // Starting through the fragment sends the result back to this fragment's onActivityResult
        // with request code 3.
        getActivity().startActivityFromFragment(this, intent, 3);
    }

    private void setBottomData() {
        KDPreferenceDrive kdPD = KDPreferenceManager.getInstance().getKDPreferenceDrive();
        String config = kdPD.getWarmupConfigString();
        // An empty or unparseable config leaves the guide image and the bottom bar as they are.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        DriveSupportcityResponse.WarmUpConfig warmupconfig = JsonUtil.objectFromJson(config,
                DriveSupportcityResponse.WarmUpConfig.class);
        if (warmupconfig == null) {
            return;
        }
        setGuidePic(warmupconfig.imgUrl);
        // The button array is copied into a list because the bottom bar takes a list.
        ArrayList buttons = new ArrayList();
        Collections.addAll(buttons, warmupconfig.buttons);
        mBar.setBottomContent(buttons);
    }

    private void setGuidePic(String picurl) {
        // Without an image URL, the bundled guide drawable is shown.
        if (TextUtils.isEmpty(picurl)) {
            guide.setImageResource(R.drawable.drive_img_guide);
            return;
        }

        // A bitmap that was already downloaded is used at once. Otherwise the loader fetches it
        // and shows the bundled drawable as its placeholder.
        Bitmap bmp = DDriveImageLoader.getDownloadedBitmap(
                MainActivity.getActivity(), picurl);

        if (bmp != null) {
            guide.setImageBitmap(bmp);
        } else {
            DDriveImageLoader.displayImageView(picurl, guide,
                    R.drawable.drive_img_guide);
        }
    }

    private void showInvalidServiceDialog() {
        String msg = Utils.getString(R.string.city_out_of_service);

        // A dialog with no title tells the user the city is out of service.
        DialogHelper hlp = new DialogHelper(getActivity());
        hlp.setTitleContent(null, msg);
        hlp.show();
    }

    private void showPopoupAnnouncement(final View view) {
        // The announcement popup waits one second after the view is created.
        final long delayMillis = 1 * 1000L;
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupHelper.getDialogHelper(getActivity())
                        .setAnnouncementState(view, Business.DDrive);
            }
        }, delayMillis);
    }

    /**
     * Passed to the title bar in checkIMUnread so the swapped menu button still opens the menu.
     */
    private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.getActivity()
                    .showMenu();
        }
    };

    private void checkIMUnread() {
        // Only when the unread-message flag is set, the title bar's menu button is swapped for the
        // red selector variant on the UI thread.
        if (Preferences.getInstance()
                .getIMUnreadFlag()) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setTitleBar(mSwitchLeftClickListener,
                            R.drawable.common_title_bar_btn_menu_red_selector);
                }
            });
        }
    }
}

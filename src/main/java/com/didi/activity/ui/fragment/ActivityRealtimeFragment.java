/*
 * Fragment for the activity business's home screen. It builds a RealTimeCallView, resets the
 * sendable order and sets the switcher to Business.Activity. Tapping the text field runs a chain
 * of checks: the activity is open in the city, the device is located, a current city is known, a
 * 3-second tap throttle and login. It then asks the server for a recovery check. With no
 * unfinished order it opens ActivityWebActivity on WEB_PAGE; otherwise it shows a dialog. The
 * city, location-view and redirect listeners are added in onViewCreated and removed in
 * onDestroyView, so they last as long as the view.
 */
package com.didi.activity.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.activity.ui.activity.ActivityWebActivity;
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
import com.didi.common.model.RecoveryConfig;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.realtime.RealTimeCallView;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.realtime.RealtimeCallViewListener;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.garvidor.didi.psnger.R;

public class ActivityRealtimeFragment extends SlideFragment {

    private RealTimeCallView mView;

    /**
     * Built in the constructor and handed to mView in onCreateView.
     */
    private RealtimeCallViewListener listener;

    /**
     * Epoch milliseconds until which further taps are ignored; the initial 0 lets the first tap
     * through.
     */
    private long toSearchClickTime = 0;

    /** 搜索按钮在几秒内停止点击 */
    private final static int SEARCH_WAIT_SECOND = 3;

    /** 活动页，在专车接口的主机上（CarRequest.BASE_PAY_URL，调试时随调试 url 文件） */
    private static final String WEB_PAGE = "webapp/pReunionFestival";

    private void addCityListener() {
        LocationHelper.addCityListener(cityListener);
    }

    /**
     * On a city change, the location view's margin is recomputed for the new city id and its
     * change listener is attached again.
     */
    private LocationHelper.CityChangeListener cityListener = new LocationHelper.CityChangeListener() {

        @Override
        public void onChange(String oldCityName, String oldCityId) {
            LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
            LocationViewHelper.setChangeListener(changeListener);
        }
    };

    /**
     * Removes all driver markers on every redirect while it is registered.
     */
    private RedirectListener redirectListener = new RedirectListener(){
        @Override
        public void redirecting(Class<? extends SlideFragment> from, Class<? extends SlideFragment> next, Index sourceIndex, Index targetIndex) {
            MarkerController.removeAllDriverMarkerList();
        }

    };

    private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MainActivity.getActivity().showMenu();

        }
    };

    /**
     * Calls MapController.setMapNorth with the current located coordinates whenever the location
     * view reports a change.
     */
    private LocationView.ChangeListener changeListener = new LocationView.ChangeListener() {

        @Override
        public void onchange(){
            MapController.setMapNorth(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
        }
    };

    public ActivityRealtimeFragment() {
        super();

        listener = new RealtimeCallViewListener() {

            @Override
            public void onUp() {
                UserHelper.checkLogin();
                CarOrder info = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
                info.setOrderType(OrderType.Realtime);
            }

            @Override
            public void onTopicClick(int t) {

            }

            @Override
            public void onTextEditClick() {
                jumpToActivity();
            }

            @Override
            public void onRightBtnClick() {
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = new RealTimeCallView(getActivity());
        mView.setFragmentListener(listener);

        /** 重置发单model */
        OrderHelper.resetSendable();

        LocationHelper.setCurrentCity();
        SwitcherHelper.checkSwitcher(Business.Activity);
        TraceLog.addLog("pgacthome_sw");

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scales the inflated view tree before the helpers below position their views.
        WindowUtil.resizeRecursively(view);
        RealTimeCallViewHelper.checkBottomBarToActivity();
        RealTimeCallViewHelper.setVoiceNoticeChangeTime(8L, 3L);
        LocationViewHelper.setViewMargin(LocationHelper.getCurrentCityId());
        LocationViewHelper.setChangeListener(changeListener);
        // Each registration here is undone in onDestroyView; keep the pairs matched so a recreated
        // view does not register a listener twice.
        RedirectEngine.addRedirectListener(redirectListener);
        addCityListener();
        initDeparture();

        // When the unread IM flag is set, the title bar gets the red menu button; the change is
        // posted to the UI thread.
        if (Preferences.getInstance().getIMUnreadFlag()) {
            UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    MainActivity.setTitleBar(mSwitchLeftClickListener, R.drawable.common_title_bar_btn_menu_red_selector);
                }
            });
        }
        MainActivity.getActivity().setUserLogo();
        showPopoupAnnouncement(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MapController.hideMapLogo();
        LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
        RedirectEngine.removeRedirectListener(redirectListener);
        LocationHelper.removeCityListener(cityListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the side menu and is consumed; every other key goes to the
        // superclass. The code checks event.getKeyCode(), not the keyCode argument.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            MainActivity.getActivity().showMenu();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Checks run in order and stop at the first failure. If the activity is not open, an error
     * toast appears, the app goes home and switches to Taxi. If not located, only a toast appears.
     * If there is no current city name, the out-of-service dialog appears. Otherwise the redirect
     * proceeds.
     */
    protected void jumpToActivity() {
        SoundHelper.playClick();
        if (!CityListHelper.isOpenActivity()) {
            ToastHelper.showLongError(R.string.setvice_wander_tip);
            RedirectEngine.home();
            SwitcherHelper.switchTo(Business.Taxi);
            return;
        }
        if (!Utils.isLocated()) {
            ToastHelper.showLongError(R.string.located_failed_txt);
            return;
        }

        if (!isValidCity()){
            showInvalidServiceDialog();
            return;
        }

        redirectToActivity();
    }

    private void gotoHtml(){
        // The model posts base parameters, turns off caching and uses an empty title. Its URL is
        // CarRequest.BASE_PAY_URL plus WEB_PAGE, and it is passed to ActivityWebActivity under the
        // "data_model" extra.
        WebViewModel model = new WebViewModel();
        model.isPostBaseParams = true;
        model.isSupportCache = false;
        model.title = "";
        model.url = CarRequest.BASE_PAY_URL + WEB_PAGE;
        model.redirectClassName = ActivityWebActivity.class.getName();

        Intent intent = new Intent(getActivity(), ActivityWebActivity.class);
        intent.putExtra("data_model", model);
        getActivity().startActivity(intent);

        TraceLog.addLog("act_h5");
    }

    /**
     * True only when LocationHelper reports a current city name that Utils.isTextEmpty does not
     * treat as empty.
     */
    private boolean isValidCity() {
        String currentCity = LocationHelper.getCurrentCity();
        if(Utils.isTextEmpty(currentCity)){
            return false;
        }
        return true;
    }

    private void redirectToActivity() {
        long currentTime = System.currentTimeMillis();
        // A tap is accepted only when the current time is strictly past toSearchClickTime, which
        // then moves 3 s ahead. A tap at 10000 sets 13000, so taps at 12000 and 13000 are ignored
        // and one at 13001 is accepted.
        if(toSearchClickTime < currentTime) {
            toSearchClickTime = currentTime + SEARCH_WAIT_SECOND * 1000;
            // Logged-in users get a loading dialog and the recovery check; other users get the
            // login prompt. The throttle window starts in both cases.
            if(UserHelper.hasLogin()) {
                DialogHelper.loadingDialog(getActivity(), getString(R.string.loading_txt), false, null);
                CommonRequest.doRecoveryCheck(new ResponseListener<RecoveryConfig>() {
                    @Override
                    public void onError(RecoveryConfig result) {
                        super.onError(result);
                    }

                    @Override
                    public void onFail(RecoveryConfig result) {
                        super.onFail(result);
                    }

                    @Override
                    public void onFinish(RecoveryConfig result) {
                        // The loading dialog is removed before validation, so an invalid result
                        // ends the flow without leaving the dialog open.
                        DialogHelper.removeLoadingDialog();
                        if (!HttpHelper.validate(result)) {
                            return;
                        }
                        recoveryCheck(result);
                    }

                    @Override
                    public void onSuccess(RecoveryConfig result) {
                        super.onSuccess(result);
                    }
                });

            } else {
                UserHelper.checkLogin();
            }
        }
    }

    private void recoveryCheck(RecoveryConfig result) {
        String oid = result.oid;
        boolean isTaxi = Business.Taxi.equals(result.business);
        // The web page opens when the order id is empty or the literal "null", when either
        // wait-for-arrival fragment is showing, or when the recovered business is Taxi. Otherwise
        // a one-button dialog asks the user to finish the open order from trip history.
        if(TextUtils.isEmpty(oid) || oid.equalsIgnoreCase("null")
                || FragmentMgr.getInstance().isCarWaitForArrivalFragment()
                || FragmentMgr.getInstance().isTaxiWaitForArrivalFragment()
                || isTaxi) {
            gotoHtml();
        } else {
            final DialogHelper helper = new DialogHelper(getActivity());
            helper.setButtonType(CommonDialog.ButtonType.ONE);
            helper.setCancelable(true);
            helper.setTitleContent(null, "您有一张未完成的订单，请从历史行程中完成此订单");
            helper.setSubmitBtnText(R.string.me_known);
            // Only submitOnly acts, dismissing the dialog; the other callbacks are empty.
            helper.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void submitOnly() {
                    helper.dismiss();
                }

                @Override
                public void firstClick() {

                }

                @Override
                public void secondClick() {

                }

                @Override
                public void thirdClick() {

                }

                @Override
                public void submit() {

                }

                @Override
                public void cancel() {

                }
            });
            helper.show();
        }
    }

    private void showPopoupAnnouncement(final View parent) {
        // The announcement popup is set 1000 ms after the view is created.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupHelper.getDialogHelper(getActivity()).setAnnouncementState(parent, Business.Activity);
            }
        }, 1000);
    }

    @Override
    public void doInBack() {
        // Activity drivers are shown around the departure point when one is in use, otherwise
        // around the current located position.
        if (DepartureHelper.isUseDepart()) {
            DriversHelper.showActivityDrivers(DepartureHelper.getLatString(),
                    DepartureHelper.getLngString(), false);
        } else {
            DriversHelper.showActivityDrivers(
                    LocationController.getInstance().getLatString(),
                    LocationController.getInstance().getLngString(), false);
        }
    }

    private void showInvalidServiceDialog() {
        String tip = Utils.getString(R.string.city_out_of_service);
        DialogHelper helper = new DialogHelper(getActivity());
        helper.setTitleContent(null, tip);
        helper.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mView, which onCreateView creates, so this must run after the view exists.
        SwitcherHelper.setContentViewAnimated(mView.getBottomView());
        RealTimeCallViewHelper.setEditViewEnble();
    }

    private void initDeparture() {
        // The depart marker appears only while a departure is in use, for example after
        // ActivityWebActivity sets one for a realtime order whose chosen start differs from the
        // current address.
        if (DepartureHelper.isUseDepart()) {
            MarkerController.setDepartMarker(DepartureHelper.getLat(),
                    DepartureHelper.getLng());
        }
    }
}

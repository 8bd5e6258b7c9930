/*
 * Runs the booking (scheduled) car order form: it builds a BookingView, fills it from the shared
 * car order that OrderHelper holds for Business.Car, and returns it as the fragment's root view.
 * Address and city picks go out to SearchActivity (request codes 2 and 3) and CityPickActivity
 * (code 6), come back through onActivityResult, and re-request the estimated price once both
 * addresses are set. Car-model choices are kept as a 0/1 flag array on the order's
 * CarEstimatePrice, and sendOrder turns that array into the list it submits. Submitting runs
 * validate, fillOrder, an optional privacy-number dialog and then the create-order request; error
 * codes 1019 and 1020 open payment dialogs. The place and car-model listeners registered in
 * onViewCreated are detached by back, onBackPressed and a successful order creation.
 */
package com.didi.car.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.business.CarOrderLooper;
import com.didi.car.helper.CarPayHelper;
import com.didi.car.listener.CarListenerCollection;
import com.didi.car.listener.PlaceInterface;
import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarExModel;
import com.didi.car.model.CarModel;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.booking.BookingView;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.citypicker.CityPickActivity;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.carmodel.CarModelHelper;
import com.didi.frame.carmodel.CarModelListener;
import com.didi.frame.carmodel.CarModelOperator;
import com.didi.frame.carmodel.CarModelTriggerView;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.recovery.RecoveryCar;
import com.didi.frame.recovery.RecoveryFlier;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBookingFragment extends SlideFragment implements BookingView.BookingListener {

    /**
     * Status value written into the order's common attributes once the server accepts the booking,
     * marking it as waiting for a driver to answer.
     */
    public static final int ORDER_WAIT_ANSWER = 0;

    /**
     * Dialog event type for the code 1019 payment dialog; BookingDialogListener switches on these
     * three values to pick its action.
     */
    private final int COMMON_DIALOG_EVENT_GOCHECK = 1;

    /**
     * Dialog event type for the code 1020 overdraft dialog, whose confirm button recovers the
     * overdue order.
     */
    private final int COMMON_DIALOG_EVENT_OVERDRAFT = 2;

    /**
     * Dialog event type for the privacy-number prompt; both of its buttons end by sending the
     * order.
     */
    private final int COMMON_DIALOG_EVENT_PROTECT_PHONE = 3;

    /**
     * Root view created in onCreateView; every price text, address text, time text and the city
     * come from it.
     */
    private BookingView mBookingView;

    /**
     * Shared car order taken from OrderHelper. initData leaves it null when no car order exists,
     * and the place listener and onGetOrderTime fetch it again when it is null.
     */
    private CarOrder carOrder;

    /**
     * Whether car service is open in the chosen city. When false, price fetches, address searches,
     * the price page and submit all stop, and each except the price fetch shows the select-city
     * toast.
     */
    private boolean isOpen = true;

    /**
     * Set by the first back tap and cleared nowhere in this class, so repeated taps cannot run
     * back() more than once.
     */
    private boolean isclick;

    /**
     * Overdue order id copied from a 1019 or 1020 response; the overdraft dialog's submit reads it
     * and does nothing when it is empty.
     */
    private String overdraftOid;

    /**
     * Product id from the same failed response; the value 3 routes recovery to the flier business,
     * any other value to the car business.
     */
    private int productId = 1;

    /**
     * 付款小助手
     */
    private CarPayHelper mPayHelper;

    /**
     * Plays the click sound and detaches the listeners through back(), guarded by isclick against
     * double taps.
     */
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isclick) {
                return;
            }
            isclick = true;
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            back();
        }
    };

    /**
     * Called when the order's places change elsewhere. It refreshes each address text whose place
     * has a non-empty name, then shows the cached estimate or asks the car-model operator to
     * re-check.
     */
    private PlaceInterface placeListener = new PlaceInterface() {
        @Override
        public void onPlaceChanged() {
            // The field may still be null if initData found no order when the view was built.
            if (carOrder == null) {
                carOrder = (CarOrder)OrderHelper.getSendableByBusiness(Business.Car);
            }
            if (carOrder.getStartPlace() != null && !TextUtil.isEmpty(carOrder.getStartPlace().getDisplayName())) {
                mBookingView.setFromText(carOrder.getStartPlace().getDisplayName(),
                        ResourcesHelper.getColor(R.color.text_color_yellow));
            }
            if (carOrder.getEndPlace() != null && !TextUtil.isEmpty(carOrder.getEndPlace().getDisplayName())) {
                mBookingView.setToText(carOrder.getEndPlace().getDisplayName(),
                        ResourcesHelper.getColor(R.color.text_color_yellow));
            }
            // When no estimate is cached there is no price or model list to show, so only the
            // car-model check runs.
            if (carOrder.carEstimatePrice == null || mBookingView == null) {
                CarModelOperator.getInstance().checkCarModel();
            } else {
                estimatePriceSuccess(carOrder.carEstimatePrice);
                // A cached estimate can lack a model list; in that case the model panel is rebuilt
                // through the operator check instead.
                if (carOrder.carEstimatePrice.carModelList != null) {
                    ControlPanelHelper.updateCarModelView(carOrder.carEstimatePrice.carModelList);
                } else {
                    CarModelOperator.getInstance().checkCarModel();
                }
            }
        }
    };

    /**
     * Order matters here: initData must run before resetOperator, because initData captures the
     * car-model trigger view that resetOperator rewires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleBar();
        // isOpen starts from the current city's availability and is recomputed when a new city is
        // picked.
        isOpen = CityListHelper.isCarAvailable();
        Constant.isClearRemark = false;
        mBookingView = new BookingView(getActivity());
        mBookingView.setListener(this);
        Utils.setSyncTime();

        if (Constant.isBookingSendable) {//如果有预约订单，重置预约
            OrderHelper.resetSendable();
        }

        // The default prompt text shows first; initData replaces it when the order already carries
        // an estimate.
        mBookingView.showEstimatePriceLayout(ResourcesHelper.getString(R.string.estimate_price_and_cartype));
        initData();
        mBookingView.initControlPanel();
        resetOperator(isOpen);
        return mBookingView;
    }

    /**
     * Shows the title bar with a back button bound to mOnBackClickListener and a booking title,
     * and hides the right-hand button.
     */
    private void setTitleBar() {
        TitleBarHelper.showTitleBar();
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mOnBackClickListener);
        titleBar.setTitle(R.string.booking_car_title);
        titleBar.hideRight();
    }

    /**
     * After the view exists it is resized, the announcement popup is scheduled and the place and
     * car-model listeners are attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
        performLoadAnnouncement();
        setPlaceListener();
    }

    /**
     * The car-model listener is removed before it is added, so attaching again does not register
     * it twice; the place listener is added without that step.
     */
    private void setPlaceListener() {
        CarListenerCollection.addPlaceLister(placeListener);
        CarModelHelper.removeCarModelListener(carModelListener);
        CarModelHelper.addCarModelListener(carModelListener);
    }

    /**
     * 加载公告
     */
    private void performLoadAnnouncement() {
        // The announcement is posted with a one second delay, and getActivity() is read only when
        // the Runnable runs, not when it is posted.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                PopupHelper.getDialogHelper(getActivity()).
                        setAnnouncementState(mBookingView, Business.Car);
            }
        }, 1000L);
    }

    /**
     * Loads the shared order into the form: it marks the order as a booking, shows its departure
     * time, shows both addresses only when both have names, sets the city and shows any cached
     * estimate.
     */
    private void initData() {
        String start = null;
        String end = null;

        carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);

        // Without an order only the city picker is reset and the method returns before capturing
        // the trigger view.
        if (carOrder == null) {
            mBookingView.initCity(null);
            return;
        }

        carOrder.setOrderType(OrderType.Booking);
        CommonAttributes attributes = carOrder.getCommonAttri();

        mBookingView.setTimeTxt(attributes.departureTime);
        // Both places must exist before their names are read; one missing place leaves both texts
        // unset.
        if (carOrder.getStartPlace() != null && carOrder.getEndPlace() != null) {
            start = carOrder.getStartPlace().getDisplayName();
            end = carOrder.getEndPlace().getDisplayName();
        }

        if (!(TextUtil.isEmpty(start)) && !(TextUtil.isEmpty(end))) {
            mBookingView.setFromText(start, ResourcesHelper.getColor(R.color.text_color_yellow));
            mBookingView.setToText(end, ResourcesHelper.getColor(R.color.text_color_yellow));
        }

        mBookingView.initCity(attributes.city);
        setDefaultEstimateLayout(carOrder.carEstimatePrice);

        // Keeps the trigger from the control panel's car-model operator so resetOperator can swap
        // its listeners.
        carModelTriggerView = ControlPanelHelper.getOperationArea().getCarModelOperator().getTrigger();
    }

    /**
     * With an open city the trigger gets its default listener as both listener and click handler;
     * otherwise all listeners are removed and ToastListener makes a tap show the select-city
     * toast.
     */
    private void resetOperator(boolean isOpen) {
        carModelTriggerView.removeAllListener();
        if (isOpen) {
            carModelTriggerView.addListener(carModelTriggerView.getDefaultListener());
            carModelTriggerView.setOnClickListener(carModelTriggerView.getDefaultListener());
        } else {
            carModelTriggerView.addListener(new ToastListener());
        }
    }

    private CarModelTriggerView carModelTriggerView;



    /**
     * Requests estimated prices and car models for the LocationHelper start and end points. The
     * transport time is sent in seconds, so 90000 ms goes out as 90. A loading dialog stays up
     * until one of the callbacks removes it.
     */
    private void getEstimatePrice() {
        if (!isOpen) return;
        DialogHelper.loadingDialog(getActivity(), getString(R.string.booking_get_estimate_price), false, null);
        CarRequest.getEstimatePrice(Business.Car, LocationHelper.getStartAddress().lng,
                LocationHelper.getStartAddress().lat,
                LocationHelper.getEndAddress().lng, LocationHelper.getEndAddress().lat,
                carOrder.getTransportTime() / 1000L, new ResponseListener<CarEstimatePrice>() {

            @Override
            public void onError(CarEstimatePrice response) {
                // Error and fail paths act the same: they drop the dialog, show the failure text
                // and let the car-model operator re-check.
                DialogHelper.removeLoadingDialog();
                estimatePriceFail();
                CarModelOperator.getInstance().checkCarModel();
                super.onError(response);
            }

            @Override
            public void onFail(CarEstimatePrice response) {
                DialogHelper.removeLoadingDialog();
                estimatePriceFail();
                CarModelOperator.getInstance().checkCarModel();
                super.onFail(response);
            }

            @Override
            public void onSuccess(final CarEstimatePrice response) {
                super.onSuccess(response);
                DialogHelper.removeLoadingDialog();
                // setEstimateLayout both stores the result on the order and refreshes the price
                // text and model panel.
                setEstimateLayout(response);
            }
        });
    }



    /**
     * Stores a new estimate on the order, keeping the previous model selection by matching cLevel.
     * Example: old levels [1,2,3] with flags [1,0,1] and new levels [3,1,4] give new flags
     * [1,1,0]. A null estimate shows the failure text instead.
     */
    private void setEstimateLayout(CarEstimatePrice carEstimatePrice) {
        if (carEstimatePrice != null) {
            List<CarModel> newCarModelList = carEstimatePrice.carModelList;
            if (newCarModelList != null && newCarModelList.size() > 0) {
                CarEstimatePrice oldEstimatePrice = carOrder.carEstimatePrice;
                if (oldEstimatePrice != null) {
                    int[] oldSelectedIndexArray = oldEstimatePrice.currentSelectedIndexArray;
                    List<CarModel> oldCarModelList = oldEstimatePrice.carModelList;
                    if (oldSelectedIndexArray != null && oldCarModelList != null) {
                        // The new flag array has one entry per new model; entries with no matching
                        // old selection stay 0.
                        int newSelectedIndexArray[] = new int[newCarModelList.size()];// 创建新数组
                        // 保留上次已选中的车型
                        for (int i = 0; i < newSelectedIndexArray.length; i++) {
                            // The inner loop indexes the old model list with the old flag index,
                            // so the two old arrays are expected to have the same length.
                            for (int j = 0; j < oldSelectedIndexArray.length; j++) {
                                if (1 == oldSelectedIndexArray[j]) {
                                    if (oldCarModelList.get(j).cLevel == newCarModelList.get(i).cLevel) {
                                        newSelectedIndexArray[i] = 1;
                                    }
                                }
                            }
                        }
                        carEstimatePrice.currentSelectedIndexArray = newSelectedIndexArray;
                    }
                }
            }

            // The order takes the new estimate even when its model list is null or empty, and then
            // no selection is carried over.
            carOrder.carEstimatePrice = carEstimatePrice;
            estimatePriceSuccess(carEstimatePrice);
            if (carOrder.carEstimatePrice.carModelList != null) {
                ControlPanelHelper.updateCarModelView(carOrder.carEstimatePrice.carModelList);
            } else {
                CarModelOperator.getInstance().checkCarModel();
            }

        } else {
            estimatePriceFail();
            CarModelOperator.getInstance().checkCarModel();
        }

    }

    /**
     * Fetches the fare for the current selection, using OrderHelper's start and end places. With
     * no order, no common attributes or an unavailable city it clears the map fare and stops; with
     * either place missing it stops silently.
     */
    private void getEstimatePriceCoupon(final boolean isFirst) {
        Sendable sendable = OrderHelper.getSendableByBusiness(Business.Car);
        if (sendable == null || sendable.getCommonAttri() == null || !CityListHelper.isCarAvailable()) {
            SwitcherMapHelper.updateFare(null);
            return;
        }
        if (sendable instanceof CarOrder) {
            final Address start = OrderHelper.getStartPlace();
            final Address end = OrderHelper.getEndPlace();
            LogUtil.d("start=" + start);
            if (start == null || end == null) {
                return;
            }
            LogUtil.d("start=" + start.getLatLng());
            LogUtil.d("end=" + end.getLatLng());
            // This local carOrder hides the field and is only used here for the transport time.
            CarOrder carOrder = (CarOrder)sendable;
            CarRequest.getEstimatePriceCoupon(Business.Car, start.lng, start.lat, end.lng,
                    end.lat, carOrder.getTransportTime() / 1000L, new ResponseListener<CarExModel>() {

                        @Override
                        public void onError(CarExModel response) {
                            LogUtil.d("fare=" + response);
                            super.onError(response);
                            estimatePriceFail();
                        }

                        @Override
                        public void onFail(CarExModel response) {
                            LogUtil.d("fare=" + response);
                            super.onFail(response);
                            estimatePriceFail();
                        }

                        @Override
                        public void onSuccess(CarExModel response) {
                            super.onSuccess(response);
                            StringBuilder estimatePriceBuilder = new StringBuilder();
                            // A missing fare object or an empty estimateFare gives the failure
                            // text instead of a price.
                            if (response.fare != null && !TextUtils.isEmpty(response.fare.estimateFare)) {
                                estimatePriceBuilder.append(response.fare.estimateFare);
                            } else {
                                estimatePriceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
                            }
                            // The text is left alone while an order looper is running.
                            if (!CarOrderLooper.hasLooperRunning()) {
                                mBookingView.showEstimatePriceLayout(estimatePriceBuilder.toString());
                            }
                        }
                    });
        }
    }

    /**
     * Stores and shows an estimate when one exists; otherwise it restores the default prompt text
     * without touching the order.
     */
    private void setDefaultEstimateLayout(CarEstimatePrice carEstimatePrice) {
        if (carEstimatePrice != null) {
            carOrder.carEstimatePrice = carEstimatePrice;
            estimatePriceSuccess(carEstimatePrice);
        } else {
            mBookingView.showEstimatePriceLayout(ResourcesHelper.getString(R.string.estimate_price_and_cartype));

        }
    }

    /**
     * Picks the price text. If there are no selection flags or countSelectedNum returns 0, it
     * shows the failure text. Otherwise markerFare wins when present, even if its estimateFare is
     * empty, which also gives the failure text. Only without markerFare is estimatePrice used.
     */
    private void estimatePriceSuccess(CarEstimatePrice carEstimatePrice) {
        StringBuilder estimatePriceBuilder = new StringBuilder();
        if (carEstimatePrice.currentSelectedIndexArray != null) {
            int count = carEstimatePrice.countSelectedNum(carEstimatePrice.currentSelectedIndexArray);
            if (count > 0) {
                if (carEstimatePrice.markerFare != null) {
                    if (!TextUtils.isEmpty(carEstimatePrice.markerFare.estimateFare)) {
                        estimatePriceBuilder.append(carEstimatePrice.markerFare.estimateFare);
                    } else {
                        estimatePriceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
                    }
                } else {
                    if (!(TextUtil.isEmpty(carEstimatePrice.estimatePrice))) {
                        estimatePriceBuilder.append(carEstimatePrice.estimatePrice);
                    } else {
                        estimatePriceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
                    }
                }
            } else {
                estimatePriceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
            }
        } else {
            estimatePriceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
        }
        mBookingView.showEstimatePriceLayout(estimatePriceBuilder.toString());
    }

    /**
     * Shows the standard failure text in the price area.
     */
    private void estimatePriceFail() {
        StringBuilder estimatePriceBuilder = new StringBuilder();
        estimatePriceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
        mBookingView.showEstimatePriceLayout(estimatePriceBuilder.toString());
    }

    /**
     * Checks run in this order, and each failure stops with its own toast: both addresses exist,
     * both form texts are set, both names are set, the names differ ignoring case, and a time is
     * chosen. Login is checked last and gives no toast here.
     */
    private boolean validate() {
        Address start = LocationHelper.getStartAddress();
        Address end = LocationHelper.getEndAddress();
        if (end == null || start == null) {
            ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
            return false;
        }

        if (TextUtil.isEmpty(mBookingView.getFromText()) || TextUtil.isEmpty(mBookingView.getToText())) {
            ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
            return false;
        }

        if (TextUtil.isEmpty(start.getDisplayName()) || TextUtil.isEmpty(end.getDisplayName())) {
            ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
            return false;
        }

        // A start and end with the same display name, such as "Station" and "station", are
        // rejected as the same place.
        if (start.getDisplayName().equalsIgnoreCase(end.getDisplayName())) {
            ToastHelper.showShortInfo(getString(R.string.async_call_pos_failed));
            return false;
        }

        if (TextUtil.isEmpty(mBookingView.getTimeTxt())) {
            ToastHelper.showShortInfo(R.string.async_call_time_failed);
            return false;
        }


        if (!UserHelper.checkLogin()) {
            return false;
        }

        return true;
    }

    /**
     * Detaches the place and car-model listeners before going back, so the shared collections stop
     * calling into this fragment. Unlike onBackPressed it leaves the time text in place.
     */
    private void back() {
        CarListenerCollection.removePlaceListener(placeListener);
        CarModelHelper.removeCarModelListener(carModelListener);
        RedirectEngine.backward();
    }

    @Override
    public void onFromSelected() {
        redirectToSearch(true);
    }

    @Override
    public void onToSelected() {
        redirectToSearch(false);
    }

    /**
     * Request code 6 is the one onActivityResult sends to the city handler.
     */
    @Override
    public void onCitySelected() {
        Intent intent = null;
        intent = new Intent(getActivity(), CityPickActivity.class);
        getActivity().startActivityFromFragment(this, intent, 6);
    }

    /**
     * Opens the estimate price page in its car display mode, or shows the select-city toast when
     * the city is closed.
     */
    @Override
    public void onPriceSelected() {
        if (!isOpen) {
            showSelectCityToast();
            return;
        }
        TraceLog.addLog("pg1call06_ck");
        Intent intent = new Intent(getActivity(), CarEstimatePriceActivity.class);
        intent.putExtra("display_type", CarEstimatePriceActivity.FROM_CAR);
        startActivity(intent);
    }

    /**
     * Opens the search page in pre-order mode. Start searches use request code 2 and end searches
     * code 3, which onActivityResult maps back to the start and end handlers.
     */
    private void redirectToSearch(boolean isFromAddress) {
        if (!isOpen) {
            showSelectCityToast();
            return;
        }
        int searchType;
        int requestCode;
        if (isFromAddress) {
            searchType = SearchSugView.SEARCH_TYPE_START;
            requestCode = 2;
        } else {
            searchType = SearchSugView.SEARCH_TYPE_END;
            requestCode = 3;
        }
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_extra_type", searchType);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_PREORDER);
        getActivity().startActivityFromFragment(this, intent, requestCode);
    }

    /**
     * Clears the time text, detaches the same listeners as back() and navigates backward.
     */
    @Override
    public boolean onBackPressed() {
        clearData();
        CarListenerCollection.removePlaceListener(placeListener);
        CarModelHelper.removeCarModelListener(carModelListener);
        RedirectEngine.backward();
        return true;
    }

    /**
     * Only the time text is cleared; addresses, city and estimate stay on the view and order.
     */
    private void clearData() {
        if (mBookingView != null) {
            mBookingView.setTimeTxt("");
        }
    }

    private void showSelectCityToast() {
        ToastHelper.showLongInfo(R.string.sel_city_first);
    }

    /**
     * Submit plays the click sound first, then checks city availability and validate before any
     * order data changes.
     */
    @Override
    public void onSubmitClicked() {

        DidiApp.getInstance().playSound(R.raw.sfx_click);
        if (!isOpen) {
            showSelectCityToast();
            return;
        }

        boolean canSubmit = validate();
        if (canSubmit) {
            fillOrder();
            checkProtectAndSendOrder();
        }
    }

    /**
     * Copies the form into the shared order: LocationHelper addresses, booking time, order and
     * input type, and the city name, id and time text in the common attributes. The request in
     * sendOrder is built from this order.
     */
    private void fillOrder() {
        Address start = LocationHelper.getStartAddress();
        Address end = LocationHelper.getEndAddress();
        carOrder.setTransportTime(mBookingView.getBookingTime());
        CommonAttributes attributes = carOrder.getCommonAttri();
        carOrder.setStartPlace(start);
        carOrder.setEndPlace(end);
        carOrder.setOrderType(OrderType.Booking);
        carOrder.setInputType(InputType.Text);
        attributes.city = mBookingView.getCity();
        attributes.area = mBookingView.getCityId();
        attributes.departureTime = mBookingView.getTimeTxt();
    }

    /**
     * The privacy-number dialog appears only when the stored show flag is 1 and the virtual status
     * is 2, and the value 3 is logged for the showing. Otherwise the order is sent straight away.
     * Because the dialog cannot be dismissed, sending continues only through its buttons.
     */
    private void checkProtectAndSendOrder() {
        if (1 == Preferences.getInstance().getProtectShow() && 0 == 0 &&
                2 == Preferences.getInstance().getVirtualStatus()) {
            DialogHelper dialogHelper = new DialogHelper(getActivity());
            dialogHelper.setIconType(CommonDialog.IconType.INFO);
            dialogHelper.setTitleContent(null, getString(R.string.protect_notice));
            dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
            dialogHelper.setCancelBtnText(R.string.protect_cancel);
            dialogHelper.setSubmitBtnText(R.string.protect_submit);
            dialogHelper.setCancelable(false);
            dialogHelper.setListener(new BookingDialogListener(COMMON_DIALOG_EVENT_PROTECT_PHONE));
            dialogHelper.show();
            CarRequest.protectLogStatistics(3);
        } else {
            sendOrder();
        }
    }

    /**
     * Rebuilds the order's model list from the selection flags. Example: flags [0,1,1] over models
     * [X,Y,Z] give [Y,Z]. With an estimate but no selected model, a tips dialog appears and
     * nothing is sent. Without an estimate the selection check is skipped.
     */
    private void sendOrder() {
        if (carOrder.carEstimatePrice != null) {
            List<CarModel> realList = new ArrayList<CarModel>();
            List<CarModel> list = null;
            int[] selectedIndexArray = carOrder.carEstimatePrice.currentSelectedIndexArray;
            // With a null flag array the list already on the order is kept, and the empty check
            // below still applies to it.
            if (selectedIndexArray != null) {
                list = carOrder.carEstimatePrice.carModelList;
                for (int i = 0; i < selectedIndexArray.length; i++) {
                    if (1 == selectedIndexArray[i]) {
                        realList.add(list.get(i));
                    }
                }
                if (realList.size() > 0) {
                    carOrder.carModelList = realList;
                } else {
                    carOrder.carModelList = null;
                }
            }
            if (carOrder.carModelList == null || carOrder.carModelList.isEmpty()) {
                showTipsDialog(ResourcesHelper.getString(R.string.tips_need_select_carmodel));
                return;
            }
        }
        // The loading dialog covers the create request; every callback removes it and re-enables
        // the view.
        DialogHelper.loadingDialog(getActivity(), getString(R.string.booking_create_order), false, null);
        CarRequest.createOrder(Business.Car, null, new ResponseListener<CarOrder>() {
            @Override
            public void onError(CarOrder response) {
                DialogHelper.removeLoadingDialog();
                mBookingView.setEnabled(true);
                // Failures report the error code to the analytics event before the error dialogs
                // run.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("error_info", response.getErrorCode());
                TCAgent.onEvent(MainActivity.getActivity(),
                        "txt_call_fail",
                        "",
                        params);
                orderCreateFail(response);
                TraceNetLog.log("carbooking create order failed ,errno:" + response.getErrorCode()
                        + " oid:" + response.getOid());
            }

            @Override
            public void onFail(CarOrder orderInfo) {
                DialogHelper.removeLoadingDialog();
                mBookingView.setEnabled(true);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("error_info", orderInfo.getErrorCode());
                TCAgent.onEvent(MainActivity.getActivity(),
                        "txt_call_fail",
                        "",
                        params);
                orderCreateFail(orderInfo);
                TraceNetLog.log("carbooking create order failed ,errno:" + orderInfo.getErrorCode()
                        + " oid:" + orderInfo.getOid());
            }

            @Override
            public void onSuccess(CarOrder bookingOrder) {
                // The order is marked as sent before the response is checked in
                // onBookingOrderCreated.
                carOrder.setSent();
                onBookingOrderCreated(bookingOrder);
                DialogHelper.removeLoadingDialog();
                mBookingView.setEnabled(true);
                TalkingDataAppCpa.onCustEvent4();
                TraceNetLog.log("carbooking create order successed ,errno:" + bookingOrder.getErrorCode()
                        + " oid:" + bookingOrder.getOid());

            }
        });
    }

    /**
     * Single-button message dialog with no listener, used when no car model is selected.
     */
    private void showTipsDialog(String message) {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setTitleContent(null, message);
        dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
        dialogHelper.setListener(null);
        dialogHelper.show();
    }

    /**
     * Routes a failed creation by error code: 1019 opens the payment check dialog, 1020 the
     * overdraft dialog, and any other code a plain dialog with the server message, which is
     * replaced with a default text when empty.
     */
    private void orderCreateFail(CarOrder bookingOrder) {

        DialogHelper.removeLoadingDialog();
        if (bookingOrder != null) {
            bookingOrder.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        }
        if (bookingOrder.getErrorCode() == 1019) {
            checkWexinPay(bookingOrder);
        } else if (bookingOrder.getErrorCode() == 1020) {
            checkOverdraftOrder(bookingOrder);
        } else {
            showDialog(bookingOrder);
        }
    }

    // order:code1020，欠费订单弹框
    private void checkOverdraftOrder(CarOrder carOrder) {
        // Stores the overdue order id and product id for BookingDialogListener.submit, then shows
        // a two-button pay dialog with the server message.
        if (carOrder.getErrorCode() == 1020) {
            TraceLog.addLog("wanliu_confirm_bill_due_show");
            overdraftOid = carOrder.overdraftOid;
            productId = carOrder.productid;
            DialogHelper dialogHelper = new DialogHelper(getActivity());
            dialogHelper.setTitleContent(null, carOrder.getErrorMsg());
            dialogHelper.setIconType(CommonDialog.IconType.PAY);
            dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
            dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
            dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
            dialogHelper.setListener(new BookingDialogListener(COMMON_DIALOG_EVENT_OVERDRAFT));
            dialogHelper.show();


        }
    }

    // order:code1019
    private void checkWexinPay(CarOrder orderResponse) {
        // Without an attached activity no dialog can be built, so nothing happens.
        if (getActivity() == null) {
            return;
        }
        DialogHelper dialogHelper;
        overdraftOid = orderResponse.overdraftOid;
        productId = orderResponse.productid;
        dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setTitleContent(null, orderResponse.getErrorMsg());
        dialogHelper.setIconType(CommonDialog.IconType.PAY);
        dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.go_check));
        dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
        dialogHelper.setListener(new BookingDialogListener(COMMON_DIALOG_EVENT_GOCHECK));
        dialogHelper.show();
    }

    /**
     * One listener class serves all three dialogs and acts by mType. Only cancel and submit do
     * anything, and only for the event types handled in their switches.
     */
    private class BookingDialogListener implements CommonDialog.CommonDialogListener {

        private int mType;

        public BookingDialogListener(int type) {
            this.mType = type;
        }

        @Override
        public void cancel() {
            // Only the privacy dialog reacts to cancel: it hides the prompt for later submits,
            // logs 0 and still sends the order.
            switch (mType) {
            case COMMON_DIALOG_EVENT_PROTECT_PHONE:
                Preferences.getInstance().setProtectShow(0);//后续不再显示
                CarRequest.protectLogStatistics(0);
                sendOrder();
                break;
            default:
                break;
            }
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
            // Payment check opens the WeChat pay check, overdraft recovers the stored order, and
            // the privacy case turns the feature on, logs 1 and sends the order.
            switch (mType) {
            case COMMON_DIALOG_EVENT_GOCHECK:
                Utils.weixinPayCheck(getActivity());
                break;
            case COMMON_DIALOG_EVENT_OVERDRAFT:
                TraceNetLog.log("carbooking getorverdraftorder ");
                // With no stored overdue id there is nothing to recover, so the dialog's submit
                // does nothing further.
                if (TextUtil.isEmpty(overdraftOid)) {
                    return;
                }
                if (3 == productId) {
                    RecoveryFlier recoveryFlier = new RecoveryFlier(Business.Flier);
                    recoveryFlier.recoveryByOid(getActivity(), overdraftOid);
                } else {
                    RecoveryCar recoveryCar = new RecoveryCar(Business.Car);
                    recoveryCar.recoveryByOid(getActivity(), overdraftOid);
                }
                break;
            case COMMON_DIALOG_EVENT_PROTECT_PHONE:
                ToastHelper.showShortCompleted(R.string.protect_success);
                Preferences.getInstance().setProtectShow(0);//后续不再显示
                Preferences.getInstance().setVirtualStatus(1);//开通保密
                CarRequest.protectLogStatistics(1);
                sendOrder();
                break;
            default:
                break;
            }
        }

        @Override
        public void submitOnly() {

        }
    }

    /**
     * Plain dialog showing the server's error message for codes other than 1019 and 1020.
     */
    private void showDialog(CarOrder bookingOrder) {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setTitleContent(null, bookingOrder.getErrorMsg());
        dialogHelper.show();
    }

    /**
     * Applies a successful creation. The response must pass HttpHelper.validate, or nothing
     * changes and the form stays. On success it resets the recall count and stores the creation
     * time in milliseconds. It then copies the new oid, share data and countdown fields onto the
     * shared order with the waiting status before moving on.
     */
    private void onBookingOrderCreated(CarOrder bookingOrder) {

        if (bookingOrder != null) {
            bookingOrder.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        }
        if (!HttpHelper.validate(bookingOrder, true)) {
            return;
        }

        DidiApp.mAsyncRecallCount = 0;
        Preferences.getInstance().setCreateOrderTimes(System.currentTimeMillis());

        carOrder.oid = bookingOrder.getOid();
        carOrder.getCommonAttri().status = ORDER_WAIT_ANSWER;//预约订单等待接单状态
        carOrder.share = bookingOrder.share;
        carOrder.getCommonAttri().countDown = bookingOrder.getCommonAttri().countDown;
        carOrder.getCommonAttri().countDownTime = bookingOrder.getCommonAttri().countDownTime;
        carOrder.getCommonAttri().countDownMsg = bookingOrder.getCommonAttri().countDownMsg;
        carOrder.getCommonAttri().changeTime = bookingOrder.getCommonAttri().changeTime;
        carOrder.getCommonAttri().cancelCountdownReq = bookingOrder.getCommonAttri().cancelCountdownReq;

        // Markers and the place and car model listeners are removed before moving forward; the
        // form time is cleared afterwards.
        MarkerController.removeMyMarker();
        MarkerController.removeTaxiDriverMarkerList();
        CarListenerCollection.removePlaceListener(placeListener);
        CarModelHelper.removeCarModelListener(carModelListener);
        RedirectEngine.forward();
        clearData();
    }

    /**
     * Reads the start address that the search page left in LocationHelper rather than from the
     * result intent. It requests a new estimate only for a non-custom address when both form texts
     * are set.
     */
    private void onStartAddressSelected() {
        Address start = LocationHelper.getStartAddress();
        mBookingView.setFromText(start.getDisplayName(), ResourcesHelper.getColor(R.color.text_color_yellow));
        if (start.isCustom() || TextUtil.isEmpty(mBookingView.getToText()) || TextUtil.isEmpty(mBookingView.getFromText())) {
            return;
        }
        // 获取预计价格
        getEstimatePrice();
    }

    /**
     * Same as the start handler, for the end address.
     */
    private void onEndAddressSelected() {
        Address end = LocationHelper.getEndAddress();
        mBookingView.setToText(end.getDisplayName(), ResourcesHelper.getColor(R.color.text_color_yellow));
        if (end.isCustom() || TextUtil.isEmpty(mBookingView.getToText()) || TextUtil.isEmpty(mBookingView.getFromText())) {
            return;
        }
        // 获取预计价格
        getEstimatePrice();
    }

    /**
     * Expects a "name:id" result; split on ':' it must give exactly two non-empty parts, and the
     * name must differ from the current city ignoring case. For example "CityA:12" passes, and a
     * name containing ':' is ignored. It then recomputes isOpen from the id and rewires the
     * trigger.
     */
    private void onCitySelected(final String result) {

        String[] cityRes = result.split(":");
        if (cityRes.length == 2 && !TextUtil.isEmpty(cityRes[0]) && !TextUtil.isEmpty(cityRes[1]) && !cityRes[0].equalsIgnoreCase(mBookingView.getCity())) {

            mBookingView.setCity(cityRes[0], cityRes[1], true);

            isOpen = CityListHelper.getOpenCarByCityId(cityRes[1]);
            resetOperator(isOpen);
            // Only when an estimate is cached are the places, estimate, model list and
            // LocationHelper addresses reset. The price area ends on the default prompt from
            // setDefaultEstimateLayout(null).
            if (carOrder != null && carOrder.carEstimatePrice != null) {
                carOrder.carEstimatePrice.estimatePrice = ResourcesHelper.getString(R.string.estimate_price);
                estimatePriceSuccess(carOrder.carEstimatePrice);
                carOrder.setStartPlace(null);
                carOrder.setEndPlace(null);
                carOrder.carEstimatePrice.discountPrice = 0;
                carOrder.carEstimatePrice.description = null;
                carOrder.carEstimatePrice = null;
                carOrder.carModelList = null;
                setDefaultEstimateLayout(null);
                CarModelOperator.getInstance().checkCarModel();
                LocationHelper.setStartAddress(new Address());
                LocationHelper.setEndAddress(new Address());
            }
        }
    }

    /**
     * Stores the picked time on the order, fetching the order first if needed, and re-requests the
     * estimate when both address texts are set, since the price depends on the time.
     */
    @Override
    public void onGetOrderTime(long time) {
        if (carOrder == null) {
            carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
        }
        carOrder.setTransportTime(time);
        if (!TextUtil.isEmpty(mBookingView.getToText()) && !TextUtil.isEmpty(mBookingView.getFromText())) {//选择时间的时候重新获取费用
            getEstimatePrice();
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Codes 2 and 3 read the addresses from
     * LocationHelper, while code 6 reads the "city_select_result" string from the extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 2:
            onStartAddressSelected();
            break;
        case 3:
            onEndAddressSelected();
            break;

        case 6: {
            Bundle extra = data.getExtras();
            String result = extra.getString("city_select_result");
            onCitySelected(result);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Click handler used while the city is closed, so tapping the car-model trigger only repeats
     * the select-city toast.
     */
    class ToastListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showSelectCityToast();

        }
    }

    /**
     * Reacts to a model being checked or unchecked. It re-reads the order from OrderHelper and
     * drops its model list so sendOrder rebuilds it from the flags. It then sets the flag of the
     * first model with the same cLevel.
     */
    private CarModelListener carModelListener = new CarModelListener() {
        @Override
        public void onCarModelChange(CarModel carModel, boolean isCheck) {
            CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
            if (!CollectionUtil.isEmpty(carOrder.carModelList)) {
                carOrder.carModelList.clear();
                carOrder.carModelList = null;
            }

            CarEstimatePrice carEstimatePrice = carOrder.carEstimatePrice;
            if (carEstimatePrice != null) {
                if (carEstimatePrice.currentSelectedIndexArray != null && carEstimatePrice.carModelList != null) {
                    for (int i = 0; i < carEstimatePrice.carModelList.size(); i++) {
                        if (carEstimatePrice.carModelList.get(i).cLevel == carModel.cLevel) {
                            if (isCheck) {
                                carEstimatePrice.currentSelectedIndexArray[i] = 1;
                            } else {
                                carEstimatePrice.currentSelectedIndexArray[i] = 0;
                            }
                            break;
                        }
                    }

                    // With at least one model selected, an in-progress text shows while the coupon
                    // fare is fetched; with none, or no estimate at all, the failure text is
                    // shown.
                    int selectedNum = carEstimatePrice.countSelectedNum(carEstimatePrice.currentSelectedIndexArray);
                    if (selectedNum > 0) {
                        mBookingView.showEstimatePriceLayout(ResourcesHelper.getString(R.string.estimate_price_cartype_doing));
                        getEstimatePriceCoupon(false);
                    } else {
                        estimatePriceFail();
                    }
                }
            } else {
                estimatePriceFail();
            }
        }
    };
}

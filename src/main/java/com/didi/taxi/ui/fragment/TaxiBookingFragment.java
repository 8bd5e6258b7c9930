/*
 * A taxi booking screen: the user picks a time, a start and an end, then submits a booking order.
 * onCreateView builds the BookingView and fills it from the sendable taxi order held by
 * OrderHelper. Address picks go through SearchActivity and come back in onActivityResult, which
 * reads the chosen address from LocationHelper. Submit validates, copies the view values and
 * LocationHelper addresses into taxiOrder, and sends it with retries governed by
 * TaxiOrderResendHelper. On success the order is marked sent and waiting, and RedirectEngine moves
 * forward.
 */
package com.didi.taxi.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.common.base.DidiApp;
import com.didi.common.booking.BookingView;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.common.search.SearchActivity;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.didi.taxi.helper.TaxiOrderResendHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

/**
 * 出租车预约：选择时间、起终点后发预约单，成功后进入等待应答
 */
public class TaxiBookingFragment extends SlideFragment implements BookingView.BookingListener {

    /** 预约单发出后的状态：等待接单 */
    public static final int ORDER_WAIT_ANSWER = 0;

    /**
     * The request codes also travel as search_extra_type, which tells the search screen which end
     * is being picked. onActivityResult matches on the same values.
     */
    private static final int REQUEST_START_ADDRESS = 2;
    private static final int REQUEST_END_ADDRESS = 3;

    private BookingView mBookingView;

    /**
     * Holds what OrderHelper returns for the taxi business. The form reads from it and submit
     * writes into it.
     */
    private TaxiOrder taxiOrder;

    /**
     * Stops a second title back tap from calling back() again. It is only ever set to true, so the
     * title back button acts once per fragment instance.
     */
    private boolean isclick;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleBar();
        Constant.isClearRemark = false;
        mBookingView = new BookingView(getActivity());
        mBookingView.setListener(this);
        Utils.setSyncTime();
        // When Constant.isBookingSendable is set, the sendable order is reset before initData
        // reads it. The form is then filled from the order as it stands after the reset.
        if (Constant.isBookingSendable) {
            OrderHelper.resetSendable();
        }
        // Must run after mBookingView exists, because it writes the time, addresses and city into
        // it.
        initData();
        mBookingView.initControlPanel();
        return mBookingView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }

    private void setTitleBar() {
        TitleBarHelper.showTitleBar();
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mOnBackClickListener);
        titleBar.setTitle(R.string.booking_taxi_title);
        titleBar.hideRight();
    }

    /**
     * With no order or no common attributes, only initCity(null) runs. Otherwise the order type is
     * forced to Booking and the saved departure time is restored. The address texts are restored,
     * in yellow, only when both places have non-empty names, and then the city is set.
     */
    private void initData() {
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (taxiOrder == null) {
            mBookingView.initCity(null);
            return;
        }
        CommonAttributes attributes = taxiOrder.getCommonAttri();
        if (attributes == null) {
            mBookingView.initCity(null);
            return;
        }
        attributes.orderType = OrderType.Booking;
        mBookingView.setTimeTxt(attributes.departureTime);
        // If only one place is named, neither text is restored.
        if (taxiOrder.getStartPlace() != null && taxiOrder.getEndPlace() != null) {
            String start = taxiOrder.getStartPlace().getDisplayName();
            String end = taxiOrder.getEndPlace().getDisplayName();
            if (!TextUtil.isEmpty(start) && !TextUtil.isEmpty(end)) {
                mBookingView.setFromText(start, ResourcesHelper.getColor(R.color.text_color_yellow));
                mBookingView.setToText(end, ResourcesHelper.getColor(R.color.text_color_yellow));
            }
        }
        mBookingView.initCity(attributes.city);
    }

    private void back() {
        RedirectEngine.backward();
    }

    /**
     * System back clears the time text before leaving. The title back button goes through back()
     * and leaves it in place.
     */
    @Override
    public boolean onBackPressed() {
        clearData();
        RedirectEngine.backward();
        return true;
    }

    /**
     * Only the time text is cleared; the address texts stay.
     */
    private void clearData() {
        if (mBookingView != null) {
            mBookingView.setTimeTxt("");
        }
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
     * A city tap only shows a toast asking the user to choose a city first.
     */
    @Override
    public void onCitySelected() {
        ToastHelper.showLongInfo(R.string.sel_city_first);
    }

    /**
     * 出租车预约按打表计价，没有估价页
     */
    @Override
    public void onPriceSelected() {
    }

    /**
     * Fetches the order lazily if initData found none. If there is still no order, the time is
     * dropped. fillOrder later overwrites the time with getBookingTime() anyway.
     */
    @Override
    public void onGetOrderTime(long time) {
        if (taxiOrder == null) {
            taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        }
        if (taxiOrder != null) {
            taxiOrder.setTransportTime(time);
        }
    }

    private void redirectToSearch(boolean isFromAddress) {
        int type = isFromAddress ? REQUEST_START_ADDRESS : REQUEST_END_ADDRESS;
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_extra_type", type);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_PREORDER);
        // startActivityFromFragment delivers the result to this fragment's onActivityResult with
        // the same request code.
        getActivity().startActivityFromFragment(this, intent, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the texts as they were. On success the shown name comes from
        // LocationHelper, not from the intent data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_START_ADDRESS) {
            Address start = LocationHelper.getStartAddress();
            if (start != null) {
                mBookingView.setFromText(start.getDisplayName(), ResourcesHelper.getColor(R.color.text_color_yellow));
            }
        } else if (requestCode == REQUEST_END_ADDRESS) {
            Address end = LocationHelper.getEndAddress();
            if (end != null) {
                mBookingView.setToText(end.getDisplayName(), ResourcesHelper.getColor(R.color.text_color_yellow));
            }
        }
    }

    /**
     * Checks run in this order. First, both addresses exist and all four names are non-empty.
     * Next, the start and end names differ ignoring case, so "Airport" and "airport" are rejected.
     * Then the time text is non-empty, and last the user is logged in. The first three failures
     * each show their own toast.
     */
    private boolean validate() {
        Address start = LocationHelper.getStartAddress();
        Address end = LocationHelper.getEndAddress();
        if (end == null || start == null
                || TextUtil.isEmpty(mBookingView.getFromText()) || TextUtil.isEmpty(mBookingView.getToText())
                || TextUtil.isEmpty(start.getDisplayName()) || TextUtil.isEmpty(end.getDisplayName())) {
            ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
            return false;
        }
        if (start.getDisplayName().equalsIgnoreCase(end.getDisplayName())) {
            ToastHelper.showShortInfo(getString(R.string.async_call_pos_failed));
            return false;
        }
        if (TextUtil.isEmpty(mBookingView.getTimeTxt())) {
            ToastHelper.showShortInfo(R.string.async_call_time_failed);
            return false;
        }
        return UserHelper.checkLogin();
    }

    @Override
    public void onSubmitClicked() {
        DidiApp.getInstance().playSound(R.raw.sfx_click);
        TraceLog.addLog("ptxbook_ck");
        // Submit is silently ignored when there is no order or no attributes. validate() runs only
        // once both exist.
        if (taxiOrder == null || taxiOrder.getCommonAttri() == null || !validate()) {
            return;
        }
        fillOrder();
        sendOrder();
    }

    /**
     * Copies everything the server needs into taxiOrder. The transport time comes from
     * getBookingTime(), replacing any value set by onGetOrderTime.
     */
    private void fillOrder() {
        taxiOrder.setTransportTime(mBookingView.getBookingTime());
        taxiOrder.setStartPlace(LocationHelper.getStartAddress());
        taxiOrder.setEndPlace(LocationHelper.getEndAddress());
        CommonAttributes attributes = taxiOrder.getCommonAttri();
        attributes.orderType = OrderType.Booking;
        attributes.inputType = InputType.Text;
        attributes.city = mBookingView.getCity();
        attributes.area = mBookingView.getCityId();
        attributes.departureTime = mBookingView.getTimeTxt();
    }

    private void sendOrder() {
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.sending_order), false, null);
        // start() runs before every send, including each retry from onCreateFail. Its
        // getTimeTemp() value goes with the request.
        TaxiOrderResendHelper.start();
        TaxiRequest.createBookingOrder(null, null, TaxiOrderResendHelper.getTimeTemp(),
                new ResponseListener<TaxiOrder>() {
                    @Override
                    public void onSuccess(TaxiOrder bookingOrder) {
                        // The loading dialog stays up through all retries. It is removed only on
                        // success or once retries run out.
                        TaxiOrderResendHelper.stop();
                        DialogHelper.removeLoadingDialog();
                        onBookingOrderCreated(bookingOrder);
                    }

                    @Override
                    public void onError(TaxiOrder bookingOrder) {
                        onCreateFail(bookingOrder);
                    }

                    @Override
                    public void onFail(TaxiOrder bookingOrder) {
                        onCreateFail(bookingOrder);
                    }
                });
    }

    /**
     * 失败时按重发规则再发一次，用完次数后提示错误
     */
    private void onCreateFail(TaxiOrder bookingOrder) {
        TraceNetLog.log("taxibooking create order failed, errno:" + bookingOrder.getErrorCode()
                + " errmsg:" + bookingOrder.getErrorMsg());
        // While check() returns false the order is sent again. Once it returns true the dialog is
        // removed and HttpHelper.validate handles the failed response. The number of retries
        // depends only on check().
        if (!TaxiOrderResendHelper.check()) {
            sendOrder();
            return;
        }
        DialogHelper.removeLoadingDialog();
        HttpHelper.validate(bookingOrder);
    }

    private void onBookingOrderCreated(TaxiOrder bookingOrder) {
        // A successful response still passes through HttpHelper.validate. If it is rejected, the
        // order is not marked sent and the user stays here.
        if (!HttpHelper.validate(bookingOrder)) {
            return;
        }
        LogUtil.d("taxi booking order created oid:" + bookingOrder.getOid());
        Preferences.getInstance().setCreateOrderTimes(System.currentTimeMillis());
        taxiOrder.setOid(bookingOrder.getOid());
        taxiOrder.setCreateTime(System.currentTimeMillis());
        // Status ORDER_WAIT_ANSWER (0) and setSent are applied before RedirectEngine.forward, so
        // the next screen sees a sent order that is waiting for an answer.
        taxiOrder.getCommonAttri().status = ORDER_WAIT_ANSWER;
        taxiOrder.setSent();
        MarkerController.removeMyMarker();
        MarkerController.removeTaxiDriverMarkerList();
        RedirectEngine.forward();
        // Runs after forward and clears the time text.
        clearData();
    }
}

/*
 * Requests a fare estimate and sends an order for the current start and end places, posting the
 * results on the event bus. Both requests read the places from OrderHelper and the city id from
 * LocationHelper at call time. sendOrder also adds the phone from the general preferences, plus
 * the drive account pid when a user is loaded. The instance joins AbsManager's list, so releaseAll
 * drops it and the next getInstance builds a new one.
 */
package com.didi.ddrive.managers;

import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DrivePrePriceEvent;
import com.didi.ddrive.eventbus.event.DriveSendorderEvent;
import com.didi.ddrive.eventbus.event.UnpayedOrderEvent;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.DrivePrePriceRequest;
import com.didi.ddrive.net.http.request.DriveSendorderRequest;
import com.didi.ddrive.net.http.response.DrivePrePriceResponse;
import com.didi.ddrive.net.http.response.DriveSendorderResponse;
import com.didi.frame.business.OrderHelper;

/**
 * 确认页：预估价格和发单。结果以 DrivePrePriceEvent、DriveSendorderEvent 和 UnpayedOrderEvent 通知。
 */
public class DriveConfirmManager extends AbsManager {

    private static final String TAG = "DriveConfirmManager";
    private static DriveConfirmManager sInstance;

    private DriveConfirmManager() {
    }

    /**
     * Each new instance is added to AbsManager's list by the base constructor.
     */
    public static DriveConfirmManager getInstance() {
        if (sInstance == null) {
            sInstance = new DriveConfirmManager();
        }
        return sInstance;
    }

    /**
     * Needs both places of the current order; without them nothing is sent.
     */
    public void getEstimateFare() {
        Address start = OrderHelper.getStartPlace();
        Address end = OrderHelper.getEndPlace();
        // Returning here posts no DrivePrePriceEvent at all, so a subscriber waiting for an
        // estimate receives nothing.
        if (start == null || end == null) {
            return;
        }
        DrivePrePriceRequest request = new DrivePrePriceRequest();
        request.startLat = start.getLatDouble();
        request.startLng = start.getLngDouble();
        request.endLat = end.getLatDouble();
        request.endLng = end.getLngDouble();
        request.cityId = LocationHelper.getOrderCityId();
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<DrivePrePriceResponse>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "getEstimateFare : error " + errorNo);
                        DrivePrePriceEvent event = new DrivePrePriceEvent();
                        event.responseSuccess = false;
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(DrivePrePriceResponse response) {
                        DrivePrePriceEvent event = new DrivePrePriceEvent();
                        event.responseSuccess = true;
                        event.response = response;
                        EventManager.getDefault().post(event);
                    }
                }, DrivePrePriceResponse.class);
    }

    /**
     * 发单。服务端发现未支付订单时不发单：先通知发单失败，再通知未支付订单。
     */
    public void sendOrder() {
        Address start = OrderHelper.getStartPlace();
        Address end = OrderHelper.getEndPlace();
        // Unlike the estimate, a missing place does not stop the send. Its fields are simply left
        // unset.
        DriveSendorderRequest request = new DriveSendorderRequest();
        if (DriveAccountManager.getInstance().getUser() != null) {
            request.pid = DriveAccountManager.getInstance().getUser().pid;
        }
        // The phone comes from the general preferences, not from the drive account.
        request.phone = Preferences.getInstance().getPhone();
        request.cityId = LocationHelper.getOrderCityId();
        if (start != null) {
            request.startPoiName = start.getName();
            request.startPoiAddress = start.getAddress();
            request.startLat = start.getLatDouble();
            request.startLng = start.getLngDouble();
        }
        if (end != null) {
            request.endPoiName = end.getName();
            request.endPoiAddress = end.getAddress();
            request.endLat = end.getLatDouble();
            request.endLng = end.getLngDouble();
        }
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<DriveSendorderResponse>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "sendOrder : error " + errorNo);
                        DriveSendorderEvent event = new DriveSendorderEvent();
                        event.success = false;
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(DriveSendorderResponse response) {
                        DriveSendorderEvent event = new DriveSendorderEvent();
                        event.response = response;
                        // Success needs no unpaid order and a non-zero oid. Oid 5 with no unpaid
                        // order gives true, oid 0 gives false, and any unpaid order gives false.
                        event.success = response.unpayedOrder == null && response.oid != 0;
                        // Posted before the unpaid-order event, and the bus keeps posting order,
                        // so subscribers see the failed send first.
                        EventManager.getDefault().post(event);
                        // The unpaid order and the response message go out in a second event, only
                        // when the server returned one.
                        if (response.unpayedOrder != null) {
                            UnpayedOrderEvent unpayed = new UnpayedOrderEvent();
                            unpayed.order = response.unpayedOrder;
                            unpayed.msg = response.msg;
                            EventManager.getDefault().post(unpayed);
                        }
                    }
                }, DriveSendorderResponse.class);
    }

    @Override
    public void release() {
        // The next getInstance creates a fresh manager.
        sInstance = null;
    }
}

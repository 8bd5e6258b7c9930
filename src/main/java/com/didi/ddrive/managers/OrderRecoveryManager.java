/*
 * Looks up the user's latest order on the server, copies its ids, state and details onto the
 * shared DDrive order, and then rebuilds the order screens from that state. queryLastOrder records
 * mOrderState for orders still in progress and posts OrderRecoveryEvent(true). For an order
 * awaiting charge, it instead calls queryOrderDetail, which also fills in the driver, payment,
 * rating and addresses and sets mPayState. A doRecovery method then seeds OrderStateManager with
 * the recorded state and shows a waiting fragment, so the query must finish before recovery runs.
 * The overloads that take a listener only send the request and leave the response to the caller.
 */
package com.didi.ddrive.managers;

import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.OrderRecoveryEvent;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.PayState;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.LastOrderRequest;
import com.didi.ddrive.net.http.request.OrderDetailRequest;
import com.didi.ddrive.net.http.response.LastOrderResponse;
import com.didi.ddrive.net.http.response.OrderDetailInfo;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;

public class OrderRecoveryManager extends AbsManager {

    public static final String TAG = "OrderRecoveryManager";

    /**
     * Public, but assigned only by getInstance and release.
     */
    public static OrderRecoveryManager sInstance;

    /**
     * State and pay state found by the last query; both start as NONE and are read by the
     * doRecovery methods.
     */
    public OrderState mOrderState = OrderState.NONE;
    public PayState mPayState = PayState.NONE;

    private OrderRecoveryManager() {
    }

    public static OrderRecoveryManager getInstance() {
        if (sInstance == null) {
            sInstance = new OrderRecoveryManager();
        }
        return sInstance;
    }

    /**
     * In the in-progress cases the restored state is not consumed, so the next notifying poll that
     * reports the same state posts it again.
     */
    public void doRecoveryForGoingOrder() {

        OrderHelper.switchTo(Business.DDrive);
        switch (mOrderState) {
            case NEW:
                // 派单无应答
                OrderStateManager.getInstance().newOrder();
                FragmentMgr.getInstance().showDDriveWaitForResponseFragment();
                break;

            case ACCEPT:
            case ARRIVE:
            case START_SERVICE:
            case END_SERVICE:
                OrderStateManager.getInstance().initWith(mOrderState);
                FragmentMgr.getInstance().showDDriveWaitForArrivalFragment();
                break;

            case SUBMIT_CHARGE:
            case CANCEL:
                // Proceeds only when the recorded pay state is UnPayed; with any other pay state
                // nothing is restored.
                doRecoveryWithPayState(PayState.UnPayed, -1);
                break;

            default:
                break;
        }
    }

    /**
     * recovery is handed on to the fragment. Consuming the restored state means a following poll
     * that reports the same state is ignored.
     */
    public void doRecoveryWithOrderState(int recovery) {

        OrderHelper.switchTo(Business.DDrive);
        switch (mOrderState) {

            case NEW:
                // 派单无应答
                OrderStateManager.getInstance().newOrder();
                LogUtil.d(TAG, "Current Order State : " + OrderState.NEW);
                FragmentMgr.getInstance().showDDriveWaitForResponseFragment();
                break;

            case ACCEPT:
            case ARRIVE:
            case START_SERVICE:
            case END_SERVICE:
                OrderStateManager.getInstance().initWith(mOrderState);
                LogUtil.d(TAG, "Current Order State : " + mOrderState);
                OrderStateManager.getInstance().consume(mOrderState);
                FragmentMgr.getInstance().showDDriveWaitForArrivalFragment(recovery);
                break;

            case SUBMIT_CHARGE:
            case CANCEL:

                // Null skips the pay-state check, so these states are always restored.
                doRecoveryWithPayState(null, recovery);
                break;

            default:
                break;
        }

    }

    /**
     * payState acts as a filter: null accepts any recorded pay state; otherwise it must equal
     * mPayState, or the method returns with nothing changed. The state is initialised and consumed
     * before the fragment is shown, so the first poll that matches it does not notify again.
     */
    public void doRecoveryWithPayState(PayState payState, int recovery) {

        if (payState != null && payState != mPayState) {
            return;
        }
        DDriveOrder driveOrder = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        driveOrder.payState = mPayState;

        OrderStateManager.getInstance().initWith(mOrderState);
        OrderStateManager.getInstance().consume(mOrderState);
        LogUtil.d(TAG, "Current Order State : " + mOrderState);
        LogUtil.d(TAG, "Current Pay State : " + mPayState);
        FragmentMgr.getInstance().showDDriveWaitForArrivalFragment(recovery);
    }

    /**
     * Does nothing, and posts no failure event, when no user is logged in.
     */
    public void queryLastOrder() {
        if (!DriveAccountManager.getInstance().isLogin()) {
            return;
        }
        LastOrderRequest request = new LastOrderRequest();
        KDHttpManager.getInstance()
                .performHttpRequest(TAG, request, new KDHttpManager.KDHttpListener<LastOrderResponse>() {
                    @Override
                    public void onKDHttpRequestFailure(int error) {
                        OrderRecoveryEvent event = new OrderRecoveryEvent(false);
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(LastOrderResponse response) {
                        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
                        // did and oid are copied before the state check, so they are updated even
                        // for states that post no event.
                        order.did = response.did;
                        order.oid = response.oid;

                        OrderState state = OrderState.fromStateCode(response.orderState);
                        // Any state not listed, CANCEL included, leaves mOrderState unchanged and
                        // posts no event.
                        switch (state) {
                            case NEW:
                            case ACCEPT:
                            case ARRIVE:
                            case START_SERVICE:
                            case END_SERVICE:
                                mOrderState = state;
                                OrderRecoveryEvent event = new OrderRecoveryEvent(true);
                                EventManager.getDefault().post(event);
                                break;
                            case SUBMIT_CHARGE:
                                // The event for this case comes from queryOrderDetail, which reads
                                // the oid stored just above.
                                queryOrderDetail();
                                break;
                            default:
                                break;
                        }
                    }
                }, LastOrderResponse.class);
    }

    /**
     * Besides the login check, this requires the bizSwitch preference to equal 1. The response
     * goes only to listener and changes no state here.
     */
    public void queryLastOrder(KDHttpManager.KDHttpListener<LastOrderResponse> listener) {
        if (!DriveAccountManager.getInstance().isLogin()) {
            return;
        }
        if (KDPreferenceManager.getInstance().getKDPreferenceDrive().getBizSwitch() != 1) {
            return;
        }
        LastOrderRequest request = new LastOrderRequest();
        KDHttpManager.getInstance().performHttpRequest(TAG, request, listener, LastOrderResponse.class);
    }

    public void queryOrderDetail() {
        queryOrderDetail(-1);
    }

    /**
     * -1 means use the oid already on the shared order; any other value is first stored on it. For
     * example, queryOrderDetail(-1) after queryLastOrder requests the last order's oid.
     */
    public void queryOrderDetail(long oid) {
        final DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        if (oid == -1) {
            oid = order.oid;
        } else {
            order.oid = oid;
        }
        OrderDetailRequest request = new OrderDetailRequest();
        request.oid = oid;

        KDHttpManager.getInstance()
                .performHttpRequest(TAG, request, new KDHttpManager.KDHttpListener<OrderDetailInfo>() {
                    @Override
                    public void onKDHttpRequestFailure(int error) {
                        OrderRecoveryEvent event = new OrderRecoveryEvent(false);
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(OrderDetailInfo info) {

                        // A missing driverInfo or a did of 0 leaves the existing driver and did in
                        // place.
                        if (info.driverInfo != null && info.driverInfo.did != 0) {
                            order.driver = info.driverInfo.toDriver();
                            order.did = order.driver.did;
                        }

                        order.canceller = info.cancelType;

                        int payStateCode = info.payState;

                        // Codes above PayState.CLOSED.code are folded into Payed before lookup, so
                        // any such value reads as paid.
                        if (payStateCode > PayState.CLOSED.code) {
                            payStateCode = PayState.Payed.code;
                        }

                        mPayState = PayState.fromStateCode(payStateCode);

                        order.payState = mPayState;

                        // Any positive star rating marks the order as evaluated.
                        int hasCharge = info.star > 0 ? 1 : 0;

                        order.evaluateMark = hasCharge;

                        order.evaluateScore = info.star;

                        order.payed = info.totalFee;

                        order.channel = info.channel;

                        //恢复order的commonAttributes
                        CommonAttributes commonAttributes = new CommonAttributes();
                        commonAttributes.orderType = OrderType.Realtime;
                        commonAttributes.inputType = InputType.Text;
                        order.commonAttri = commonAttributes;

                        Address start = new Address();
                        start.setName(info.startPoiName);
                        start.setAddress(info.startPoiAddress);
                        // Coordinates are stored in their string form.
                        start.lat = String.valueOf(info.startLat);
                        start.lng = String.valueOf(info.startLng);

                        Address end = new Address();
                        end.setName(info.endPoiName);
                        end.setAddress(info.endPoiAddress);
                        end.lat = String.valueOf(info.endLat);
                        end.lng = String.valueOf(info.endLng);

                        order.setStartPlace(start);
                        order.setEndPlace(end);
                        // 标记Order为从Recovery中恢复的临时单。
                        order.isFromRecovery = true;

                        // The addresses are also published through LocationHelper, so code that
                        // reads addresses from there sees the restored points.
                        LocationHelper.setStartAddress(start);
                        LocationHelper.setEndAddress(end);

                        // Set just before posting, so subscribers that read mOrderState see the
                        // state from the detail response.
                        mOrderState = OrderState.fromStateCode(info.orderState);

                        OrderRecoveryEvent event = new OrderRecoveryEvent(true);
                        EventManager.getDefault().post(event);
                    }
                }, OrderDetailInfo.class);
    }

    /**
     * Resolves and stores the oid the same way as the overload above, but leaves all handling of
     * the response to listener.
     */
    public void queryOrderDetail(long oid, KDHttpManager.KDHttpListener<OrderDetailInfo> listener) {
        final DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        if (oid == -1) {
            oid = order.oid;
        } else {
            order.oid = oid;
        }
        OrderDetailRequest request = new OrderDetailRequest();
        request.oid = oid;

        KDHttpManager.getInstance().performHttpRequest(TAG, request, listener, OrderDetailInfo.class);
    }

    /**
     * Only drops the singleton; a later getInstance starts again with NONE states.
     */
    @Override
    public void release() {
        sInstance = null;
    }

}

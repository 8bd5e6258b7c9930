/*
 * Serves the driver-is-coming screen by querying the server about the current designated-drive
 * order: the driver's profile, position, waiting fee, trip fee, cancel reasons and the details of
 * a cancelled order. Each query reads the order held for the DDrive business, sends a request
 * through the shared HTTP manager, and reports back by posting events on the event bus rather than
 * returning values. Results are also cached in fields. The last position supplies the next
 * position query's time, and the last fee events and wait figures stay readable by the screen. The
 * cancelled-order query turns pay state and canceller into an order-state change through
 * OrderStateManager.
 */
package com.didi.ddrive.managers;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.notification.CommonNotification;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.CancelReasonEvent;
import com.didi.ddrive.eventbus.event.DriverBriefInfoEvent;
import com.didi.ddrive.eventbus.event.DriverCancelNoFeeEvent;
import com.didi.ddrive.eventbus.event.DriverCancelWithFeeAndTimeEvent;
import com.didi.ddrive.eventbus.event.DriverPositionEvent;
import com.didi.ddrive.eventbus.event.DriverWaitingFeeEvent;
import com.didi.ddrive.eventbus.event.DriverWontAcceptFeeEvent;
import com.didi.ddrive.eventbus.event.DrivingFeeEvent;
import com.didi.ddrive.eventbus.event.PassengerCancelWithFeeAndTimeEvent;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.Driver;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.PayState;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.CancelReasonRequest;
import com.didi.ddrive.net.http.request.DriverBriefInfoRequest;
import com.didi.ddrive.net.http.request.DriverLocationRequest;
import com.didi.ddrive.net.http.request.DriverWaitingFeeRequest;
import com.didi.ddrive.net.http.request.DrivingFeeRequest;
import com.didi.ddrive.net.http.request.OrderDetailRequest;
import com.didi.ddrive.net.http.response.CancelReason;
import com.didi.ddrive.net.http.response.DriverBriefInfo;
import com.didi.ddrive.net.http.response.DriverPositionResponse;
import com.didi.ddrive.net.http.response.DriverWaitingFeeResponse;
import com.didi.ddrive.net.http.response.DrivingFeeResponse;
import com.didi.ddrive.net.http.response.OrderDetailInfo;
import com.didi.ddrive.net.http.response.Position;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * driver is coming 画面管理
 */
public class DriverComingManager {

    private static final String TAG = "DriverComingManager";
    private Fragment mFragment;
    /**
     * Driver model owned by this manager. Profile data and the latest non-zero coordinates are
     * merged into it, and it becomes the order's driver once the profile arrives.
     */
    private Driver mDriver;
    private LatLng pCurrent;
    /**
     * Last position returned by the server. Its time is sent with the next position query; it
     * stays null until the first non-empty reply.
     */
    public Position mLastPosition;
    /**
     * Most recent fee events, kept so the screen can read the last values at any time, not only
     * when the event is posted; a failed query leaves the previous event in place.
     */
    public DriverWaitingFeeEvent mLastDriverWaitingFeeEvent;
    public DrivingFeeEvent mLastDrivingFeeEvent;
    private String mDistance;
    private LatLng dStart;
    private LatLng dCurrent;
    private LatLng pStart;
    /**
     * Raw wait fee and wait time from the last successful waiting-fee query; both are 0 until
     * then.
     */
    public double mWaitFee;
    public long mWaitTime;
    private LocationHelper mKDLocationManager;

    /**
     * Starts with an empty Driver; nothing is queried until one of the load or query methods is
     * called.
     */
    public DriverComingManager(Fragment fragment) {
        mFragment = fragment;
        mDriver = new Driver();

    }

    public void loadDriverInfo() {
        final DDriveOrder mOrder = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);
        DriverBriefInfoRequest request = new DriverBriefInfoRequest();
        // The driver id comes from the order's driver object first, then from the order's own did.
        // If both are 0, nothing is sent. For example, driver null and did 1024 gives a request
        // for 1024.
        if (mOrder.driver != null && mOrder.driver.did != 0) {
            request.did = mOrder.driver.did;
        } else if (mOrder.did != 0) {
            request.did = mOrder.did;
        } else {
            return;
        }
        LogUtil.d("morning", "loadDriverInfo did is ===" + request.did);
        KDHttpManager
                .getInstance()
                .performHttpRequest(
                        TAG,
                        request,
                        new KDHttpManager.KDHttpListener<DriverBriefInfo>() {

                            @Override
                            public void onKDHttpRequestFailure(int errorNo) {
                                LogUtil.d(TAG,
                                        "DriverBriefInfoRequest : error "
                                                + errorNo);

                            }

                            @Override
                            public void onKDHttpRequestSuccess(
                                    DriverBriefInfo response) {
                                LogUtil.d(TAG,
                                        "DriverBriefInfoRequest : success ");
                                // The brief info is merged into the shared mDriver, which then
                                // replaces the order's driver, so later reads of the order see the
                                // profile. Only success posts an event; failure is just logged.
                                mDriver.appendBriefInfo(response);
                                mOrder.driver = mDriver;

                                DriverBriefInfoEvent event = new DriverBriefInfoEvent();
                                event.driverInfo = response;
                                EventManager.getDefault().post(event);
                            }
                        }, DriverBriefInfo.class);
    }

    /**
     * 根据场景获取取消原因
     */
    public void performGetReason(int scence, final Context context) {
        // A loading dialog is shown before the request. Only the failure and null-list paths
        // remove it here; when reasons arrive, the event is posted with the dialog still up.
        DialogHelper.loadingDialog(context,
                ResourcesHelper.getString(R.string.driver_canceled_dialog_content),
                false, null);
        CancelReasonRequest request = new CancelReasonRequest();
        // The scene value is passed through unchanged as the request's only parameter.
        request.scence = scence;
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<CancelReason>() {

                    @Override
                    public void onKDHttpRequestFailure(final int errorNo) {
                        // dismiss dialog before failure, in case leaked window
                        // occured.
                        DialogHelper.removeLoadingDialog();
                        LogUtil.d(TAG, "CancelReasonRequest : error " + errorNo);
                        // A failed request posts a CancelReasonEvent with null content, the same
                        // event the null-list reply produces.
                        EventManager.getDefault().post(
                                new CancelReasonEvent(null));
                        return;
                    }

                    @Override
                    public void onKDHttpRequestSuccess(
                            final CancelReason response) {
                        // If the reasons list is null, the dialog is removed and an empty event is
                        // posted, as on failure.
                        if (response.reasons == null) {
                            DialogHelper.removeLoadingDialog();
                            EventManager.getDefault().post(
                                    new CancelReasonEvent(null));
                            return;
                        }
                        LogUtil.d(TAG,
                                "CancelReasonRequest "
                                        + response.reasons.length);
                        // Success with a non-null list posts the whole response, so subscribers
                        // can read every reason from it.
                        EventManager.getDefault().post(
                                new CancelReasonEvent(response));
                        return;
                    }
                }, CancelReason.class);
    }

    /**
     * 查询司机位置
     */
    public void queryDriverPosition() {
        // Precondition: a DDrive order and a logged-in account whose user is set, since both are
        // dereferenced directly.
        DDriveOrder dOrder = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);

        DriverLocationRequest request = new DriverLocationRequest();
        request.oid = dOrder.oid;
        request.pid = DriveAccountManager.getInstance().user.pid;
        // The time of the last stored position is sent back. Before any position has been
        // received, the request keeps its default time.
        if (mLastPosition != null) {
            request.time = mLastPosition.time;
        }

        KDHttpManager
                .getInstance()
                .performHttpRequest(
                        TAG,
                        request,
                        new KDHttpManager.KDHttpListener<DriverPositionResponse>() {

                            @Override
                            public void onKDHttpRequestFailure(int errorNo) {
                                LogUtil.d(TAG,
                                        "queryDriverPosition : error "
                                                + errorNo);

                            }

                            @Override
                            public void onKDHttpRequestSuccess(
                                    DriverPositionResponse response) {
                                LogUtil.d(TAG,
                                        "queryDriverPosition : success ");

                                // An empty reply keeps the previous position and posts nothing.
                                if (response.getLast() == null) {
                                    return;
                                }

                                mLastPosition = response.getLast();
                                // A position with lat or lng exactly 0 is still stored and posted,
                                // but it is not copied into the driver, so the driver keeps its
                                // last non-zero coordinates. For example, lat 39.9 with lng 0
                                // leaves mDriver unchanged.
                                if (mLastPosition.lat != 0
                                        && mLastPosition.lng != 0) {
                                    mDriver.lat = mLastPosition.lat;
                                    mDriver.lng = mLastPosition.lng;
                                }

                                EventManager.getDefault().post(
                                        new DriverPositionEvent(mLastPosition));
                                return;
                            }
                        }, DriverPositionResponse.class);
    }

    /**
     * 查询司机等待费用
     */
    public void queryDriverWaitingFee() {
        // Uses only the order id and the account pid; unlike the position query, nothing from an
        // earlier reply is sent.
        DDriveOrder dOrder = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);
        DriverWaitingFeeRequest request = new DriverWaitingFeeRequest();
        request.oid = dOrder.oid;
        request.pid = DriveAccountManager.getInstance().user.pid;

        KDHttpManager
                .getInstance()
                .performHttpRequest(
                        TAG,
                        request,
                        new KDHttpManager.KDHttpListener<DriverWaitingFeeResponse>() {

                            @Override
                            public void onKDHttpRequestFailure(int errorNo) {
                                LogUtil.d(TAG,
                                        "queryDriverWaitingFee : error "
                                                + errorNo);

                            }

                            @Override
                            public void onKDHttpRequestSuccess(
                                    DriverWaitingFeeResponse response) {
                                LogUtil.d(TAG,
                                        "queryDriverWaitingFee : success ");
                                // The wait figures are cached both as raw fields and as the event
                                // object before that object is posted; failure only logs and keeps
                                // the old values.
                                mWaitFee = response.waitFee;
                                mWaitTime = response.waitTime;
                                mLastDriverWaitingFeeEvent = new DriverWaitingFeeEvent(
                                        response.waitTime, response.waitFee);
                                EventManager.getDefault().post(
                                        mLastDriverWaitingFeeEvent);
                            }
                        }, DriverWaitingFeeResponse.class);
    }

    /**
     * 查询行程费用
     */
    public void queryDrivingFee() {
        DDriveOrder dOrder = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);
        DrivingFeeRequest request = new DrivingFeeRequest();
        request.oid = dOrder.oid;
        // The trip fee uses the order's own did, not the driver object that loadDriverInfo
        // consults first.
        request.did = dOrder.did;

        KDHttpManager
                .getInstance()
                .performHttpRequest(
                        TAG,
                        request,
                        new KDHttpManager.KDHttpListener<DrivingFeeResponse>() {

                            @Override
                            public void onKDHttpRequestFailure(int errorNo) {
                                LogUtil.d(TAG, "queryDrivingFee : error "
                                        + errorNo);

                            }

                            @Override
                            public void onKDHttpRequestSuccess(
                                    DrivingFeeResponse response) {
                                LogUtil.d(TAG, "queryDrivingFee : success ");
                                // Distance and fee are wrapped in one event, which is cached
                                // before posting so the last trip fee stays readable.
                                mLastDrivingFeeEvent = new DrivingFeeEvent(
                                        response.distance, response.fee);
                                EventManager.getDefault().post(
                                        mLastDrivingFeeEvent);
                            }
                        }, DrivingFeeResponse.class);
    }

    /**
     * 查询已取消订单的详情，并根据支付状态和取消方更新订单状态
     */
    public void queryOrderDetailForOrderCanceledByDriver() {
        final DDriveOrder mOrder = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);
        OrderDetailRequest request = new OrderDetailRequest();
        request.oid = mOrder.oid;
        KDHttpManager
                .getInstance()
                .performHttpRequest(
                        TAG,
                        request,
                        new KDHttpManager.KDHttpListener<OrderDetailInfo>() {

                            // Failure does nothing: the order keeps its pay state and canceller,
                            // and no state change is made.
                            @Override
                            public void onKDHttpRequestFailure(int errorNo) {

                            }

                            @Override
                            public void onKDHttpRequestSuccess(OrderDetailInfo info) {
                                // The fee owed is the total fee only while the order is unpaid;
                                // every other pay state leaves it at 0. For example, UnPayed with
                                // totalFee 35.5 gives 35.5.
                                double myFee = 0.0;
                                if (PayState.fromStateCode(info.payState) == PayState.UnPayed) {
                                    myFee = info.totalFee;
                                }
                                // The wait time is taken for every pay state but only reaches the
                                // unpaid events.
                                long myWaitTime = info.waitTime;

                                // 取消原因要看一下detail的payState状态的
                                PayState state = PayState
                                        .fromStateCode(info.payState);
                                LogUtil.d("morning", "pay state : " + state
                                        + "info is " + info.cancelType);
                                // The canceller is recorded before branching, whatever the pay
                                // state.
                                mOrder.canceller = info.cancelType;
                                // Only UnPayed and CLOSED change the order state; any other pay
                                // state just records the canceller. Unpaid moves the order to
                                // CANCEL with a fee-and-time event, choosing the driver or
                                // passenger variant by cancelType.
                                if (state == PayState.UnPayed) {
                                    mOrder.payState = state;

                                    // cancelType 3 表示司机取消
                                    if (info.cancelType != 3) {
                                        OrderStateManager
                                                .getInstance()
                                                .updateOrderState(
                                                        OrderState.CANCEL,
                                                        new PassengerCancelWithFeeAndTimeEvent(
                                                                myWaitTime,
                                                                myFee));
                                    }
                                    else {
                                        OrderStateManager
                                                .getInstance()
                                                .updateOrderState(
                                                        OrderState.CANCEL,
                                                        new DriverCancelWithFeeAndTimeEvent(
                                                                myWaitTime,
                                                                myFee));
                                    }
                                } else if (state == PayState.CLOSED) {
                                    // The previous pay state must be read before it is overwritten
                                    // on the next line; in the other order the check would always
                                    // be false. If the order was last seen unpaid, it closes with
                                    // the won't-accept-fee event regardless of cancelType.
                                    boolean isPassengerCancel = mOrder.payState == PayState.UnPayed;
                                    mOrder.payState = state;
                                    if (isPassengerCancel) {
                                        OrderStateManager
                                                .getInstance()
                                                .updateOrderState(
                                                        OrderState.CLOSED,
                                                        new DriverWontAcceptFeeEvent());

                                    } else {
                                        // When the order was not previously unpaid, a driver
                                        // cancellation (type 3) closes with the no-fee event and
                                        // any other canceller with the won't-accept-fee event.
                                        if (info.cancelType == 3) {
                                            OrderStateManager
                                                    .getInstance()
                                                    .updateOrderState(
                                                            OrderState.CLOSED,
                                                            new DriverCancelNoFeeEvent());
                                        }
                                        else {
                                            OrderStateManager
                                                    .getInstance()
                                                    .updateOrderState(
                                                            OrderState.CLOSED,
                                                            new DriverWontAcceptFeeEvent());
                                        }
                                    }
                                }
                            }
                        }, OrderDetailInfo.class);
    }

    /**
     * Empty or null messages are dropped. A notification titled with the app name is raised only
     * when the app is not in the foreground, and the caller's context class is passed along with
     * it.
     */
    public static void showNotification(Context context, String msg) {
        if (TextUtil.isEmpty(msg)) {
            return;
        }
        if (!Utils.isAppTopFront(context, Utils.getPackageName(context))) {
            CommonNotification.sendNotification(
                    ResourcesHelper.getString(R.string.app_name), msg,
                    context.getClass());
        }
    }

    /**
     * update driver overly
     *
     */
    public void updateDriverOverlay() {

    }

    public void removeOverlays() {
    }

    /**
     * Only records the passenger's latest position in pCurrent; no map drawing happens in this
     * method.
     */
    public void updatePassengerOverlay(LatLng latLng) {
        this.pCurrent = latLng;
    }
}

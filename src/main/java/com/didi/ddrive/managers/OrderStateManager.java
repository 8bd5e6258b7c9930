/*
 * Keeps the single current OrderState for the shared DDrive order and turns server polls into
 * state changes plus event-bus notifications. queryOrderState fetches the order's state and maps
 * each server state and pay state to a target OrderState and a specific event. It then calls
 * updateOrderState, which hops to the main thread before post applies the change. post changes
 * mCurrentState under mLock and, when asked to notify, posts the specific event followed by an
 * OrderStatusChangedEvent. The mConsumed flag lets a screen mark the current state as handled, so
 * that repeated polls reporting it stop re-notifying.
 */
package com.didi.ddrive.managers;

import android.os.Handler;
import android.os.Looper;

import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.CSCloseEvent;
import com.didi.ddrive.eventbus.event.DestinationArrivedEvent;
import com.didi.ddrive.eventbus.event.DriverAcceptedCashEvent;
import com.didi.ddrive.eventbus.event.DriverArrivedEvent;
import com.didi.ddrive.eventbus.event.DriverCancelEvent;
import com.didi.ddrive.eventbus.event.OrderAcceptedEvent;
import com.didi.ddrive.eventbus.event.OrderStatusChangedEvent;
import com.didi.ddrive.eventbus.event.OrderTimeoutEvent;
import com.didi.ddrive.eventbus.event.PaymentEvent;
import com.didi.ddrive.eventbus.event.StartOffEvent;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.PayState;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.OrderStateRequest;
import com.didi.ddrive.net.http.response.OrderStateResponse;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

public class OrderStateManager extends AbsManager {

    private static final String TAG = "DriverOrderStateManager";
    private static OrderStateManager sStateManager;

    /**
     * Guarded by mLock together with mConsumed; starts as NEW.
     */
    private OrderState mCurrentState;
    private Object mLock = new Object();
    /**
     * Bound to the main looper, so state changes requested from any thread are applied on the main
     * thread.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * True once the current state has been handled through consume; cleared whenever the state is
     * set or changes.
     */
    private boolean mConsumed;

    private OrderStateManager() {
        mCurrentState = OrderState.NEW;
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls share one instance.
     */
    public static OrderStateManager getInstance() {
        synchronized (OrderStateManager.class) {
            if (sStateManager == null) {
                sStateManager = new OrderStateManager();
            }
            return sStateManager;
        }
    }

    private void notifyEvent(Object event) {
        EventManager.getDefault().post(event);
    }

    /**
     * A null event posts nothing at all, not even the status change. The status event goes out
     * after the specific one and carries mCurrentState, which the caller has already set to the
     * new state.
     */
    private void notifyStateChanged(Object event) {

        if (event == null) {
            return;
        }
        LogUtil.d(TAG, "notifyStateChanged ---- Event name : " + event.getClass().getName());


        EventManager.getDefault().post(event);
        EventManager.getDefault().post(new OrderStatusChangedEvent(mCurrentState));
    }

    /**
     * async is the notify flag: false still changes the state but posts nothing. Trace: with the
     * current state ACCEPT and not consumed, an incoming ACCEPT with notify posts the event again,
     * and once consumed the same state is dropped. An incoming ARRIVE sets ARRIVE, clears
     * mConsumed and posts the event.
     */
    private void post(OrderState to, Object event, boolean async) {

        if (event != null) {
            LogUtil.d(TAG, "updateOrderState --- Event name : " + event.getClass().getName());
        }

        synchronized (mLock) {

            OrderState from = mCurrentState;
            if (to == null) {
                throw new NullPointerException("Only non-null state is accepted.");
            }

            if (to == from) {
                if (mConsumed) {
                    LogUtil.d(TAG, "updateOrderState --- same as previous but ignore");
                    return;
                }
                if (async) {
                    notifyStateChanged(event);
                    LogUtil.d(TAG, "updateOrderState --- same as previous & notify");
                }
                return;
            }
            mCurrentState = to;
            mConsumed = false;
            if (async) {
                notifyStateChanged(event);
                LogUtil.d(TAG, "updateOrderState --- update & notify");
            }
        }
    }

    /**
     * Has an effect only when state matches the current one, so consuming a stale state does
     * nothing.
     */
    public void consume(OrderState state) {

        synchronized (mLock) {

            if (state == mCurrentState) {
                mConsumed = true;
            }

        }
    }

    public OrderState getCurrentState() {
        synchronized (mLock) {
            return mCurrentState;
        }

    }

    /**
     * Sets the state directly without posting anything and leaves it unconsumed.
     */
    public void initWith(OrderState state) {
        synchronized (mLock) {
            mCurrentState = state;
            mConsumed = false;
        }

    }

    public void newOrder() {
        initWith(OrderState.NEW);
    }

    public void queryOrderState() {
        OrderStateRequest request = new OrderStateRequest();

        final DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        request.oid = order.oid;

        // An oid of 0 means there is no order to poll, so no request is sent.
        if (request.oid == 0) {
            return;
        }

        LogUtil.d("morning", "轮询订单状态的orderid 为" + order.oid);

        KDPreferenceDrive.User account = DriveAccountManager.getInstance().getUser();
        if (account != null) {
            request.pid = account.pid;
        } else {
            // -1 is sent as the pid when no user is signed in.
            request.pid = -1;
        }

        KDHttpManager.getInstance()
                .performHttpRequest(TAG, request, new KDHttpManager.KDHttpListener<OrderStateResponse>() {
                    @Override
                    public void onKDHttpRequestFailure(int error) {
                        // Failures are only logged; the state stays as it was and no event is
                        // posted.
                        LogUtil.d(TAG, "OrderStateRequest : error " + error);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(OrderStateResponse response) {
                        // A server state outside the branches below changes nothing.
                        OrderState state = OrderState.fromStateCode(response.state);
                        LogUtil.d(TAG, "OrderStateRequest : success " + state.name());

                        if (state == OrderState.NEW) {
                            // NEW is applied without notification, so it never produces events.
                            updateOrderState(state, null, false);

                        } else if (state == OrderState.ARRIVE) {

                            DriverArrivedEvent accepted = new DriverArrivedEvent();
                            updateOrderState(state, accepted);

                        } else if (state == OrderState.CANCEL) {

                            // A cancelled order with a Payed pay state becomes PAYED, one with a
                            // CLOSED pay state becomes CLOSED, and any other becomes CANCEL.
                            PayState payState = PayState.fromStateCode(response.payState);
                            if (payState == PayState.Payed) {
                                DriverAcceptedCashEvent accepted = new DriverAcceptedCashEvent();
                                updateOrderState(OrderState.PAYED, accepted);
                            } else {
                                OrderState cancelState = OrderState.CANCEL;
                                if (payState == PayState.CLOSED) {
                                    cancelState = OrderState.CLOSED;
                                }
                                DriverCancelEvent canceled = new DriverCancelEvent();
                                updateOrderState(cancelState, canceled);

                            }

                        } else if (state == OrderState.START_SERVICE) {

                            StartOffEvent startOff = new StartOffEvent();
                            updateOrderState(state, startOff);
                        } else if (state == OrderState.ACCEPT) {

                            OrderAcceptedEvent event = new OrderAcceptedEvent();
                            event.did = response.did;
                            // The driver id is stored on the shared order as well as on the event.
                            order.did = response.did;
                            LogUtil.d("morning", "抢单后司机ID为" + response.did);

                            updateOrderState(state, event);

                        } else if (state == OrderState.TIMEOUT) {

                            OrderTimeoutEvent timeoutEvent = new OrderTimeoutEvent();
                            updateOrderState(state, timeoutEvent);
                        } else if (state == OrderState.END_SERVICE) {

                            DestinationArrivedEvent arrivedEvent = new DestinationArrivedEvent();
                            updateOrderState(state, arrivedEvent);
                        } else if (state == OrderState.SUBMIT_CHARGE) {

                            int payStateSrc = response.payState;
                            // Codes above PayState.CLOSED.code are treated as Payed before lookup.
                            // A pay state other than Payed, CLOSED or UnPayed leaves the state
                            // unchanged.
                            if (payStateSrc > PayState.CLOSED.code) {
                                payStateSrc = PayState.Payed.code;
                            }
                            PayState payState = PayState.fromStateCode(payStateSrc);
                            if (payState == PayState.Payed) {
                                DriverAcceptedCashEvent accepted = new DriverAcceptedCashEvent();
                                updateOrderState(OrderState.PAYED, accepted);
                            } else if (payState == PayState.CLOSED) {
                                CSCloseEvent canceled = new CSCloseEvent();
                                updateOrderState(OrderState.CLOSED, canceled);
                            } else if (payState == PayState.UnPayed) {
                                PaymentEvent payEvent = new PaymentEvent();
                                updateOrderState(OrderState.SUBMIT_CHARGE, payEvent);
                            }
                        }
                    }
                }, OrderStateResponse.class);
    }

    @Override
    public void release() {
        // Drops only the singleton; runnables already queued on the main thread still apply to
        // this instance.
        sStateManager = null;
    }

    /**
     * Same effect as initWith.
     */
    public void setCurrentState(OrderState newState) {

        synchronized (mLock) {
            mCurrentState = newState;
            mConsumed = false;
        }

    }

    /**
     * Always notifies subscribers of the change.
     */
    public void updateOrderState(final OrderState newState, final Object event) {
        updateOrderState(newState, event, true);
    }

    /**
     * The change is queued even when this is called on the main thread, so getCurrentState read
     * right after the call may still return the old state.
     */
    public void updateOrderState(final OrderState newState, final Object event, final boolean async) {

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                post(newState, event, async);
            }
        });
    }

}

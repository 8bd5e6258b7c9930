/*
 * Runs the screen shown while a car order waits for a driver to respond. onViewCreated takes the
 * sendable Car order and, unless the looper is ready to resend, starts CarOrderLooper and
 * registers a push listener. Order states then arrive by push (doOrderStatusGot) and, as a
 * fallback, by HTTP queries that the looper callbacks trigger (queryOrderStatusListener, then
 * onQueryOrderDetail). An answered order moves on to the arrival fragment, and a timed-out one
 * moves to the resend flow. Pushed service messages open a DrawerView bar whose confirm button
 * applies a tip, wait or remark change and sends it with CarRequest.changeTip. A java.util.Timer
 * feeding the Handler drives a countdown loading dialog for sub-statuses 7001 and 7002.
 */
package com.didi.car.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.car.business.CarOrderLooper;
import com.didi.car.helper.CarPushHelper;
import com.didi.car.model.CarFlag;
import com.didi.car.model.CarHistoryOrder;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarOrderState;
import com.didi.car.model.CarServiceMessage;
import com.didi.car.net.CarRequest;
import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.base.DidiApp;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.BusinessSwitchIntroHelper;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.RemarkHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.notification.CommonNotification;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.price.PriceHelper;
import com.didi.frame.price.PriceListener;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.remark.RemarkListener;
import com.didi.frame.remark.RemarkOperator;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.taxi.business.TaxiOrderLooper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import x.Button;
import x.LinearLayout;

/**
 * 快车等待应答
 */
public class CarWaitForResponseFragment extends SlideFragment {
    /**
     * Compared with CarServiceMessage.msgType in onConfirmTimely, remindListener and showReceived
     * to choose which order field a message changes.
     */
    public final static int WAIT             = 1;
    public final static int REMARK           = 2;
    /**
     * Step by which updateDrivers raises the number of lit driver markers on each update.
     */
    private static final int DRIVER_COUNT = 5;
    public static final int ADD_PRICE = 0;
	private DrawerView bar;
	private View mView;
    /**
     * Makes the driver-coming sound play at most once between resets. doYuying, doOrderStatusGot
     * and onQueryOrderDetail all check and set it, and clear() resets it.
     */
    private boolean isPlayed = false;
    /**
     * Number of driver markers currently lit. It only grows in updateDrivers, and the looper's
     * onStop callback sets it back to 0.
     */
    private int mDrivers = 0;
    /**
     * Set in onCreateView from the fragment arguments. It selects the confirm-panel setup in
     * onViewCreated and the resend target in redictFragment.
     */
    private boolean mIsFromRecovery = false;
    /**
     * Set only from a status query response, and queries are only sent while it is false. Once
     * true, it stays true for this instance and the HTTP fallback stops.
     */
    private boolean mStopLoopHttpOrderStatus = false;
    
    public static final int ORDER_WAIT_ANSWER = 0;
    /**
     * 0 while no countdown runs; otherwise the sub-status (7001 or 7002) being counted down.
     * doYuying uses it to avoid restarting the timer on repeated pushes, and the handler uses it
     * to pick the message format.
     */
    private int subStatus = 0;
    /**
     * Built in the instance initializer, so it is bound to the looper of the thread that
     * constructs the fragment. Timer ticks post to it so that dialogs are not touched from the
     * timer thread.
     */
    private Handler handler;
	private Context mContext;
	/**
	 * Codes the timer task sends to the handler: counting down, updating, and finished.
	 */
	private static int MSG_TYPE_PK = 100;
	private static int MSG_TYPE_LOADING = 101;
	private static int MSG_TYPE_CANCEL = 102;
	/**
	 * Ticks of the "order updating" dialog left after the countdown ends. It is static, so
	 * startTimer and clearYuying reset it to 300.
	 */
	private static int LOADING_TIME = 300;
	/**
	 * Remaining countdown seconds from the server, decremented once per timer tick. It is static,
	 * so it is shared by all instances.
	 */
	private static int pkWait;
	private static int pkDriverNums = 0;
	private String pkMsg = "";
    /**
     * A cancelled java.util.Timer cannot schedule again, so startTimer replaces this field instead
     * of reusing it.
     */
    private Timer myTimer = new Timer();
   
    private String oid;
    private int msgType;
    private String msgValue;
    private String extrLog;
    /**
     * The single cancel or info dialog. initDialog dismisses any previous one before it builds a
     * new one.
     */
    private DialogHelper dialog;
    /**
     * Order tag attached to the trace logs of cancel-dialog events.
     */
    private String mBiLogOid = "";
    /**
     * Cleared when the user confirms a bar message and set again when doChangeTip succeeds. While
     * it is false, onOrderModified leaves the confirm panel alone.
     */
    private boolean isShowSubmitBtn = true;
    
    /**
     * Push message types handled in commonListener.onMessageReceived.
     */
    public static final int COMMON_MESSAGE_TYPE_ADD_PRICE = 23;
    public static final int COMMON_MESSAGE_TYPE_DOWN_NOTICE = 22;
    
    /******************************* order info ************************************************/
    private CarOrder order;


    /**
     * Returns true on every back press and takes no other action. This screen is left only through
     * cancel or one of the redirect methods.
     */
    @Override
	public boolean onBackPressed() {
		return true;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
    	TraceLog.addLog("pgxwfp_sw");
        mContext = getActivity();
        // Reads "from" from the arguments, so the arguments must already be set when the view is
        // created.
        mIsFromRecovery = isFromOrderRecovery();
        if (mIsFromRecovery) {
        }
        // Not attached to the container. The view is kept in mView so that onViewCreated and later
        // bar lookups can find children in it.
        mView = inflater.inflate(R.layout.car_wait_for_response, null, true);
        return mView;
    }
	
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
	public void onDestroyView() {
    	// Undoes what onViewCreated and setBarListener registered, so the push helpers, operators
    	// and redirect engine stop calling back into this destroyed view. It also stops any
    	// countdown through clearYuying.
    	super.onDestroyView();
    	BusinessSwitchIntroHelper.getInstance().closeDialog();
    	DriversHelper.stopCarAnimationDrivers();
		RedirectEngine.removeRedirectListener(redirectListener);
		
		PriceHelper.removePriceListener(priceListener);
        RemarkHelper.removeRemarkListener(remarkListener);
		
        CarPushHelper.unregisterTimelyRemindListener();
        CarPushHelper.unregisterCommonMesssageListener();
        CarPushHelper.unregisterOrderStatusListener();
        clearYuying();
		
        RemarkOperator.getInstance().getTrigger().removeListener(operatorListener);
		PriceOperator.getInstance().getTrigger().removeListener(operatorListener);
		// Clearing the stored message keeps a recreated view from reopening the bar, because
		// onViewCreated calls setUpBar only when order.carServiceMessage is non-null.
		closeBar(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Step order matters here. The loop listener is set before checkIsResend starts the
        // looper, and order is fetched before checkIsResend because the resend path reaches
        // closeBar, which reads order. closeBar tolerates bar still being null at that point.
        super.onViewCreated(view, savedInstanceState);
        // resizeRecursively
        WindowUtil.resizeRecursively(mView);
        // set looper 
        CarOrderLooper.getInstance().setLoopListener(loopListener);
        // The common message listener is registered through registerOrderHitMessageListener, and
        // push messages reach commonListener from then on.
        CarPushHelper.registerOrderHitMessageListener(commonListener);
        CarPushHelper.registerTimelyRemindListener(remindListener);

        // The Car order that closeBar, setUpBar, the bar buttons and remindListener read and
        // update.
        order = (CarOrder)OrderHelper.getSendableByBusiness(Business.Car);
        mBiLogOid = "[order_id_g="+order.getOid() + "]";
        
        checkIsResend();
        setTitleBar();
        setControlPanel();
        bar = (DrawerView) mView.findViewById(R.id.car_wait_for_response_info_bar);
        setBarListener();
        // Shows again a service message that was pending when the view was rebuilt.
        if (order != null && order.carServiceMessage != null) {
            setUpBar(order.carServiceMessage);
        }
        setRedirectListener();
        // On recovery, the confirm panel flips up when the order has unsent changes. Otherwise it
        // flips down after 250 ms.
        if (mIsFromRecovery) {
            if (OrderHelper.isModified()) {
                ControlPanelHelper.flipConfirmUpDelayed();
            } else {
                ControlPanelHelper.flipConfirmDownDelayed(250);
            }
            
        }
        // 隐藏多业务图标
        SwitcherHelper.hideBusiness(Business.Activity);
        SwitcherHelper.hideBusiness(Business.Beatles);
        SwitcherHelper.hideBusiness(Business.DDrive);
        SwitcherHelper.hideBusiness(Business.Topic);
        // 地图处理 
        setFromPoiToMapCenter();
    }
	
	/**
	 * Centers the map on the sendable order's start point. If the order or its start point is
	 * missing, nothing changes.
	 */
	private void setFromPoiToMapCenter() {
        CarOrder sendable = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
        if (sendable != null && sendable.getStartLatLng() != null) {
            MapController.setMapCenter(sendable.getStartLatDouble(), sendable.getStartLngDouble()); 
        } 

	}
	
	/**
	 * If the looper is ready to resend, this jumps straight to the resend flow. Otherwise it
	 * switches to Car, shows the wait map, starts looping and registers the push listener, so
	 * order-state pushes are only handled on this path.
	 */
	private void checkIsResend() {
		// 快车重发逻辑 
        if (CarOrderLooper.getInstance().isReadyResend()) {
            redictFragment();
        } else {
            OrderHelper.switchTo(Business.Car);
            SwitcherMapHelper.showWaitMapView();
            CarOrderLooper.getInstance().start();
            registerPush();
        }
	}
	
	/**
	 * Replaces the left title action with nothing and puts cancel-order on the right, so
	 * cancelling goes through showCancelDialog.
	 */
	private void setTitleBar() {
		TitleBarHelper.getTitleBar().setTitle(R.string.wait_for_response_title);
        TitleBarHelper.getTitleBar().setRightText(R.string.cancel_order_bartip, cancelClickListener);
        TitleBarHelper.getTitleBar().hideLeft();
        TitleBarHelper.getTitleBar().setEnabled(true);
	}
	
	OnClickListener cancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showCancelDialog();
		}
	};
	
	/**
	 * Used by showInfoDialog after a termination error. Acknowledging it clears state and returns
	 * home.
	 */
	DialogHelper.DialogHelperListener infoListener = new DialogHelper.DialogHelperListener() {
        
        @Override
        public void submitOnly() {
            redictRealtimeFragment();
        }
        
        @Override
        public void cancel() {
            
        }
    };

    /**
     * Receives the looper callbacks. It is set in onViewCreated and detached in onStop.
     */
    private TaxiOrderLooper.LoopListener loopListener = new TaxiOrderLooper.LoopListener() {

        @Override
        public void onCarGetState() {
            // HTTP fallback. The status is queried only while the server switch allows polling and
            // push has not yet reported any driver (push count <= 0).
            if (!mStopLoopHttpOrderStatus && CarOrderLooper.getInstance().getPushCarNum() <= 0) {
                String orderId = CarOrderLooper.getInstance().getOid();
                if (!TextUtil.isEmpty(orderId)) {
                    CarRequest.queryOrderStatus(orderId, 2, queryOrderStatusListener);
                }
            }
        }

        @Override
        public void onFinish() {

        }

        // Asks for the order status over the push channel, passing how many times the order was
        // sent. It does nothing without an order id.
        @Override
        public void onGetState() {
            LogUtil.d("carloopListener onGetState");
            String orderId = CarOrderLooper.getInstance().getOid();
            if (TextUtil.isEmpty(orderId)) {
                return;
            }
            CarPushHelper.sendOrderStatusMessage(orderId, 0, CarOrderLooper.getInstance().getmSentCnt(), null);
        }

        // Fetches an intro flag for this order and shows the business-switch intro dialog only
        // when the flag validates.
        @Override
        public void onGuide() {
            String orderId = CarOrderLooper.getInstance().getOid();
            if (TextUtil.isEmpty(orderId)) {
                return;
            }
            CarRequest.getIntroGuideFlag(2, orderId, new ResponseListener<CarFlag>() {

                @Override
                public void onSuccess(CarFlag flag) {
                    if (HttpHelper.validate(flag)) {
                        BusinessSwitchIntroHelper.getInstance().setFragment(CarWaitForResponseFragment.this)
                                .setFlagAndBusiness(flag, Business.Car).showDialog();
                    }
                }
            });
        }

        @Override
        public void onIfWait() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onRedict() {
            redictFragment();
        }

        // Detaches this listener and resets the lit-marker count, so a later updateDrivers starts
        // again from zero.
        @Override
        public void onStop() {
            LogUtil.d("listenerTaxi=" + loopListener);
            CarOrderLooper.getInstance().setLoopListener(null);
            mDrivers = 0;
        }
    };

    /**
     * Handles the HTTP status response. Every response refreshes the polling switch.
     */
    private ResponseListener<CarOrderState> queryOrderStatusListener = new ResponseListener<CarOrderState>() {

        @Override
        public void onSuccess(CarOrderState state) {
            // 开关未打开时停止 HTTP 轮询订单状态
            mStopLoopHttpOrderStatus = state.switchOpen != 1;
            // Fetches the order detail only when the status is 4, a looper still runs and push has
            // reported no drivers. The detail fetch makes the final redirect decision.
            if (!mStopLoopHttpOrderStatus && state.status == 4
                    && OrderLooper.hasLooperRunning() && CarOrderLooper.getInstance().getPushCarNum() <= 0) {
                String orderId = CarOrderLooper.getInstance().getOid();
                if (!TextUtil.isEmpty(orderId)) {
                    onQueryOrderDetail(orderId);
                }
            }
        }
    };
	
	 /**
     * 销毁资源，
     */
    private void clear() {
        // Shared teardown that runs before each redirect: markers, bar, drivers, push status
        // listener, loopers, dialogs, countdown and the sound flag. The redirect paths check
        // OrderLooper.hasLooperRunning before acting.
        DriversHelper.stopCarAnimationDrivers();
        closeBar(true);
        // 清空司机
        DriversHelper.clearAllDrivers();
        CarPushHelper.unregisterOrderStatusListener();
        OrderLooper.stopAllLooper();
        closeCancelDialog();
        DialogHelper.removeLoadingDialog();
        clearYuying();
        isPlayed = false;
    }

    /**
     * Stops the countdown: removes the queued countdown and updating messages, resets LOADING_TIME
     * and subStatus, and cancels the timer. Because of that cancel, startTimer must create a fresh
     * Timer.
     */
    private void clearYuying() {
    	DialogHelper.removeLoadingDialog();
        handler.removeMessages(MSG_TYPE_PK);
        handler.removeMessages(MSG_TYPE_LOADING);
        LOADING_TIME = 300;
        subStatus = 0;
        if (myTimer != null) {
            myTimer.cancel();
        }

    }

    /**
     * With isClear false, the bar only closes and keeps its message; setUpBar uses this before
     * replacing it, and so does the countdown handler. With isClear true, the bar also becomes
     * invisible and order.carServiceMessage is dropped.
     */
    private void closeBar(boolean isClear) {
    	if (bar != null)
            bar.close();
    	
        if (isClear) {
        	if (bar != null)
                bar.setVisibility(View.INVISIBLE);
            order.carServiceMessage = null;
        }
    }
    
    private void closeCancelDialog() {
    	 if (dialog != null) {
    		 dialog.dismiss();
         	 dialog = null;
    	 }
    }

    /**
     * Shows a loading dialog and terminates all orders. Each outcome removes the dialog first.
     */
    private void doCancel() {
        DialogHelper.loadingDialog(getActivity(),
                ResourcesHelper.getString(R.string.canceling_order), true,
                null);
        OrderTerminator.terminateAll(new OrderTerminatorListener() {

            @Override
            public void onOrderTerminateFail(BaseObject responseInfo,
                                             Bundle command) {
                DialogHelper.removeLoadingDialog();
                // On failure, the errno goes to HttpHelper and the screen stays as it is.
                HttpHelper.validateHttpState(responseInfo.errno, null, false);
            }
            
            @Override
            public void onOrderTerminateError(BaseObject responseInfo,
                                              Bundle command) {
                DialogHelper.removeLoadingDialog();
                // On error, the server message is shown; acknowledging it goes home through
                // infoListener.
                showInfoDialog(responseInfo);
            }
            
            @Override
            public void onOrderTerminateSuccess(BaseObject responseInfo,
                                                Bundle command) {
                DialogHelper.removeLoadingDialog();
                closeBar(true);
                // Booking orders re-center on the current location and reset the departure to the
                // current address. Other orders re-center on the existing departure point. Both
                // then go home.
                if (order.isBooking()) {
                    LatLng latLng = LocationHelper.getCurrentPoint();
                    if (latLng != null) {
                        MapController.setMapCenter(latLng.latitude, latLng.longitude);
                    }
                    DepartureHelper.setDepart(LocationHelper.getCurrentAddress());
                    
                } else {
                    MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
                }
                redictRealtimeFragment();
            }
        });
    }
    
	/**
	 * Sends the changes the user confirmed in the bar. onFinish shows the server error when the
	 * response is not available. onSuccess closes the bar and re-enables the panel flips in
	 * onOrderModified.
	 */
	private void doChangeTip() {
	    ToastHelper.showLongInfo(R.string.submiting);
		DidiApp.getInstance().playSound(R.raw.sfx_click);
        CarRequest.changeTip(new ResponseListener<BaseObject>() {
            
            @Override
            public void onFinish(BaseObject response) {
                if (!BaseObject.isAvailable(response)) {
                	ToastHelper.showLongError(response.getErrorMsg());
                }
            }
            
            @Override
            public void onSuccess(BaseObject response) {
                order.setSent();
                closeBar(true);
                isShowSubmitBtn = true;
                ToastHelper.showLongCompleteMessage(response.getErrorMsg());
                // The response arrives asynchronously, so the panel flips down only if this
                // fragment is still the current one.
                if (FragmentMgr.getInstance().getCurrentFragment() == CarWaitForResponseFragment.this) {
                    ControlPanelHelper.flipConfirmDown();
                }
            }
        });
	}

	/**
	 * Central handler for pushed order states. The countdown is updated first. A timeout closes
	 * the bar and goes to resend, but only while the fragment is not paused. Otherwise the driver
	 * count is stored and markers are lit, and a positive status with a running looper leads to
	 * the arrival screen.
	 */
	private void doOrderStatusGot(final CarOrderState orderState) {
		doYuying(orderState);
		if (orderState.isTimeout) {
            closeBar(true);
            if (!isPaused()) {
            	TCAgent.onEvent(mContext, "noredirect");
                redictFragment();
            }
		} else {
		    CarOrderLooper.getInstance().setPushCarNum(orderState.driverCount);
            if (!isPaused())
                updateDrivers(CarOrderLooper.getInstance().getPushCarNum());
            
			// Any status above 0 counts as answered here, while the HTTP path redirects only on
			// status 4.
			if(orderState.status > 0 && OrderLooper.hasLooperRunning()) {
				TCAgent.onEvent(mContext, "pushredirect");
				closeBar(true);
				clearYuying();
				if (!isPlayed) {
                    if(Utils.isInChristmasDay()){
                        DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
                    }else{
                        DidiApp.getInstance().playMustSound(R.raw.car_driver_coming);
                    }
		    		isPlayed = true;
		    	}
		    	
                // This local shadows the order field. The looper's sendable receives the driver,
                // the state and the status before it is committed in redictArrivelFragment.
                CarOrder order = (CarOrder) CarOrderLooper.getInstance().getSendable();
                order.carDriver = orderState.driver;
                order.orderState = orderState;
                order.getCommonAttri().status = orderState.status;
	            // Restarts the trace alarm for this order with the request counter reset to 0.
	            CommonAlarmManager.cancelRequest4Trace();
	            Constant.REQUEST_CNT = 0; 
	            CommonAlarmManager.setRequest4Trace(order.getOid());
                redictArrivelFragment();
			}
		}
	}
	
	/**
	 * Starts the countdown dialog. For 7001, the driver count is refreshed on every push, but the
	 * timer starts only when no countdown runs. For 7002, it starts whenever the current countdown
	 * is not already 7002. For example, pushes of 7001, 7001, 7002 start the timer on the first
	 * and third push.
	 */
	private void doYuying(CarOrderState orderState) {
		//PK
		if (orderState.subStatus == 7001) {
			pkDriverNums = orderState.pkDriverNums;
			if (subStatus == 0) {
				subStatus = 7001;
				pkWait = orderState.pkWaitTime;
				pkMsg = orderState.pkMsg;
				if (!isPlayed) {
                    if(Utils.isInChristmasDay()){
                        DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
                    }else{
                        DidiApp.getInstance().playMustSound(R.raw.car_driver_coming);
                    }
		    		isPlayed = true;
		    	}
				startTimer();
			}
		//预应答
		} else if (orderState.subStatus == 7002) {
			if (subStatus != 7002) {
				subStatus = 7002;
				pkWait = orderState.pkWaitTime;
				pkMsg = orderState.pkMsg;
				startTimer();
			}
		}
		
	}
	
	/**
	 * Lights markers in steps of DRIVER_COUNT and never lowers them. With a count of 12 pushed
	 * three times from 0, it goes to 5, then 10, then 12, because 10 < 12 - 5 is false on the
	 * third push.
	 */
	private void updateDrivers(int pushCarNum) {
        if (pushCarNum > 0 && pushCarNum > mDrivers) {
            if (mDrivers < pushCarNum) {
                if (mDrivers < pushCarNum - DRIVER_COUNT) {
                    mDrivers += DRIVER_COUNT;
                } else {
                    mDrivers = pushCarNum;
                }
                MarkerController.updateCarDriversMarkerLight(mDrivers);
            }
        }
    }
	
	/**
	 * Applies the confirmed message to the local order, then sends it through doChangeTip. For
	 * ADD_PRICE and WAIT, msgValue must be numeric, because Integer.parseInt throws otherwise.
	 */
	private void onConfirmTimely(CarServiceMessage message) {          
		isShowSubmitBtn = false;
        if (message.msgType == ADD_PRICE) {
            OrderHelper.setTip(Integer.parseInt(message.msgValue));
            PriceOperator.initPrice();
        } else if (message.msgType == WAIT) {
            OrderHelper.setWaitTime(Integer.parseInt(message.msgValue));
        } else if (message.msgType == REMARK) {
            String remark = OrderHelper.getRemark();
            if (TextUtil.isEmpty(remark)) {
                OrderHelper.setRemark(message.msgValue);
            } else {
                // The comma is not counted. An 18-character remark plus "ab" passes and becomes 21
                // characters. A longer pair leaves the remark unchanged, but doChangeTip is still
                // sent.
                if (remark.length() + message.msgValue.length() <= 20) {
                    remark = remark + "," + message.msgValue;
                    OrderHelper.setRemark(remark);
                }
            }
            RemarkOperator.initRemark();
        }
		doChangeTip();
	}
	
	/**
	 * Fetches the order detail and redirects to arrival on status 4 while a looper runs. Unlike
	 * the push path, it copies only the driver and the status, not orderState.
	 */
	private void onQueryOrderDetail(String oid) {
		CarRequest.getHistroyOrderDetail(oid, new ResponseListener<CarHistoryOrder>() {

			@Override
			public void onFinish(CarHistoryOrder order) {
				if(order.isAvailable()) {
					int status = order.status;
					if(status == 4 && OrderLooper.hasLooperRunning()) {
						TCAgent.onEvent(mContext, "httpredirect");
						closeBar(true);
						clearYuying();
						if (!isPlayed) {
							if(Utils.isInChristmasDay()){
                                DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
                            }else{
                                DidiApp.getInstance().playMustSound(R.raw.car_driver_coming);
                            }
				    		isPlayed = true;
				    	}
						CarOrder sendable = (CarOrder) CarOrderLooper.getInstance().getSendable();
						sendable.carDriver = order.driver;
						sendable.getCommonAttri().status = status;
			            CommonAlarmManager.cancelRequest4Trace();
                        Constant.REQUEST_CNT = 0; 
			            CommonAlarmManager.setRequest4Trace(sendable.getOid());
						redictArrivelFragment();
					}
				}
			}
		});
	}

	/**
	 * Posted with a delay so that a closing bar can finish before it reopens; setUpBar passes 250
	 * ms in that case.
	 */
	private void openBar(long delay) {
		UiThreadHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                    bar.open();
                }
            }
        }, delay);
    }
	
	/**
	 * Commits the looper's current sendable as the Car order before clear() stops the loopers,
	 * then switches the map and panel and shows the arrival fragment.
	 */
	private void redictArrivelFragment() {
        TraceLog.addLog("zc80001");
        OrderHelper.setOrderTo(Business.Car, OrderLooper.getCurrentSendable());
        clear();
        SwitcherMapHelper.waitToArrivelMapView();
        ControlPanelHelper.hide();
        SwitcherHelper.hideSwitcher();
        LogUtil.d("ToArrivalFragment");
        CommonNotification.notification();
        FragmentMgr.getInstance().showCarWaitForArrivalFragment();
    }
	
	/**
	 * If the user is now on another business, this only marks the looper for resend and returns
	 * without clearing anything.
	 */
	private void redictFragment() {
	    closeBar(true);
	    // 快车来做拦截判断。如果与快车不一致，则直接返回
	    if (OrderHelper.getBusiness() != Business.Car) {
	        CarOrderLooper.getInstance().setResend(true);
	        return;
	    }
	    OrderHelper.setOrderTo(Business.Car, OrderLooper.getCurrentSendable());
	    clear();
	    SwitcherMapHelper.waitToResendMapView();
        // Recovered orders open the resend fragment directly. Others are forwarded through
        // RedirectEngine.
        if (mIsFromRecovery) { // 从离线恢复的
            FragmentMgr.getInstance().showCarResendFragment();
        } else {               // 非离线恢复的
            RedirectEngine.forward(Business.Car);
        }
    }
	
	/**
	 * Used after cancelling or acknowledging an error. It clears state and the map, then returns
	 * home.
	 */
	private void redictRealtimeFragment() {
	    clear();
	    SwitcherMapHelper.clearMap();
	    RedirectEngine.home();
	}

	/**
	 * Every pushed status for the order goes to doOrderStatusGot.
	 */
	private void registerPush() {
        CarPushHelper.registerOrderStatusListener(new CarPushHelper.OrderStatusPushListener() {
            
            @Override
            public void onOrderStatusReceived(
                    String orderId,
                    CarOrderState orderState) {
            	LogUtil.d("orderId=" + orderId);
            	LogUtil.d("count=" + orderState.driverCount);
            	LogUtil.d("orderState=" + orderState.toString());
                doOrderStatusGot(orderState);
            }
        });
    }
	
	/**
	 * Built in setBarListener. The same instance is added to and removed from both the price
	 * trigger and the remark trigger.
	 */
	private OnClickListener operatorListener;
	
	/**
	 * Control-panel confirm. It sends the current sendable's changes but, unlike doChangeTip, does
	 * not close the bar or reset isShowSubmitBtn.
	 */
	private OnClickListener mOnConfirmListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            final CarOrder sendable = (CarOrder) OrderHelper.getSendable();
            CarRequest.changeTip(new ResponseListener<BaseObject>() {
                
                @Override
                public void onFinish(BaseObject response) {
                    if (!BaseObject.isAvailable(response)) {
                    	ToastHelper.showLongError(response.getErrorMsg());
                    }
                }
                
                @Override
                public void onSuccess(BaseObject response) {
                    sendable.setSent();
                    ToastHelper.showLongCompleteMessage(response.getErrorMsg());
                    if (FragmentMgr.getInstance().getCurrentFragment() == CarWaitForResponseFragment.this) {
                        ControlPanelHelper.flipConfirmDown();
                    }
                }
            });
        }
    };
    
	/**
	 * Price and remark edits both go to onOrderModified.
	 */
	private RemarkListener remarkListener = new RemarkListener() {

        @Override
        public void onRemarkChange(String oldRemark, String newRemark) {
            onOrderModified();
        }
    };
    
    private PriceListener priceListener = new PriceListener() {

        @Override
        public void onPriceChange(int oldTip, int newTip) {
            onOrderModified();
        }
    };
    
    /**
     * On any redirect, it switches the map away from the wait view and stops listening to price
     * and remark changes.
     */
    private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> cls,
                                Class<? extends SlideFragment> toCls,
                                Index fromIndex, Index toIndex) {
        	TraceLog.addLog("f_switch_to_didi_wait");
        	
            SwitcherMapHelper.switchOnWaitMapView(fromIndex, toIndex);
            PriceHelper.removePriceListener(priceListener);
            RemarkHelper.removeRemarkListener(remarkListener);
        }
    };
    
    /**
     * Flips the confirm panel up when the order has unsent changes and down when it has none. This
     * is skipped while a bar confirmation is pending.
     */
    private void onOrderModified() {
        if (isShowSubmitBtn) {
            if (!OrderHelper.isModified()) {
                ControlPanelHelper.flipConfirmDownDelayed();
            } else {
                ControlPanelHelper.flipConfirmUpDelayed();
            }
        }
    }

    private void setControlPanel() {
        ControlPanelHelper.setOnConfirmClickListener(mOnConfirmListener);
        PriceHelper.addPriceListener(priceListener);
        RemarkHelper.addRemarkListener(remarkListener);
    }

	private void setRedirectListener() {
		RedirectEngine.addRedirectListener(redirectListener);
	}

	/**
	 * Requires bar to be found first. Cancel closes the bar, and confirm applies the message
	 * stored in order.carServiceMessage when the button is pressed. Opening the price or remark
	 * operator closes an open bar.
	 */
	private void setBarListener() {
        bar.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeBar(true);
                TraceLog.addLog("pgxwfr02_ck", extrLog);
            }
        });
        bar.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	onConfirmTimely(order.carServiceMessage);
            	TraceLog.addLog("pgxwfr03_ck", extrLog);
            }
        });
        operatorListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bar != null && bar.isOpened()) {
                    closeBar(true);
                }
            }
        };
        PriceOperator.getInstance().getTrigger().addListener(operatorListener);
        RemarkOperator.getInstance().getTrigger().addListener(operatorListener);
    }
	
	 /**
	  * A missing "from" key gives -1, which counts as not recovered.
	  */
	 private boolean isFromOrderRecovery() {
	        int from = getArguments().getInt("from", -1);
	        if (from == FragmentMgr.FROM_RECOVERY) {
	            return true;
	        }
	        return false;
	}
	 
	/**
	 * If a bar already shows a message, it closes first and reopens 250 ms later. The new message
	 * becomes the stored one. The button row appears only when both button texts are non-empty,
	 * and an empty title hides the title view.
	 */
	private void setUpBar(CarServiceMessage carServiceMessage) {
		TraceLog.addLog("pgxwfr01_sw", extrLog);
		long delay = 0;

        if (order.carServiceMessage != null && bar.isOpened()) {
        	delay = 250;
        	closeBar(false);
        }
        order.carServiceMessage = carServiceMessage;
        TextView rtvTitle = (TextView) bar.findViewById(R.id.rtv_title);
        TextView rtvContent = (TextView) bar.findViewById(R.id.rtv_content);
        Button btnCancel = (Button) bar.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) bar.findViewById(R.id.btn_confirm);
        LinearLayout lytBtn = (LinearLayout) bar.findViewById(R.id.layout_btn);

        if (!TextUtils.isEmpty(carServiceMessage.cancelBtnText) && !TextUtils.isEmpty(carServiceMessage.confirmBtnText)) {
            lytBtn.setVisibility(View.VISIBLE);
            btnCancel.setText(carServiceMessage.cancelBtnText);
            btnConfirm.setText(carServiceMessage.confirmBtnText);
        } else {
            lytBtn.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(carServiceMessage.title)) {
            rtvTitle.setVisibility(View.GONE);
        } else {
            rtvTitle.setVisibility(View.VISIBLE);
            rtvTitle.setText(carServiceMessage.title);
        }

        rtvContent.setText(carServiceMessage.content);

        openBar(delay);
	}
	
	/** 消息监听 */
	private CarPushHelper.CommonMesssageListener commonListener = new CarPushHelper.CommonMesssageListener() {

		// Dispatches pushed common messages by type. Unknown types are ignored.
		@Override
		public void onMessageReceived(int msgType, String content, Object... data) {
			CarServiceMessage message = null;

			switch (msgType) {

			case CarWaitForArrivalFragment.COMMON_MESSAGE_TYPE_FIRST_GRAB_TIP:
				CarPushHelper.getCommonMessageForFirstGrabOrder(content);
				break;

			// Only stores the content in CarPushHelper.HIT_MESSAGE.
			case 17:
			    CarPushHelper.HIT_MESSAGE = content;
			    break;
			    
			// Shows the notice in the bar. When the app is in the background, it also posts a
			// system notification.
			case COMMON_MESSAGE_TYPE_DOWN_NOTICE:
                message = new CarServiceMessage();
                message.content = content;
                setUpBar(message);
                if (!Utils.isAppFront(getActivity())) {
                    // Removes every "{" and "}", so "{3} cars" becomes "3 cars".
                    String messageCut = content.replaceAll("(\\u007B)", "")
                            .replaceAll("(\\u007D)", "");
                    
                    CommonNotification.sendNotification(
                            getActivity().getString(R.string.car_count_notification_title),
                            messageCut, MainActivity.class);
                }
                break;
                
			case COMMON_MESSAGE_TYPE_ADD_PRICE:
			    // Hands the content to the looper's updateCarEnd.
			    CarOrderLooper.getInstance().updateCarEnd(content);
			    break;
			default:
				break;
			
			}
		}
		
	};
	

	/**
	 * Handles timely reminders. It records the trace fields, then ignores the message while the
	 * price operator is open. A paused fragment also posts a system notification. The message type
	 * then decides whether the bar is shown.
	 */
	private CarPushHelper.TimelyRemindListener remindListener = new CarPushHelper.TimelyRemindListener() {

        @Override
        public void onTimelyRemindReceived(CarServiceMessage message) {
            oid = order.getOid();
            if (message == null) {
                extrLog = " [order_id_t=" + oid + "] [msgType=null] [msgValue=null]";
            } else {
            	msgType = message.msgType;
                msgValue = message.msgValue;
                extrLog = " [order_id_t=" + oid + "] [msgType=" + msgType + "] [msgValue=" + msgValue + "]";
                TraceLog.addLog("pgxwfr02_dc", extrLog);
                
                if (!PriceOperator.isOpen()) { // 并且如果价格调节器没打开
                	 // app为推送的情况
                    if (isPaused()) {
                        CommonNotification.sendNotification(message.title, message.content, MainActivity.class);
                    }
                    // Price reminders are checked against the tip options for the order city.
                    if (message.msgType == ADD_PRICE) {//加价推送
                        ArrayList<Integer> tips = CityListHelper.getCarCityPriceById(LocationHelper.getOrderCityId());
                        showReceived(tips, message);
                        
                    } else if (message.msgType == WAIT) {// 等待时间推送
                        showReceived(null, message);
                        
                    } else if (message.msgType == REMARK) {//备注推送
                        // A remark reminder with no text is dropped.
                        if (TextUtil.isEmpty(message.msgValue)) {
                            return;
                        }
                        // The bar is suppressed only when the current remark already contains the
                        // text and the combined length exceeds 20. For example, "quiet" offered on
                        // top of "quiet" gives 10 characters, so it is still shown.
                        boolean r = TextUtil.isEmpty(OrderHelper.getRemark());
                        
                        // 如果当前备注为空，或总字符在20个字内，或不包含该内容
                        if (r || (OrderHelper.getRemark().length() + message.msgValue.length() <= 20
                                || !OrderHelper.getRemark().contains(message.msgValue))) { 
                            setUpBar(message);
                        } 
                    } 
                }
            } 
        }
    };
	
    /**
     * A null tips list (the WAIT path) always shows the bar. Otherwise msgValue must be numeric,
     * match a positive tip option and exceed the last tip. With options [5, 10, 20] and "10", the
     * bar shows when the last tip is 5 but not when it is 10. The loop stops at the first match.
     */
    private void showReceived(ArrayList<Integer> tips, CarServiceMessage message) {
        boolean show = false;
        if (null == tips) {
            show = true;
        } else if (tips != null && message != null && Utils.isNum(message.msgValue)) {
            for (int i = 0; i < tips.size(); i++) {
                int tip =tips.get(i);
                int msgValue = Integer.parseInt(message.msgValue);
                if (tip == msgValue && msgValue > 0) {
                    if (message.msgType == ADD_PRICE) {
                        if (tip > OrderHelper.getLastTip()) {
                            show = true;
                        }
                    } else if (message.msgType == WAIT) {
                        if (tip > OrderHelper.getLastWaitTime()) {
                            show = true;
                        }
                    }
                    break;
                }
            }
        }
        
        if (show) {
            setUpBar(message);
        }
    }
    
    /**
     * Does nothing when the fragment is detached. Confirming calls doCancel through
     * dialogListener.
     */
    private void showCancelDialog() {
        if (!initDialog()) return ;

        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confrim_cancel_btn));

        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.confrim_cancel_order));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel_btn));
        dialog.setListener(dialogListener);
        dialog.show();
        TraceLog.addLog("pgxwfr04_sw", mBiLogOid);
    }
    
    /**
     * Shows the server error with one acknowledge button handled by infoListener.
     */
    private void showInfoDialog(BaseObject responseInfo) {
        if (!initDialog()) return;
        dialog.setTitleContent(null, responseInfo.errmsg);
        
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
        dialog.setListener(infoListener);
        dialog.show();
    }
    
    /**
     * Returns false when there is no activity. Otherwise it replaces any open dialog, so at most
     * one dialog is held.
     */
    private boolean initDialog() {
        if (getActivity() == null)
            return false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new DialogHelper(getActivity());
        return true;
    }
    
    /**
     * Resets the updating budget and replaces the timer, ticking first after 500 ms and then every
     * 1000 ms. With pkWait 10, nine ticks show the countdown, then 299 ticks show "updating", and
     * the next tick ends it.
     */
    private void startTimer() {
    	LOADING_TIME = 300;
    	myTimer.cancel();
        myTimer = new Timer();
        myTimer.scheduleAtFixedRate(myTask(), 500, 1000);
    }

    /**
     * Runs on the timer thread and only decrements counters and posts codes; all UI work happens
     * in the handler.
     */
    private TimerTask myTask() {
        return new TimerTask() {
        	@Override
        	public void run() {
        		pkWait--;
                if (pkWait > 0) {
                    handler.sendEmptyMessage(MSG_TYPE_PK);
                } else {
                	LOADING_TIME--;
                	if (LOADING_TIME > 0) {
                		handler.sendEmptyMessage(MSG_TYPE_LOADING);
                	} else {
                		handler.sendEmptyMessage(MSG_TYPE_CANCEL);
                	}
                }
            }
        };
    }
    
    {
    
	    // For a countdown tick, it closes the bar but keeps its message, then fills pkMsg. For
	    // 7001, the driver count comes before the seconds; for 7002, only the seconds are used.
	    // The argument order must match the server's format string.
	    handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	
	            if (msg.what == MSG_TYPE_PK) {
	            	if (bar != null) {
	            		closeBar(false);
	            	}
	            	String pkMessage = "";
	            	if (subStatus == 7001) {
	            		pkMessage = String.format(pkMsg, pkDriverNums, pkWait);
	            	} else if (subStatus == 7002) {
	            		pkMessage = String.format(pkMsg, pkWait);
	            	}
	                DialogHelper.loadingDialog(getActivity(), pkMessage, false, null);
	
	            } else if (msg.what == MSG_TYPE_LOADING) {
	            	DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.order_updating), false, null);
	            } else if (msg.what == MSG_TYPE_CANCEL) {
	            	// Ends the countdown by removing the dialog and cancelling the timer.
	            	DialogHelper.removeLoadingDialog();
	            	if (myTimer != null) {
	                    myTimer.cancel();
	                }
	            }
	
	        }
	    };
    
    }
    
    /**
     * Only submit acts, by cancelling the order. Cancel only logs, and the other buttons do
     * nothing.
     */
    private CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {
        
        @Override
        public void thirdClick() {
            
        }
        
        @Override
        public void submitOnly() {

        }
        
        @Override
        public void submit() {
            doCancel();
            TraceLog.addLog("pgxcancel_ck");
            TraceLog.addLog("pgxwfr10_ck", mBiLogOid);
        }
        
        @Override
        public void secondClick() {
            
        }
        
        @Override
        public void firstClick() {
            
        }
        
        @Override
        public void cancel() {
            TraceLog.addLog("pgxwfr11_ck", mBiLogOid);
        }
    };
	

}

/*
 * Runs the designated-driver trip screen from the moment a driver accepts an order through pickup,
 * the billed ride, payment, cancellation and evaluation, using the single DDriveOrder held by
 * OrderHelper. The fragment lifecycle sets things up in order: onAttach loads the order,
 * onCreateView builds the controller view and the base back handler, and onViewCreated registers
 * on the event bus, creates the managers and calls restoreByOrderState. restoreByOrderState picks
 * the view and starts self-rescheduling polls on mHandler. Manager responses and server pushes
 * come back as event-bus events in the onEventMainThread overloads; these move OrderStateManager
 * forward, swap views, start or stop polls and open dialogs or activities. Back presses run the
 * newest Runnable on backEventStack, and onDestroyView unregisters and stops all polling.
 */
package com.didi.ddrive.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.model.CarPayShare;
import com.didi.car.model.CarSNSConfig;
import com.didi.car.model.CarShareCouponInfo;
import com.didi.common.base.DidiApp;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.CSCloseEvent;
import com.didi.ddrive.eventbus.event.CancelReasonEvent;
import com.didi.ddrive.eventbus.event.ChangeVoucherEvent;
import com.didi.ddrive.eventbus.event.CommentEvent;
import com.didi.ddrive.eventbus.event.CommentTagEvent;
import com.didi.ddrive.eventbus.event.DestinationArrivedEvent;
import com.didi.ddrive.eventbus.event.DriveSendorderEvent;
import com.didi.ddrive.eventbus.event.DriverAcceptedCashEvent;
import com.didi.ddrive.eventbus.event.DriverArrivedEvent;
import com.didi.ddrive.eventbus.event.DriverBriefInfoEvent;
import com.didi.ddrive.eventbus.event.DriverCancelEvent;
import com.didi.ddrive.eventbus.event.DriverCancelNoFeeEvent;
import com.didi.ddrive.eventbus.event.DriverCancelWithFeeAndTimeEvent;
import com.didi.ddrive.eventbus.event.DriverPositionEvent;
import com.didi.ddrive.eventbus.event.DriverWaitingFeeEvent;
import com.didi.ddrive.eventbus.event.DriverWontAcceptFeeEvent;
import com.didi.ddrive.eventbus.event.DrivingFeeEvent;
import com.didi.ddrive.eventbus.event.KDPayResultEvent;
import com.didi.ddrive.eventbus.event.OrderBillEvent;
import com.didi.ddrive.eventbus.event.PassengerCancelWithFeeAndTimeEvent;
import com.didi.ddrive.eventbus.event.PaySignEvent;
import com.didi.ddrive.eventbus.event.PayedDetailEvent;
import com.didi.ddrive.eventbus.event.PaymentEvent;
import com.didi.ddrive.eventbus.event.ShareConfigEvent;
import com.didi.ddrive.eventbus.event.ShareContentEvent;
import com.didi.ddrive.eventbus.event.StartOffEvent;
import com.didi.ddrive.eventbus.event.StreamMessageEvent;
import com.didi.ddrive.managers.CommentManager;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.managers.DriveConfirmManager;
import com.didi.ddrive.managers.DriverComingManager;
import com.didi.ddrive.managers.OrderStateManager;
import com.didi.ddrive.managers.ShareManager;
import com.didi.ddrive.managers.StreamMessageManager;
import com.didi.ddrive.model.CancelReasonBean;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderCreateTime;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.PayState;
import com.didi.ddrive.net.http.response.ChangeVoucherResult;
import com.didi.ddrive.net.http.response.Item;
import com.didi.ddrive.net.http.response.OrderBill;
import com.didi.ddrive.net.http.response.PayedDetail;
import com.didi.ddrive.net.http.response.ShareConfig;
import com.didi.ddrive.net.http.response.ShareContent;
import com.didi.ddrive.net.tcp.DDriveTcpService;
import com.didi.ddrive.payment.PaymentManager;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.ui.activity.DDriveCancelTripActivity;
import com.didi.ddrive.ui.activity.DDriveCostDetailActivity;
import com.didi.ddrive.ui.component.DDriverWaitForArrivalControllerView;
import com.didi.ddrive.ui.component.DialogListener;
import com.didi.ddrive.util.DDriveH5Util;
import com.didi.ddrive.util.JsonUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.log.helper.HomeBackAppHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.map.helper.WaitForArrivelMapHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.MapController;
import com.didi.map.ZoomManager;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import net.tsz.afinal.core.Arrays;

/**
 * Receives the controller view's callbacks; many of them are empty because this screen does
 * nothing for those actions.
 */
public class DDriveWaitForArrivalFragment extends SlideFragment implements DDriverWaitForArrivalControllerView.DDriveControllerListener {
	public static final String SERVICE_TYPE_KEY = "service_type";
	public static final int SERVICE_TYPE_NORMAL = 0x10; //普通
	public static final int SERVICE_TYPE_CANCEL_TRIP = 0x20;
	public static final int SERVICE_TYPE_PAY_OR_PAID_EVALUATE = 0x30;
	public static final int SERVICE_TYPE_PAY = 0x40;
	/**
	 * Passed as the tag of queryOrderBill so the OrderBillEvent handler can tell a driver-cancel
	 * cash bill, which moves the order to PAYED, from a normal bill, which shows the cost detail
	 * view.
	 */
	public static final String DRIVER_CANCEL_QUERY_BILL = "driver_cancel_query_bill"; //司机取消时查询账单用的tag
	
	private static final String TAG = "DDriveWaitForArrivalFragment";
	private static final int MARK_COUNT_DOWN = 3;
	/**
	 * Message codes for mHandler: the position and order-state polls repeat every 10000 ms, the
	 * waiting-fee and driving-fee polls every 30000 ms, and the share dialog code fires once
	 * without rescheduling.
	 */
	private static final int MSG_QUERY_DRIVER_POSITION = 0x07;
	private static final int MSG_QUERY_DRIVER_WAITING_INFO = 0x08;
	private static final int MSG_QUERY_ORDER_STATE = 0x09;
	private static final int MSG_QUERY_DRIVING_INFO = 0x0a;
	private static final int MSG_SHOW_SHARE_DIALOG = 0x0b;
	
	private static final String TAG_COST_DETAIL = "tag_cost_detail";
	public static final int REQUEST_CODE_CANCEL_TRIP = 2;
	public static final int REQUEST_CODE_SELECT_COUPON = 3;
	public static final int STATE_CANCEL_TRIP = 1;
	public static final int STATE_CANCEL_TRIP_CONFIRM = STATE_CANCEL_TRIP + 1;
    /**
     * Static, so it is shared across instances; when it is non-null, driverCancelTripNoFeeResend
     * finishes that activity and clears the field before resending.
     */
    public static DDriveCancelTripActivity cancelTripActivity = null;
	
	//分享相关参数
	private ShareConfig mShareConfig;
	/**
	 * Set when ShareConfigEvent arrives even if the config is null, so the op-home tips refresh
	 * runs once both this flag and mHasGetShareContent are set, whichever event comes last.
	 */
	private boolean mHasGetShareConfig;
	private ShareContent mShareContent;
	/**
	 * Counterpart of mHasGetShareConfig for ShareContentEvent; only the availability check looks
	 * at the content itself.
	 */
	private boolean mHasGetShareContent;

	public static final int SCENE_DRIVER_COMING = 0x01; //司机来接
	public static final int SCENE_DRIVER_WAITING = 0x02; //司机已经到了，还没开始计费
	public static final int SCENE_DRIVER_WAITING_WITH_FEE = 0x03; //司机等候中，有等候费用
	/**
	 * Passed to performGetReason when the user cancels; DriverArrivedEvent raises it to
	 * SCENE_DRIVER_WAITING and a positive wait fee raises it to SCENE_DRIVER_WAITING_WITH_FEE.
	 */
	private int mSceneFlag = SCENE_DRIVER_COMING;
	
	private DDriverWaitForArrivalControllerView mControllerView;
	private DDriveOrder mOrder;
	private DriverComingManager mDriverComingManager;
	private Context mContext;
	private boolean mMapZoom;
	private DriveConfirmManager mConfirmManager;
	/**
	 * Each polling branch re-posts its own code, so a poll keeps running until removeMessages or
	 * removeCallbacksAndMessages drops the pending message; the sendEmptyMessage helpers remove
	 * any pending copy first, so at most one message of each code is queued.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_QUERY_DRIVER_POSITION) {
				mDriverComingManager.queryDriverPosition();
				// The driver profile is fetched again on every position tick until the order
				// carries a driver with a non-empty mob.
				if (mOrder.driver == null || TextUtils.isEmpty(mOrder.driver.mob)) {
					mDriverComingManager.loadDriverInfo();
				}
				sendEmptyMessageDelayed(msg.what, 10000);
			} else if (msg.what == MSG_QUERY_DRIVER_WAITING_INFO) {
				mDriverComingManager.queryDriverWaitingFee();
				sendEmptyMessageDelayed(msg.what, 30000);
			} else if (msg.what == MSG_QUERY_ORDER_STATE) {
				OrderStateManager.getInstance().queryOrderState();
				sendEmptyMessageDelayed(msg.what, 10000);
			} else if (msg.what == MSG_QUERY_DRIVING_INFO) {
				mDriverComingManager.queryDrivingFee();
				sendEmptyMessageDelayed(msg.what, 30000);
			}else if (msg.what == MSG_SHOW_SHARE_DIALOG) {
				showShareDialog();
			}
		}
	};
	private DialogHelper mDialogHelper;
	private ShareManager mShareManager;
	/**
	 * Keeps the share dialog to one showing per fragment instance, even if showPayedView schedules
	 * it more than once.
	 */
	private boolean mShowedShareDialog = false;
	/**
	 * True while the title's right button means "cancel trip", false once it means "complain"; the
	 * location button also reads it, centring on the user when true and on the driver's last
	 * position when false.
	 */
	private boolean mTripCancel = true;
	/**
	 * Makes sure the "wait fee started" notification is shown only once, however many positive
	 * waiting-fee polls arrive.
	 */
	private boolean mHasShowNotification;
	/**
	 * Counts the handlers pushed by popdownBackEvent; popupBackEvent decrements it and keeps it
	 * from going below zero.
	 */
	private int mBackBlock;
	/**
	 * Back-navigation handlers; the last one added runs first, and the one added in
	 * initContentView stays at the bottom.
	 */
	private LinkedList<Runnable> backEventStack = new LinkedList<Runnable>();
	/**
	 * Set just before DDriveCancelTripActivity is started and cleared in onActivityResult; while
	 * it is set, further title-right taps and driver-cancel pushes are ignored, so the activity's
	 * result decides the outcome.
	 */
	private boolean mHasJumpToCancelTripActivity;
	/**
	 * Lets a failed bill query be retried once; see the OrderBillEvent handler.
	 */
	private boolean mHasRetriedOrderBill;

	/**
	 * Dismisses any loading dialog left by the previous screen and takes the current DDrive order
	 * from OrderHelper; when there is none, the app is restarted because every later step reads
	 * mOrder.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DialogHelper.removeLoadingDialog();
		mContext = getActivity();
		mDialogHelper = new DialogHelper(mContext);
		mOrder = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
		LogUtil.d("OrderRecoveryManager", "onAttach");
		if (mOrder == null) {
			Utils.appRestart();
		}
	}

	/**
	 * restoreOrderState runs after the order was taken in onAttach, so an order saved in
	 * savedInstanceState replaces it before the controller view receives it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("OrderRecoveryManager", "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		restoreOrderState(savedInstanceState);
		mControllerView = new DDriverWaitForArrivalControllerView(getActivity());
		mControllerView.setOrder(mOrder);
		mControllerView.hideFoodGameArea();
		initContentView();
		return mControllerView;
	}

	/**
	 * Wires the map, the location button and this listener, then pushes the base back handler that
	 * every later back press eventually reaches.
	 */
	private void initContentView() {
		this.initMapView();
		this.initLocationView();
		this.mControllerView.setListener(this);
		if (isFromOrderHistory()) {
			mControllerView.setFromHistory(true);
		}
		WindowUtil.resizeRecursively(mControllerView);
		
		//历史订单跳转过来的，要求返回到历史订单列表
		if(isFromOrderHistory()){
			// When opened from order history, going back returns to the my-orders list instead of
			// the home page.
			this.popdownBackEvent(new Runnable() {
				@Override
				public void run() {
					FragmentMgr.getInstance().showMyOrdersFragment();
					mControllerView.closePopWin();
				}
			});
		}else{
			this.popdownBackEvent(new Runnable() {
				@Override
				public void run() {
					SwitcherHelper.hideSwitcher();
					RedirectEngine.home();
					mControllerView.closePopWin();
				}
			});
		}
	}

	/**
	 * Needs the fragment to have been given an arguments bundle; a missing "from" key defaults to
	 * -1, which is not the history value.
	 */
	private boolean isFromOrderHistory(){
		// 7: 从历史订单进入
		return getArguments().getInt("from", -1) == FragmentMgr.FROM_HISTORY;
	}
	
	private void initMapView() {
		WaitForArrivelMapHelper.addMapListener();
		WaitForArrivelMapHelper.showMyLocationMarker();
	}
	
	/**
	 * The location button recentres on the user while the cancel entrance is shown and on the
	 * driver otherwise; with no driver position yet it does nothing.
	 */
	private void initLocationView() {
        LocationViewHelper.setBottomMargin(40);
        LocationViewHelper.setChangeListener(new LocationView.ChangeListener() {
            @Override
            public void onchange() {
            	if (mTripCancel) {
            		MapController.setMapCenter(LocationController.getInstance().getLat(),
        					LocationController.getInstance().getLng());
				} else {
					if (mDriverComingManager == null || mDriverComingManager.mLastPosition == null) {
						return;
					}
					MapController.setMapCenter(mDriverComingManager.mLastPosition.lat,
							mDriverComingManager.mLastPosition.lng);
				}
            }
        });
        LocationViewHelper.showLocation();
    }

	@Override
	public void onInfoTellClicked(CarSNSConfig config) {
	}

	@Override
	public void onInfoImageClicked(CarSNSConfig config) {
	}

	@Override
	public void onItemTypeChecked(String data) {
	}

	/**
	 * First records trace logs keyed by order state and pay state, then acts on mTripCancel: in
	 * complaint mode it opens the complaint web page built from the user's pid, token and the
	 * order id; in cancel mode it starts fetching cancel reasons, unless the cancel activity is
	 * already open.
	 */
	@Override
	public void onTitleRightClicked(View view) {
		switch (OrderStateManager.getInstance().getCurrentState()) {
		case END_SERVICE:
		case START_SERVICE:
			if (mTripCancel) {
				TraceLog.addLog("pdjxwfp_00_ck", "[dj_orderid=" + mOrder.getOid() + "]");
			} else {
				TraceLog.addLog("pdjxontrip_07_ck", "[dj_orderid=" + mOrder.getOid() + "]");
			}
			break;
		default:
			break;
		}
		if (mOrder != null) {
			switch (mOrder.payState) {
			case UnPayed:
				if (!mTripCancel) {
					TraceLog.addLog("pdjxpay_07_ck", "[dj_orderid=" + mOrder.getOid() + "]");
				}
				break;
			default:
				break;
			}
		}
		// Complaint mode returns right after launching the web page, so the cancel flow can only
		// run while the cancel entrance is shown.
		if (!mTripCancel) {
			WebViewModel model = new WebViewModel();
			model.url = DDriveH5Util.getComplaintUrl("" + DriveAccountManager.getInstance().user.pid,
					"" + mOrder.oid, DriveAccountManager.getInstance().user.token);
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("data_model", model);
			startActivity(intent);
			return;
		} else {
			if (mHasJumpToCancelTripActivity) {
				return;
			}
			this.doTripCancel();
		}
	}

	/**
	 * Runs the newest back handler first and only then logs, so the logged state is the one
	 * current after the handler ran.
	 */
	@Override
	public void onTitleLeftClicked(View view) {
		this.popupBackEvent(true);
		OrderState state = OrderStateManager.getInstance().getCurrentState();
		switch (state) {
		case ARRIVE:
			TraceLog.addLog("pdjxwfp_01_ck", "[dj_orderid=" + mOrder.getOid() + "]");
			break;
		case END_SERVICE:
		case START_SERVICE:
			TraceLog.addLog("pdjxontrip_00_ck", "[dj_orderid=" + mOrder.getOid() + "]");
			break;
		case CANCEL:
			TraceLog.addLog("pdjxcomment_01_ck", "[dj_orderid=" + mOrder.getOid() + "]");
			break;
		default:
			break;
		}
		if (mOrder != null) {
			switch (mOrder.payState) {
			case UnPayed:
				TraceLog.addLog("pdjxpay_00_ck", "[dj_orderid=" + mOrder.getOid() + "]");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Always returns true, so the host never handles back itself; the handler stack decides where
	 * back leads.
	 */
	@Override
	public boolean onBackPressed() {
		this.popupBackEvent(true);
		return true;
	}

	/**
	 * mTripCancel and the controller view's copy are always changed together, so the title button
	 * and the location-button behaviour agree.
	 */
	private void showComplaintEntrance() {
		mControllerView.setTitleRight(R.string.bts_common_complain);
		mTripCancel = false;
		mControllerView.setTripCancel(mTripCancel);
	}
	
	private void showCancelEntrance() {
		mControllerView.setTitleRight(R.string.ddrive_cancel_trip);
		mTripCancel = true;
		mControllerView.setTripCancel(mTripCancel);
	}

	@Override
	public void onPaidPayClicked() {
	}

	@Override
	public void onPaidInvoiceClicked() {
	}

	/**
	 * Reuses the detail PaymentManager already holds when it was loaded for this order, by posting
	 * a successful PayedDetailEvent directly; otherwise it points the manager at this order, shows
	 * a loading dialog and queries, and the same PayedDetailEvent handler opens the detail screen
	 * and removes the dialog.
	 */
	@Override
	public void onPaidCostDetailClicked() {
		PaymentManager paymentManager = PaymentManager.getInstance();
		if (paymentManager.getOrderId() == mOrder.oid &&
				paymentManager.getPayedDetail() != null) {
			PayedDetailEvent payedDetailEvent = new PayedDetailEvent(true);
			EventManager.getDefault().post(payedDetailEvent);
		} else {
			DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
			paymentManager.init(order.oid, DriveAccountManager.getInstance().getUser().pid);
			showLoadingDialog(R.string.ddrive_loading_pay_detail);
			paymentManager.queryPayedDetail();
		}
	}

	@Override
	public void onPaidApplyRefund() {
	}

	/**
	 * Ignores fast double taps; otherwise the payment sign is requested, and its PaySignEvent
	 * starts the actual payment.
	 */
	@Override
	public void onCostDetailPayClicked() {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		TraceLog.addLog("pdjxpay_06_ck", "[dj_orderid=" + mOrder.getOid() + "]");
		
		OrderState state =  OrderStateManager.getInstance().getCurrentState();
		// Paying again is blocked: a failure-type result with state PAYED is posted, so
		// showPayAlert shows the "already paid" text and its button leads to the payed view.
		if (state == OrderState.PAYED ) {
			//已支付成功啦，告诉下用户
			KDPayResultEvent event = new KDPayResultEvent();
			event.success = false;
			event.state = OrderState.PAYED;
			event.icon = CommonDialog.IconType.PAY;
			event.msg = ResourcesHelper.getString(R.string.already_payed);
			EventManager.getDefault().post(event);
			return;
		};
		PaymentManager.getInstance().queryPaymentSign();
	}
	
	/**
	 * Opens the coupon web page for REQUEST_CODE_SELECT_COUPON; onActivityResult then re-queries
	 * the bill whatever the result code, so a newly chosen coupon is reflected.
	 */
	@Override
	public void onCostDetailCouponsClicked(String type) {
		TraceLog.addLog("pdjxpay_01_ck", "[dj_orderid=" + mOrder.getOid() + "]");
		WebViewModel mode = new WebViewModel();
		DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
		mode.url = DDriveH5Util.getSelectCouponUrl(DriveAccountManager.getInstance().user.pid
				+"", order.oid + "", 
						DriveAccountManager.getInstance().user.token);
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("data_model", mode);
		startActivityForResult(intent, REQUEST_CODE_SELECT_COUPON);
	}

	@Override
	public void onCostDetailInstructionClicked() {
	}

	@Override
	public void onCostDetailViewShown() {
	}

	@Override
	public void onEvaluateShown() {
	}

	@Override
	public void onEvaluateEditShown() {
	}

	/**
	 * Only the first star tap pushes a back handler that leaves evaluating; popupBackEvent clears
	 * the flag after running a handler, so the next evaluation can push one again.
	 */
	@Override
	public void onEvaluateStarClicked() {
		if (!mControllerView.isFlagEvaluateStarClicked()) {
			mControllerView.setFlagEvaluateStarClicked(true);
			popdownBackEvent(new Runnable() {
				@Override
				public void run() {
					mControllerView.onEvaluatingBackClicked();
				}
			});
		}
	}

	@Override
	public void onEvaluateSubmitClicked(String picPath, int starNumber, String labelIds, String editContent) {
		this.doEvaluateSubmit(picPath, starNumber, labelIds, editContent);
	}

	@Override
	public void onEvaluateFinishShown() {
	}

	@Override
	public void onEvaluatingViewClicked() {
		this.popupBackEvent(true);
	}

	/**
	 * Stores the order under "order", the key restoreOrderState reads after the fragment is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("order", mOrder);
	}

	/**
	 * Unregisters from the bus before PaymentManager is reset, so no payment event reaches this
	 * torn-down view; clear then stops polling and map helpers.
	 */
	@Override
	public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView");
        super.onDestroyView();
		EventManager.unRegistEventBus(this);
		PaymentManager.getInstance().reset();
		clear();
	}

	/**
	 * Drops every pending mHandler message, which ends all polls, then removes overlays and
	 * listeners; it uses mDriverComingManager, so it needs onViewCreated to have run first.
	 */
	private void clear() {
		mHandler.removeCallbacksAndMessages(null);
		this.mDriverComingManager.removeOverlays();
		this.mHandler.removeMessages(MARK_COUNT_DOWN);
		LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
        WaitForArrivelMapHelper.removeMapListener();
        WaitForArrivelMapHelper.resetMap();
        HomeBackAppHelper.stop();
	}

	/**
	 * Registers on the bus before any request is sent, so no response is missed, and creates
	 * mDriverComingManager before restoreByOrderState posts polls whose handler uses it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.d("OrderRecoveryManager", "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		EventManager.registEventBus(this);
		mDriverComingManager = new DriverComingManager(this);
		mConfirmManager = DriveConfirmManager.getInstance();
		mShareManager = new ShareManager();
		// Clears any queued messages so restoreByOrderState starts from a clean set of polls.
		mHandler.removeCallbacksAndMessages(null);
		// 加载司机信息
		mDriverComingManager.loadDriverInfo();
		//获取分享文案等
		mShareManager.getShareConfigAndShareContentFromServer();
		mControllerView.setTitleLeft();
		CommentManager.getInstance().getCommentTags();
		
		restoreByOrderState(OrderStateManager.getInstance().getCurrentState());
		
		StreamMessageManager.getInstance().notifyMessage();
		
		if(mOrder != null && mOrder.channel == 2){
			Intent intent = new Intent();
			intent.setClass(getActivity(), DDriveTcpService.class);
			intent.setAction("com.funcity.taxi.passenger.START_DRIVER_TCP");
			getActivity().startService(intent);
		}
	}
	
	/**
	 * Zooms the map to fit the order's start point, the user's current location and the driver,
	 * centred on the driver.
	 */
	private void zoomThreeMarkerInMap(double lat, double lng) {
		LatLng driverLatLng = new LatLng(lat, lng);
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		list.add(mOrder.getStartLatLng());
		list.add(LocationController.getInstance().getLatLng());
		list.add(driverLatLng);
		LogUtil.d("morning", "list size is ===" + list.size() + mOrder.getStartLatLng().latitude + "!!" + LocationController.getInstance().getLatLng().latitude);
		ZoomManager.zoomToSpan(list,new LatLng(lat, lng));
	}

	/**
	 * Sharing needs a valid config plus valid content for both required share targets; the
	 * optional third target checked in doShare does not affect this.
	 */
	private boolean isShareAvailable() {
		if (mShareConfig != null && mShareConfig.isValid()
				&& mShareContent != null
				&& mShareContent.weixing != null && mShareContent.weixing.isValid()
				&& mShareContent.weixingFriendster != null && mShareContent.weixingFriendster.isValid()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reason loading is asynchronous; the result comes back as CancelReasonEvent, which opens the
	 * cancel activity.
	 */
	private void doTripCancel() {
		mDriverComingManager.performGetReason(mSceneFlag, mContext);
	}
	
	/**
	 * Uses the saved order only when it is a DDriveOrder; a missing bundle or key keeps the order
	 * from onAttach.
	 */
	private void restoreOrderState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Serializable s = savedInstanceState.getSerializable("order");
			if (s != null && s instanceof DDriveOrder) {
				mOrder = (DDriveOrder) s;
			}
		}
	}

	/**
	 * 订单恢复时按取消方和支付状态恢复取消视图
	 * @param canceller 1、2为乘客取消，3为司机取消
	 */
	private void restoreCancel(int canceller, PayState payState) {
		LogUtil.d(TAG, "restoreCancel : " + payState);
		int resId;
		switch (canceller) {
		case 1:
		case 2:
			resId = R.string.passenger_cancel;
			break;
		case 3:
			resId = R.string.driver_cancel;
			break;
		default:
			resId = R.string.passenger_cancel;
			break;
		}
		switch (payState) {
		// Unpaid cancellations go through the normal payment flow: PaymentEvent queries the bill,
		// and the order-state poll picks up server-side changes.
		case UnPayed:
			//显示付款页，并查询服务端最新账单
			mControllerView.setTitle(ResourcesHelper.getString(R.string.ddrive_pay_title));
			EventManager.getDefault().post(new PaymentEvent());
			sendEmptyMessage(MSG_QUERY_ORDER_STATE);
			break;
		case Payed:
			// initWith sets the state and consume then marks it handled, the same pair used in
			// each restored final state.
			OrderStateManager.getInstance().initWith(OrderState.PAYED);
			OrderStateManager.getInstance().consume(OrderState.PAYED);
			mControllerView.setTitle(ResourcesHelper.getString(R.string.trip_canceled));
			mControllerView.showPaidCancelTripView(resId, mOrder.payed);
			break;
		case CLOSED:
			OrderStateManager.getInstance().initWith(OrderState.CLOSED);
			OrderStateManager.getInstance().consume(OrderState.CLOSED);
			mControllerView.setTitle(ResourcesHelper.getString(R.string.trip_canceled));
			mControllerView.showCancelTripView(resId);
			break;
		default:
			break;
		}
	}
	/**
	 * 订单恢复时按支付状态恢复视图
	 * @param payState
	 */
	private void restoreByPayState(PayState payState) {
		LogUtil.d(TAG, "restoreByPayState : " + payState);
		switch (payState) {
		case UnPayed:
			mControllerView.setTitle(ResourcesHelper.getString(R.string.ddrive_pay_title));
			EventManager.getDefault().post(new PaymentEvent());
			break;
		case Payed:
			//都支付完啦
			OrderStateManager.getInstance().initWith(OrderState.PAYED);
			OrderStateManager.getInstance().consume(OrderState.PAYED);
			mControllerView.setTitle(ResourcesHelper.getString(R.string.wait_for_arrival_title_travel));
			mControllerView.showPayedView(mOrder.payed, isShareAvailable());
			break;
		case CLOSED:
			OrderStateManager.getInstance().initWith(OrderState.CLOSED);
			OrderStateManager.getInstance().consume(OrderState.CLOSED);
			mControllerView.setTitle(ResourcesHelper.getString(R.string.trip_canceled));
			mControllerView.showCancelTripView(R.string.passenger_cancel);
			break;
		default:
			break;
		}
	}
	/**
	 * 按订单状态恢复视图并开始对应的轮询
	 * @param restoreState
	 */
	private void restoreByOrderState(OrderState restoreState) {
		LogUtil.d(TAG, "restoreByOrderState : " + restoreState);
		switch (restoreState) {
		case START_SERVICE:
		case END_SERVICE:
			// 计费中
			showComplaintEntrance();
			mControllerView.setTitle(ResourcesHelper.getString(R.string.wait_for_arrival_title_driving));
			sendEmptyMessage(MSG_QUERY_DRIVER_POSITION);
			sendEmptyMessage(MSG_QUERY_ORDER_STATE);
			sendEmptyMessage(MSG_QUERY_DRIVING_INFO);
			break;
		case ARRIVE:
			// 等待接驾
			showCancelEntrance();
			mControllerView.setTitle(ResourcesHelper.getString(R.string.driver_driver_coming_title));
			sendEmptyMessage(MSG_QUERY_DRIVER_POSITION);
			sendEmptyMessage(MSG_QUERY_DRIVER_WAITING_INFO);
			sendEmptyMessage(MSG_QUERY_ORDER_STATE);
			break;
		case SUBMIT_CHARGE:
			// 支付中
			showComplaintEntrance();
			restoreByPayState(mOrder.payState);
			sendEmptyMessage(MSG_QUERY_ORDER_STATE);
			break;
		case ACCEPT:
			// 已接单
			showCancelEntrance();
			sendEmptyMessage(MSG_QUERY_DRIVER_POSITION);
			sendEmptyMessage(MSG_QUERY_ORDER_STATE);
			break;
		case CANCEL:
			// 服务取消
			showComplaintEntrance();
			restoreCancel(mOrder.canceller, mOrder.payState);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the loading dialog shown by doEvaluateSubmit; only a successful response moves the
	 * view to the submitted state.
	 */
	public void onEventMainThread(CommentEvent event) {
		LogUtil.d(TAG, "CommentEvent");
		removeLoadingDialog();
		LogUtil.d(TAG, "评价结束" + event.responseSuccess);
		if (event.responseSuccess) {
			onEvaluateSubmited();
		}
	}

	/**
	 * Saves the fetched comment tags as JSON in the drive preferences; on failure nothing is
	 * stored.
	 */
	public void onEventMainThread(CommentTagEvent event) {
		LogUtil.d(TAG, "CommentTagEvent");
		if (event.responseSuccess) {
			LogUtil.d(TAG, "评价内容" + Arrays.toString(event.commentTags.tagAll));
			KDPreferenceManager.getInstance().getKDPreferenceDrive().setCommentTags(JsonUtil.jsonFromObject(event.commentTags));
		} else {
			LogUtil.d(TAG, "评价内容失败");
		}
	}
	
	/**
	 * Every bill response shows the complaint entrance. On success it notifies with the total and
	 * either shows the cost detail view, when there is no tag, or, for the driver-cancel tag,
	 * moves the order to PAYED with a DriverAcceptedCashEvent.
	 */
	public void onEventMainThread(OrderBillEvent event) {
		LogUtil.d(TAG, "OrderBillEvent");
		removeLoadingDialog();
		showComplaintEntrance();
		if (event.success) {
			mHasRetriedOrderBill = false;
			LogUtil.d(TAG, "show pay view");
			OrderBill orderBill = PaymentManager.getInstance().getOrderBill();
			mDriverComingManager.showNotification(mContext, ResourcesHelper.getString(R.string.ddrive_notification_end_serving,
					orderBill.totalMoney + ""));
			if(TextUtils.isEmpty(event.tag)){
				//查询正常账单后，显示费用详情页，与司机取消时调用查询账单，需区分
				OrderBill costBill = PaymentManager.getInstance().getOrderBill();
				mControllerView.showCostDetailView(costBill, OrderStateManager.getInstance().getCurrentState());
			}else{
				if(DRIVER_CANCEL_QUERY_BILL.equals(event.tag)){
					//司机取消-已现金支付
					OrderStateManager.getInstance().updateOrderState(OrderState.PAYED, new DriverAcceptedCashEvent());
				}
			}
		} else {
			// 账单拉取失败，需重新拉取一次账单
			LogUtil.d(TAG, "query order bill failed, try again.");
			// A failure triggers one more query with the same tag.
			if (mHasRetriedOrderBill) {
				mHasRetriedOrderBill = false;
				return;
			}
			mHasRetriedOrderBill = true;
			PaymentManager.getInstance().queryOrderBill(event.tag);
		}
	}
	
	/**
	 * With no reasons it only removes the loading dialog. Otherwise it wraps the reasons and picks
	 * the type and title by state: ACCEPT gives 1; ARRIVE gives 3 when the wait fee is above 0
	 * (for example 5.0) and 2 otherwise; any other state sends 0 with a null title.
	 */
	public void onEventMainThread(CancelReasonEvent event) {
		LogUtil.d(TAG, "CancelReasonEvent");
		if (event.result == null || event.result.reasons == null || event.result.reasons.length == 0) {
			DialogHelper.removeLoadingDialog();
			LogUtil.d(TAG, "获取取消行程原因失败");
		} else {
			LogUtil.d(TAG, "获取取消行程的" + event.result.reasons.length);
			CancelReasonBean reasonBean = new CancelReasonBean();
			ArrayList<Item> list = new ArrayList<Item>();
			for (Item item : event.result.reasons) {
				list.add(item);
			}
			reasonBean.reasons = list;
			int cancelType = 0;
			String cancelTitle = null;
			if (OrderStateManager.getInstance().getCurrentState() == OrderState.ACCEPT) {
				cancelType = 1;
				cancelTitle = ResourcesHelper.getString(R.string.driver_wait_for_arrival_cancel_trip_tip1);
			} else if (OrderStateManager.getInstance().getCurrentState() == OrderState.ARRIVE){
				if (mDriverComingManager.mWaitFee > 0) {
					cancelType = 3;
					cancelTitle = ResourcesHelper.getString(R.string.driver_wait_for_arrival_cancel_trip_tip3);
				} else {
					cancelType = 2;
					cancelTitle = ResourcesHelper.getString(R.string.driver_wait_for_arrival_cancel_trip_tip2);
				}
			}
			Intent intent = new Intent(mContext, DDriveCancelTripActivity.class);
			intent.putExtra("cancel_trip_driver_data", reasonBean);
			intent.putExtra("cancel_trip_driver_title", cancelTitle);
			intent.putExtra("cancel_trip_driver_type", cancelType);
			LogUtil.d("morning", "startActivityForResult");
			DialogHelper.removeLoadingDialog();
			// Set before the activity starts, so pushes that arrive while it is open are left to
			// onActivityResult.
			mHasJumpToCancelTripActivity = true;
			startActivityForResult(intent, REQUEST_CODE_CANCEL_TRIP);
			
		}
	}
	
	/**
	 * When no bill is loaded yet, the driver-cancel tag is used so the bill response moves the
	 * order to PAYED; with a bill already loaded it shows the payed view and consumes PAYED.
	 */
	public void onEventMainThread(DriverAcceptedCashEvent event) {
		LogUtil.d(TAG, "DriverAcceptedCashEvent");
		if (mDialogHelper != null && mDialogHelper.isShowing()) {
			mDialogHelper.dismiss();
		}
		if(PaymentManager.getInstance().getOrderBill()==null){
			PaymentManager.getInstance().init(mOrder.oid,
					DriveAccountManager.getInstance().user.pid);
			PaymentManager.getInstance().queryOrderBill(DRIVER_CANCEL_QUERY_BILL);
		}else{
			showPayedView();
			OrderStateManager.getInstance().consume(OrderState.PAYED);
		}
	}
	
	/**
	 * Starts the payment flow: position and driving-fee polls stop, SUBMIT_CHARGE is consumed, and
	 * PaymentManager is pointed at this order before the bill query, whose result comes back as
	 * OrderBillEvent.
	 */
	public void onEventMainThread(PaymentEvent event) {
		LogUtil.d(TAG, "PaymentEvent");
		mHandler.removeMessages(MSG_QUERY_DRIVER_POSITION);
		OrderStateManager.getInstance().consume(OrderState.SUBMIT_CHARGE);
		
		// 支付流程开始，查询账单
		PaymentManager.getInstance().init(mOrder.oid,
				DriveAccountManager.getInstance().user.pid);
		PaymentManager.getInstance().queryOrderBill();
		mHandler.removeMessages(MSG_QUERY_DRIVER_POSITION);
		mHandler.removeMessages(MSG_QUERY_DRIVING_INFO);
		
	}
	
	/**
	 * Payment starts only after a successful sign; a failed sign does nothing here.
	 */
	public void onEventMainThread(PaySignEvent event) {
		LogUtil.d(TAG, "PaySignEvent");
		// 开始调用底层支付
		if (event.success) {
			PaymentManager.getInstance().pay(getActivity());
		}
	}
	
	/**
	 * Both the cached and the queried paths end here; success opens the cost detail activity with
	 * the detail as an extra, and failure shows an error toast.
	 */
	public void onEventMainThread(PayedDetailEvent event) {
		LogUtil.d(TAG, "PayedDetailEvent");
		removeLoadingDialog();
		if (event.success) {
			TraceLog.addLog("pdjxcomment_05_ck", "[dj_orderid=" + mOrder.getOid() + "]");
			PayedDetail detail = PaymentManager.getInstance().getPayedDetail();
			Intent intent = new Intent();
			intent.putExtra("extra_payed_detail", detail);
			intent.setClass(getActivity(), DDriveCostDetailActivity.class);
			startActivity(intent);
		} else {
			ToastHelper.showShortError(R.string.ddrive_request_error);
		}
	}
	
	public void onEventMainThread(KDPayResultEvent event) {
		LogUtil.d(TAG, "KDPayResultEvent");
		if (event.success) {
			LogUtil.d("PaymentManager", "Pay success, goto payed view.");
			// The state must be PAYED before showPayedView runs, because that method does nothing
			// in any other state.
			OrderStateManager.getInstance().setCurrentState(OrderState.PAYED);
			OrderStateManager.getInstance().consume(OrderState.PAYED);
			showPayedView();
		} else {
			showPayAlert(event);
		}
	}
	
	/**
	 * Replaces any dialog already showing with a one-button alert; the event's action, when
	 * present, takes priority over the default of showing the payed view for a PAYED state.
	 */
	private void showPayAlert(final KDPayResultEvent event) {
		if (mDialogHelper.isShowing()) {
			mDialogHelper.dismiss();
		}
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
		mDialogHelper.setSubmitBtnText(R.string.guide_i_know);
		mDialogHelper.setTitleContent("", event.msg);
		
		if (event.icon == null) {
			mDialogHelper.setIconType(CommonDialog.IconType.INFO);
		} else {
			mDialogHelper.setIconType(event.icon);
		}

		mDialogHelper.setListener(new DialogListener() {
			@Override
			public void submitOnly() {
				// 如果有自定义事件,就执行自定义事件
				if (event.action != null) {
					LogUtil.d(TAG, "action is not null");
					event.action.run(mContext);
				} else {
					LogUtil.d(TAG, "action is null");
					if (event.state == OrderState.PAYED) {
						showPayedView();
					}
				};
			}
		});
		
		mDialogHelper.show();
	}
	
	/**
	 * Result of resending the order; it acts only while the current business is DDrive, and a
	 * failure goes home.
	 */
	public void onEventMainThread(DriveSendorderEvent event) {
		LogUtil.d(TAG, "DriveSendorderEvent");
		DialogHelper.removeLoadingDialog();
		if (OrderHelper.getBusiness() == Business.DDrive) {
			if (!event.success) {
				RedirectEngine.home();
				return;
			}
			// 重新发单成功，切换到新订单
			DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
			order.commonAttri.inputType = InputType.Text;
			order.oid = event.response.oid;
			order.getCommonAttri().status = DDriveWaitForResponseFragment.ORDER_WAIT_ANSWER;
			OrderStateManager.getInstance().newOrder();
			DidiApp.mSyncRecallCount = 0;
			SwitcherMapHelper.confirmToWaitMapView();
			OrderCreateTime time = new OrderCreateTime();
			time.oid = order.oid;
			time.createTime = SystemClock.elapsedRealtime();
			KDPreferenceManager.getInstance().getKDPreferenceDrive().saveOrderCreateTime(time);
			FragmentMgr.getInstance().showDDriveWaitForResponseFragment();
		}
	}
	
	/**
	 * Billing has started, so the waiting-fee poll is replaced by the driving-fee poll and the
	 * right button switches to complaint.
	 */
	public void onEventMainThread(StartOffEvent event) {
		LogUtil.d(TAG, "StartOffEvent");
		mHandler.removeMessages(MSG_QUERY_DRIVER_WAITING_INFO);
		sendEmptyMessage(MSG_QUERY_DRIVING_INFO);
		mControllerView.onStartBilling();
		mTripCancel = false;
		mControllerView.setTripCancel(mTripCancel);
		
		// Recentres on the driver only when a position is known, the user is not moving the map,
		// this fragment is the current one and it is not paused.
		if (mDriverComingManager.mLastPosition != null
				&& !MapController.getMapListener().isMoving() && FragmentMgr.getInstance().isDDriveWaitForArrivalFragment() && !isPaused()) {
			WaitForArrivelMapHelper.setMapCenterByPoint(mDriverComingManager.mLastPosition.lat, mDriverComingManager.mLastPosition.lng);
		}
		OrderStateManager.getInstance().consume(OrderState.START_SERVICE);
		mDriverComingManager.showNotification(mContext, ResourcesHelper.getString(R.string.ddrive_notification_serving));
	}

	/**
	 * Unlike StartOffEvent, this also stops the position poll, leaving the driving-fee and
	 * order-state polls running.
	 */
	public void onEventMainThread(DestinationArrivedEvent event) {
		LogUtil.d(TAG, "DestinationArrivedEvent");
		mHandler.removeMessages(MSG_QUERY_DRIVER_POSITION);
		mHandler.removeMessages(MSG_QUERY_DRIVER_WAITING_INFO);
		sendEmptyMessage(MSG_QUERY_DRIVING_INFO);
		mControllerView.onStartBilling();
		mTripCancel = false;
		mControllerView.setTripCancel(mTripCancel);
		OrderStateManager.getInstance().consume(OrderState.END_SERVICE);
	}

	/**
	 * Resets the trip-cancel mode on the view after setting the driver, so the newly shown driver
	 * bar reflects the current mode.
	 */
	public void onEventMainThread(DriverBriefInfoEvent event) {
		LogUtil.d(TAG, "DriverBriefInfoEvent");
		if(event != null && event.driverInfo != null){
			LogUtil.d(TAG, "获取到司机信息，设置到滴滴的bar里面" + event.driverInfo.name);
			mControllerView.setDriver(event.driverInfo);
			mControllerView.setTripCancel(mTripCancel);
			return;
		}
	}

	/**
	 * The driver is at pickup: the scene becomes waiting and the waiting-fee poll starts; the map
	 * zooms to the three points only when the event carries positive coordinates.
	 */
	public void onEventMainThread(DriverArrivedEvent event) {
		LogUtil.d(TAG, "DriverArrivedEvent");
		mSceneFlag = SCENE_DRIVER_WAITING;
		mControllerView.setTitle(ResourcesHelper.getString(R.string.driver_driver_coming_title));
		sendEmptyMessage(MSG_QUERY_DRIVER_WAITING_INFO);

		OrderStateManager.getInstance().consume(OrderState.ARRIVE);
		mDriverComingManager.showNotification(mContext, ResourcesHelper.getString(R.string.ddrive_notification_arrived));
		if (event != null && event.lat > 0 && event.lng > 0) {
			String prepared = ResourcesHelper.getString(R.string.wait_for_arrival_prepared);
			zoomThreeMarkerInMap(event.lat, event.lng);
		}
	}
	
	/**
	 * Needs a known driver position; the realtime fee marker is drawn 500 ms later and reads
	 * mLastPosition at that moment, not when the event arrived.
	 */
	public void onEventMainThread(final DrivingFeeEvent event) {
		LogUtil.d(TAG, "获取到行驶中的费用 " + event.distance + "!!!" + event.fee);
		if (mDriverComingManager.mLastPosition == null) {
			return;
		}
		if (!MapController.getMapListener().isMoving() && FragmentMgr.getInstance().isDDriveWaitForArrivalFragment() && !isPaused()) {
			WaitForArrivelMapHelper.setMapCenterByPoint(mDriverComingManager.mLastPosition.lat, mDriverComingManager.mLastPosition.lng);
		}

		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WaitForArrivelMapHelper.showRealtimeMarker(event, mDriverComingManager.mLastPosition.lat, mDriverComingManager.mLastPosition.lng
						, !isPaused());
			}
		}, 500);
	}
	
	/**
	 * The tips refresh runs only once both share events have arrived.
	 */
	public void onEventMainThread(ShareConfigEvent event) {
		LogUtil.d(TAG, "ShareConfigEvent");
		mShareConfig = event.shareConfig;
		mHasGetShareConfig = true;
		if (mHasGetShareConfig && mHasGetShareContent) {
			mControllerView.refreshOpHomeTips(isShareAvailable());
		}
	}

	public void onEventMainThread(ShareContentEvent event) {
		LogUtil.d(TAG, "ShareContentEvent");
		mShareContent = event.shareContent;
		mHasGetShareContent = true;
		if (mHasGetShareConfig && mHasGetShareContent) {
			mControllerView.refreshOpHomeTips(isShareAvailable());
		}
	}
	
	/**
	 * 司机取消行程-无等候费
	 * @param event
	 */
	public void onEventMainThread(DriverCancelNoFeeEvent event) {
		LogUtil.d(TAG, "DriverCancelNoFeeEvent");
		if (mHasJumpToCancelTripActivity) {
			return;
		}
		mDriverComingManager.showNotification(mContext,
				ResourcesHelper.getString(R.string.ddrive_notification_cancel_no_fee));
		OrderStateManager.getInstance().consume(OrderState.CLOSED);
		mDialogHelper = new DialogHelper(mContext);
		LogUtil.d("morning", "司机取消 无等候费");
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(R.string.driver_canceled_by_driver_dialog_right_button);
		mDialogHelper.setCancelBtnText(R.string.pay_close_txt);
		mDialogHelper.setTitleContent(ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_title),
				ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_content));
		mDialogHelper.setIconType(CommonDialog.IconType.INFO);
		
		mDialogHelper.setListener(new DialogListener() {
			@Override
			public void cancel() {
				showClosedView();
			}
			@Override
			public void submit() {
				// 重新发单
				driverCancelTripNoFeeResend();
			}
		});
		mDialogHelper.show();
		// The driver is gone, so the wait marker and the position and driving-fee polls are
		// removed.
		MarkerController.removeDriveWaitMarker();
		mHandler.removeMessages(MSG_QUERY_DRIVER_POSITION);
		mHandler.removeMessages(MSG_QUERY_DRIVING_INFO);
	}
	
	/**
	 * Finishes any open cancel activity, then resends only when the app is in the foreground;
	 * clear stops polling and map listeners first, and the result arrives as DriveSendorderEvent.
	 */
	private void driverCancelTripNoFeeResend() {
		LogUtil.d(TAG, "driverCancelTripNoFeeResend");
		if (cancelTripActivity != null){
			cancelTripActivity.finish();
			cancelTripActivity = null;
		}
		mControllerView.onConsultSubmitSucceed();

		if (Utils.isAppTopFront(mContext, Utils.getPackageName(mContext))) {
			this.clear();
			DialogHelper.loadingDialog(getActivity(),
					ResourcesHelper.getString(R.string.resending_order), false, null);
			mConfirmManager.sendOrder();
		}
	}

	/**
	 * Marks the driver as the canceller so later views use the driver-cancel label, asks for the
	 * order detail, and stops the position and driving-fee polls.
	 */
	public void onEventMainThread(DriverCancelEvent event) {
		LogUtil.d(TAG, "DriverCancelEvent");
		if (event != null) {
			// 司机取消
			mOrder.canceller = 3;
			// 主动查询订单详情
			mDriverComingManager.queryOrderDetailForOrderCanceledByDriver();
			
			mHandler.removeMessages(MSG_QUERY_DRIVER_POSITION);
			mHandler.removeMessages(MSG_QUERY_DRIVING_INFO);
			MarkerController.removeDriveWaitMarker();
		}
	}
	
	
	/**
	 * Dismisses any dialog and shows the closed view labelled by canceller: 3 means driver, any
	 * other value means passenger.
	 */
	private void showClosedView() {
		LogUtil.d(TAG, "showClosedView");
		if (mDialogHelper != null && mDialogHelper.isShowing()) {
			mDialogHelper.dismiss();
		}
		if (mOrder.canceller == 3) {
			cancelTripNoFeeClose(R.string.driver_cancel);
		} else {
			cancelTripNoFeeClose(R.string.passenger_cancel);
		}
		
	}
	
	/**
	 * Acts only in PAYED and needs PaymentManager to hold a bill; a cancelled order shows the
	 * paid-cancel view instead. The share dialog is scheduled popLayerTime seconds later, for
	 * example 3 gives 3000 ms.
	 */
	private void showPayedView() {
        if(OrderStateManager.getInstance().getCurrentState() == OrderState.PAYED){
        	if (mOrder.canceller != 0)
			{
				showCanceledAndPayedView();
				return;
			}
        	
        	LogUtil.d(TAG, "showPayedView");
			mControllerView.showPayedView(PaymentManager.getInstance().getOrderBill().totalMoney, isShareAvailable());
        	
        	if (isShareAvailable()) {
            	sendEmptyMessage(MSG_SHOW_SHARE_DIALOG, mShareConfig.popLayerTime*1000);
    		}
        }
	}

	/**
	 * Shows the amount paid for a cancelled order from the loaded bill, labelled as a driver
	 * cancel only when canceller is 3.
	 */
	private void showCanceledAndPayedView() {
		LogUtil.d(TAG, "showCanceledAndPayedView");
		showComplaintEntrance();
		OrderBill orderBill =  PaymentManager.getInstance().getOrderBill();
		int resId = R.string.passenger_cancel;
		if (mOrder.canceller == 3) {
			resId = R.string.driver_cancel;
		}
		mControllerView.showPaidCancelTripView(resId, orderBill.totalMoney);
	}
	
	/**
	 * 无费用取消：关闭订单并显示取消视图
	 */
	private void cancelTripNoFeeClose(int titleId) {
		LogUtil.d(TAG, "cancelTripNoFeeClose");
		OrderStateManager.getInstance().consume(OrderState.CLOSED);
		showComplaintEntrance();
		mControllerView.showCancelTripView(titleId);
	}
	
	/**
	 * Builds the two-button share dialog from the server's share texts; only its submit button
	 * shares.
	 */
	private void showShareDialog() {
		LogUtil.d(TAG, "showShareDialog");
		TraceLog.addLog("pdjxcomment_11_ck", "[dj_orderid=" + mOrder.getOid() + "]");
		if (mShowedShareDialog) {
			return;
		}
		mShowedShareDialog = true;
			
		LogUtil.d("morning", "showShareDialog method is called");
		mDialogHelper = new DialogHelper(mContext);

		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(mShareConfig.shareButtonSend);
		mDialogHelper.setCancelBtnText(mShareConfig.shareButtonLater);
		
		mDialogHelper.setTitleContent(mShareConfig.shareTitle, mShareConfig.shareText);
		mDialogHelper.setIconType(CommonDialog.IconType.COUPON);
		mDialogHelper.setListener(new DialogListener() {
			@Override
			public void submit() {
				doShare();
			}
		});
		mDialogHelper.show();
	}

	/**
	 * Rechecks availability because the footer can call it directly; it copies both required share
	 * targets into the coupon info and enables the optional third target only when that content is
	 * present.
	 */
	private void doShare() {
		if (!isShareAvailable()) {
			return;
		}
		
		CarPayShare share = new CarPayShare();
		share.mIconUrl = mShareConfig.layerImageUrl;
		share.mShareType = 1;
		
		CarShareCouponInfo info = new CarShareCouponInfo();
		info.type = 2;
		info.pinkOpen = 1;
		info.open = 1;
		info.displayCoupon = 1;
		info.shareUrl = mShareContent.weixing.url;
		
		info.wxShareLogo = mShareContent.weixing.iconUrl;
		info.wxShareText = mShareContent.weixing.subTitle;
		info.wxShareTitle = mShareContent.weixing.title;
		
		info.wxFriendLogo = mShareContent.weixingFriendster.iconUrl;
		info.wxFriendText = mShareContent.weixingFriendster.subTitle;
		info.wxFriendTitle = mShareContent.weixingFriendster.title;
		
		if(mShareContent.sinaWeibo != null){
			info.isOpenWeibo = true;
			info.weiboContent = mShareContent.sinaWeibo.content;
			info.weiboLogo = mShareContent.sinaWeibo.imgurl;
			info.weiboUrl = mShareContent.sinaWeibo.imgurl;
		}
		
		mControllerView.showShareTicketView(info);
	}

	/**
	 * The passenger cancelled after a fee accrued, so payment starts and CANCEL is consumed.
	 */
	public void onEventMainThread(PassengerCancelWithFeeAndTimeEvent event) {
		LogUtil.d(TAG, "PassengerCancelWithFeeAndTimeEvent");
		// 触发支付流程
		EventManager.getDefault().post(new PaymentEvent());
		OrderStateManager.getInstance().consume(OrderState.CANCEL);
	}
	
	public void onEventMainThread(CSCloseEvent event) {
		LogUtil.d(TAG, "CSCloseEvent");
		cancelTripNoFeeClose(R.string.passenger_cancel);
		OrderStateManager.getInstance().consume(OrderState.CLOSED);
	}

	/**
	 * A positive fee raises the scene flag and notifies once; the wait marker is drawn only in
	 * ARRIVE and only once a driver position is known.
	 */
	public void onEventMainThread(DriverWaitingFeeEvent event) {
		LogUtil.d(TAG, "获取到开始服务之前的等候费用 " + event.waitFee + "!!!" + event.waitTime);
		if (event.waitFee > 0) {
			mSceneFlag = SCENE_DRIVER_WAITING_WITH_FEE;
			if (!mHasShowNotification) {
				mHasShowNotification = true;
				mDriverComingManager.showNotification(mContext, ResourcesHelper.getString(R.string.ddrive_notification_has_wait_fee));
			}
		}

		if (mDriverComingManager.mLastPosition == null) {
			return;
		}
		if (OrderStateManager.getInstance().getCurrentState() == OrderState.ARRIVE) {
			WaitForArrivelMapHelper.showDriveWaitMarker(event, mDriverComingManager.mLastPosition.lat, mDriverComingManager.mLastPosition.lng,
					!isPaused());
		}
	}
	
	/**
	 * The driver refused the fee, so the trip is shown as closed.
	 */
	public void onEventMainThread(DriverWontAcceptFeeEvent event) {
		LogUtil.d(TAG, "DriverWontAcceptFeeEvent");
		showClosedView();
	}
	
	/**
	 * 司机取消行程-有等候费
	 * @param event
	 */
	public void onEventMainThread(DriverCancelWithFeeAndTimeEvent event) {
		LogUtil.d(TAG, "DriverCancelWithFeeAndTimeEvent");
		if (mHasJumpToCancelTripActivity) {
			return;
		}
		double waitFee = event.waitFee;
		long waitTime = event.waitTime;
		mDriverComingManager.showNotification(mContext, ResourcesHelper.getString(
				R.string.ddrive_notification_cancel_has_fee, waitFee + ""));
		OrderStateManager.getInstance().consume(OrderState.CANCEL);
		mDialogHelper = new DialogHelper(mContext);
		LogUtil.d("morning", "司机取消 有等候费+“event.waitTime is ==" + waitTime + "event.waitFee is ==" + waitFee);
		// 提示已发生费用
		mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
		mDialogHelper.setSubmitBtnText(R.string.driver_canceled_by_driver_dialog_single_button);
		mDialogHelper.setTitleContent(ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_title),
				String.format(ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_content_with_fee),
						Utils.transferTime(waitTime), waitFee + ""));
		mDialogHelper.setIconType(CommonDialog.IconType.PAY);
		mDialogHelper.setListener(new DialogListener() {
			@Override
			public void submitOnly() {
				// 触发支付流程
				EventManager.getDefault().post(new PaymentEvent());
			}
		});
		LogUtil.d("morning", "司机取消 有等候费 show dialog");
		mDialogHelper.show();
		MarkerController.removeDriveWaitMarker();
		mHandler.removeMessages(MSG_QUERY_DRIVER_POSITION);
		mHandler.removeMessages(MSG_QUERY_DRIVING_INFO);
	}

	/**
	 * Positions that are missing or have non-positive coordinates are dropped. The first valid one
	 * zooms the map once, then the straight-line distance in metres is turned into km with two
	 * decimals, for example 1234 m gives "1.23".
	 */
	public void onEventMainThread(DriverPositionEvent event) {
		LogUtil.d(TAG, "DriverPositionEvent");
		if (event == null || event.position == null) {
			return;
		}
		if (event.position.lat <= 0 || event.position.lng <= 0) {
			return;
		}
		
		LogUtil.d("morning", "轮询到司机位置 " + event.position.lat
				+ "+++" + event.position.lng);
		LatLng startPoint;
		if (DepartureHelper.isUseDepart()) {
			startPoint = DepartureHelper.getLatLng();
		} else {
			startPoint = LocationController.getInstance().getLatLng();
		}
		if (!mMapZoom) {
			mMapZoom = true;
			this.zoomThreeMarkerInMap(event.position.lat, event.position.lng);
		}

		// 直线距离，单位公里
		float distanceKM = MapController.lineDistance(startPoint,
				new LatLng(event.position.lat, event.position.lng)) / 1000;
		String distance = new DecimalFormat("##0.00").format(distanceKM);
		// ACCEPT shows the distance marker; ARRIVE and START_SERVICE replay the last fee event so
		// its marker is redrawn; any other state draws nothing.
		if (OrderStateManager.getInstance().getCurrentState() == OrderState.ACCEPT) {
			WaitForArrivelMapHelper.showDistanceMarker(event.position.lat,
					event.position.lng, distance, "");
		} else if (OrderStateManager.getInstance().getCurrentState() == OrderState.ARRIVE) {
			if (mDriverComingManager.mLastDriverWaitingFeeEvent != null) {
				onEventMainThread(mDriverComingManager.mLastDriverWaitingFeeEvent);
				return;
			}
		} else if (OrderStateManager.getInstance().getCurrentState() == OrderState.START_SERVICE) {
			if (mDriverComingManager.mLastDrivingFeeEvent != null) {
				onEventMainThread(mDriverComingManager.mLastDrivingFeeEvent);
				return;
			}
		}

	}

	@Override
	public void onTimeConsultViewShown() {
	}

	@Override
	public void onTimeConsultYesClicked(View view) {
	}

	@Override
	public void onTimeConsultNoClicked(View view) {
	}
	
	/**
	 * The cancel activity's result always clears the open flag. A passenger cancel with a fee
	 * starts payment, and without a fee it closes the order. Driver cancel types 1, 2 and 3 lead
	 * to payment, resend and close.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CANCEL_TRIP:
			LogUtil.d("morning", "onActivityResult is called");
			mHasJumpToCancelTripActivity = false;
			if(Activity.RESULT_OK == resultCode){
				if (data != null) {
					if (data.hasExtra("extra_wait_fee")) {
						// Canceller 2 is one of the passenger values, so later views use the
						// passenger label.
						mOrder.canceller = 2;
						//有费用
						double extraWaitFee = data.getDoubleExtra("extra_wait_fee", 0);
						OrderStateManager.getInstance().setCurrentState(OrderState.CANCEL);
						OrderStateManager.getInstance().consume(OrderState.CANCEL);
						if (extraWaitFee > 0) {
							EventManager.getDefault().post(new PaymentEvent());
						} else {
							//无费用，告诉用户已取消
							cancelTripNoFeeClose(R.string.passenger_cancel);
						}
					} else if (data.hasExtra("extra_driver_cancel_type")) {
	                    mHandler.removeMessages(MSG_QUERY_DRIVER_POSITION);
	                    mHandler.removeMessages(MSG_QUERY_DRIVING_INFO);
						int driverCancelType = data.getIntExtra("extra_driver_cancel_type", 0);
						LogUtil.d("morning", "DDriveCancelTripActivity.EXTRA_DRIVER_CANCEL_TYPE is ==" + driverCancelType);
						if (driverCancelType == 1) {
							EventManager.getDefault().post(new PaymentEvent());
						} else if (driverCancelType == 2) {
							driverCancelTripNoFeeResend();
						} else if (driverCancelType == 3) {
							cancelTripNoFeeClose(R.string.driver_cancel);
						}
					}
				}
				// Runs for every OK result, including one without data.
				MarkerController.removeDriveWaitMarker();
			}
			break;
		case REQUEST_CODE_SELECT_COUPON:
			//重新查询账单
			showLoadingDialog(R.string.ddrive_loading_bill);
			PaymentManager.getInstance().queryOrderBill();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Removing first means a repeated restore or event cannot queue a second copy and double the
	 * poll rate.
	 */
	private void sendEmptyMessage(int what) {
		mHandler.removeMessages(what);
		mHandler.sendEmptyMessage(what);
	}
	
	private void sendEmptyMessage(int what, long delay) {
		mHandler.removeMessages(what);
		mHandler.sendEmptyMessageDelayed(what, delay);
	}
	
	/**
	 * The loading dialog stays until CommentEvent; only the star count, label ids and picture path
	 * are submitted.
	 */
	private void doEvaluateSubmit(String picPath, int starNumber, String labelIds, final String editContent) {
		TraceLog.addLog("pdjxcomment_14_ck", "[dj_orderid=" + mOrder.getOid() + "]");
		
		showLoadingDialog(R.string.eva_waiting_txt);
		
		CommentManager.getInstance().submitComment(starNumber, labelIds, picPath);
	}

	/**
	 * Resetting the star flag lets the next evaluation push its back handler again.
	 */
	protected void onEvaluateSubmited() {
		DepartureHelper.clearDepart();
		mControllerView.onEvaluateSubmitSuccessed();
		mControllerView.setFlagEvaluateStarClicked(false);
	}
	
	/**
	 * The selected item must be an OrderBill.PayChannelItem; the pay button is refreshed from the
	 * current bill and the new channel.
	 */
	@Override
	public void onSelect(int position, Object data) {
		OrderBill.PayChannelItem item = (OrderBill.PayChannelItem)data;
		PaymentManager.getInstance().setPayChannel(item);
		mControllerView.updatePayBtn(PaymentManager.getInstance().getOrderBill(), item);
	}
	
	/**
	 * Only non-empty messages are shown in the drawer and then consumed.
	 */
	public void onEventMainThread(StreamMessageEvent e){
		LogUtil.d(TAG, "StreamMessageEvent");
		if (e != null && e.message != null && !TextUtils.isEmpty(e.message.text)) {
			LogUtil.d("morning", "收到信息流的push 文案为:" + e.message.text);
			this.mControllerView.showDrawerView(e.message.text);
			StreamMessageManager.getInstance().consume(e.message);
		}
	}

	/**
	 * Only logs the outcome of changing the voucher.
	 */
	public void onEventMainThread(ChangeVoucherEvent event) {
		LogUtil.d(TAG, "ChangeVoucherEvent");
		if(event.result != null){
			LogUtil.d(TAG, "change voucher success");
			ChangeVoucherResult result = event.result;
			return;
		}else{
			LogUtil.d(TAG, "change voucher failed");
		}
		
	}
	
	private void showLoadingDialog(int resId) {
		String cancelMessage = ResourcesHelper.getString(resId);
		DialogHelper.loadingDialog(mContext, cancelMessage, false, null);
	}
	
	private void removeLoadingDialog() {
		DialogHelper.removeLoadingDialog();
	}

	@Override
	public void onFooterOpClicked() {
		doShare();
	}
	
	@Override
	public void onFooterArrivalClicked() {
	}

	@Override
	public void onFooterPayClicked() {
	}

	@Override
	public void onFooterCloseClicked() {
	}

	@Override
	public void onFooterQuestionClicked() {
	}

	/**
	 * Runs the newest back handler, then goes home.
	 */
	@Override
	public void onFooterHomeClicked() {
		TraceLog.addLog("pdjxcomment_15_ck", "[dj_orderid=" + mOrder.getOid() + "]");
		SwitcherHelper.hideSwitcher();
		this.popupBackEvent(true);
		RedirectEngine.home();
	}

	@Override
	public void onFooterFoundClicked() {
	}

	@Override
	public void onCostDetailPayTypeChecked() {
		
	}
	/**
	 * 为了解决回退之后能够顺利回退到指定页
	 * */
	public void popdownBackEvent(Runnable r) {
		mBackBlock++;
		backEventStack.add(r);
		if (mBackBlock > 0) {
			mControllerView.setTitleLeft();
		}
	}
	
	/**
	 * Takes the newest handler without removing it, and returns if the stack is empty. With
	 * isBackEvent true it is popped before running. For example, after the base handler and a
	 * star-click handler are pushed, the first back leaves evaluating and the second goes home or
	 * to my orders.
	 */
	public void popupBackEvent(boolean isBackEvent) {
		
		final Runnable r;
		
		try {
			r = backEventStack.getLast();
		} catch (NoSuchElementException e) {
			return;
		}
		
		if (isBackEvent) {
			mBackBlock--;
			backEventStack.remove(r);
		}
		
		// The star flag is cleared after each handler so a later star tap can push a fresh
		// evaluating handler.
		if (r != null) {
			r.run();
			mControllerView.setFlagEvaluateStarClicked(false);
		}
		
		if (mBackBlock <= 0) {
			mBackBlock = 0;
		}
	}
}

/*
 * Drives the passenger's screen for a taxi order, from waiting for the driver through paying and
 * rating. onAttach loads the current taxi order from OrderHelper, and onCreateView builds
 * TaxiWaitForArrivalControllerView and then calls initContentView and init, which choose the map
 * setup, alarms and push listeners by the service type argument. Alarms and MyHandler messages
 * drive periodic status polling, the booking count-down and delayed dialogs, while push callbacks
 * deliver the driver's position, the cost detail and payment results. Payment runs
 * doPaySupportCheck, doPayParamsGet, doPayRequest and then doPayResultGet polling. Results that
 * arrive while the fragment is not resumed are flagged and replayed in onResume, and onDestroyView
 * removes the listeners and alarms again.
 */
package com.didi.taxi.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.helper.CarPushHelper;
import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.alarm.CommonAlarmReceiver;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DialogHelper.DialogHelperListener;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.model.Driver;
import com.didi.common.model.NearDrivers;
import com.didi.common.model.PayParams;
import com.didi.common.model.SNSConfig;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.notification.CommonNotification;
import com.didi.common.queue.Task;
import com.didi.common.queue.TaskQueue;
import com.didi.common.service.PositionService;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.CancelOrderWebActivity;
import com.didi.common.ui.webview.EntRemimbusementWebActivity;
import com.didi.common.ui.webview.LocShareWebViewActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.WebToActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.log.helper.HomeBackAppHelper;
import com.didi.frame.map.helper.WaitForArrivelMapHelper;
import com.didi.frame.protobuffer.OrderStat;
import com.didi.frame.protobuffer.PassengerState;
import com.didi.frame.push.PushHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.game.activity.FoundWebActivity;
import com.didi.game.common.utils.O2OUtils;
import com.didi.im.activity.ConversationActivity;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.helper.IMPushHelper;
import com.didi.im.model.IMOrderSID;
import com.didi.im.model.IMOrderSIDHistory;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUser;
import com.didi.im.model.IMUserList;
import com.didi.im.net.IMRequest;
import com.didi.map.MapController;
import com.didi.map.MapRouteListener;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.didi.taxi.helper.TaxiPushHelper;
import com.didi.taxi.helper.TaxiWeixinPayHelper;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiFeeDetail;
import com.didi.taxi.model.TaxiHistoryOrder;
import com.didi.taxi.model.TaxiLove;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.model.TaxiOrderState;
import com.didi.taxi.model.TaxiPayResult;
import com.didi.taxi.model.TaxiPayShare;
import com.didi.taxi.model.TaxiPosition;
import com.didi.taxi.model.TaxiPrePayInfo;
import com.didi.taxi.model.TaxiRedRecordInfo;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.activity.TaxiComplaintActivity;
import com.didi.taxi.ui.activity.TaxiComplaintedActivity;
import com.didi.taxi.ui.activity.TaxiEndOrderActivity;
import com.didi.taxi.ui.component.ShareReportModel;
import com.didi.taxi.ui.component.TaxiWaitForArrivalControllerView;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.aliapi.PayResult;
import com.garvidor.didi.psnger.aliapi.ZhifubaoPayHelper;
import com.garvidor.didi.psnger.qqapi.QQPayHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import thread.Job;

/**
 * Serves as the listener for the controller view's clicks and as the callback for the three pay
 * helpers, so user actions and pay-app results all arrive as method calls on this fragment.
 */
@SuppressLint("SimpleDateFormat")
public class TaxiWaitForArrivalFragment extends SlideFragment implements
        TaxiWaitForArrivalControllerView.TaxiWaitForArrivalControllerListener,
        TaxiWeixinPayHelper.TaxiWeixinPayHelperCallback, QQPayHelper.QQPayHelperCallback,
        ZhifubaoPayHelper.ZhifubaoPayHelperCallback {

	private static final String LOG_TAG = "TaxiWaitForArrivalFragment";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 is the
	 * ticket picker web page, 2 is the enterprise reimbursement page.
	 */
	public static final int REQUEST_CODE_SELECT_TAXI_TICKED = 1;
    public static final int REQUEST_CODE_ENTERPRISE_REIMBURSEMENT = 2;

	/* servcie type */
	public static final String KEY_SERVICE_TYPE = "service_type";
	/**
	 * Values for the KEY_SERVICE_TYPE argument read by getServiceType. A missing argument counts
	 * as SERVICE_TYPE_NORMAL, which runs the waiting-for-driver flow; SERVICE_TYPE_PAY_EVALUATE
	 * opens straight into paying or rating.
	 */
	public static final int SERVICE_TYPE_NORMAL = 16;
	public static final int SERVICE_TYPE_PAY_EVALUATE = 32;

	/* taxi ticket */
	public static final String KEY_TAXI_TICKET = "taxi_ticket";

	/* marks */
	private static final int MARK_ORDER_STATUS = 1;
	/**
	 * Together with MARK_ORDER_STATUS above, these are the Message.what codes dispatched by
	 * MyHandler.handleMessage. MARK_ORDER_STATUS and MARK_EVALUATE also travel inside alarm
	 * intents built by obtainAlarmIntent, so the values must stay distinct.
	 */
	private static final int MARK_EVALUATE = 5;
	private static final int MARK_SNS_CONFIG = 7;
	private static final int MARK_MALL = 8;
	private static final int MARK_SEND_RED_DIALOG = 9;
	private static final int MARK_SHARE_DIALOG = 11;
	private static final int MARK_CHECK_PAY_RESULT = 13;
	private static final int MARK_LOVE = 16;
	private static final int MARK_COUNT_DOWN = 3;
	private static final int MARK_SHOW_INPUT_METHOD = 15;
	/**
	 * States held in mIMSessionState. The last two equal server errno values, so
	 * onIMSessionCreated stores the errno itself as the state and onDriverBarIMClicked compares
	 * against it.
	 */
	private static final int IM_SESSION_CREATING = 1;
	private static final int IM_SESSION_SUCCESS = 2;
	private static final int IM_SESSION_DB_ERROR = 3;
	private static final int IM_SESSION_DRIVER_VERSION_ERROR = 1009;
	private static final int IM_SESSION_CLOSE = 1013;

	/* payment error code */
	private static final int PAY_CODE_ERROR_CAN_NOT_PAY = 1014;
	/**
	 * Compared with PayParams.errno in onPayParamsFailed. The two ENTERPRISE codes bound an
	 * inclusive range, so any errno from 1601 to 1609 takes the enterprise branch.
	 */
	private static final int PAY_CODE_ERROR_PROCESSING = 1016;
	private static final int PAY_CODE_ERROR_PAYING = 1017;
	private static final int PAY_CODE_ERROR_NO_RESULT = 1018;
	private static final int PAY_CODE_ERROR_HAD_PAID = 1011;
	private static final int PAY_CODE_ERROR_CLOSED_NOW = 1021;
	private static final int PAY_CODE_ERROR_OPENID_NONE = 1302;
	private static final int PAY_CODE_ERROR_CARDID_NONE = 1303;
	private static final int PAY_CODE_ERROR_TICKET_CLOSE = 1301;
	private static final int PAY_CODE_ERROR_TICKET_INVALID = 1399;
	/**
	 * Threshold on getCurrentPay above which onPayClicked asks for confirmation before the payment
	 * starts.
	 */
	private static final int PAY_WARNING_BALANCE= 20000;
	private static final int PAY_CODE_ERROR_ENTERPRISE_FAIL = 1601;
	private static final int PAY_CODE_ERROR_ENTERPRISE_ORDER_ERROR = 1609;

	/* time difference to update status */
	private static final long TIME_TO_UPDATE_STATUS = 3 * 1000;
	/* time difference to update hour count down */
	private static final long TIME_TO_UPDATE_COUNT_DOWN = 1 * 60 * 1000;
	/* time to jump to pay & comment page */
	private static final long TIME_TO_JUMP_EVALUATE = 3 * 60 * 60 * 1000;
	/* one hour, the bound for showing the count down */
	private static final long TIME_TO_SHOW_DISTANCE = 1 * 60 * 60 * 1000;
	/* server time offset below this size is ignored */
	private static final long TIME_TO_DIFF_SIZE = 10 * 60 * 1000;
	/* booking taxi's count down half hour */
	private static final long TIME_TO_HALF_HOUR = 30 * 60 * 1000;

	/* count down state */
	private static final String TIME_MORE_ONE_HOUR = "-1";
	/**
	 * Returned by refreshCountDownTime and compared with equals by its callers, so only the
	 * distinctness of the four strings matters.
	 */
	private static final String TIME_MORE_THREE_DAY = "1";
	private static final String TIME_LESS_ONE_HOUR = "0";
	private static final String TIME_LESS_TO_NOW = "2";

	/* is show mall */
	private boolean isShowMall;
	/* mall's string */
	private String strMall;

	/* common */
	private Context mContext;
	private DialogHelper mDialogHelper;
	private TaxiWaitForArrivalControllerView mControllerView;
	private TaxiWeixinPayHelper mPayHelper;

	/* order data */
	private TaxiOrder mOrder;
	/**
	 * mPayParams is the last response from doPayParamsGet and feeds doPayRequest and
	 * onPaySuccessed. mPayResult keeps a successful pay result that arrived while paused, until
	 * onResume replays it.
	 */
	private PayParams mPayParams;
	private TaxiPayResult mPayResult;
	private String mCity;
	/**
	 * Coordinates cached in onAttach from the order's start point (mFlat, mFlng) and end point
	 * (mTlat, mTlng); the booking markers and zoom use them.
	 */
	private double mFlat;
	private double mFlng;
	private double mTlat;
	private double mTlng;
	/**
	 * Set the first time doPositionUpdate sees the arrival flag. After that doOrderStatusUpdate
	 * stops requesting locations and the arrival sound is not played again.
	 */
	private boolean mArrivalTriggered;
    /**
     * Guards showEnterpriseAmountInfoIfNeed so the enterprise toast appears at most once per
     * fragment instance.
     */
    boolean mHasEnterpriseAmountInfoShown;

	/* state */
	private boolean mIsPaySucceedDelayed;
	/**
	 * mIsPaySucceedDelayed (above) and mIsCostDetailDelayed are set when a result arrives while
	 * the fragment is not resumed, and onResume replays that result. mIsCostDetailReceived
	 * switches the pay getters and refreshes over to the cost-detail views.
	 */
	private boolean mIsCostDetailDelayed;
	private boolean mIsCostDetailReceived;
	/**
	 * Static, so every instance shares it. stopCallDriverLocation sets it, onCreateView clears it,
	 * and onResume restarts the driver location loop only while it is false.
	 */
	public static boolean needStop = false;

	/**
	 * Time of the last driver position push; doOrderStatusUpdate uses it to flag a timeout.
	 * mLastCarPoolStatusUpdatedTime limits car pool status requests to one per 30 seconds.
	 */
	private long mLastPosRecvTime;
	private long mLastCarPoolStatusUpdatedTime;
	/**
	 * Set after the first position update, so the map zooms onto the driver only once.
	 */
	private boolean mMapZoom;

	/* listeners of the dialogs */
	private DialogHelper.DialogHelperListener mCarPoolCancelDialogLis;
	/**
	 * Listeners for the dialogs built by the show methods. Each show method assigns a new
	 * DialogHelper to mDialogHelper, so removeDialog inside a listener dismisses the dialog shown
	 * most recently.
	 */
	private DialogHelper.DialogHelperListener mFreeDialogLis;
	private DialogHelper.DialogHelperListener mCancelTripHintDialogLis;
	private DialogHelper.DialogHelperListener mDriverPayChangeDialogLis;
	private DialogHelper.DialogHelperListener mConfirmDialogLis;
	private DialogHelper.DialogHelperListener mPayRefreshDialogLis;
	private DialogHelper.DialogHelperListener mPayCloseDialogLis;
	private DialogHelper.DialogHelperListener mShareDialogLis;
	private DialogHelper.DialogHelperListener mRedDialogLis;
	private DialogHelper.DialogHelperListener loveDialog;
	private DialogHelper.DialogHelperListener mPayWarningDialogLis;
	private DialogHelper.DialogHelperListener mPayRetryDialogLis;
	private DialogHelper.DialogHelperListener mIfPayDialogLis;

	/* the dialog that indicates driver's pay changing, referenced for dimissing */
	DialogHelper mDriverPayChangedDialog;
	/**
	 * Set when the first current-cost push arrives. Until then updatePosition draws the plain
	 * distance marker instead of the car pool price marker.
	 */
	private boolean mIsCarPoolCurrentCostGot;

	/* flag of user's clicking action */
	private boolean mIsFooterPayClicked;
	/**
	 * mIsFooterPayClicked (above) and mIsFooterArrivalClicked record which footer button opened
	 * the view; they choose trace log keys and are cleared by onFooterCloseClicked.
	 * mIsWxCardBinding marks a binding check that onResume completes. mIsTravelEnd switches the
	 * title right button to complaints. mIsPaying stays true while a pay request is outstanding,
	 * so onResume can notice when no callback came back.
	 */
	private boolean mIsFooterArrivalClicked;
	private boolean mIsWxCardBinding;
	private boolean mIsTravelEnd;
	/**
	 * Set once pre pay info has been applied, so onFooterPayClicked does not fetch it again.
	 */
	private boolean mIsPrePayInfoGot;
	private boolean mIsPaying;

	/**
	 * Loads the pushed business pay URL into the controller view's web view. It is registered and
	 * unregistered together with the other push listeners.
	 */
	private TaxiPushHelper.BusinessPaySuccessListener businessPaySuccessListener = new TaxiPushHelper.BusinessPaySuccessListener() {
		@Override
		public void onBusinessPayReceived(String url) {
			mControllerView.loadWebUrl(url);
		}
	};

	/**
	 * Counts retries of createIMSession after an unavailable session; onIMSessionCreated stops
	 * retrying at 5.
	 */
	int createSessionTimes = 0;
	/**
	 * Starts as creating and moves to success, DB error, driver version error or close.
	 * onDriverBarIMClicked reads it to choose between a dialog, a retry or opening the
	 * conversation.
	 */
	private int mIMSessionState = IM_SESSION_CREATING;

	/**
	 * push listener
	 */
	PushHelper.ReConnectionListener mPushConnListener = new PushHelper.ReConnectionListener() {
		@Override
		public void onPushReConnection() {
			// After the push channel reconnects, onPushConnected fetches the car pool order again.
			onPushConnected();
		}
	};

	/**
	 * The alarm intents are kept so that cancelEvaluateAlarm and cancelOrderStatusAlarm can cancel
	 * the same intents later.
	 */
	private Intent mEvaluateIntent;

	private Intent mOrderStatusUpdateIntent;
	/**
	 * A MyHandler created in onAttach. It receives the delayed messages and is handed to
	 * CommonAlarmReceiver in initOrderStatusAlarm.
	 */
	private Handler mHandler;

	/**
	 * Number of back events pushed onto backEventStack. While it is above zero, the title bar
	 * shows its left button.
	 */
	private int mBackBlock;
	private Runnable mGetDriverLocationLooper = new Runnable() {
		@Override
		public void run() {
			// Requests the driver's location for this order and reposts itself at the smooth-going
			// frequency from Preferences. When paused it neither sends nor reposts, so the loop
			// ends and onResume has to start it again.
			if (!isPaused()) {
				LogUtil.d("-------------mGetDriverLocationLooper----------- " + OrderHelper.getBusiness().getText());
				List<Long> locationGetDids = new ArrayList<Long>(0);
				// The driver id is parsed as a long and is the only id in the request list.
				locationGetDids.add(Long.parseLong(mOrder.getTaxiDriver().did));
				double lat, lng;
				lat = LocationController.getInstance().getLat();
				lng = LocationController.getInstance().getLng();
				CarPushHelper.sendMsgCallDriverLocation(Business.Taxi, lat, lng, OrderStat.OnTrip, locationGetDids);

				UiThreadHandler.postDelayed(mGetDriverLocationLooper, Preferences.getInstance()
						.getSmoothGoingFreguency());
			}
		}
	};
	/**
	 * Handles location replies to the loop above. Only the first entry of the drivers map is used,
	 * and an empty map leaves the marker untouched.
	 */
	CarPushHelper.DriversLocationGetListener locationGetListener = new CarPushHelper.DriversLocationGetListener() {
		public void onDriversLocationReceived(NearDrivers drivers) {
			LogUtil.d("-------------onDriversLocationReceived----------- " + drivers.drivers.size());
			Driver driver = null;
			if (!CollectionUtil.isEmpty(drivers.drivers)) {
				Iterator<Map.Entry<String, Driver>> iterator = drivers.drivers.entrySet().iterator();
				if (iterator.hasNext()) {
					driver = iterator.next().getValue();
				}
				MarkerController.updateDriverArrivalMarker(driver);
			}

		}
	};

	private MapRouteListener mTaxiMapRouteListener = new MapRouteListener() {
		// Route states the camera has already been fitted to. onZoomRect fits once per state, so
		// later updates for the same state do not move the map again.
		HashSet<String> mHashSetZoomRectState = new HashSet<String>();

		@Override
		public Polyline onAddPolyline(TencentMap map, PolylineOptions options, LatLng[] points) {
			// mRootView is set in onViewCreated; while it is null, no polyline is drawn.
			if (mRootView == null) {
				return null;
			}
			return super.onAddPolyline(map, options, points);
		}

		@Override
		public void onZoomRect(TencentMap map, List<LatLng> points, String state, int marginX, int marginY) {
			/* zoom only once for each route state */
			if (mHashSetZoomRectState.contains(state)) {
				return;
			}
			mHashSetZoomRectState.add(state);
			// Adds the driver's position, when both coordinates are present, and the passenger's
			// location to the points to fit. A parse failure is swallowed and the points gathered
			// so far are used.
			TaxiDriver driver = mOrder.getTaxiDriver();
			if (driver != null) {
				try {
					String lat = driver.lat;
					String lng = driver.lng;
					if (!TextUtil.isEmpty(lat) && !TextUtil.isEmpty(lng)) {
						points.add(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
					}
					points.add(LocationHelper.toLatLng());
				} catch (Exception e) {
				}
			}
			// Margins are given in dp and scaled to pixels; with a density of 2.0 the call uses
			// 520 by 140 pixels.
			float density = ResourcesHelper.getDisplayMetrics().density;
			super.onZoomRect(map, points, state, (int) (260 * density), (int) (70 * density));
		}
	};

	/**
	 * Opens the car pool price info page for this order when the car pool price marker or bubble
	 * is tapped.
	 */
	private View.OnClickListener mOnCarPoolMarkClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startWebActivity(Constant.CARPOOL_TRIPPAYINFO, getString(R.string.carpool_priceinfo),
					"oid=" + mOrder.getOid());
		}
	};

	/**
	 * Failure counter for doPrePayInfoGet. Nothing resets it, so at most three retries happen over
	 * the fragment's life.
	 */
	private int loop;

	/**
	 * Builds all dialog listeners up front. Their bodies use mHandler, mOrder and mControllerView,
	 * which are only set in onAttach and onCreateView, so they are usable only after those have
	 * run.
	 */
	public TaxiWaitForArrivalFragment() {
		super();
		// Car pool cancel dialog: both buttons restore the switcher; submit confirms through
		// RedirectEngine, and cancel goes home.
		mCarPoolCancelDialogLis = new DialogHelperListener() {

			@Override
			public void submit() {
				removeDialog();
				SwitcherHelper.showSwitcher();
				RedirectEngine.confirm();
			}

			@Override
			public void cancel() {
				removeDialog();
				SwitcherHelper.showSwitcher();
				RedirectEngine.home();
			}
		};

		mFreeDialogLis = new DialogHelperListener() {

			// The free dialog shown by onPayParamsSucceed continues to the actual payment.
			@Override
			public void submitOnly() {
				removeDialog();
				doPayRequest();
			}

		};

		mCancelTripHintDialogLis = new DialogHelperListener() {

			// Opens the end-order page and then dismisses the hint.
			@Override
			public void submit() {
				Intent intent = new Intent(TaxiWaitForArrivalFragment.this.getActivity(), TaxiEndOrderActivity.class);
				TaxiWaitForArrivalFragment.this.startActivity(intent);
				removeDialog();
			}

			@Override
			public void cancel() {
				removeDialog();
			}
		};

		mDriverPayChangeDialogLis = new DialogHelperListener() {

			// Clears mDriverPayChangedDialog so that showDriverPayChangedDialog does not dismiss a
			// dialog that is already closed.
			@Override
			public void submitOnly() {
				mDriverPayChangedDialog = null;
				removeDialog();
			}
		};

		mConfirmDialogLis = new DialogHelperListener() {

			@Override
			public void submitOnly() {
				removeDialog();
			}
		};

		mPayRefreshDialogLis = new DialogHelperListener() {

			// Three-button dialog for an unclear pay result: the first button queries the result
			// again, the second dials the service line, and the third closes the dialog and
			// schedules MARK_SHOW_INPUT_METHOD.
			@Override
			public void firstClick() {
				removeDialog();
				doPayResultGet();
			}

			@Override
			public void secondClick() {
				// On a device without a dialer, startActivity throws ActivityNotFoundException,
				// which is caught and printed.
				Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:5550100"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void thirdClick() {
				removeDialog();
				mHandler.sendEmptyMessageDelayed(MARK_SHOW_INPUT_METHOD, 500);
			}
		};

		mPayCloseDialogLis = new DialogHelperListener() {

			@Override
			public void submitOnly() {
				removeDialog();
			}
		};

		mShareDialogLis = new DialogHelperListener() {

			// Share guide: the first and third buttons both turn off the share prompt in
			// Preferences, and only the first opens the share view with the order's share data.
			@Override
			public void firstClick() {
				removeDialog();
				Preferences.getInstance().setIsShowShare(false);
				mControllerView.showShareView(mOrder.share);
			}

			@Override
			public void secondClick() {
				removeDialog();
			}

			@Override
			public void thirdClick() {
				removeDialog();
				Preferences.getInstance().setIsShowShare(false);
			}
		};

		mRedDialogLis = new DialogHelperListener() {

			// Red packet dialog: both buttons log a ShareReportModel event carrying the order id
			// when an order exists; only submit opens the red packet view.
			@Override
			public void cancel() {
				removeDialog();
				ShareReportModel reportModel = new ShareReportModel();
				reportModel.product_id = "0";
				reportModel.event_id = "pay_share_window_cancle_ck";

				reportModel.event_id = "pay_share_window_cancle_ck";
				if (mOrder != null) {
					reportModel.order_id = mOrder.getOid();
				}
				TraceLog.addLog("g_app_public_log", reportModel.toString());
			}

			@Override
			public void submit() {
				removeDialog();
				mControllerView.showRedView(mOrder.getRedRecord());
				ShareReportModel reportModel = new ShareReportModel();
				reportModel.product_id = "0";
				reportModel.event_id = "pay_share_window_ok_ck";
				if (mOrder != null) {
					reportModel.order_id = mOrder.getOid();
				}
				TraceLog.addLog("g_app_public_log", reportModel.toString());
			}
		};

		loveDialog = new DialogHelperListener() {

			// Submit opens the love share page built by showWebView from the order's love data.
			@Override
			public void submit() {
				removeDialog();
				showWebView(mOrder.getLove());
				TraceLog.addLog("share_love_submit");
			}

			@Override
			public void cancel() {
				removeDialog();
				TraceLog.addLog("share_love_cancel");
			}
		};

		mPayWarningDialogLis = new DialogHelperListener() {

			// Confirming the large-amount warning continues into the normal support check for the
			// selected channel; this listener does not dismiss the dialog.
			@Override
			public void submit() {
				doPaySupportCheck(getPayChannelId());
			}

			@Override
			public void cancel() {
				removeDialog();
			}

		};

		mPayRetryDialogLis = new MyPayRetryDialogLis();
		mIfPayDialogLis = new MyIfPayDialogLis();
	}

	/**
	 * Asks whether the user finished paying in the pay app: yes queries the pay result, no
	 * dismisses the dialog and schedules MARK_SHOW_INPUT_METHOD.
	 */
	private class MyIfPayDialogLis extends DialogHelperListener {

		@Override
		public void submit() {
			removeDialog();
			doPayResultGet();
		}

		@Override
		public void cancel() {
			removeDialog();
			mHandler.sendEmptyMessageDelayed(MARK_SHOW_INPUT_METHOD, 500);
		}
	}

	/**
	 * Retry fetches pay params again, which restarts the pay flow; cancel schedules
	 * MARK_SHOW_INPUT_METHOD without calling removeDialog.
	 */
	private class MyPayRetryDialogLis extends DialogHelperListener {

		@Override
		public void submit() {
			doPayParamsGet();
		}

		@Override
		public void cancel() {
			mHandler.sendEmptyMessageDelayed(MARK_SHOW_INPUT_METHOD, 500);
		}
	}

	/**
	 * Holds the fragment weakly; a message that arrives after the fragment has been collected is
	 * dropped instead of acting on it.
	 */
	private static final class MyHandler extends Handler {
		private WeakReference<TaxiWaitForArrivalFragment> sRef;

		public MyHandler(TaxiWaitForArrivalFragment fragment) {
			sRef = new WeakReference<TaxiWaitForArrivalFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TaxiWaitForArrivalFragment fragment = sRef.get();
			if (fragment == null) {
				return;
			}

			switch (msg.what) {
			case MARK_ORDER_STATUS:
				fragment.doOrderStatusUpdate();
				break;
			case MARK_EVALUATE:
				fragment.doEvaluateShow();
				break;
			case MARK_COUNT_DOWN:
				fragment.initCountDownAlarm();
				break;
			case MARK_SNS_CONFIG:
				fragment.doSnsConfigGet();
				break;
			case MARK_MALL:
				fragment.mControllerView.showDrawerView(fragment.strMall);
				break;
			case MARK_SEND_RED_DIALOG:
				fragment.showSendRedDialog();
				break;
			case MARK_LOVE:
				fragment.showLoveDialog();
				break;
			case MARK_SHARE_DIALOG:
				fragment.showShareDialog();
				break;
			case MARK_CHECK_PAY_RESULT:
				fragment.doPayResultGet();
				break;
			case MARK_SHOW_INPUT_METHOD:
				break;
			}
		}
	}

	/**
	 * Does nothing if the evaluate alarm was never set.
	 */
	private void cancelEvaluateAlarm() {
		if (mEvaluateIntent != null) {
			CommonAlarmManager.cancelAlarm(mEvaluateIntent);
		}
	}

	/**
	 * Stops the trace request and the repeating status alarm. It is called when the passenger gets
	 * on, when the pay input opens and when the view is destroyed.
	 */
	private void cancelOrderStatusAlarm() {
		CommonAlarmManager.cancelRequest4Trace();
		if (mOrderStatusUpdateIntent != null) {
			CommonAlarmManager.cancelAlarm(mOrderStatusUpdateIntent);
		}
	}

	/**
	 * Skipped when the order's IM switch is 0. The request runs one second later on mHandler, and
	 * its answer goes to onIMSessionCreated, which may call this method again.
	 */
	private void createIMSession() {
		if (mOrder.getImSwitch() == 0) {
			return;
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				IMRequest.onCreateIMSession(OrderHelper.getOid(), new ResponseListener<IMSession>() {
					@Override
					public void onFinish(IMSession response) {
						onIMSessionCreated(response);
					}
				});
			}
		}, 1000);
	}

	/**
	 * Used for history and recovered orders: it looks up the order's existing session ids instead
	 * of creating a session, and the answer goes to onIMSessionIdCreated.
	 */
	private void createIMSessionById() {
		if (mOrder.getImSwitch() == 0) {
			return;
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				IMRequest.getTaxiOrderSSID(mOrder.getOid(), new ResponseListener<IMOrderSIDHistory>() {
					@Override
					public void onFinish(IMOrderSIDHistory response) {
						onIMSessionIdCreated(response);
					}
				});
			}
		}, 1000);
	}

	/**
	 * Upserts the session by sid. An existing row gets the new uid and its unread count is shown;
	 * a new session is inserted without updating the badge.
	 */
	private void createIMSessionInDB(IMSession session) {
		String sid = session.getSID();
		String uid = session.getUID();
		IMSession tmpSession = IMDBDataHelper.queryOneImSessionBySID(sid);
		if (tmpSession != null) {
			tmpSession.setUID(uid);
			IMDBDataHelper.updateImSessionBySId(tmpSession, sid);
			int unread = tmpSession.getUnreadCnt();
			mControllerView.setIMUnRead(unread);
		} else {
			IMDBDataHelper.insertSession(session, null);
		}
	}

	/**
	 * Upserts each user under the session's sid, copying the sid onto the user before the insert
	 * or update. A null list does nothing.
	 */
	private void createIMUserInDB(IMSession session, List<IMUser> userList) {
		String sid = session.getSID();
		if (userList == null) {
			return;
		}
		for (IMUser user : userList) {
			IMUser tmpUser = IMDBDataHelper.queryOneImUserByID(sid, user.getUID());
			user.setSID(sid);
			if (tmpUser == null) {
				IMDBDataHelper.insertUser(user, null);
			} else {
				IMDBDataHelper.updateIMUser(user);
			}
		}
	}

	/**
	 * Requires the fragment to have been created with arguments; a missing key falls back to
	 * SERVICE_TYPE_NORMAL.
	 */
	private int getServiceType() {
		/* check page type */
		return getArguments().getInt(KEY_SERVICE_TYPE, SERVICE_TYPE_NORMAL);
	}

	/**
	 * The second half of onCreateView, run after initContentView. It starts the map, alarms and
	 * services for the service type, schedules pre pay info, starts the IM session and finally
	 * registers the push listeners.
	 */
	private void init() {
		/* check page type */
		switch (getServiceType()) {
		case SERVICE_TYPE_NORMAL:
			/* init map view */
			initMapView();
			getMall();
			// A booking order hides the footer and is driven by the count-down; an immediate order
			// starts status polling at once.
			if (isBookingOrder()) {
				mControllerView.hideFooterBar();
				initHalfHourAlarmIfNeed();
				initCountDownAlarm();
			} else {
				/* init order status loop alarm */
				initCarPoolIfNeed();
				initOrderStatusAlarm();
			}
			break;
		case SERVICE_TYPE_PAY_EVALUATE:
			/* start sending positions */
			initPositionServiceAlarm();
			break;
		default:
			break;
		}

		/* get pre pay info */
		if (mOrder.getIsOrderFinished() != 1) {
			// Pre pay info is fetched only for an unfinished order, one second later on mHandler.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					doPrePayInfoGet();
				};
			}, 1000);
		}

		/* create im session */
		if (isFromOrderHistory() || isFromOrderRecovery()) {
			// History and recovery orders look up existing session ids; every other order creates
			// a new session.
			createIMSessionById();
		} else {
			createIMSession();
		}

		registerPushListeners();
	}

	private void initCarPoolIfNeed() {
		if (mOrder.isCarPoolOrder()) {
			/**
			 * Remove depart marker and common marker bubble, otherwise these two icons will be displayed.
			 */
			MarkerController.removeDepartMarker();
			MarkerController.removeCommonMarker();
		}
	}

	/**
	 * Binds the order and driver to the controller view and applies the setup for the service
	 * type. It then pushes a back event, so the title back button leads to the order list for
	 * history orders, or home for booking and recovery orders.
	 */
	private void initContentView() {
		TaxiWaitForArrivalControllerView controllerView = mControllerView;
		TaxiOrder order = mOrder;
		if (isFromOrderHistory()) {
		    controllerView.setFromHistory(true);
		}
		controllerView.setListener(this);
		controllerView.setOrder(order);

		controllerView.setDriver(order.getTaxiDriver());
		
		if (order.getImSwitch() == 0) {
			controllerView.invisibleIMView();
		}
		WindowUtil.resizeRecursively(controllerView);
		switch (getServiceType()) {
		case SERVICE_TYPE_NORMAL:
			initLocationView();
			// The SNS config request waits three seconds through MARK_SNS_CONFIG.
			mHandler.sendEmptyMessageDelayed(MARK_SNS_CONFIG, 3000);
			break;
		case SERVICE_TYPE_PAY_EVALUATE:
			initControllerViewByOrder();
			// Pay/evaluate mode tracks no driver, so the location loop is stopped.
			stopCallDriverLocation();
			break;
		default:
			break;
		}

		/* check the pop back block information */
		if (isFromOrderHistory()) {
			popdownBackEvent(new Runnable() {

				@Override
				public void run() {
					FragmentMgr.getInstance().showMyOrdersFragment();
				}
			});
		} else if (isBookingOrder() || isFromOrderRecovery()) {
			popdownBackEvent(new Runnable() {

				@Override
				public void run() {
					SwitcherHelper.showSwitcher();
					RedirectEngine.home();
				}
			});
		}
	}

    /**
     * Chooses between the cost-detail pay view and the pay-evaluate view. The cost-detail branch
     * needs a fee detail, a coupon, an unfinished order and a coupon not marked paid. It also sets
     * mIsCostDetailReceived, so later pay getters read the cost-detail view.
     */
    private void initControllerViewByOrder() {
		mIsTravelEnd = true;
		if (mOrder.getFeeDetail() != null
				&& mOrder.getCoupon() != null
				&& mOrder.getIsOrderFinished() == 0
				&& mOrder.getCoupon().isPay != 1) {
			mIsCostDetailReceived = true;
			if (mOrder.isCarPoolOrder()) {
				mControllerView.onPassengerGoton();
			}
			mControllerView.onPassengerGotOff();
			mControllerView.showCostDetail(mOrder.getFeeDetail(), false);
		} else {
			mControllerView.showPayEvaluateView(mOrder);
		}
	}

	/**
	 * Reads the count-down state and acts on it. Under an hour it starts the evaluate and status
	 * alarms and shows the booking map. Three hours or more past transport time it runs
	 * doEvaluateShow. More than an hour ahead it re-runs itself through MARK_COUNT_DOWN one minute
	 * later. The more-than-three-days state neither acts nor reschedules.
	 */
	private void initCountDownAlarm() {
		String state = refreshCountDownTime();

		if (state.equals(TIME_LESS_ONE_HOUR)) {         //小于1小时
			// 显示状态回调
			initEvaluateAlarm();
			initOrderStatusAlarm();
			WaitForArrivelMapHelper.setBookingMapViewZoom(mFlat, mFlng);
			WaitForArrivelMapHelper.showMyLocationMarker();
			mControllerView.showFooterBar();
		} else if (state.equals(TIME_LESS_TO_NOW)) {
			// 判断是否要评价

			doEvaluateShow();
		} else if (state.equals(TIME_MORE_ONE_HOUR)) {
			// 大于一小时 1分钟后继续
			mHandler.sendEmptyMessageDelayed(MARK_COUNT_DOWN,TIME_TO_UPDATE_COUNT_DOWN);
		}
	}

	/**
	 * One-shot alarm three hours from now carrying a MARK_EVALUATE message; the intent is kept for
	 * cancelEvaluateAlarm.
	 */
	private void initEvaluateAlarm() {
		Message msg = mHandler.obtainMessage(MARK_EVALUATE);
		Intent intent = obtainAlarmIntent(msg);
		CommonAlarmManager.setOnceAlarm(intent, System.currentTimeMillis()
				+ TIME_TO_JUMP_EVALUATE);
		mEvaluateIntent = intent;
	}

	/**
	 * 设置30分钟提前到达提醒
	 */
	private void initHalfHourAlarmIfNeed() {
		// The alarm fires 30 minutes before transport time, measured on the corrected clock.
		// Example: with transport two hours ahead, cha is 90 minutes; with 20 minutes left, cha is
		// negative and no alarm is set.
		Intent intent = new Intent(mContext, CommonAlarmReceiver.class);
		String msgReceiveAction = "book_half_hour_action";
		intent.setAction(msgReceiveAction);
		intent.putExtra("order_id", mOrder.getOid());
		long cha = mOrder.getTransportTime()
				- getCheckedTime() - TIME_TO_HALF_HOUR;

		if (cha > 0) {
			CommonAlarmManager.setOnceAlarm(intent,
					System.currentTimeMillis() + cha);
		}
	}

	/**
	 * Shows the locate control and recenters the map on the passenger's location whenever
	 * LocationView reports a change.
	 */
	private void initLocationView() {
		LocationViewHelper.setBottomMargin(40);
		LocationViewHelper.setChangeListener(new LocationView.ChangeListener() {

			@Override
			public void onchange() {
				double lat = LocationController.getInstance().getLat();
				double lng = LocationController.getInstance().getLng();
				MapController.setMapCenter(lat, lng);
			}
		});
		LocationViewHelper.showLocation();
	}

	/**
	 * Booking orders show start and end markers and zoom to both only when pickup is more than an
	 * hour away. Immediate orders show the driver's eta and distance marker plus the passenger
	 * marker.
	 */
	private void initMapView() {
		WaitForArrivelMapHelper.addMapListener();
		if (isBookingOrder()) {
			WaitForArrivelMapHelper.showStartEndMarkerAndLine(mCity, mFlat, mFlng, mTlat, mTlng);
			String state = refreshCountDownTime();
			if (TIME_MORE_ONE_HOUR.equals(state)) {
				WaitForArrivelMapHelper.setMapViewZoom(mFlat, mFlng,mTlat,mTlng);
			}
		} else {
			/* get taxi driver's information */
			int eta = mOrder.getTaxiDriver().arrivedTime;
			String distance = mOrder.getTaxiDriver().distance;
			Double lat_d = 0.0;
			Double lng_d = 0.0;
			// Unparseable driver coordinates leave both values at 0.0, and the check below then
			// skips the distance marker.
			try {
				lat_d = Double.parseDouble(mOrder.getTaxiDriver().lat);
				lng_d = Double.parseDouble(mOrder.getTaxiDriver().lng);
			} catch (Exception e) {
			}
			/* show eta and distance on map */
			if (lat_d>0 && lng_d>0) {
				WaitForArrivelMapHelper.showDistanceMarker(lat_d,lng_d,distance,String.valueOf(eta));
			}
			WaitForArrivelMapHelper.showMyLocationMarker();
		}
	}

	/**
	 * Hands mHandler to CommonAlarmReceiver first, then starts a repeating alarm carrying
	 * MARK_ORDER_STATUS at the configured interval. The intent is kept for cancelOrderStatusAlarm.
	 */
	private void initOrderStatusAlarm() {
		Message msg = mHandler.obtainMessage(MARK_ORDER_STATUS);
		Intent intent = obtainAlarmIntent(msg);
		// start alarm
		CommonAlarmReceiver.setChkAnswerHandler(mHandler);
		CommonAlarmManager.setRepeatingAlarm(intent, getOrderStatusRepeatTime());
		mOrderStatusUpdateIntent = intent;
	}

	/**
	 * Starts PositionService for this order unless more than 30 minutes have passed since
	 * transport time on the corrected clock. Example: 40 minutes after transport time, cha is 40
	 * minutes and nothing starts; 10 minutes before it, cha is negative and the service starts.
	 */
	private void initPositionServiceAlarm() {
		long cha = getCheckedTime() - mOrder.getTransportTime();
		LogUtil.d("initPositionServiceAlarm cha " + cha);
		if (cha > TIME_TO_HALF_HOUR) {
			return;
		}
		Intent intent = new Intent(mContext, PositionService.class);
		intent.putExtra("oid", mOrder.getOid());
		mContext.startService(intent);
	}

	private boolean isBookingOrder() {
		if (mOrder.getOrderType() == OrderType.Booking) {
			return true;
		}
		return false;
	}

	private boolean isFromOrderHistory() {
		if (getArguments().getInt("from", -1) == FragmentMgr.FROM_HISTORY) {
			return true;
		}
		return false;
	}

	private boolean isFromOrderRecovery() {
		if (getArguments().getInt("from", -1) == FragmentMgr.FROM_RECOVERY) {
			return true;
		}
		return false;
	}

	/**
	 * Maps the message code to an alarm action; codes other than MARK_ORDER_STATUS and
	 * MARK_EVALUATE get a null action. The Message itself rides along as the "msg" extra.
	 */
	private Intent obtainAlarmIntent(Message msg) {
		String action = null;
		if (msg.what == MARK_ORDER_STATUS) {
			action = "check_status_action";
		} else if (msg.what == MARK_EVALUATE) {
			action = "evaluate_action";
		}

		Intent intent = new Intent(mContext, CommonAlarmReceiver.class);
		intent.setAction(action);
		intent.putExtra("msg", msg);
		return intent;
	}

	private void onCancelTripTriggered() {
		switchToWebCacelOrderPage();
	}

	/**
	 * Shows the arrival view and stops the status polling alarm.
	 */
	private void onCarGotOn() {
		mControllerView.showArrivalView();
		cancelOrderStatusAlarm();
	}

	/**
	 * Stores the enterprise status and description returned with an enterprise pay error in the
	 * pre pay info, then refreshes whichever view is active. With no coupon or pre pay info, only
	 * the refresh happens.
	 */
	private void onEnterPriseBalanceLack(int status, String desc) {
		if (mOrder.getCoupon() != null) {
			if (mOrder.getCoupon().mPreInfo != null) {
				mOrder.getCoupon().mPreInfo.enterpriseStatus = status;
				mOrder.getCoupon().mPreInfo.enterpriseDesc = desc;
			}
		}

		if (mIsCostDetailReceived) {
			mControllerView.refreshCostDetailSale();
		} else {
			mControllerView.refreshEnterpriseStatus();
			mControllerView.refreshSale();
		}
	}

	/**
	 * Marks the trip as ended and pops the top back event without running it. It then shows the
	 * in-paying success state if a cost detail arrived and the order is unfinished, and the plain
	 * success view otherwise.
	 */
	private void onEvaluateSubmitSucceed() {
		mIsTravelEnd = true;
		DepartureHelper.clearDepart();
		popupBackEvent(true, false);

		if (mIsCostDetailReceived && mOrder.getIsOrderFinished() != 1) {
			mControllerView.onEvaluateSucceedInPaying();
		} else {
			mControllerView.onEvaluateSucceed(mOrder);
		}
	}


	/**
	 * Called from the position push. It records when the position was received, so
	 * doOrderStatusUpdate can tell whether positions are arriving.
	 */
	private void onOrderStatusUpdated(TaxiOrderState orderState) {
		mLastPosRecvTime = System.currentTimeMillis();
		doPositionUpdate(orderState);
	}

	/**
	 * Runs on each MARK_ORDER_STATUS tick. The car pool status is refreshed first, even after
	 * arrival. Until arrival it then asks for the location and flags a timeout when the last push
	 * is more than three seconds old; a push 5 seconds ago gives true.
	 */
	private void doOrderStatusUpdate() {
		if (mOrder.isCarPoolOrder()) {
			updateCarPoolOrderStatusIfNeed();
		}
		if (mArrivalTriggered) {
			return;
		}
		boolean posTimeout = System.currentTimeMillis() - mLastPosRecvTime > TIME_TO_UPDATE_STATUS;
		TaxiPushHelper.sendLocation(posTimeout);
	}

	/**
	 * Ignored unless resumed. The arrival branch runs once: it plays the arrival sound, sets
	 * Constant.TaxiOrderType, shows the wait-at-the-side notice and may start the position
	 * service.
	 */
	private void doPositionUpdate(TaxiOrderState orderState) {
		if (!isResumed()) {
			return;
		}
		updatePosition(orderState.position);
		if (orderState.isArrieved && !mArrivalTriggered) {
			mArrivalTriggered = true;
			String notice = getResourceString(R.string.wait_for_coming_wait_side);
			if (Utils.isInChristmasDay()) {
				DidiApp.getInstance().playMustSound(R.raw.christmas_arival);
			} else {
				DidiApp.getInstance().playMustSound(R.raw.car_arrived);
			}
			Constant.TaxiOrderType = 2;
			mControllerView.showDrawerView(notice);
			initPositionServiceAlarm();
		}
	}

	/**
	 * Routes pay param errors. Plain errors get a confirm dialog, in-progress states get the
	 * refresh dialog, and already-paid checks the result. A missing account or card sends a
	 * binding check that onResume completes. Ticket errors flag the ticket, and enterprise errors
	 * update the enterprise state. Anything else shows a failure dialog, using a fallback text
	 * when errmsg is empty.
	 */
	private void onPayParamsFailed() {
		if (mPayParams.errno == PAY_CODE_ERROR_CAN_NOT_PAY) {
			showMsgConfirmDialog(mPayParams.errmsg);
		} else if (mPayParams.errno == PAY_CODE_ERROR_PAYING
				|| mPayParams.errno == PAY_CODE_ERROR_PROCESSING
				|| mPayParams.errno == PAY_CODE_ERROR_NO_RESULT) {
			showPayRefreshDialog(mPayParams.errmsg);
		} else if (mPayParams.errno == PAY_CODE_ERROR_HAD_PAID) {
			doPayResultGet();
		} else if (mPayParams.errno == PAY_CODE_ERROR_CLOSED_NOW) {
			showPayCloseDialog(mPayParams.errmsg);
		} else if (mPayParams.errno == PAY_CODE_ERROR_OPENID_NONE
				|| mPayParams.errno == PAY_CODE_ERROR_CARDID_NONE) {
			mIsWxCardBinding = true;
			sendPayCheckRequest();
		} else if (mPayParams.errno == PAY_CODE_ERROR_TICKET_CLOSE) {
			showPayTicketCheatingDialog(mPayParams.errmsg);
			onTicketCheatingFound(true);
		} else if (mPayParams.errno == PAY_CODE_ERROR_TICKET_INVALID) {
			showPayTicketCheatingDialog(mPayParams.errmsg);
			onTicketCheatingFound(false);
		} else if (mPayParams.errno >= PAY_CODE_ERROR_ENTERPRISE_FAIL
				&& mPayParams.errno <= PAY_CODE_ERROR_ENTERPRISE_ORDER_ERROR) {
			showMsgConfirmDialog(mPayParams.errmsg);
			onEnterPriseBalanceLack(mPayParams.enterpriseStatus,
					mPayParams.enterpriseDesc);
		} else{
			String errMsg;
			if (TextUtil.isEmpty(mPayParams.errmsg)) {
				errMsg = getResourceString(R.string.setvice_wander_tip);
			} else {
				errMsg = mPayParams.errmsg;
			}
			showPayNetFailedDialog(errMsg);
		}
	}

	/**
	 * With no extra info, or when isShowDialog is not 1, the payment starts at once. Otherwise the
	 * loading dialog is removed and the free dialog must be confirmed first; its submit calls
	 * doPayRequest.
	 */
	private void onPayParamsSucceed() {
		PayParams payParams = mPayParams;
		mControllerView.onPayParamsSucceed(payParams);
		if (payParams.mInfo == null || payParams.mInfo.isShowDialog != 1) {
			doPayRequest();
		} else {
			removeLoadingDialog();
			showFreeDialog(payParams.mInfo.mDialogTitle,
					payParams.mInfo.mDialogContent);
		}

		TraceDebugLog.debugLog("TaxiWaitForArrivalFragment onPayParamsSucceed");
	}

	/**
	 * Number of re-queries of a pending pay result; it is reset on a final state or when the limit
	 * is reached.
	 */
	int getResultCount = 0;

	/**
	 * Handles each pay result query. An invalid response shows the refresh dialog, state 1 is
	 * success, states -1 to -3 offer a retry, and any other state queries again 3 seconds later.
	 * After 18 re-queries, about 54 seconds, the refresh dialog is shown instead.
	 */
	private void onPayResultGot(TaxiPayResult payResult) {
		mIsPaying = false;
		if (!HttpHelper.validate(payResult)) {
			removeLoadingDialog();
			showPayRefreshDialog(getResourceString(R.string.pay_check_tip_txt));
		} else if (payResult.payState == 1) {
			getResultCount = 0;
			removeLoadingDialog();
			onPaySuccessed(payResult);
		} else if (payResult.payState == -1 || payResult.payState == -3
				|| payResult.payState == -2) {
			getResultCount = 0;
			removeLoadingDialog();
			showPayRetryDialog(payResult.payInfo);
		} else {
			if (getResultCount == 18) {
				TraceLog.addLog("wa_pay_ng_show");
				getResultCount = 0;
				removeLoadingDialog();
				showPayRefreshDialog(getResourceString(R.string.pay_check_tip_txt));
				return;
			}
			++getResultCount;
			mHandler.sendEmptyMessageDelayed(MARK_CHECK_PAY_RESULT, 3000);
		}
	}

	/**
	 * Deferred until the fragment is resumed, with the result kept in mPayResult. Otherwise it
	 * marks the order paid and finished, copies red packet, love and reimbursement data from the
	 * pay result (falling back to mPayParams), schedules one follow-up dialog 2 seconds later,
	 * shows the success view and pops the top back event without running it.
	 */
	private void onPaySuccessed(TaxiPayResult payResult) {
		if (!isResumed()) {
			mIsPaySucceedDelayed = true;
			mPayResult = payResult;
			return;
		}

		DepartureHelper.clearDepart();
		mIsTravelEnd = true;
		mOrder.share = mPayParams.share;
		mOrder.getCoupon().isPay = 1;
		mOrder.setIsOrderFinished(1);
		if (payResult != null) {
			mOrder.setRedRecord(payResult.mRedInfo);
			mOrder.getCoupon().mInfo = payResult.mPayInfo;
			mOrder.setLove(payResult.mLove);
			// A reimburseStatus of 0 clears VIP and any nonzero value sets it; only 1 sets the VIP
			// pay status.
			mOrder.setIsVip(payResult.reimburseStatus != 0 ? 1 : 0);
			mOrder.setVipPayStatus(payResult.reimburseStatus == 1 ? 1 : 0);
		} else {
			mOrder.setRedRecord(mPayParams.mRedInfo);
			mOrder.getCoupon().mInfo = mPayParams.mInfo;
		}

		TraceDebugLog.debugLog("onpaysuccessed love:" + payResult);
		if (payResult != null && payResult.mLove != null
				&& !TextUtil.isEmpty(payResult.mLove.btnUrl)) {
			TraceDebugLog.debugLog("onpaysuccessed love content:"
					+ payResult.mLove.toString());
			// Only one follow-up dialog is scheduled, in priority order: love, then red packet,
			// then share.
			mHandler.sendEmptyMessageDelayed(MARK_LOVE, 2000);
		} else if (payResult != null && payResult.mRedInfo != null
				&& payResult.mRedInfo.mIsRed == 1) {
			mHandler.sendEmptyMessageDelayed(MARK_SEND_RED_DIALOG, 2000);
		} else if (Preferences.getInstance().isShowShare()) {
			mHandler.sendEmptyMessageDelayed(MARK_SHARE_DIALOG, 2000);
		}

		String priceText = null;
		if (payResult != null) {
			// orgPrice is divided by 100.00, so 2350 becomes "23.5".
			priceText = String.valueOf(payResult.orgPrice / 100.00);
		}

		if (mIsCostDetailReceived) {
			TraceLog.addLog(getPushCostTraceLog("tp_scrum0_push_paysuccpage"));
			// Without a pay result, the price comes from the cost-detail view and is divided the
			// same way.
			if (TextUtil.isEmpty(priceText)) {
				priceText = String.valueOf(mControllerView
						.getCostDetailPay() / 100.00);
			}
			mControllerView.onCostDetailPaySucceed(mOrder, priceText);
		} else {
			mControllerView.onPaySucceed(mOrder, priceText);
		}

		popupBackEvent(true, false);
	}

	/**
	 * Applies pre pay info only when the response is available. It stores the activity info and
	 * the pre info on the coupon, then refreshes the sale display of the cost-detail view or the
	 * pay view.
	 */
	private void onPrePayinfoGot(TaxiPrePayInfo prePayInfo) {
		if (!prePayInfo.isAvailable()) {
			return;
		}

		mIsPrePayInfoGot = true;
		mOrder.getCoupon().activityInfo = prePayInfo.activityInfo;
		mOrder.getCoupon().mPreInfo = prePayInfo;
		if (mIsCostDetailReceived) {
			mControllerView.updateCostDetailSaleInfo();
		} else {
			mControllerView.updatePayWays();
			mControllerView.updatePreSaleText();
		}

		// The enterprise toast here is limited to pay-evaluate mode opened from history, with the
		// pay input open and the order unfinished.
		if (getServiceType() != SERVICE_TYPE_NORMAL
				&& isFromOrderHistory() && mControllerView.isPaying()
				&& mOrder.getIsOrderFinished() != 1) {
			showEnterpriseAmountInfoIfNeed(1000);
		}
	}

	private void onPushIMUnreadReceived(int unread) {
		mControllerView.setIMUnRead(unread);
	}

	private void onSnsConfigGot(SNSConfig config) {
		if (config == null) {
			mControllerView.setShare(null);
		} else {
			mControllerView.setShare(config);
		}
	}

	/**
	 * Only RESULT_OK marks the reimbursement as paid; the returned data is not read.
	 */
	private void onTaxiReimbursementFinished(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			mOrder.setVipPayStatus(1);
			mControllerView.updatePaidEnterpriseView();
		}
	}

	/**
	 * On RESULT_OK the ticket id from the KEY_TAXI_TICKET extra is applied. In every case, the
	 * input method is reopened if the pay input was open.
	 */
	private void onTaxiTicketActivityResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			onTaxiTicketSelected(data.getStringExtra(KEY_TAXI_TICKET));
		}

		if (mControllerView.isPaying()) {
			mControllerView.showInputMethod();
		}
	}

	/**
	 * Requires the coupon and its pre pay info to exist. In cost-detail mode only the sale is
	 * refreshed. Otherwise the ticket state is reset, and then either the open pay view refreshes
	 * its sale or pre pay info is fetched again with the new ticket id.
	 */
	private void onTaxiTicketSelected(String ticketId) {
		mOrder.getCoupon().mPreInfo.ticketId = ticketId;
		if (mIsCostDetailReceived) {
			mControllerView.refreshCostDetailSale();
		} else {
			mControllerView.resetTicketState();
			if (mControllerView.isPaying()) {
				mControllerView.refreshSale();
			} else {
				doPrePayInfoGet();
			}
		}
	}

	private void onTicketCheatingFound(boolean isClosed) {
		if (mIsCostDetailReceived) {
			mControllerView.onTicketCheatingFoundInCostDetail(isClosed);
		} else {
			mControllerView.onTicketCheatingFound(isClosed);
		}
	}

	/**
	 * Classifies the time to transport on the corrected clock. More than an hour and up to three
	 * days ahead gives TIME_MORE_ONE_HOUR and draws an hours-and-minutes marker. More than three
	 * days gives TIME_MORE_THREE_DAY, three hours or more past gives TIME_LESS_TO_NOW, and
	 * anything else gives TIME_LESS_ONE_HOUR. Examples: 2h30m ahead draws 2 and 30; 4 hours past
	 * is TIME_LESS_TO_NOW; 1 hour past is TIME_LESS_ONE_HOUR.
	 */
	private String refreshCountDownTime() {
		long cha = mOrder.getTransportTime() - getCheckedTime();
		String state;
		/* more than one hour */
		if (cha > TIME_TO_SHOW_DISTANCE && cha <= 3 * 24 * TIME_TO_SHOW_DISTANCE) { // 大于一个小时 少于3天
			int hour = (int) (cha / TIME_TO_SHOW_DISTANCE);
			long m = cha - hour * TIME_TO_SHOW_DISTANCE;
			int min = (int) (m / TIME_TO_UPDATE_COUNT_DOWN);
			WaitForArrivelMapHelper.showTimeDownMarker(hour, min);
			state = TIME_MORE_ONE_HOUR;
		} else if (cha > 3 * 24 * TIME_TO_SHOW_DISTANCE) { // 大于三天
			state = TIME_MORE_THREE_DAY;
		} else if (cha <= -3 * TIME_TO_SHOW_DISTANCE) { // 超过叫车时间3小时
			state = TIME_LESS_TO_NOW;
		} else { // 小于一个小时
			state = TIME_LESS_ONE_HOUR;
		}
		return state;
	}

	/**
	 * run does the database query and keeps the session in curSession; onPostRun reads it and
	 * updates the badge. An empty sid leaves curSession null, so the badge is not touched.
	 */
	private void refreshIMUnreadInThread() {
		new Job() {
			IMSession curSession;

			@Override
			protected void onPostRun() {
				if (curSession != null) {
					int unread = curSession.getUnreadCnt();
					mControllerView.setIMUnRead(unread);
				}
			}

			@Override
			protected void run() {
				String sid = mOrder.getSid();
				if (!TextUtil.isEmpty(sid)) {
					curSession = IMDBDataHelper
							.queryOneImSessionBySID(sid);
				}

			}
		}.start();
	}

	private void refreshSale() {
		if (mIsCostDetailReceived) {
			mControllerView.refreshCostDetailSale();
		} else {
			mControllerView.refreshSale();
		}
	}

	/**
	 * The current-cost push marks the cost as received. It updates the driver bubble when car
	 * animation is on, and the separate car pool price marker otherwise, matching the marker
	 * updatePosition draws.
	 */
	private void registerOnCurrentCostChangedListener() {
		TaxiPushHelper.registerOnCurrentCostChangedListener(new TaxiPushHelper.OnCurrentCostChangedListener() {

			@Override
			public void onCurrentCostChanged(float cost, String text) {
				mIsCarPoolCurrentCostGot = true;
				if (CarMoveAnimationHelper.isAnimationOn) {
					MarkerController.updateDriverArrivalMarkerBubble(String.format(
							ResourcesHelper.getString(R.string.car_pool_price), String.valueOf(cost), text));
				} else {
					MarkerController.updateCarPoolPricemarker(String.valueOf(cost), text);
				}
			}
		}, mOrder.getOid());
	}

	private void registerPositionPushListener() {
		TaxiPushHelper.registerPositionPushListener(
				new TaxiPushHelper.OnDriverPositionReceivedListener() {
					@Override
					public void onDriverPostionReceived(
							TaxiOrderState orderState) {
						onOrderStatusUpdated(orderState);
					}
				}, OrderHelper.getOid());
	}

	private void registerPushIMUnreadListener() {
		IMPushHelper.registerIMUnreadCountChangeListener(new IMPushHelper.IMUnreadCountChangeListener() {
			@Override
			public void onIMUnreadCountChanged(int unread) {
				onPushIMUnreadReceived(unread);
			}
		});
	}

	/**
	 * Eight listeners are registered in every mode, and the position push only in the normal
	 * service type; onDestroyView unregisters all nine.
	 */
	private void registerPushListeners() {
		registerPushConnListener();
		registerPushIMUnreadListener();
		registerDriverLetPayListener();
		registerPaySucceedListener();
		registerBusinessPaySuccessListener();
		registerOnCurrentCostChangedListener();
		registerDriverShareTripLetPayListener();
		registerTerminateOrderNoticeListener();
		if (getServiceType() == SERVICE_TYPE_NORMAL) {
			registerPositionPushListener();
		}
	}

	/**
	 * Terminate pushes for this order go to onCarPoolTripCanceled.
	 */
	private void registerTerminateOrderNoticeListener() {
		TaxiPushHelper.registerTerminateOrderNoticeListener(new TaxiPushHelper.OnTerminateOrderNoiceListener() {

			@Override
			public void onTerminateOrderNoticed(String content) {
				onCarPoolTripCanceled(content);
			}
		}, mOrder.getOid());
	}

	private void removeDialog() {
		if (mDialogHelper != null) {
			mDialogHelper.dismiss();
		}
	}

	private void removeLoadingDialog() {
		DialogHelper.removeLoadingDialog();
	}

	/**
	 * Replaces the order with the saved one only when the order loaded in onAttach has no driver;
	 * in every other case the saved order is ignored.
	 */
	private void restoreOrderState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Serializable serializable = savedInstanceState
					.getSerializable("order");
			if (serializable != null && serializable instanceof TaxiOrder) {
				if (mOrder.getTaxiDriver() == null) {
					mOrder = (TaxiOrder) serializable;
				}
			}
		}
	}

	/**
	 * Sends the finish broadcast with a permission string, so only receivers holding that
	 * permission get it.
	 */
	private void sendBroadcast() {
		/* for huawei extension */
		Intent finishinent = new Intent("com.didi.extend.huawei");
		finishinent.addCategory("huawei.receiver");
		finishinent.putExtra("message", "didi_finish");
		BaseApplication
				.getAppContext()
				.sendBroadcast(finishinent,
						"com.didi.extend.permission.MESSAGE");
	}

	/**
	 * Only channels 132 and 127 have a binding check. Other channels send nothing, and the binding
	 * flag stays set until onResume clears it.
	 */
	private void sendPayCheckRequest() {
		switch (getPayChannelId()) {
		case 132:
			QQPayHelper.sendQQPayCheckRequest(getActivity());
			break;
		case 127:
			mPayHelper.sendWXPayCheckRequest(mContext);
			break;
		}
	}

	private String getResourceString(int sourceId) {
		return ResourcesHelper.getString(sourceId);
	}

	private String getResourceString(int sourceId, String str) {
		return ResourcesHelper.getString(sourceId, str);
	}

	/**
	 * An empty title shows nothing. A terminate push without content therefore still sets status 9
	 * in onCarPoolTripCanceled but opens no dialog.
	 */
	private void showCarPoolCancelDialog(String title) {
		if (TextUtil.isEmpty(title)) {
			return;
		}

        mDialogHelper = new DialogHelper(mContext);
        mDialogHelper.setTitleContent(null, title);
        mDialogHelper.setIconType(CommonDialog.IconType.INFO);
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setSubmitBtnText(getResourceString(R.string.consult_unaccept));
        mDialogHelper.setCancelBtnText(getResourceString(R.string.pass));
        mDialogHelper.setListener(mCarPoolCancelDialogLis);
        mDialogHelper.show();
	}

	private void showDriverIMLowVersionDialog() {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(getResourceString(R.string.wait_for_arrival_im_lowver_dialog_title),
                getResourceString(R.string.wait_for_arrival_im_lowVer_dialog_content));
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.guide_i_know));
		mDialogHelper.setListener(mConfirmDialogLis);
		mDialogHelper.show();
	}

	/**
	 * Dismisses the previous price-change dialog before showing the new one, and remembers the new
	 * one; its listener clears the reference once it is acknowledged.
	 */
	private void showDriverPayChangedDialog(String content) {
		if (TextUtil.isEmpty(content)) {
			return;
		}

		if (mDriverPayChangedDialog != null) {
			mDriverPayChangedDialog.dismiss();
		}
		
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, content);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.guide_i_know));
		mDialogHelper.setListener(mDriverPayChangeDialogLis);
		mDialogHelper.show();
		
		mDriverPayChangedDialog = mDialogHelper;
	}

	/**
	 * Shows the enterprise toast at most once, and only when pre pay info reports enterprise
	 * status 2. The flag is set before the delay, so a second call during the delay does nothing.
	 */
	private void showEnterpriseAmountInfoIfNeed(long delay) {
		if (mOrder.getCoupon() == null || mOrder.getCoupon().mPreInfo == null
				|| mOrder.getCoupon().mPreInfo.enterpriseStatus != 2 || mHasEnterpriseAmountInfoShown) {
			return;
		}

		mHasEnterpriseAmountInfoShown = true;
		/* a negative delay shows the toast at once */
		if (delay < 0) {
			ToastHelper.showLongInfo(R.string.pay_type_business_person_both);
			return;
		}
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ToastHelper.showLongInfo(R.string.pay_type_business_person_both);
			}
		}, delay);
	}

	private void showFreeDialog(String title, String content) {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(title, content);
		mDialogHelper.setIconType(CommonDialog.IconType.HEART);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.pay_continue_txt));
		mDialogHelper.setListener(mFreeDialogLis);
		mDialogHelper.show();
	}

	private void showLoadingDialog(int resId) {
		showLoadingDialog(getResourceString(resId));
	}

	/**
	 * An empty message shows nothing, so an empty push toast text in
	 * onCostDetailFromDriverReceived leaves no loading dialog.
	 */
	private void showLoadingDialog(String message) {
		if (TextUtil.isEmpty(message)) {
			return;
		}
		
		DialogHelper.loadingDialog(mContext, message, false, null);
	}

	/**
	 * The dialog texts come from the love data that onPaySuccessed stored on the order.
	 */
	private void showLoveDialog() {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(mOrder.getLove().dialogTitle,
				mOrder.getLove().dialogContent);
		mDialogHelper.setIconType(CommonDialog.IconType.HEART);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(mOrder.getLove().btnSendTxt);
		mDialogHelper.setCancelBtnText(mOrder.getLove().btnCancleTxt);
		mDialogHelper.setListener(loveDialog);
		mDialogHelper.show();
	}

	private void showMsgConfirmDialog(String message) {
		mDialogHelper  = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, message);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.guide_i_know));
		mDialogHelper.setListener(mConfirmDialogLis);
		mDialogHelper.show();
	}

	private void showPayCloseDialog(String message) {
		mDialogHelper  = new DialogHelper(mContext);
		if (TextUtil.isEmpty(message)) {
			message = getResourceString(R.string.pay_closed_now_local_tip);
		}
		mDialogHelper.setTitleContent(null, message);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.guide_i_know));
		mDialogHelper.setListener(mPayCloseDialogLis);
		mDialogHelper.show();
	}

	private void showPayDetectionDialog() {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, getResourceString(R.string.pay_if_finish_pay));
		mDialogHelper.setIconType(CommonDialog.IconType.INFO);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.pay_had_done));
		mDialogHelper.setCancelBtnText(getResourceString(R.string.pay_not_done));
		mDialogHelper.setListener(mIfPayDialogLis);
		mDialogHelper.show();
	}

	private void showPayNetFailedDialog(String message) {
		mDialogHelper = new DialogHelper(mContext);
		if (TextUtil.isEmpty(message)) {
			message = ResourcesHelper.getString(R.string.net_failed);
		}
		mDialogHelper.setTitleContent(null, message);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.guide_i_know));
		mDialogHelper.setListener(mConfirmDialogLis);
		mDialogHelper.show();
	}

	private void showPayRefreshDialog(String message) {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, message);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.THREE);
		mDialogHelper.setThreeBtnText(getResourceString(R.string.pay_refresh_txt),
                getResourceString(R.string.pay_call_txt), getResourceString(R.string.pay_close_txt));
		mDialogHelper.setListener(mPayRefreshDialogLis);
		mDialogHelper.show();
	}

	private void showPayRetryDialog(String message) {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, message);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.retry));
		mDialogHelper.setCancelBtnText(getResourceString(R.string.cancel));
		mDialogHelper.setListener(mPayRetryDialogLis);
		mDialogHelper.show();
	}

	private void showPayTicketCheatingDialog(String message) {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, message);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.guide_i_know));
		mDialogHelper.setListener(new TicketCheatingDialogListener());
		mDialogHelper.show();
	}

	/**
	 * The title embeds the pay text from the controller view.
	 */
	private void showPayWarningDialog() {
		String title = getResourceString(R.string.pay_warning_title, mControllerView.getPayText());
		String message = getResourceString(R.string.pay_warning_content);
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(title, message);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.confirm_txt));
		mDialogHelper.setCancelBtnText(getResourceString(R.string.pay_close_txt));
		mDialogHelper.setListener(mPayWarningDialogLis);
		mDialogHelper.show();
	}

	/**
	 * The texts come from the red record that onPaySuccessed stored on the order.
	 */
	private void showSendRedDialog() {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(mOrder.getRedRecord().dialogTitle,
				mOrder.getRedRecord().dialogContent);
		mDialogHelper.setIconType(CommonDialog.IconType.HEART);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(mOrder.getRedRecord().mDialogBtnTxt);
		mDialogHelper.setCancelBtnText(mOrder.getRedRecord().mDialogCancleTxt);
		mDialogHelper.setListener(mRedDialogLis);
		mDialogHelper.show();
	}

	private void showShareDialog() {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, getResourceString(R.string.pay_guide_share_txt));
		mDialogHelper.setIconType(CommonDialog.IconType.HEART);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.THREE);
		mDialogHelper.setThreeBtnText(getResourceString(R.string.pay_share_to_friends),
				getResourceString(R.string.pay_next_to_do), getResourceString(R.string.pay_nomore_show));
		mDialogHelper.setListener(mShareDialogLis);
		mDialogHelper.show();
	}

	private void showWXLowVersionDialog() {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(null, getResourceString(R.string.pay_wexin_low_version_txt));
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.confirm_txt));
		mDialogHelper.setCancelBtnText(getResourceString(R.string.cancel));
		mDialogHelper.setListener(mConfirmDialogLis);
		mDialogHelper.show();
	}

	/**
	 * Opens the love share page. When the order has a red record, its title, content, URL and
	 * picture become the share fields, and the model redirects to LocShareWebViewActivity.
	 */
	private void showWebView(TaxiLove taxiLove) {
		DidiApp.getInstance().playSound(R.raw.sfx_click);
		WebViewModel model = new WebViewModel();
		model.title = ResourcesHelper.getString(R.string.didi_love);
		model.source = "love_share";
		model.url = taxiLove.btnUrl;
		model.isLoadLocalData = true;
		model.canChangeWebViewTitle = false;
		if (mOrder.getRedRecord() != null) {
			model.share_title = mOrder.getRedRecord().mRedTitle;
			model.share_content = mOrder.getRedRecord().mRedContent;
			model.share_url = mOrder.getRedRecord().mRedUrl;
			model.share_icon_url = mOrder.getRedRecord().mRedPicUrl;
			TraceDebugLog.debugLog("TaxiWait showWebView : --- title:"
					+ mOrder.getRedRecord().mRedTitle
					+ " content:" + mOrder.getRedRecord().mRedContent 
					+ " url:" + mOrder.getRedRecord().mRedUrl
					+ " picurl:" + mOrder.getRedRecord().mRedPicUrl
					 );
		}
		model.rightTextResId = R.string.share;
		model.redirectClassName = LocShareWebViewActivity.class.getName();


		Intent intent = new Intent(getActivity(), LocShareWebViewActivity.class);
		intent.putExtra("data_model", model);
		startActivity(intent);

	}

	/**
	 * A complaint state of 0 opens the new-complaint page; any other value opens the
	 * already-complained page.
	 */
	private void startComplaintActivity() {
		Intent intent;
		if (mOrder.getComplaintState() == 0) {
			intent = new Intent(getActivity(), TaxiComplaintActivity.class);
		} else {
			intent = new Intent(getActivity(), TaxiComplaintedActivity.class);
		}

		startActivity(intent);
	}

	/**
	 * Builds query-style params such as amount=<paid text>&orderId=<oid>&use_car_type=1 and waits
	 * for REQUEST_CODE_ENTERPRISE_REIMBURSEMENT.
	 */
	private void startTaxiReimbursementAcitivty() {
		StringBuilder customparams = new StringBuilder();
		customparams.append("amount").append("=");
		customparams.append(mControllerView.getPaidText());
		customparams.append("&");
		customparams.append("orderId").append("=");
		customparams.append(mOrder.getOid());
		customparams.append("&");
		customparams.append("use_car_type").append("=");
		customparams.append("1");

		WebViewModel model = new WebViewModel();
		model.url = Constant.ENTRIPRISE_REMIMBURSEMENT;
		model.title = getString(R.string.paid_enterprise_reimbursement);
		model.customparams = customparams.toString();

		Intent intent = new Intent(getActivity(), EntRemimbusementWebActivity.class);
		intent.putExtra("data_model", model);
		startActivityForResult(intent, REQUEST_CODE_ENTERPRISE_REIMBURSEMENT);
	}

	/**
	 * Opens the uncached ticket page from pre pay info, or an empty URL when there is none. The
	 * result returns through REQUEST_CODE_SELECT_TAXI_TICKED.
	 */
	private void startTaxiTicketActivity() {

        WebViewModel model = new WebViewModel();
        model.title = getResourceString(R.string.my_ticket_title);
        model.isSupportCache = false;
        if (mOrder != null && mOrder.getCoupon() != null && mOrder.getCoupon().mPreInfo != null) {
            model.url = mOrder.getCoupon().mPreInfo.ticketPageUrl;
        } else {
            model.url = "";
        }
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("data_model", model);
        startActivityForResult(intent, REQUEST_CODE_SELECT_TAXI_TICKED);
	}

	private void startWebActivity(String url, String title, String customparams) {
		startWebActivity(url, title, customparams, true);
	}

	private void startWebActivity(String url, String title, String customparams, boolean isSupportCache) {

		WebViewModel model = new WebViewModel();
		model.url = url;
		model.title = title;
		model.isSupportCache = isSupportCache;

		// Empty custom params are left unset on the model.
		if (!TextUtil.isEmpty(customparams)) {
			model.customparams = customparams;
		}

		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("data_model", model);
		startActivity(intent);
	}

	/**
	 * Sets the static needStop so onResume will not restart tracking. It then unregisters the
	 * location listener, cancels pending loop runs and removes the driver marker.
	 */
	private void stopCallDriverLocation() {
		needStop = true;
		CarPushHelper.unregisterDriversLocationMessageListener();
		UiThreadHandler.removeCallbacks(mGetDriverLocationLooper);
		MarkerController.removeDriverArrivalMarker();
	}

	/**
	 * The cancel page params get is_trip appended: 1 for car pool orders, 0 otherwise.
	 */
	private void switchToWebCacelOrderPage() {
		MarkerController.removeDriverArrivalMarker();
		WebViewModel model = new WebViewModel();
		model.url = TaxiRequest.getCancelReasonUrl();
		model.title = ResourcesHelper.getString(R.string.endorder_name);
		model.isSupportCache = false;
		model.isPostBaseParams = true;
		model.customparams = TaxiRequest.getCancelReasonCustomParams();
		model.redirectClassName = CancelOrderWebActivity.class.getName();
		model.customparams = model.customparams
				+ "&is_trip="
				+ ((mOrder.isCarPoolOrder()) ? 1 : 0);
		Intent intent = new Intent(getActivity(), CancelOrderWebActivity.class);
		intent.putExtra("data_model", model);
		startActivity(intent);
	}

	private void unregisterOnCurrentCostChangedListener() {
		TaxiPushHelper.unregisterOnCurrentCostChangedListener();
	}

	private void unregisterPushIMUnreadListener() {
		IMPushHelper.unregisterIMUnreadCountChangeListener();
	}

	private void unregisterTerminateOrderNoticeListener() {
		TaxiPushHelper.unregisterTerminateOrderNoticeListener();
	}

	/**
	 * Example: a call 20 seconds after the last request returns early; a call 35 seconds after it
	 * records the time and requests the status, which is handled by onCarPoolOrderStatusUpdated.
	 */
	private void updateCarPoolOrderStatusIfNeed() {
		/* request the car pool status at most once per 30 seconds */
		long now = getCheckedTime();
		if ((now - mLastCarPoolStatusUpdatedTime) < (30 * 1000)) {
			return;
		}
		mLastCarPoolStatusUpdatedTime = now;

		ResponseListener<TaxiOrderState> listener = new ResponseListener<TaxiOrderState>() {
			@Override
			public void onFinish(TaxiOrderState response) {
				onCarPoolOrderStatusUpdated(response);
			}
		};
		TaxiRequest.getOrderStatus(listener);
	}

	/**
	 * A database failure sets IM_SESSION_DB_ERROR and skips storing the sid and fetching users, so
	 * the state does not reach success. Otherwise the sid is stored on the order and in
	 * Preferences, and the user list request follows.
	 */
	private void updateIMDB(IMSession session) {
		try {
			createIMSessionInDB(session);
		} catch (Exception e) {
			TraceDebugLog.debugLog(e.getMessage());
			mIMSessionState = IM_SESSION_DB_ERROR;
			return;
		}
		mOrder.setSid(session.getSID());
		getIMSessionUserList(session);

		Preferences.getInstance().setSid(session.getSID());
	}

	/**
	 * Stores the pushed position on the driver, creating a driver if there is none, and zooms
	 * once. It then draws the car pool marker when a current cost is known, and the distance and
	 * eta marker otherwise.
	 */
	private void updatePosition(TaxiPosition position) {
		String state = refreshCountDownTime();
		/* only update position when the order time is near or has passed */
		if (!TIME_LESS_TO_NOW.equals(state) && !TIME_LESS_ONE_HOUR.equals(state)) {
			return;
		}

		if (position == null) {
			return;
		}
		Double lat = position.getLatDouble();
		Double lng = position.getLngDouble();
		if (mOrder.getTaxiDriver() == null) {
			mOrder.setTaxiDriver(new TaxiDriver());
		}
		mOrder.getTaxiDriver().lat = lat + "";
		mOrder.getTaxiDriver().lng = lng + "";

		if (!mMapZoom) {
			mMapZoom = true;
			WaitForArrivelMapHelper.setRealtimeMapViewZoom(lat,lng);
		}
		String distance = position.distance;
		int eta = position.arrivedTime;
		if (mOrder.isCarPoolOrder() && mIsCarPoolCurrentCostGot) {
			/*
			 * The default location icon is driver's location icon if the driver car animation on, otherwise it's the
			 * bubble icon.
			 */
			if (CarMoveAnimationHelper.isAnimationOn) {
				MarkerController.updateDriverArrivalMarkerBubble(new LatLng(lat, lng), mOnCarPoolMarkClickedListener);
			} else {
				MarkerController.setCarPoolPricemarker(lat, lng, mOnCarPoolMarkClickedListener);
			}
		} else {
			WaitForArrivelMapHelper.showDistanceMarker(lat, lng, distance, String.valueOf(eta));
		}
	}

	/**
	 * The answer moves the IM state to success in onIMSessionUserListGot.
	 */
	private void getIMSessionUserList(final IMSession session){
		IMRequest.getSessUsrList(session.getSID(), new ResponseListener<IMUserList>() {
			@Override
			public void onFinish(IMUserList response) {
				onIMSessionUserListGot(session, response);
			}
		});
	}

	protected void doEvaluateShow() {
	}

	/**
	 * Content and level are kept in fields so the failure handler can queue them. Any failure
	 * still finishes the evaluation locally and adds a Task with the oid, level and content to
	 * TaskQueue. A finished but invalid response leaves the screen unchanged.
	 */
	private void doEvaluateSubmit(String content, int level) {
		this.mContent = content;
		this.mLevel = level;
		showLoadingDialog(R.string.eva_waiting_txt);
		ResponseListener<BaseObject> listener = new ResponseListener<BaseObject>() {
			@Override
			public void onFinish(BaseObject response) {
				removeLoadingDialog();
				if (HttpHelper.validate(response)) {
					onEvaluateSubmitSucceed();
				}
			}

			@Override
			public void onFail(BaseObject obj) {
				super.onFail(obj);
				removeLoadingDialog();
				onEvaluateSubmitSucceed();

				Task task = new Task();
				task.setOid(mOrder.getOid());
				task.setLevle(mLevel);
				task.setContent(mContent);
				TaskQueue.addQueue(task);
			}
		};
		TaxiRequest.comment(mOrder.getOid(), level, content, listener);

	}

	private int mLevel;
	private String mContent;

	/**
	 * Sends the current ticket id when pre pay info exists; the coupon must not be null. Failures
	 * retry through the loop counter.
	 */
	private void doPrePayInfoGet() {
		String orderId = mOrder.getOid();
		String ticketId = null;
		TaxiPrePayInfo preInfo = mOrder.getCoupon().mPreInfo;
		if (preInfo != null) {
			ticketId = preInfo.ticketId;
		}
		TaxiRequest.getPrePayInfo(orderId, ticketId, new ResponseListener<TaxiPrePayInfo>() {
			@Override
			public void onSuccess(TaxiPrePayInfo response) {
				onPrePayinfoGot(response);
			}

			@Override
			public void onFail(TaxiPrePayInfo response) {
				super.onFail(response);
				/* retry a few times on failure */
				loop++;
				if (loop <= 3) {
					doPrePayInfoGet();
				}
			}
		});
	}

	private void doSnsConfigGet() {
		TaxiRequest.getSNSConfig(mOrder.getOid(), new ResponseListener<SNSConfig>() {
			@Override
			public void onSuccess(SNSConfig response) {
				onSnsConfigGot(response);
			}
		});
	}

	/**
	 * Routes the two request codes; any other code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECT_TAXI_TICKED:
			onTaxiTicketActivityResult(resultCode, data);
			break;
		case REQUEST_CODE_ENTERPRISE_REIMBURSEMENT:
			onTaxiReimbursementFinished(resultCode, data);
			break;
		}
	}

	/**
	 * Runs before onCreateView and sets everything that method depends on: the context, handler,
	 * dialog and pay helpers, the taxi order from OrderHelper, the cached coordinates and the
	 * server time offset.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = getActivity();
		mHandler = new MyHandler(this);
		mDialogHelper = new DialogHelper(mContext);
		mPayHelper = new TaxiWeixinPayHelper(mContext);

		/* init order data */
		mOrder = (TaxiOrder) OrderHelper
				.getSendableByBusiness(Business.Taxi);
		mCity = mOrder.getCity();
		mFlat = mOrder.getStartLatDouble();
		mFlng = mOrder.getStartLngDouble();
		mTlat = mOrder.getEndLatDouble();
		mTlng = mOrder.getEndLngDouble();
		mPoor = Preferences.getInstance().getTimeOffset();
	}

	/**
	 * Server time offset from Preferences; getCheckedTime applies it only when it is ten minutes
	 * or more either way.
	 */
	private long mPoor ;

	/**
	 * Pops and runs the top back event before the default handling.
	 */
	@Override
	public boolean onBackPressed() {
		popupBackEvent(true);
		return super.onBackPressed();
	}

	@Override
	public void onCarPoolDetailClicked() {
		startWebActivity(Constant.CARPOOL_TRIPPAYINFO_LASTLY,
				getString(R.string.carpool_priceinfo), "oid=" + mOrder.getOid());
	}

	/**
	 * Does nothing once the fragment is destroyed or the order already holds trip friend status 9
	 * or 4. Otherwise it stores the new status, redraws the route lines and shows any trip notice.
	 * Status 3 before a cost detail marks the passenger on board, 11 or 12 ends the trip, and 9 or
	 * 4 shows the cancel dialog.
	 */
	protected void onCarPoolOrderStatusUpdated(TaxiOrderState orderState) {
		/* skip when destroyed or when the trip was already canceled */
		boolean okFlag = isDestroyed();
		if (okFlag || mOrder.trip_friend_status == 9 || mOrder.trip_friend_status == 4) {
			return;
		}

		int status = orderState.trip_friend_status;
		mOrder.trip_friend_status = status;

		MapController.addRouteLines(mContext, orderState,mTaxiMapRouteListener);

		if (!TextUtil.isEmpty(orderState.trip_notice)) {
			mControllerView.showDrawerView(orderState.trip_notice);
		}
		
		if (orderState.status == 3 && !mIsCostDetailReceived) {
			mControllerView.onPassengerGoton();
		}

		if ((status == 12 || status == 11)
				&& !mIsTravelEnd) {
			mIsTravelEnd = true;
			mControllerView.onTripFriendGotOff();
		}

		if (status == 9) {
			showCarPoolCancelDialog(orderState.trip_friend_terminate_content);
		}
		
		if (status == 4) {
			showCarPoolCancelDialog(getString(R.string.wait_for_arrival_driver_cancel_trip));
		}
	}

	/**
	 * Sets status 9 first, so later status polls in onCarPoolOrderStatusUpdated return early.
	 */
	protected void onCarPoolTripCanceled(String content) {
		mOrder.trip_friend_status = 9;
		showCarPoolCancelDialog(content);
	}

	/**
	 * Ignored once paid or when the detail is null. When not resumed, it stores the detail and
	 * defers through mIsCostDetailDelayed. Otherwise a pushed update shows the price-change dialog
	 * and a first detail shows a loading text. The cost-detail view then takes over, with a back
	 * event leading to the order list or home.
	 */
	protected void onCostDetailFromDriverReceived(TaxiFeeDetail costDetail, boolean isFromPush) {
		if (mOrder.getCoupon().isPay == 1) {
			return;
		}
		
		if (costDetail == null) {
			return;
		}
		
		TraceLog.addLog(getPushCostTraceLog("tp_scrum0_get_pushedorder"));
		
		if (!isResumed()) {
			mOrder.setFeeDetail(costDetail);
			mIsCostDetailDelayed = true;
			return;
		}

		if (isFromPush && costDetail.mIsUpdate) {
			showDriverPayChangedDialog(costDetail.mToastContent);
		} else if (!costDetail.mIsUpdate) {
			// A first detail that did not come by push, such as one from onPushConnected or
			// onResume, shows the waiting text instead of a push toast.
			String toastMsg = isFromPush ? costDetail.mToastContent : getString(R.string.pay_detail_waiting_txt);
			showLoadingDialog(toastMsg);
		}
		TraceLog.addLog(getPushCostTraceLog("tp_scrum0_push_orderpage"));
		mIsCostDetailReceived = true;
		mOrder.setFeeDetail(costDetail);
		mControllerView.onCostDetailReceived();
		mIsTravelEnd = true;
		mControllerView.onPassengerGotOff();

		if (isFromOrderHistory()) {
			popdownBackEvent(new Runnable() {

				@Override
				public void run() {
					FragmentMgr.getInstance().showMyOrdersFragment();
				}
			});
		} else {
			popdownBackEvent(new Runnable() {

				@Override
				public void run() {
					SwitcherHelper.showSwitcher();
					RedirectEngine.home();
				}
			});
		}
	}
	
	@Override
	public void onCostDetailPrepared() {
		mControllerView.showCostDetail(mOrder.getFeeDetail());
	}
	
	/**
	 * Runs once the cost detail is on screen: the enterprise toast shows at once, then the loading
	 * dialog from the cost detail is removed.
	 */
	@Override
	public void onCostDetailShown() {
		showEnterpriseAmountInfoIfNeed(-1);
		removeLoadingDialog();
	}

	/**
	 * The order matters: the saved order is restored before the view is built, needStop is cleared
	 * so tracking can restart, and initContentView runs before init.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		restoreOrderState(savedInstanceState);
		mControllerView = new TaxiWaitForArrivalControllerView(getActivity());
		needStop = false;

		initContentView();
		init();
		LogUtil.d("onCreateView");
		return mControllerView;
	}

	/**
	 * Reverses the setup: it unregisters every push listener, cancels the alarms, hides the
	 * location control, resets the map, drops pending count-down messages, dismisses the dialog
	 * and stops driver tracking.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterPushConnListener();
		unregisterPushIMUnreadListener();
		unregisterPositionPushListener();
		unregisterDriverLetPayListener();
		unregisterPaySucceedListener();
		unregisterOnCurrentCostChangedListener();
		unregisterDriverShareTripLetPayListener();
		unregisterTerminateOrderNoticeListener();
		unregisterBusinessPaySuccessListener();

		cancelEvaluateAlarm();
		cancelOrderStatusAlarm();
		LocationViewHelper.removeChangeListener();
		LocationViewHelper.hideLocation();

		WaitForArrivelMapHelper.setMapClick(true);
		WaitForArrivelMapHelper.removeMapListener();
		WaitForArrivelMapHelper.resetMap();

		mHandler.removeMessages(MARK_COUNT_DOWN);
		HomeBackAppHelper.stop();
		removeDialog();
		stopCallDriverLocation();
	}

	/**
	 * A driver version error shows a dialog. While the session is still being created, a toast is
	 * shown and creation is retried (by id for history orders). In any other state the
	 * conversation opens with the order's sid.
	 */
	@Override
	public void onDriverBarIMClicked() {
		if (mIMSessionState == IM_SESSION_DRIVER_VERSION_ERROR) {
			showDriverIMLowVersionDialog();
			return;
		}
		if (mIMSessionState == IM_SESSION_CREATING) {
			ToastHelper.showLongInfo(R.string.im_session_creating);
			if (isFromOrderHistory()) {
				createIMSessionById();
			} else {
				createIMSession();
			}
			return;
		}

		String sid = mOrder.getSid();
		Intent intent = new Intent(MainActivity.getActivity(),
				ConversationActivity.class);
		intent.putExtra("session_id", sid);
		startActivity(intent);

	}

	@Override
	public void onEnterpriseReimbursementClicked() {
		startTaxiReimbursementAcitivty();
	}

	@Override
	public void onEvaluateEditHidden() {
	}

	@Override
	public void onEvaluateFinishShown() {
		TraceLog.addLog("wa_arrival_evaluate_successed");
	}

	@Override
	public void onEvaluateSubmitBtnClicked(String content, int level) {
		if (mIsFooterPayClicked) {
			TraceLog.addLog("my_trip_evaluate_click");
		} else {
			TraceLog.addLog("wa_arrival_evaluate_click");
		}
		doEvaluateSubmit(content, level);
	}

	@Override
	public void onEvaluateViewClicked(View view) {
		 popupBackEvent(true);
	}

	@Override
	public void onEvaulateEditShown() {
	}

	/**
	 * Pushes a back event, so back from the rating stars runs onEvaluatingBackClicked.
	 */
	@Override
	public void onEvaulateStarClicked() {
		if (mIsFooterPayClicked) {
			TraceLog.addLog("my_trip_evaluate_5start_click");
		} else {
			TraceLog.addLog("wa_arrival_start_click");
		}
		popdownBackEvent(new Runnable() {

			@Override
			public void run() {
				mControllerView.onEvaluatingBackClicked();
			}
		});
	}

	/**
	 * Reports the commented passenger state along with the location, then switches to the arrival
	 * view.
	 */
	@Override
	public void onFooterArrivalClicked() {
		TraceLog.addLog("wa_arrival_click");
		TraceLog.addLog("wa_arrival_show");
		mIsFooterArrivalClicked = true;
		TaxiPushHelper.sendLocation(false,
				PassengerState.PassengerStateHasCommented.getValue());
		doGetOnCar();
	}

	private void doGetOnCar() {
		onCarGotOn();
	}

	@Override
	public void onFooterCloseClicked() {
		if (mIsFooterPayClicked) {
			TraceLog.addLog("wa_pay_closed");
			mIsFooterPayClicked = false;
		}

		if (mIsFooterArrivalClicked) {
			TraceLog.addLog("wa_arrival_click");
			mIsFooterArrivalClicked = false;
		}
	}

	/**
	 * In new-found mode it opens either the in-view found page or FoundWebActivity. Otherwise the
	 * game page opens only if it is enabled for the foot bar, and the last case only logs.
	 */
	@Override
	public void onFooterFoundClicked() {
		TraceLog.addLog("wa_discover_click");
		if (Preferences.getInstance().getIsNewFound()) {
			TraceLog.addLogByCustom("pexwfp01_ck", "[menu_type=1]");
			String url = Preferences.getInstance().getBizGameH5Url();
			WebViewModel model = new WebViewModel();
			model.url = url;
			model.isSupportCache = false;
			model.isPostBaseParams = true;
			model.customparams = O2OUtils.getBizParams(1, 302);
			model.source = "footbar_game";
			if (Preferences.getInstance().isNewFoundUrl()) {
				mControllerView.openFoundWebView();
			} else {
				Intent intent = new Intent(getActivity(), FoundWebActivity.class);
				intent.putExtra("data_model", model);
				startActivity(intent);
			}
		} else if (Preferences.getInstance().isGameShow4FootBar()) {
			TraceLog.addLogByCustom("pexwfp01_ck", "[menu_type=1][pager_id=4][channel_id=302][show_id=2]");
			String url = Preferences.getInstance().getGameH5Url();
			WebViewModel model = new WebViewModel();
			model.isSupportCache = false;
			model.url = url;
			model.isPostBaseParams = true;
			model.customparams = O2OUtils.getBizParams(1, 302);
			model.source = "footbar_game";
			Intent intent = new Intent(getActivity(), FoundWebActivity.class);
            intent.putExtra("data_model", model);
			startActivity(intent);
		} else {
			TraceLog.addLogByCustom("pxxwfp01_ck", "[menu_type=0][pager_id=4][channel_id=302][show_id=1]");
		}
	}

	/**
	 * Stops tracking, sets the departure to the current point, goes home and then sends the finish
	 * broadcast.
	 */
	@Override
	public void onFooterHomeClicked() {
		TraceLog.addLog("my_trip_gohome_click");
		stopCallDriverLocation();
		SwitcherHelper.showSwitcher();
		Constant.TaxiOrderType = 11;
		DepartureHelper.getDepart().setLatLng(LocationHelper.getCurrentPoint());
		RedirectEngine.home();
		sendBroadcast();
	}

	/**
	 * Prefers the love page when it has a button URL, then the red packet view when mIsRed is 1,
	 * then the share view. With none of these, nothing opens.
	 */
	@Override
	public void onFooterOpClicked() {
		TaxiLove love = mOrder.mLove;
		TraceDebugLog.debugLog("TaxiWaitForArrivalFragmentonFooterOpClicked love:" + love);
		if (love != null && !TextUtil.isEmpty(love.btnUrl)) {
			showWebView(love);
			TraceDebugLog.debugLog("TaxiWaitForArrivalFragmentonFooterOpClicked show webview");
		} else {
			TaxiRedRecordInfo redInfo = mOrder.redRecord;
			TaxiPayShare share = mOrder.share;
			TraceDebugLog.debugLog("TaxiWaitForArrivalFragmentonFooterOpClicked redInfo:" + redInfo + " shareInfo:" + share);
			if (redInfo != null && redInfo.mIsRed == 1) {
				// 红包分享
				ShareReportModel reportModel = new ShareReportModel();
				reportModel.product_id = "0";
				reportModel.event_id = "pay_share_send_hongbao_ck";
				if (mOrder != null) {
					reportModel.order_id = mOrder.getOid();
				}
				TraceLog.addLog("g_app_public_log", reportModel.toString());
				// The red info carries the order id into the red view.
				redInfo.oId = reportModel.order_id;
				mControllerView.showRedView(redInfo);
			} else if (share != null) {
				TraceLog.addLog("my_trip_share_click");
				mControllerView.showShareView(share);
			}
		}
	}

	/**
	 * Reports the paid-off state, opens the pay view, fetches pre pay info if it is still missing
	 * and queues the enterprise toast for one second later.
	 */
	@Override
	public void onFooterPayClicked() {
		TraceLog.addLog("wa_pay_click");
		TraceLog.addLog("wa_pay_show");
		TraceLog.addLog("ptxontrip01_ck");
		mIsFooterPayClicked = true;
		TaxiPushHelper.sendLocation(false,
				PassengerState.PassengerStateHasPaidOff.getValue());

		mControllerView.showPayView();
		if (!mIsPrePayInfoGot) {
			doPrePayInfoGet();
		}
		showEnterpriseAmountInfoIfNeed(1000);
	}

	/**
	 * Pulls title and position out of the URL's query text, cutting each at the next '&'. Example:
	 * a value ending in ?title=A%20B&position=3 gives the title "A B" and the position "3". An
	 * empty position is logged as -1.
	 */
	@Override
	public void onFoundItemClicked(String value) {
		TraceDebugLog.debugLog("---Found url--one--:" + value);
		TraceLog.addLog("wa_discover_content_click");
		String fileName = "title=";
		String sTitle = value.substring(value.indexOf(fileName)
				+ fileName.length());
		if (sTitle.contains("&")) {
			sTitle = sTitle.substring(0, sTitle.indexOf('&'));
		}

		fileName = "position=";
		String sPosition = value.substring(value.indexOf(fileName) + fileName.length());
		if (sPosition.contains("&")) {
			sPosition = sPosition.substring(0, sPosition.indexOf('&'));
		}

		String title = sTitle;
		if (!TextUtil.isEmpty(title)) {
			try {
				title = URLDecoder.decode(title, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (TextUtil.isEmpty(sPosition)) {
			TraceLog.addLog("wa_discover_content_click_-1");
			TraceLog.addLogByCustom("pxxwfp02_ck", "[menu_type=0][name=" + title + "][position=-1]");
		} else {
			TraceLog.addLog("wa_discover_content_click_"
					+ sPosition);
			TraceLog.addLogByCustom("pxxwfp02_ck", "[menu_type=0][name=" + title + "][position=" + sPosition + "]");
		}
		LogUtil.d("-------find url:" + value + " title:" + title + " position:"
				+ sPosition);
		TraceLog.addLog(title);
		TraceDebugLog.debugLog("---Found url---:" + value + " title:" + title
				+ " position:" + sPosition);
		WebViewModel model = new WebViewModel();
        model.url = value;
        model.source = "found";
        // New-found mode lets the page set its own title; otherwise the decoded title is fixed.
        if (Preferences.getInstance().getIsNewFound()) {
            model.isFromBuiness = true;
            model.isPostBaseParams = false;
            model.title = "";
            model.canChangeWebViewTitle = true;
        } else {
            model.title = title;
            model.canChangeWebViewTitle = false;
        }

		Intent browser = new Intent(mContext, FoundWebActivity.class);
		browser.putExtra("data_model", model);
		startActivity(browser);
	}

	/**
	 * While still creating and under 5 retries, an unavailable session triggers another delayed
	 * createIMSession. Otherwise errno decides: a driver version error is stored, close hides the
	 * IM view, errno 0 stores the passenger id and updates the database, and any other errno
	 * leaves the state unchanged.
	 */
	protected void onIMSessionCreated(IMSession session) {
		if (!session.isAvailable() && mIMSessionState == IM_SESSION_CREATING && createSessionTimes < 5) {
			createIMSession();
			createSessionTimes++;
		} else {
			if (session.errno == IM_SESSION_DRIVER_VERSION_ERROR) {
				mIMSessionState = IM_SESSION_DRIVER_VERSION_ERROR;
			} else {
				if (session.errno == IM_SESSION_CLOSE) {
					mIMSessionState = IM_SESSION_CLOSE;
					mControllerView.invisibleIMView();
				}
				if (session.errno == 0) {
					Preferences.getInstance().setPsngrId(session.getUID());
					updateIMDB(session);
				} else {
					return;
				}
			}
		}

	}

	/**
	 * Uses the first sid in the history. An unavailable response is ignored, while an empty list
	 * or a blank sid is recorded as a driver version error.
	 */
	protected void onIMSessionIdCreated(IMOrderSIDHistory sessionHis) {
		if (!sessionHis.isAvailable()) {
			return;
		}
		ArrayList<IMOrderSID> sidList = sessionHis.getSidList();
		if (sidList == null || sidList.size() == 0) {
			mIMSessionState = IM_SESSION_DRIVER_VERSION_ERROR;
			return;
		}
		IMOrderSID orderSID = sidList.get(0);
		String sid = null;
		if (orderSID != null) {
			sid = orderSID.getSid();
		}
		if (TextUtil.isEmpty(sid)) {
			mIMSessionState = IM_SESSION_DRIVER_VERSION_ERROR;
			return;
		}
		IMSession session = new IMSession();
		session.setSID(orderSID.getSid());
		session.setUID(sessionHis.getUid());
		updateIMDB(session);
		Preferences.getInstance().setPsngrId(sessionHis.getUid());
	}
	
	/**
	 * Marks IM success and enables the view even when the user list is unavailable; only an
	 * available list is stored.
	 */
	protected void onIMSessionUserListGot(IMSession session, IMUserList userList) {
		mIMSessionState = IM_SESSION_SUCCESS;
		mControllerView.enableIMView();
		if (userList.isAvailable()) {
			createIMUserInDB(session, userList.getUserList());
		}
	}

	/**
	 * Needs a redirect URL, which it opens in WebActivity with the share text as the right button.
	 */
	@Override
	public void onInfoImageClicked(SNSConfig config) {
		if (config == null || config.redirect == null) {
			return;
		}

		WebViewModel model = new WebViewModel(true);
		model.title = config.activityTitle;
		model.url = config.redirect;
		model.source = "wait";
		model.rightTextResId = R.string.webview_share_txt;
		LogUtil.d("TaxiWaitForArrivalFragmentsource :wait");

		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("data_model", model);
		startActivity(intent);
	}

	@Override
	public void onInfoTellClicked(SNSConfig config) {
	}

	@Override
	public void onIntegralClicked() {
		startWebActivity(Constant.MY_MALL_WEB_URL_RELEASE, getString(R.string.my_mall), null, false);
	}

	@Override
	public void onOffLinePaidShown() {
		removeLoadingDialog();
	}

	/**
	 * Called from the pay success push and from onPushConnected. It is ignored once paid. It shows
	 * a finished notice only when resumed, clears any deferred cost detail, marks the order
	 * finished with the VIP flag and pops the top back event without running it.
	 */
	public void onOffLinePaySucceed(boolean isVip) {
		if (mOrder.getCoupon().isPay == 1) {
			return;
		}
		if (isResumed()) {
			showLoadingDialog(getString(R.string.pay_offline_finished));
		}
		mIsCostDetailDelayed = false;
		mIsTravelEnd = true;
		mOrder.setIsOrderFinished(1);
		mOrder.setIsVip(isVip ? 1: 0);
		mOrder.setVipPayStatus(0);
		mControllerView.onOffLinePaySucceed(mOrder, getString(R.string.pay_has_paid));
		
		popupBackEvent(true, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Amounts above PAY_WARNING_BALANCE, in the units getCurrentPay returns, need the warning
	 * dialog first.
	 */
	@Override
	public void onPayClicked() {
		if (mIsFooterArrivalClicked) {
			TraceLog.addLog("my_trip_pay_click");
		} else {
			TraceLog.addLog("wa_pay_confirm");
		}
		if (getCurrentPay() > PAY_WARNING_BALANCE) {
			showPayWarningDialog();
		} else {
			doPaySupportCheck(getPayChannelId());
		}
	}

	@Override
	public void onPayEditHidden() {
	}

	/**
	 * Opening the pay input stops status polling and starts the position service when within the
	 * 30-minute window.
	 */
	@Override
	public void onPayEditShown() {
		cancelOrderStatusAlarm();
		initPositionServiceAlarm();
	}

	@Override
	public void onPayFinishShown() {
		TraceLog.addLog("wa_pay_successed");
	}

	/**
	 * Pushes a back event, so back closes the pay input through onPayingBackClicked.
	 */
	@Override
	public void onPayInputClicked() {
		if (mIsFooterArrivalClicked) {
			TraceLog.addLog("my_trip_pay_click");
		} else {
			TraceLog.addLog("wa_pay_input");
		}
		
		if(getServiceType() != SERVICE_TYPE_NORMAL
				&& isFromOrderHistory() && mOrder.getIsOrderFinished() != 1){
			showEnterpriseAmountInfoIfNeed(1000);
		}
		
		popdownBackEvent(new Runnable() {

			@Override
			public void run() {
				mControllerView.onPayingBackClicked();
			}
		});
	}

	/**
	 * Keeps the response in mPayParams before branching, because both branches read it from that
	 * field.
	 */
	protected void onPayParamsGot(PayParams payParams) {
	    removeLoadingDialog();
	    TraceDebugLog.debugLog("taxi--onPayParamsGot errno:" + payParams.errno);
		mPayParams = payParams;
		if (!BaseObject.isAvailable(payParams)) {
			onPayParamsFailed();
		} else {
			onPayParamsSucceed();
		}
	}

	@Override
	public void onPayRedSendClicked() {
	}

	@Override
	public void onPayRedShown() {
	}

	@Override
	public void onPayShareClicked() {
	}

	@Override
	public void onPayShareShown() {
	}

	@Override
	public void onPayShown() {
	}

	@Override
	public void onPaySubmit() {
		doPaySupportCheck(getPayChannelId());
	}

	@Override
	public void onPayTaxiTicketClicked() {
		startTaxiTicketActivity();
	}

	@Override
	public void onPayViewClicked(View view) {
		popupBackEvent(true);
	}

	/**
	 * Only for unfinished car pool orders: it fetches the order again after reconnection. An
	 * unfinished order goes to the cost-detail path and a finished one to the offline pay success
	 * path.
	 */
	public void onPushConnected() {
		if (mOrder.isCarPoolOrder() && mOrder.getIsOrderFinished() != 1) {
			ResponseListener<TaxiHistoryOrder> listener = new ResponseListener<TaxiHistoryOrder>() {
	
				@Override
				public void onFinish(TaxiHistoryOrder historyOrder) {
					if (historyOrder.isAvailable()) {
						if (historyOrder.isOrderFinished != 1) {
							onCostDetailFromDriverReceived(historyOrder.taxiFeeDetail, false);
						} else {
							onOffLinePaySucceed(historyOrder.isVip == 1);
						}
					}
				}
			};
			TaxiRequest.getHistroyOrderDetail(mOrder.getOid(), listener);
		}
	}

	@Override
	public void onQQAppSupported() {
		doPayParamsGet();
	}

	@Override
	public void onQQAppUnSupported() {
		showMsgConfirmDialog(getResourceString(R.string.pay_qq_unsupported_tip));
	}

	/**
	 * Supported queries the pay result. Otherwise errCode -1 only removes the loading dialog and
	 * schedules MARK_SHOW_INPUT_METHOD, while other codes refresh the sale and offer a retry.
	 */
	public void onQQPay(int errCode, boolean isSupported) {
		mIsPaying = false;
		if (isSupported) {
			mIsCostDetailDelayed = false;
			doPayResultGet();
		} else {
			if (errCode == -1) {
				removeLoadingDialog();
	            mHandler.sendEmptyMessageDelayed(MARK_SHOW_INPUT_METHOD, 500);
			} else {
				refreshSale();
				removeLoadingDialog();
				showPayRetryDialog(getResourceString(R.string.pay_failed_txt));
			}
		}
	}

	/**
	 * Starts tracking when animation is on and tracking was not stopped, then refreshes the IM
	 * badge and replays a deferred cost detail. After that it does one of three things: a deferred
	 * pay success, a pending binding check (which fetches params again if an open id or pay code
	 * arrived), or the pay detection dialog when a payment was started but no callback cleared
	 * mIsPaying.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(CarMoveAnimationHelper.isAnimationOn && !needStop)
		{
			LogUtil.d("-------------mGetDriverLocationLooper----------- ");
			UiThreadHandler
			.postDelayed(mGetDriverLocationLooper,
					0);
			CarPushHelper
			.registerDriversLocationMessageListener(locationGetListener);
		}
		CommonNotification.cancelNotification();
		refreshIMUnreadInThread();
		if (mIsCostDetailDelayed) {
			mIsCostDetailDelayed = false;
			onCostDetailFromDriverReceived(mOrder.getFeeDetail(), false);
		}

		if (mIsPaySucceedDelayed) {
			mIsPaySucceedDelayed = false;
			onPaySuccessed(mPayResult);
		} else if (mIsWxCardBinding) {
			mIsWxCardBinding = false;
			if (!TextUtil.isEmpty(WebToActivity.WX_PAY_OPEN_ID) || !TextUtil.isEmpty(WebToActivity.QQ_PAY_CODE)) {
				doPayParamsGet();
			}
		}else if(mOrder!=null&&mOrder.getCoupon()!=null&&mOrder.getCoupon().isPay==0&&!mOrder.getCoupon().isTimeout&&mIsPaying){
			mIsPaying=false;
			showPayDetectionDialog();
			refreshSale();
		}

	}

	/**
	 * The saved order is read back by restoreOrderState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("order", mOrder);
	}

	@Override
	public void onStart() {
		super.onStart();
		DialogHelper.removeLoadingDialog();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onTicketClicked() {
		startTaxiTicketActivity();
	}

	/**
	 * Stops tracking before leaving through the top back event.
	 */
	@Override
	public void onTitleLeftClicked(View v) {
		stopCallDriverLocation();
		popupBackEvent(true);
	}

	/**
	 * After the trip ends, the right button opens complaints; before that, it opens the cancel
	 * page.
	 */
	@Override
	public void onTitleRightClicked(View v) {
		if (mIsTravelEnd) {
			startComplaintActivity();
		} else {
			onCancelTripTriggered();
		}
	}

	/**
	 * mRootView decides whether mTaxiMapRouteListener draws polylines.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mRootView = (ViewGroup) view;
	}

	@Override
	public void onWXAppLowVersionInstalled() {
		showWXLowVersionDialog();
	}

	@Override
	public void onWXAppSupported() {
		doPayParamsGet();
	}

	@Override
	public void onWXAppUnInstalled() {
		showMsgConfirmDialog(getResourceString(R.string.wait_for_wewin_uninstall_tip));
	}

	/**
	 * mIsPaying is cleared first, so onResume does not show the detection dialog. OK queries the
	 * pay result, user cancel only removes the loading dialog, and other errors refresh the sale
	 * and offer a retry.
	 */
	public void onWXPay(BaseResp baseResp) {
		mIsPaying = false;
	    TraceDebugLog.debugLog("taxi--onweixinpay result code:" + baseResp.errCode + " msg:" + baseResp.errStr);
		if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
			mIsCostDetailDelayed = false;
			doPayResultGet();
		} else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			removeLoadingDialog();
	        mHandler.sendEmptyMessageDelayed(MARK_SHOW_INPUT_METHOD, 500);
		}else {
			refreshSale();
			removeLoadingDialog();
			showPayRetryDialog(getResourceString(R.string.pay_failed_txt));
		}
	}

	@Override
	public void onZhifubaoAppSupported() {
		doPayParamsGet();
	}

	@Override
	public void onZhifubaoAppUnSupported() {
		showMsgConfirmDialog(getResourceString(R.string.pay_zhifubao_unsupported_tip));
	}

	/**
	 * Same outcomes as onWXPay, keyed on the resultStatus string instead of an error code.
	 */
	public void onZhifubaoPay(PayResult payResult) {
		mIsPaying = false;
		String resultStatus = payResult.resultStatus;
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
		if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
			mIsCostDetailDelayed = false;
			doPayResultGet();
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			if (TextUtil.equals(resultStatus, "6001")) {
				// “6001”代表用户中途取消
				removeLoadingDialog();
				mHandler.sendEmptyMessageDelayed(MARK_SHOW_INPUT_METHOD, 500);
			} else {
				refreshSale();
				removeLoadingDialog();
				showPayRetryDialog(getResourceString(R.string.pay_failed_txt));
			}
		}
	}

    // back popup event
	public void popdownBackEvent(Runnable event) {
		// Pushes the event and counts it; the title left button is shown while any event is
		// pending.
		++mBackBlock;
		backEventStack.add(event);
		if (mBackBlock > 0) {
			mControllerView.setTitleLeft();
		}
	}

	public void popupBackEvent(boolean pop) {
		popupBackEvent(pop, true);
	}

	/**
	 * Peeks at the newest event, and an empty stack returns at once. pop removes it and decrements
	 * the count; runEvent runs it. Example: with two events, popupBackEvent(true) runs and removes
	 * the second, and the button stays for the first; popupBackEvent(true, false) removes the top
	 * without running it.
	 */
	public void popupBackEvent(boolean pop, boolean runEvent) {
		Runnable event;
		try {
			event = backEventStack.getLast();
		} catch (NoSuchElementException e) {
			return;
		}
		if (pop) {
			--mBackBlock;
			backEventStack.remove(event);
		}
		if (event != null && runEvent) {
			event.run();
		}
		if (mBackBlock <= 0) {
			mBackBlock = 0;
			mControllerView.hideTitleLeft();
		}
	}

    /**
     * Used as a stack: popdownBackEvent appends, and popupBackEvent reads and removes the last
     * element.
     */
    private LinkedList<Runnable> backEventStack = new LinkedList<Runnable>();

	public void registerBusinessPaySuccessListener() {
		TaxiPushHelper.registerBusinessPaySuccessListener(businessPaySuccessListener);
	}

	/**
	 * Cost detail pushes for this order go to onCostDetailFromDriverReceived; the share-trip
	 * variant below goes to the same method.
	 */
	public void registerDriverLetPayListener() {
		TaxiPushHelper.registerCostDetailListener(new TaxiPushHelper.CostDetailListener() {

			@Override
			public void onCostDetailReceived(TaxiFeeDetail data,
					boolean isFromPush) {
				onCostDetailFromDriverReceived(data, isFromPush);
			}
		}, OrderHelper.getOid());
	}
	
	public void registerDriverShareTripLetPayListener() {
		TaxiPushHelper.registerShareTripCostDetailListener(new TaxiPushHelper.ShareTripCostDetailListener() {

			@Override
			public void onShareTripCostDetailReceived(TaxiFeeDetail data, boolean isFromPush) {
				onCostDetailFromDriverReceived(data,isFromPush);				
			}
		}, OrderHelper.getOid());
	}

	/**
	 * A driver pay push is handled as an offline payment.
	 */
	public void registerPaySucceedListener() {
		TaxiPushHelper.registerPaySuccessListener(new TaxiPushHelper.PaySuccessListener() {
			@Override
			public void onDriverPayReceived(boolean isVip) {
				onOffLinePaySucceed(isVip);
			}
		}, OrderHelper.getOid());
	}

	public void registerPushConnListener() {
		PushHelper.registReconnectionListener(mPushConnListener);
	}

	public void showCancelTripHintDialog() {
		mDialogHelper = new DialogHelper(mContext);
		mDialogHelper.setTitleContent(getResourceString(R.string.no_geton_title),getResourceString(R.string.no_geton_msg));
		mDialogHelper.setIconType(CommonDialog.IconType.INFO);
		mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		mDialogHelper.setSubmitBtnText(getResourceString(R.string.no_geton));
		mDialogHelper.setCancelBtnText(getResourceString(R.string.close_window));
		mDialogHelper.setListener(mCancelTripHintDialogLis);
		mDialogHelper.show();
	}

	public void unregisterBusinessPaySuccessListener() {
		TaxiPushHelper.unregisterBusinessPaySuccessListener();
	}

	public void unregisterDriverLetPayListener() {
		TaxiPushHelper.unregisterCostDetailListener();
	}

	public void unregisterDriverShareTripLetPayListener() {
		TaxiPushHelper.unregisterShareTripCostDetailListener();
	}

	public void unregisterPaySucceedListener() {
		TaxiPushHelper.unregisterPaySuccessListener();
	}

	public void unregisterPositionPushListener() {
		TaxiPushHelper.unregisterPostionPushListener();
	}

	public void unregisterPushConnListener() {
		PushHelper.unRegistReconnectionListener(mPushConnListener);
	}

	/* channel id 127: weixin, 128: zhifubao, 132: qq */
	private void doPaySupportCheck(int channelId) {
		// Channels 127 and 132 first check that the pay app is usable. The helper then calls back
		// either the supported handlers, which fetch pay params, or the unsupported ones, which
		// show a message. Every other channel fetches params directly.
		switch (channelId) {
		case 125:
			doPayParamsGet();
			break;
		case 127:
			mPayHelper.checkWxSupport(this);
			break;
		case 128:
			doPayParamsGet();
			break;
		case 132:
			QQPayHelper.checkQQPaySupport(this);
			break;
		default:
			doPayParamsGet();
			break;
		}
	}

	/**
	 * Does nothing without pay params, and sets mIsPaying so that onResume can notice a payment
	 * left unanswered.
	 */
	public void doQQPayRequest() {
		if (mPayParams == null) {
			return;
		}
		mIsPaying = true;
		QQPayHelper.sendQQPayRequest(mPayParams);
	}

	public void doZhifubaoPayRequest() {
		if (mPayParams == null) {
			return;
		}
	    mIsPaying = true;
		ZhifubaoPayHelper.sendZhifubaoPayRequest(getActivity(), mPayParams);
	}

	/**
	 * Collects the amount, coupon, ticket and enterprise status from the active view. channelId
	 * starts at 1 and is replaced by payApiFlag from pre pay info; 1 selects the newer request,
	 * which also sends the pay code and channel id. When enterprise status is 1 and enterprise is
	 * checked, no ticket is sent. The static open id and pay code are cleared right after sending,
	 * so each is sent once.
	 */
	private void doPayParamsGet() {
		showLoadingDialog(R.string.pay_waiting_txt);
		String orderId = mOrder.getOid();
		int couponId = mOrder.getCoupon().couponId;
		int currentPay = getCurrentPay();
		int enterpriseStatus = getEnterpriseStatus();
		String ticketId = null;
		int channelId = 1;
		TaxiPrePayInfo preInfo = mOrder.getCoupon().mPreInfo;
		if (preInfo != null) {
			ticketId = preInfo.ticketId;
			channelId = preInfo.payApiFlag;
		}

		if (enterpriseStatus == 1) {
			if (mControllerView.isEnterpriseCheckedInCostDetail() || mControllerView.isEnterpriseCheckedInPaying()) {
				ticketId = null;
			}
		}

		ResponseListener<PayParams> listener = new ResponseListener<PayParams>() {
			@Override
			public void onFinish(PayParams response) {
				onPayParamsGot(response);
			}
		};
		if (channelId == 1) {
			TaxiRequest.doGetNewGenPayParams(orderId, currentPay, couponId,
					Preferences.getInstance().getPhone(), ticketId, null, null,
					WebToActivity.WX_PAY_OPEN_ID,
					WebToActivity.QQ_PAY_CODE,
					enterpriseStatus,
					getPayChannelId(), listener);
		} else{
			TaxiRequest.doGetGenPayParams(orderId, currentPay, couponId,
					Preferences.getInstance().getPhone(), ticketId, null, null,
					WebToActivity.WX_PAY_OPEN_ID, enterpriseStatus, listener);
		}
		WebToActivity.WX_PAY_OPEN_ID = null;
		WebToActivity.QQ_PAY_CODE = null;
	}

	/**
	 * Dispatches by the channel in the pay params; 127 and any unlisted channel go to mPayHelper.
	 */
	private void doPayRequest() {
		if (mPayParams == null) {
			return;
		}
        mIsPaying = true;
		switch (mPayParams.channelId) {
		case 132:
			QQPayHelper.sendQQPayRequest(mPayParams);
			break;
		case 128:
			ZhifubaoPayHelper.sendZhifubaoPayRequest(getActivity(), mPayParams);
			break;
		case 127:
		default:
			mPayHelper.sendWXPayRequest(mPayParams);
			break;
		}
	}

	/**
	 * payApiFlag 1, which is also the default without pre pay info, selects the newer result
	 * request, matching the choice made in doPayParamsGet.
	 */
	private void doPayResultGet() {
		showLoadingDialog(R.string.pay_checking_txt);
		String orderId = mOrder.getOid();
		int payApiFlag = 1;
		TaxiPrePayInfo preInfo = mOrder.getCoupon().mPreInfo;
		if (preInfo != null) {
			payApiFlag = preInfo.payApiFlag;
		}

		ResponseListener<TaxiPayResult> listener = new ResponseListener<TaxiPayResult>() {
			@Override
			public void onFinish(TaxiPayResult response) {
				onPayResultGot(response);
			}
		};
		if (payApiFlag == 1) {
			TaxiRequest.doGetNewPayResult(orderId, listener);
		} else {
			TaxiRequest.doGetPayResult(orderId, listener);
		}
	}

	/**
	 * Corrects the clock by the server offset only when the offset is ten minutes or more either
	 * way. Example: an offset of 15 minutes is added; one of 5 minutes is ignored.
	 */
	private long getCheckedTime() {
		long time = 0;
		if (mPoor >= TIME_TO_DIFF_SIZE || mPoor <= -TIME_TO_DIFF_SIZE) {
			time = System.currentTimeMillis() + mPoor;
		} else {
			time = System.currentTimeMillis();
		}
		return time;
	}

	/**
	 * Shows the credit text in the drawer 12 seconds later, once per fragment. Nothing happens
	 * when there is no order, the text is empty or it was already scheduled.
	 */
	private void getMall() {
		if (mOrder == null || TextUtil.isEmpty(mOrder.getCreditTxt())
				|| isShowMall) {
			return;
		}

		strMall = mOrder.getCreditTxt();
		mHandler.sendEmptyMessageDelayed(MARK_MALL, 12 * 1000);
		isShowMall = true;
	}
	
	/**
	 * Interval in milliseconds from the coor_interval config; an empty value or "Not Found" falls
	 * back to 3000.
	 */
	private long getOrderStatusRepeatTime() {
		String intervalStr = Utils.getConfig("coor_interval");
		if (TextUtil.isEmpty(intervalStr) || "Not Found".equals(intervalStr)) {
			return TIME_TO_UPDATE_STATUS;
		}
		return Integer.parseInt(intervalStr);
	}

	/**
	 * These three getters read the cost-detail view once mIsCostDetailReceived is set and the pay
	 * view otherwise, so the amount, enterprise status and channel come from the screen that is on
	 * display.
	 */
	private int getCurrentPay() {
		if (mIsCostDetailReceived) {
			return mControllerView.getCostDetailPay();
		} else {
			return mControllerView.getPay();
		}
	}

	private int getEnterpriseStatus() {
		if (mIsCostDetailReceived) {
			return mControllerView.getCostDetailEnterpriseStatus();
		} else {
			return mControllerView.getEnterpriseStatus();
		}
	}

	private int getPayChannelId() {
		if (mIsCostDetailReceived) {
			return mControllerView.getCostDetailPayChannelId();
		} else {
			return mControllerView.getPayChannelId();
		}
	}

	/**
	 * Produces msg||timestamp=yyyy-MM-dd HH:mm:ss||oId=<oid>, leaving out the oid part when there
	 * is no order.
	 */
	private String getPushCostTraceLog(String msg) {
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		sb.append(msg)
		.append("||")
		.append("timestamp=").append(sdf.format(date))
		.append("||");
		if(mOrder != null){
			sb.append("oId=").append(mOrder.getOid());
		}
		return sb.toString();
	}

	/**
	 * Ticket error dialog listener that only dismisses; onTicketCheatingFound has already updated
	 * the ticket state.
	 */
	private final class TicketCheatingDialogListener extends DialogHelperListener {
		@Override
		public void submitOnly() {
			removeDialog();
		}
	}

}

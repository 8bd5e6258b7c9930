/*
 * Runs the waiting period after a taxi order is sent. startLoop loads the current taxi order, and
 * doLoop starts three things: a repeating alarm whose receiver hands REPEAT_CHECK_ANSWER to
 * mHandler, a CountDownTimer that counts elapsed wait seconds and updates the push-car marker
 * text, and a 10-second handler chain of state checks. Each tick reports progress to the
 * LoopListener and may fire onGuide once. When the countdown ends, onFinish runs and a
 * java.util.Timer starts posting onRedict. stopLoopByReCall cancels all of this and resets the
 * counters; stopLoop also marks the order unsent.
 */
package com.didi.taxi.business;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.alarm.CommonAlarmReceiver;
import com.didi.common.config.TaxiPreferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

import java.util.Timer;
import java.util.TimerTask;

public class TaxiOrderLooper extends OrderLooper {

	public int getPushCarNum() {
		return pushCarNum;
	}

	private static TaxiOrderLooper instance;

	/**
	 * Lazily creates the single instance on the first call; every caller then shares its fields.
	 */
	public static TaxiOrderLooper getInstance() {
		if (instance == null) {
			instance = new TaxiOrderLooper();
		}

		return instance;
	}

	private int pushCarNum = 0;
	@Override
	public Sendable getSendable() {
		return order;
	}
	
	private TaxiOrder order;
	private LoopListener listener;

	/**
	 * Wait length in seconds for the CountDownTimer; startAlarm rewrites it for each order before
	 * startTimerDown reads it.
	 */
	private static int MAX_COUNT_DOWN = 300;
	private static int MIN_FIVE = 300;
	private static int MIN_TEN = 600;
	private static int MAX_TYPE_ONLYCARPOOL_NOT_MATCHED = 1800;

	
	private CountDownTimer mTimer = null;

	public interface LoopListener {
		public void onFinish();

		public void onStop();

		public void onCarGetState();

		public void onRedict();
		
		public void onIfWait();
		
		public void onGetState();
		
		public void onProgress(int curStep);
		
		public void onGuide();
	}
	

	private TaxiOrderLooper() {
	}

	@Override
	public void startLoop() {
		// startAlarm and the timer ticks read this order, so it must be a TaxiOrder registered
		// under Business.Taxi before doLoop runs.
		order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
		doLoop();
		TraceDebugLog.debugLog("TaxiOrderLooper--startLoop");
	}

	@Override
	public void stopLoop() {
		stopLoopByReCall();
		order.setUnSent();
		// Setting this blocks checkGuide from firing onGuide after a stop.
		cancelOrGuideShow = true;
	}

	/**
	 * Unlike stopLoop, this leaves the order's sent state and the guide gate untouched.
	 */
	public void stopLoopByReCall() {
		
		LocationController.getInstance().defaultLocationMargin();
		DialogHelper.removeLoadingDialog();
		CommonAlarmManager.cancelAlarm(mIntent);
		CommonAlarmReceiver.setChkAnswerHandler(null);
		if (myTimer != null) {
			myTimer.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		pushCarNum = 0;
		mSentCnt = 0;
		mDoublePercentAddPrice = "";
		pushContent = "";
		isReadyResend = false;
		if(listener != null){
			listener.onStop();
		}
		// The REPEAT_STATE_HANLDER handler checks this flag and ends the 10-second chain on its
		// next message.
		isHandStop = true;
	}

	public void setPushCarNum(int num) {
		pushCarNum = num;
	}

	public String getOid() {
		if (order == null) {
			return null;
		}
		return order.getOid();
	}

	public void setLoopListener(LoopListener listener) {
		this.listener = listener;
	}

	@Override
	public void render() {
	}

	/**
	 * doLoop clears it; onGuide or stopLoop sets it, so the guide fires at most once per loop.
	 */
	private boolean cancelOrGuideShow = true;// 初始化为true

	private Timer myTimer = new Timer();
	/**
	 * Each run lowers the static countDown by one; from zero onward, every run posts onRedict to
	 * the UI thread.
	 */
	private TimerTask myTask(){
		return new TimerTask() {
			
			@Override
			public void run() {
				countDown--;
				if(countDown <= 0){
					UiThreadHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(listener != null){
								listener.onRedict();
							}
						}
					});
				}
			}
		};
	}
	
	public static int countDown = 300;
	
	public int getCountDown(){
		return countDown;
	}
	
	/**
	 * Seconds already elapsed before a recovered order was restored; added to mSentCnt so elapsed
	 * time counts from order creation.
	 */
	private int mRecoveryTime = 0;

	private void startTimerDown(boolean reOrder) {
		countDown = 300;

		// Precondition for reOrder: an earlier call must have created mTimer, since it is
		// cancelled directly here.
		if (reOrder) {
			mTimer.cancel();
			myTimer.cancel();
		}
		mTimer = new CountDownTimer(MAX_COUNT_DOWN * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Example: MAX_COUNT_DOWN 300, 250000 ms left and recovery 0 gives 300 - 250 = 50
				// elapsed seconds.
				mSentCnt = (MAX_COUNT_DOWN - (int)millisUntilFinished / 1000 + mRecoveryTime); 
				checkGuide();
				int timeSum = MAX_COUNT_DOWN;
				int timeRemain = (int) (millisUntilFinished / 1000);
				if (listener != null) {
					// Progress excludes recovery time, so it counts only seconds within this
					// timer, e.g. 300 - 250 = 50.
					listener.onProgress(timeSum - timeRemain);
					
				}
				if (!TextUtil.isEmpty(getPushContent())) {
					// A non-zero trip_type uses the stored push text as the format template; zero
					// uses the default can-carpool text. Either way the elapsed minutes are
					// wrapped in braces.
					if (order.trip_type != 0 ) {
						MarkerController.updatePushCarContentResetBg(String
								.format(pushContent, "{"
										+ Utils.second2Min(mSentCnt) + "}"));
					}else{
						MarkerController
						.updatePushCarContentResetBg(String
								.format(ResourcesHelper
										.getString(R.string.taxi_order_looper_deault_push_cancarpool_contenxt),
										"{"
												+ Utils.second2Min(mSentCnt)
												+ "}"));
					}
				}
			}

			@Override
			public void onFinish() {
				UiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onFinish();
						}
					}
				});

				pushCarNum = 0;
				// Pins elapsed time at the full wait length after the countdown ends.
				mSentCnt = MAX_COUNT_DOWN;
				// A cancelled java.util.Timer cannot schedule again, so a new one is created.
				// Every second after 300 ms, it lowers the static countDown from 300. Once
				// countDown reaches 0, it posts onRedict on every tick until stopLoopByReCall
				// or a restart cancels it.
				myTimer.cancel();
				myTimer = new Timer();
				myTimer.scheduleAtFixedRate(myTask(), 300, 1000);
			}
		};
		mTimer.start();
	}
	
	/**
	 * Fires onGuide when the city guide flag enables the timeout tip and guideWaitTime exactly
	 * equals the elapsed seconds. A guideWaitTime of 0 disables it, and the gate is only closed
	 * when a listener received the call.
	 */
	protected void checkGuide() {
		if(CityListHelper.getCityGuideFlag() != null){
			boolean isShowTip4TimeOut = CityListHelper.getCityGuideFlag().isShowTip4TimeOut;
			int timets = CityListHelper.getCityGuideFlag().guideWaitTime;
			LogUtil.d("isshowtip="+isShowTip4TimeOut);
			LogUtil.d("time="+timets);
			if(isShowTip4TimeOut && timets == mSentCnt && timets != 0 && !cancelOrGuideShow){
				if(listener != null){
					listener.onGuide();
					cancelOrGuideShow = true;
				}
			}
		}
	}

	private static final int REPEAT_CHECK_ANSWER = 0x01;
	private static final int REPEAT_STATE_HANLDER = 0x02;
	private Intent mIntent = null;
	private boolean isAlarmDo;
	/**
	 * REPEAT_CHECK_ANSWER arrives through the alarm receiver; REPEAT_STATE_HANLDER comes from the
	 * doGetStateThread chain.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REPEAT_CHECK_ANSWER:
				TraceDebugLog.debugLog("TaxiOrderLooper--REPEAT_CHECK_ANSWER-listener:"+listener);
				if(listener != null){
					listener.onGetState();
				}
				// Only the first alarm delivery is logged; nothing here resets isAlarmDo.
				if (!isAlarmDo) {
					isAlarmDo = true;
					TraceLog.addLog("TaxiOrderAlaram", " [oid=" + getOid() + "] ");
				}
				break;
				
			case REPEAT_STATE_HANLDER:
				LogUtil.d("TaxiOrderDoState=" + isHandStop);
				if(!isHandStop){
					doGetStateThread();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 初始化报警系统
	 */
	private void startAlarm(boolean reOrder, int time) {
		// Bookings get 600 seconds. A re-order uses the given time (restart passes 600). Trip
		// types 0 and 1 get 300 and type 2 gets 1800; any other type keeps the previous value.
		if (order.getOrderType() == OrderType.Booking) {
			MAX_COUNT_DOWN = MIN_TEN;
		} else {
			if (reOrder) {
				MAX_COUNT_DOWN = time;
			} else {
				if (order.getTrip_type() == 0 || order
						.getTrip_type() == 1) {
					MAX_COUNT_DOWN = MIN_FIVE;
				}else if(order.getTrip_type() == 2){
						MAX_COUNT_DOWN = MAX_TYPE_ONLYCARPOOL_NOT_MATCHED;			
				}
			}

		}
		// Example: an order created 120 s ago with a 300 s limit gives mRecoveryTime 120 and a 180
		// s countdown. Elapsed time above the limit, or negative, counts as 0.
		if(order.isFromRecovery()){
			mRecoveryTime = (int)(System.currentTimeMillis() - order.getCreateTime())/1000;
			if (mRecoveryTime > MAX_COUNT_DOWN) {
				mRecoveryTime = 0;
			}else if (mRecoveryTime < 0) {
				mRecoveryTime = 0;
			}
			MAX_COUNT_DOWN = MAX_COUNT_DOWN - mRecoveryTime;
		}else{
			mRecoveryTime = 0;
		}
		// Cleared so a later restart does not subtract the recovery time again.
		order.setFromRecovery(false);
		// The receiver needs this handler to deliver the Message placed in the intent.
		CommonAlarmReceiver.setChkAnswerHandler(mHandler);
		TraceDebugLog.debugLog("TaxiOrderLooper--startAlarm-mHandler:"+mHandler);
		Message message = mHandler.obtainMessage(REPEAT_CHECK_ANSWER);
		mIntent = new Intent(MainActivity.getActivity(), CommonAlarmReceiver.class);
		mIntent.setAction("action_repeat_check_answer");
		mIntent.putExtra("msg", message);
		mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		String poll = Utils.getConfig("poll_interval");
		LogUtil.d("poll="+poll);
		if (reOrder) {
			CommonAlarmManager.cancelAlarm(mIntent);
		}
		// A configured poll_interval is used unless it is empty or "Not Found"; otherwise 3 * 1000
		// is passed. A non-numeric value makes Integer.parseInt throw.
		if (!"Not Found".equals(Utils.getConfig("poll_interval")) && !TextUtil.isEmpty(Utils.getConfig("poll_interval"))) {
			TraceDebugLog.debugLog("TaxiOrderLooper--startAlarm-poll_interval:"+Integer.parseInt(Utils.getConfig("poll_interval")));
			CommonAlarmManager.setRepeatingAlarm(mIntent, Integer.parseInt(Utils.getConfig("poll_interval")));
		} else {
			CommonAlarmManager.setRepeatingAlarm(mIntent, 3 * 1000);
			TraceDebugLog.debugLog("TaxiOrderLooper--startAlarm-poll_interval:"+3);
		}

	}

	/**
	 * True before the first loop and after a stop; doLoop clears it to let the state chain run.
	 */
	private boolean isHandStop = true;

	private String mDoublePercentAddPrice = "";

	public void setTwo100AddPrice(String two100AddPrice) {
		mDoublePercentAddPrice = two100AddPrice;
	}

	/**
	 * After 10 s this sends REPEAT_STATE_HANLDER and calls onGetState. The handler re-posts this
	 * runnable while isHandStop is false, which gives a 10-second cycle.
	 */
	private void doGetStateThread() {

		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.d("TaxiOrderDoState");
				mHandler.sendMessage(mHandler
						.obtainMessage(REPEAT_STATE_HANLDER));
				if(listener != null){
					listener.onGetState();
				}
			}
		}, 10 * 1000);
	}

	private void doLoop() {
		
		isHandStop = false;
		cancelOrGuideShow = false;
		LocationController.getInstance().highLocationMargin();
		// startAlarm must run first because it sets MAX_COUNT_DOWN and mRecoveryTime, which
		// startTimerDown reads.
		startAlarm(false, 0);
		startTimerDown(false);
		doGetStateThread();
	}

	public void restartOrderAlarmAndTimer() {
		// Restarts with a 600-second wait, cancelling the earlier alarm and both timers first.
		startAlarm(true, MIN_TEN);
		startTimerDown(true);
	}

	
	/**
	 * Set from outside; stopLoopByReCall clears it.
	 */
	private boolean isReadyResend = false;

	public boolean isReadyResend() {
		return isReadyResend;
	}

	public void setResend(boolean readyResend) {
		isReadyResend = readyResend;
	}

	private String pushContent = "";
	/**
	 * 根据是否预约以及carpool_type设定推送文案
	 * @return 推送的文案
	 */
	public String getPushContent(){
		// Cached until stopLoopByReCall empties it. A non-booking order with carpool type 2 gets
		// the only-carpool text; every other case gets the can-carpool text.
		if(TextUtil.isEmpty(pushContent)){
			boolean isReserver = false;
			TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
			if(order.getOrderType() == OrderType.Booking){
				isReserver = true;
			}
			if(TaxiPreferences.getInstance().getCarPoolType() == 2 && !isReserver){
				pushContent = ResourcesHelper.getString(R.string.taxi_order_looper_deault_push_onlycarpool_contenxt);
			}else {
				pushContent = ResourcesHelper.getString(R.string.taxi_order_looper_deault_push_cancarpool_contenxt);
			}
		}
		return pushContent;
	}
	
	/**
	 * 设置推送文案，空值时保留原文案
	 * @param noticeInfo 推送文案
	 */
	public void setPushContent(String noticeInfo){
		// Null or empty input is ignored, so the cached or default text stays.
		if(!TextUtil.isEmpty(noticeInfo)){
		this.pushContent = noticeInfo;
		}
	}
	
	boolean isShowPriceStatus = false;
}

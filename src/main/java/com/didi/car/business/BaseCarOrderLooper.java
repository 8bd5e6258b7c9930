/*
 * Runs a once-per-second tick on the main thread after an order is sent, counting elapsed seconds
 * in mSentCnt and reporting them to the loop listener. Every third second it asks the listener to
 * query order state, and at a configured second it may show a city guide once. When the count
 * reaches the wait limit, it stops and either tells the listener to finish and redirect or flags a
 * resend for later. startLoop resets state and schedules the first tick; stopLoop cancels it and
 * resets the counters.
 */
package com.didi.car.business;

import android.os.Handler;
import android.os.Looper;

import com.didi.car.model.CarOrder;
import com.didi.common.database.CityListHelper;
import com.didi.common.model.CommonAttributes;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.taxi.business.TaxiOrderLooper;

/**
 * 专车、快车发单后的轮询：每秒计时，每隔 POLL_INTERVAL 秒让等待页通过推送和 http 查询订单状态，
 * 到时间后通知等待页去重发
 */
public abstract class BaseCarOrderLooper extends OrderLooper {

	/** 实时单最长等待秒数 */
	private static final int MAX_WAIT_REALTIME = 300;
	/** 预约单最长等待秒数 */
	private static final int MAX_WAIT_BOOKING = 600;
	/** 查询订单状态的间隔秒数 */
	private static final int POLL_INTERVAL = 3;

	private final Business business;
	private CarOrder order;
	private TaxiOrderLooper.LoopListener listener;
	private int pushCarNum = 0;
	private int maxWait = MAX_WAIT_REALTIME;
	private boolean isReadyResend = false;
	private boolean isRunning = false;
	/**
	 * Starts true so checkGuide stays silent until startLoop clears it; it is set again when the
	 * guide fires or the loop stops.
	 */
	private boolean guideShown = true;
	/** 推送来的加价文案 */
	private String pushContent = "";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected BaseCarOrderLooper(Business business) {
		this.business = business;
	}

	@Override
	public Sendable getSendable() {
		return order;
	}

	public String getOid() {
		if (order == null) {
			return null;
		}
		return order.getOid();
	}

	public void setLoopListener(TaxiOrderLooper.LoopListener listener) {
		this.listener = listener;
	}

	public int getPushCarNum() {
		return pushCarNum;
	}

	public void setPushCarNum(int num) {
		pushCarNum = num;
	}

	/**
	 * 等待超时时业务已切走, 回到该业务时直接去重发
	 */
	public boolean isReadyResend() {
		return isReadyResend;
	}

	public void setResend(boolean readyResend) {
		isReadyResend = readyResend;
	}

	/**
	 * 推送来的加价文案，替换等待时气泡里的内容
	 */
	public void updateCarEnd(String content) {
		if (!TextUtil.isEmpty(content)) {
			pushContent = content;
		}
	}

	@Override
	public void startLoop() {
		order = (CarOrder) OrderHelper.getSendableByBusiness(business);
		// Removing any pending tick first keeps a restart from running two tick chains at once.
		mHandler.removeCallbacks(mTick);
		mSentCnt = 0;
		pushCarNum = 0;
		isReadyResend = false;
		guideShown = false;
		// The wait limit starts at 300 s, becomes 600 s for booking orders, and a positive
		// countDownTime overrides both.
		maxWait = MAX_WAIT_REALTIME;
		if (order != null) {
			if (order.getOrderType() == OrderType.Booking) {
				maxWait = MAX_WAIT_BOOKING;
			}
			CommonAttributes attri = order.getCommonAttri();
			if (attri != null && attri.countDownTime > 0) {
				maxWait = attri.countDownTime;
			}
			// 恢复的订单从创建时间开始算
			if (order.isFromRecovery && order.createTime > 0) {
				// A recovered order resumes its count: if it was created 120 s ago with a 300 s
				// limit, ticking starts from 120. An age at or past the limit leaves the count at
				// 0, and clearing isFromRecovery makes the next start count from 0.
				int passed = (int) ((System.currentTimeMillis() - order.createTime) / 1000);
				if (passed > 0 && passed < maxWait) {
					mSentCnt = passed;
				}
				order.isFromRecovery = false;
			}
		}
		isRunning = true;
		LocationController.getInstance().highLocationMargin();
		TraceDebugLog.debugLog(getClass().getSimpleName() + "--startLoop maxWait:" + maxWait);
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	public void stopLoop() {
		isRunning = false;
		mHandler.removeCallbacks(mTick);
		LocationController.getInstance().defaultLocationMargin();
		pushCarNum = 0;
		mSentCnt = 0;
		pushContent = "";
		guideShown = true;
		if (order != null) {
			order.setUnSent();
		}
		if (listener != null) {
			listener.onStop();
		}
	}

	@Override
	public void render() {
	}

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			mSentCnt++;
			if (listener != null) {
				listener.onProgress(mSentCnt);
			}
			// The push text is used as a format string, with the elapsed time in braces as its one
			// argument.
			if (!TextUtil.isEmpty(pushContent)) {
				MarkerController.updatePushCarContentResetBg(String.format(pushContent,
						"{" + Utils.second2Min(mSentCnt) + "}"));
			}
			checkGuide();
			// With POLL_INTERVAL at 3, both state queries go out at seconds 3, 6, 9 and so on.
			if (mSentCnt % POLL_INTERVAL == 0 && listener != null) {
				listener.onGetState();
				listener.onCarGetState();
			}
			// isRunning is cleared and no further tick is posted, so the chain ends here without
			// stopLoop being called.
			if (mSentCnt >= maxWait) {
				LogUtil.d(getClass().getSimpleName() + " timeout oid:" + getOid());
				isRunning = false;
				if (listener != null) {
					listener.onFinish();
					listener.onRedict();
				} else {
					// 等待页不在时记下, 回到等待页时去重发
					isReadyResend = true;
				}
				return;
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 城市配置了等待引导时，在指定秒数提示一次
	 */
	private void checkGuide() {
		if (guideShown || CityListHelper.getCityGuideFlag() == null) {
			return;
		}
		boolean isShowTip4TimeOut = CityListHelper.getCityGuideFlag().isShowTip4TimeOut;
		int guideWaitTime = CityListHelper.getCityGuideFlag().guideWaitTime;
		// The guide fires only on the exact configured second, so a time already passed, as with a
		// recovered order, never shows it; a value of zero turns it off.
		if (isShowTip4TimeOut && guideWaitTime != 0 && guideWaitTime == mSentCnt && listener != null) {
			guideShown = true;
			listener.onGuide();
		}
	}
}

/*
 * Throttles clicks through one shared timestamp. A click counts as a repeat when it comes within
 * 800 ms of the last accepted click.
 */
package com.didi.car.helper;

/**
 * 防止按钮被快速连续点击
 */
public class CarClickHelper {

	private static final long MIN_CLICK_INTERVAL = 800;

	private static CarClickHelper instance;

	private long mLastClickTime;

	public static synchronized CarClickHelper getInstance() {
		if (instance == null) {
			instance = new CarClickHelper();
		}
		return instance;
	}

	/**
	 * 距离上次点击不到 MIN_CLICK_INTERVAL 毫秒算连续点击
	 */
	public synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long interval = now - mLastClickTime;
		// Example: a click is accepted at 1000, then a click at 1500 gives an interval of 500,
		// which is a repeat, and the stored time stays 1000. A negative interval after a clock
		// change counts as a new click.
		if (interval >= 0 && interval < MIN_CLICK_INTERVAL) {
			return true;
		}
		mLastClickTime = now;
		return false;
	}
}

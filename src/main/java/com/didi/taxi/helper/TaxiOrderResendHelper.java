/*
 * Tracks one round of automatic resends in static state. start stamps the time that serves as the
 * order's sequence number and resets the count. Each check allows one more resend until three have
 * been made or 30 s have passed, and then ends the round. After start, the first three calls
 * return false with counts 1, 2 and 3, and the fourth returns true and stops the round.
 */
package com.didi.taxi.helper;

import com.didi.common.util.LogUtil;

/**
 * 发单失败后的自动重发。start 时记下本次发单的序号（时间戳），重发都带同一个序号，服务器据此去重；
 * check 返回 true 表示不再重发（次数或时间用完，或者没有 start）。
 */
public class TaxiOrderResendHelper {

	/** 最多自动重发的次数 */
	private static final int MAX_RESEND_COUNT = 3;
	/** 从第一次发单起，超过这个时间不再重发 */
	private static final long MAX_RESEND_TIME = 30 * 1000;

	private static boolean sRunning = false;
	private static long sStartTime = 0;
	private static int sResendCount = 0;
	/**
	 * stop leaves this as it is, but getTimeTemp ignores it while the round is not running.
	 */
	private static String sTimeTemp = "";

	public static synchronized void start() {
		sRunning = true;
		sStartTime = System.currentTimeMillis();
		sResendCount = 0;
		// The start timestamp is also the sequence number that every resend carries.
		sTimeTemp = String.valueOf(sStartTime);
		LogUtil.d("TaxiOrderResendHelper start temp:" + sTimeTemp);
	}

	public static synchronized void stop() {
		sRunning = false;
		sResendCount = 0;
		sStartTime = 0;
	}

	/**
	 * 每调用一次算一次重发。返回 true 时调用方不再重发，同时结束本轮。
	 */
	public static synchronized boolean check() {
		if (!sRunning) {
			return true;
		}
		long elapsed = System.currentTimeMillis() - sStartTime;
		// The time limit is strict, so an elapsed time of exactly 30000 ms still allows a resend.
		if (sResendCount >= MAX_RESEND_COUNT || elapsed > MAX_RESEND_TIME) {
			LogUtil.d("TaxiOrderResendHelper stop resend count:" + sResendCount + " elapsed:" + elapsed);
			// Stopping here makes every later check return true straight away until the next
			// start.
			stop();
			return true;
		}
		sResendCount++;
		return false;
	}

	/**
	 * 本轮发单的序号；没有 start 过时每次发单都是新的序号
	 */
	public static synchronized String getTimeTemp() {
		if (!sRunning) {
			// Each call gives the current time, so two sends outside a round get different
			// numbers.
			return String.valueOf(System.currentTimeMillis());
		}
		return sTimeTemp;
	}
}

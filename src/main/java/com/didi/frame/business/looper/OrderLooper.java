package com.didi.frame.business.looper;

import com.didi.common.util.LogUtil;
import com.didi.frame.Sendable;

/**
 * 订单轮询器: after an order is sent, the business looper asks for its state until a driver
 * answers or the time runs out. At most one looper runs at a time; start() makes a looper the
 * running one, stopAllLooper() stops it.
 */
public abstract class OrderLooper {

    private static OrderLooper sRunningLooper;

    /**
     * 已发单时长(秒)
     */
    protected int mSentCnt;

    /**
     * 当前运行的轮询器, null when none runs
     */
    public static OrderLooper getInstance() {
        return sRunningLooper;
    }

    public static boolean hasLooperRunning() {
        return sRunningLooper != null;
    }

    /**
     * 当前运行的轮询器的订单
     */
    public static Sendable getCurrentSendable() {
        OrderLooper looper = sRunningLooper;
        if (looper == null) {
            return null;
        }
        return looper.getSendable();
    }

    public static void stopAllLooper() {
        OrderLooper looper = sRunningLooper;
        sRunningLooper = null;
        if (looper != null) {
            LogUtil.d("OrderLooper stopAllLooper " + looper);
            looper.stopLoop();
        }
    }

    /**
     * 开始轮询. A looper of another business that still runs is stopped first.
     */
    public void start() {
        OrderLooper running = sRunningLooper;
        if (running != null && running != this) {
            sRunningLooper = null;
            running.stopLoop();
        }
        sRunningLooper = this;
        startLoop();
    }

    public int getmSentCnt() {
        return mSentCnt;
    }

    public abstract Sendable getSendable();

    public abstract void startLoop();

    public abstract void stopLoop();

    public abstract void render();
}

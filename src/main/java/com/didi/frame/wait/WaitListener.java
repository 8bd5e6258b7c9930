/*
 * Callback for a change of the order's wait time, given the old and the new value.
 */
package com.didi.frame.wait;

/**
 * 等待时间变化监听
 */
public interface WaitListener {
    void onWaitTimeChange(int oldWaitTime, int newWaitTime);
}

/*
 * Implemented by pages registered through CarFirstTipListenerHelper, which calls showCarFirstTip
 * on the main thread.
 */
package com.didi.car.listener;

/**
 * 第一次坐专车的提示到达时回调
 */
public interface CarFirstTipListener {

	void showCarFirstTip();
}

/*
 * Implemented by the caller of CarPopupHelper; one method runs per button press, after the popup
 * has closed.
 */
package com.didi.car.listener;

/**
 * 动态调价确认浮层的按钮回调
 */
public interface DynamicUpdatePriceListener {

	void confirmCall();

	void cancelCall();
}

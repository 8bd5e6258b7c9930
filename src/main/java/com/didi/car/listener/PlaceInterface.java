/*
 * Registered through CarListenerCollection, whose notifyPlace calls onPlaceChanged on every
 * listener.
 */
package com.didi.car.listener;

/**
 * 起终点变化的监听，估价页修改地址后通知确认页重新估价
 */
public interface PlaceInterface {

	void onPlaceChanged();
}

/*
 * Callback fired by BtsListenerHub.notifyMapClear, which BtsMapHelper.clearMap calls after
 * removing its overlays.
 */
package com.didi.beatles.listener;

/**
 * 顺风车地图内容被清除
 */
public interface BtsMapClearListener {
    void onMapClear();
}

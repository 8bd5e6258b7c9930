/*
 * Lets the hosting activity learn which order tab just reloaded its data.
 */
package com.didi.beatles.business.order;

/**
 * 订单页签的数据刷新后通知所在的页面
 */
public interface BtsFragmentUpdateCallback {
    void onUpdate(BtsTabIndex index);
}

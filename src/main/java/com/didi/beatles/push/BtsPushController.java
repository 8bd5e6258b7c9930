/*
 * Registers and unregisters both kinds of carpool push through the BtsNotifyMgr instance, calling
 * the matching pair of methods each time.
 */
package com.didi.beatles.push;

import com.didi.beatles.notification.BtsNotifyMgr;

/**
 * 顺风车长连接推送的注册入口：程序启动时注册，退出时注销
 */
public class BtsPushController {

    /**
     * 注册订单状态变化与车主新订单两类推送
     */
    public static void regiseterBtsOrderStatusPush() {
        BtsNotifyMgr.getInstance().registerBTSPushOrderChangeListener();
        BtsNotifyMgr.getInstance().registerBTSPushNewOrderListener();
    }

    public static void unRegiseterBtsPush() {
        BtsNotifyMgr.getInstance().unregisterBTSPushOrderChangeListener();
        BtsNotifyMgr.getInstance().unregisterBTSPushNewOrderListener();
    }
}

/*
 * A single instance registers listeners with BtsPushHelper under one tag and forwards pushes.
 * Order changes become BtsPushOrderStatus events tagged order_status, driver new-order tips become
 * BtsPushNewOrder events tagged new_order_push, and new orders on a route become notifications.
 * Each register method pairs with an unregister method that removes its listeners by the same tag,
 * and BtsPushController calls them in pairs.
 */
package com.didi.beatles.notification;

import com.didi.beatles.helper.BtsPushHelper;
import com.didi.beatles.model.pb.BtsDriverNewOrderTip;
import com.didi.beatles.model.pb.BtsNormalOrderPush;
import com.didi.beatles.model.pb.BtsOrderDataChangedTip;
import com.didi.beatles.push.model.BtsPushNewOrder;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.common.util.LogUtil;

import org.simple.eventbus.EventBus;

/**
 * 把长连接推送转成 EventBus 事件：订单变化发 "order_status"，车主新订单发 "new_order_push"；
 * 车主路线上的新订单显示在通知栏
 */
public class BtsNotifyMgr {

    /**
     * Key under which all three listeners are added and later removed.
     */
    private static final String TAG = BtsNotifyMgr.class.getName();

    private static final BtsNotifyMgr instance = new BtsNotifyMgr();

    private BtsNotifyMgr() {
    }

    public static BtsNotifyMgr getInstance() {
        return instance;
    }

    public void registerBTSPushOrderChangeListener() {
        BtsPushHelper.registerOrderChangeListener(TAG, new BtsPushHelper.OnOrderChangeListener() {
            @Override
            public void onReceive(BtsOrderDataChangedTip tip) {
                LogUtil.d("BtsNotifyMgr order change " + tip);
                // user_role is unboxed here; BtsOrderDataChangedTip.from replaces a missing role
                // with 0.
                EventBus.getDefault().post(new BtsPushOrderStatus(tip.order_id, tip.user_role.intValue(), tip.msg),
                        "order_status");
            }
        });
    }

    public void unregisterBTSPushOrderChangeListener() {
        BtsPushHelper.removeOrderChangeListener(TAG);
    }

    public void registerBTSPushNewOrderListener() {
        BtsPushHelper.registerNewOrderTipListener(TAG, new BtsPushHelper.OnNewOrderTipListener() {
            @Override
            public void onReceive(BtsDriverNewOrderTip tip) {
                LogUtil.d("BtsNotifyMgr new order " + tip);
                // order_list_type gets the same default of 0 in BtsDriverNewOrderTip.from.
                EventBus.getDefault().post(new BtsPushNewOrder(tip.order_list_type.intValue()), "new_order_push");
            }
        });
        BtsPushHelper.registerNewOrderOfRouteListener(TAG, new BtsPushHelper.OnNewOrderOfRouteListener() {
            @Override
            public void onReceive(BtsNormalOrderPush push) {
                LogUtil.d("BtsNotifyMgr new order of route " + push);
                // Route orders skip EventBus and go straight to the status bar.
                BtsNotificationUtils.showNewOrderNotice(push);
            }
        });
    }

    public void unregisterBTSPushNewOrderListener() {
        BtsPushHelper.removeNewOrderTipListener(TAG);
        BtsPushHelper.removeNewOrderOfRouteListener(TAG);
    }
}

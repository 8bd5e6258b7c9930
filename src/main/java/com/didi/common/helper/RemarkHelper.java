/*
 * Holds static remark listeners. setRemark writes the remark through OrderHelper, then passes the
 * previous and the new text to each listener.
 */
package com.didi.common.helper;

import com.didi.frame.business.OrderHelper;
import com.didi.frame.remark.RemarkListener;

import java.util.ArrayList;

/**
 * 当前订单的留言：修改后通知监听者
 */
public class RemarkHelper {

    private static final ArrayList<RemarkListener> sListeners = new ArrayList<RemarkListener>();

    public static void addRemarkListener(RemarkListener listener) {
        // Null and already-registered listeners are ignored, so each one gets a single callback
        // per change.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeRemarkListener(RemarkListener listener) {
        sListeners.remove(listener);
    }

    /**
     * 写入当前业务的订单，再通知监听者（旧留言，新留言）
     */
    public static void setRemark(String remark) {
        String oldRemark = OrderHelper.getRemark();
        OrderHelper.setRemark(remark);
        // Loops over a copy, so a listener can unregister itself inside onRemarkChange without
        // breaking the iteration.
        for (RemarkListener listener : new ArrayList<RemarkListener>(sListeners)) {
            listener.onRemarkChange(oldRemark, remark);
        }
    }
}

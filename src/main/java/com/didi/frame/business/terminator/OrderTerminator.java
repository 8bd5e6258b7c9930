package com.didi.frame.business.terminator;

import com.didi.common.model.BaseObject;
import com.didi.common.util.LogUtil;
import com.didi.frame.Sendable;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;

/**
 * 订单终止器. Each business has one, and each order names its own through
 * Sendable.getTerminator().
 */
public abstract class OrderTerminator {

    /**
     * 取消指定订单
     */
    public abstract void terminate(Sendable sendable, OrderTerminatorListener listener);

    /**
     * 取消当前订单: the order of the running looper, or else the current order of OrderHelper.
     * With no sent order there is nothing to cancel, so the loopers are stopped and success is
     * reported at once, with an empty result.
     */
    public static void terminateAll(OrderTerminatorListener listener) {
        Sendable sendable = OrderLooper.getCurrentSendable();
        if (sendable == null) {
            sendable = OrderHelper.getSendable();
        }

        OrderTerminator terminator = null;
        if (sendable != null && sendable.hasBeenSent()) {
            terminator = sendable.getTerminator();
        }

        LogUtil.d("OrderTerminator terminateAll sendable=" + sendable + " terminator=" + terminator);

        if (terminator == null) {
            OrderLooper.stopAllLooper();
            if (listener != null) {
                listener.onOrderTerminateSuccess(new BaseObject(), null);
            }
            return;
        }

        terminator.terminate(sendable, listener);
    }
}

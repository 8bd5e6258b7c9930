package com.didi.car.business;

import com.didi.car.net.CarRequest;
import com.didi.common.model.BaseObject;
import com.didi.common.net.ResponseListener;
import com.didi.frame.Sendable;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;

/**
 * 取消专车订单
 */
public class CarOrderTerminator extends OrderTerminator {

    private static CarOrderTerminator instance;

    public static OrderTerminator getInstance() {
        if (null == instance) {
            instance = new CarOrderTerminator();
        }
        return instance;
    }

    private CarOrderTerminator() {
    }

    @Override
    public void terminate(final Sendable sendable, final OrderTerminatorListener listener) {
        CarRequest.cancelOrder(new ResponseListener<BaseObject>() {
            @Override
            public void onError(BaseObject response) {
                listener.onOrderTerminateError(response, null);
            }

            @Override
            public void onFail(BaseObject response) {
                listener.onOrderTerminateFail(response, null);
            }

            @Override
            public void onSuccess(BaseObject response) {
                OrderLooper.stopAllLooper();
                sendable.clear();
                listener.onOrderTerminateSuccess(response, null);
            }
        });
    }
}

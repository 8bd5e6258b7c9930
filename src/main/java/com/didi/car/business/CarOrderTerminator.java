/*
 * Cancels car orders by reusing the taxi cancellation flow and replacing only the request that
 * gets sent. One instance is created lazily and returned typed as an OrderTerminator.
 */
package com.didi.car.business;

import com.didi.car.net.CarRequest;
import com.didi.common.model.BaseObject;
import com.didi.common.net.ResponseListener;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.taxi.business.TaxiOrderTerminator;

/**
 * 取消专车订单：与出租车相同，只是请求发给专车
 */
public class CarOrderTerminator extends TaxiOrderTerminator {

    private static CarOrderTerminator instance;

    public static OrderTerminator getInstance() {
        if (null == instance) {
            instance = new CarOrderTerminator();
        }
        return instance;
    }

    private CarOrderTerminator() {
    }

    /**
     * Overrides the taxi request hook, so the inherited flow sends CarRequest.cancelOrder with the
     * same listener.
     */
    @Override
    protected void cancelOrder(ResponseListener<BaseObject> listener) {
        CarRequest.cancelOrder(listener);
    }
}

/*
 * Cancels a taxi order through TaxiRequest.cancelOrder and reports the server outcome to an
 * OrderTerminatorListener. Only on success does it stop every order looper and clear the sendable
 * before notifying the listener; on error or fail the order is left as it was.
 */
package com.didi.taxi.business;

import com.didi.common.model.BaseObject;
import com.didi.common.net.ResponseListener;
import com.didi.frame.Sendable;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;
import com.didi.taxi.net.TaxiRequest;

public class TaxiOrderTerminator extends OrderTerminator {
    
    private static TaxiOrderTerminator instance;
    
    /**
     * Lazily creates the shared instance on the first call, typed as the base OrderTerminator.
     */
    public static OrderTerminator getInstance () {
        if (null == instance) {
            instance = new TaxiOrderTerminator();
        }
        return instance;
    }

    /**
     * Protected, so a subclass can override cancelOrder.
     */
    protected TaxiOrderTerminator () { }

    @Override
    public void terminate(
            final Sendable sendable,
            final OrderTerminatorListener listener) {   
        
        cancelOrder(new ResponseListener<BaseObject>() {
            @Override
            public void onError(BaseObject response) {
                // Error and fail callbacks pass null as the second argument and leave the sendable
                // unchanged.
                listener.onOrderTerminateError(response, null);
            }

            @Override
            public void onFail(BaseObject response) {
                listener.onOrderTerminateFail(response, null);
            }

            @Override
            public void onSuccess(BaseObject response) {
                // Loopers stop and the order is cleared before the listener hears of success.
                OrderLooper.stopAllLooper();
                sendable.clear();
                listener.onOrderTerminateSuccess(response, null);
            }
        });
    }

    /**
     * The sendable is not passed here, so TaxiRequest.cancelOrder works out which order to cancel.
     */
    protected void cancelOrder(ResponseListener<BaseObject> listener) {
        TaxiRequest.cancelOrder(listener);
    }
    
}

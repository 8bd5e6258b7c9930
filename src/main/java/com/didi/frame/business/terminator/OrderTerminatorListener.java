/*
 * Callback for the result of cancelling an order, split into success, failure and error, each
 * given the response object and a bundle.
 */
package com.didi.frame.business.terminator;

import android.os.Bundle;

import com.didi.common.model.BaseObject;

/**
 * 取消订单的结果回调
 */
public interface OrderTerminatorListener {

    void onOrderTerminateSuccess(BaseObject baseObject, Bundle bundle);

    void onOrderTerminateFail(BaseObject baseObject, Bundle bundle);

    void onOrderTerminateError(BaseObject baseObject, Bundle bundle);
}

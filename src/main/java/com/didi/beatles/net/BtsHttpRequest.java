/*
 * Wraps the shared car HTTP request so the listener's onPre runs on the caller's thread before the
 * request goes to the superclass. The common parameters added to the URL come from BtsRequest.
 */
package com.didi.beatles.net;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.car.net.CarHttpRequest;
import com.didi.common.net.HttpParams;

/**
 * 顺风车的http请求：与 CarHttpRequest 相同，post 地址上拼的是顺风车的公共参数；
 * listener 先收到 onPre，之后与 ResponseListener 的顺序相同。
 */
public class BtsHttpRequest<T extends BtsBaseObject> extends CarHttpRequest<T> {

    public void get(String url, HttpParams params, BtsResponseListener<T> listener, T model) {
        // A null listener is allowed; the request is still sent.
        if (listener != null) {
            listener.onPre();
        }
        super.get(url, params, listener, model);
    }

    public void post(String url, HttpParams params, BtsResponseListener<T> listener, T model) {
        if (listener != null) {
            listener.onPre();
        }
        super.post(url, params, listener, model);
    }

    @Override
    protected String getBaseUrlParamString(String url, HttpParams params) {
        return BtsRequest.getCarBaseUrlParamString(url, params);
    }
}

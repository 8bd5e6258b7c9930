/*
 * A CarHttpRequest whose only change is the URL parameter string, which
 * TaxiRequest.getTaxiBaseUrlParamString builds from the url and params.
 */
package com.didi.taxi.net;

import com.didi.car.net.CarHttpRequest;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpParams;

/**
 * 出租车请求：与 CarHttpRequest 相同，post 地址上拼的是出租车的公共参数
 */
public class TaxiHttpRequest<T extends BaseObject> extends CarHttpRequest<T> {

    @Override
    protected String getBaseUrlParamString(String url, HttpParams params) {
        return TaxiRequest.getTaxiBaseUrlParamString(url, params);
    }
}

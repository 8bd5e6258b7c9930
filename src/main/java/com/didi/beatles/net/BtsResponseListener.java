package com.didi.beatles.net;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.common.net.ResponseListener;

/**
 * 顺风车请求的返回监听，调用顺序<br>
 * <p>
 * onPre（发出请求前）-> 与 ResponseListener 相同：onSuccess/onFail/onError -> onFinish
 *
 * @param <T>
 */
public abstract class BtsResponseListener<T extends BtsBaseObject> extends ResponseListener<T> {

    /**
     * 请求发出之前，在调用线程中回调
     */
    public void onPre() {
    }

}

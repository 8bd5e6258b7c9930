package com.didi.common.net;

import com.didi.common.model.BaseObject;

/**
 * 返回监听,调用顺序<br>
 * <p>
 * 1, 正常:onSuccess-onFinish<br>
 * <p>
 * 2, 错误<br>
 * 2.1 网络错误 onFail-onFinish<br>
 * 2.2 服务器返回错误:onError-onFinish
 *
 * @param <T>
 */
public abstract class ResponseListener<T extends BaseObject> {

    /**
     * 成功返回
     */
    public void onSuccess(T t) {
    }

    /**
     * 网络错误
     */
    public void onFail(T t) {
    }

    /**
     * 服务器错误
     */
    public void onError(T t) {
    }

    /**
     * 最后返回
     */
    public void onFinish(T t) {
    }

}

package com.didi.common.net;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 自定义的返回类，隐藏一些方法，优先使用ResponseListener<T>接口
 *
 * @param <R>
 */
public abstract class HttpResponse<R> extends AjaxCallBack<R> {

    @Override
    public final void onLoading(long count, long current) {
        // do nothing
    }

    @Override
    public final void onStart() {
        // do nothing
    }

}

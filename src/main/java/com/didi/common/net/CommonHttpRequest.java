/*
 * Sends one GET or POST through the shared FinalHttp client, parses the string reply into a
 * caller-supplied BaseObject and reports it to a ResponseListener. get and post store the URL,
 * listener and model before starting the call, and the callbacks read them back, so one instance
 * serves one request at a time. A parsed reply goes to onSuccess or onError by its error code. A
 * transport failure fills the model with a code and a localized message and goes to onFail, and
 * onFinish follows in every case when a listener is set.
 */
package com.didi.common.net;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * 通用的http请求，基于finalhttp
 *
 * @param <T>
 */
public class CommonHttpRequest<T extends BaseObject> extends HttpResponse<String> {

    private String              url;

    private ResponseListener<T> listener;

    /**
     * Receives the parsed reply or the failure details and is handed to every listener callback;
     * it must be non-null before a reply arrives.
     */
    private T            t;

    public void get(String baseurl, HttpParams params, ResponseListener<T> listener, T t) {
        this.url = baseurl;
        this.listener = listener;
        this.t = t;
        LogUtil.d("get : " + url);
        TraceNetLog.log("commonget-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        FinalHttp.getInstance().get(baseurl, params, this);
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        t.parse(result);
        TraceNetLog.log("respcommon:" + Utils.getUrlWithOutParam(url) + " : result ok : " + t.errno + " : " + t.errmsg);
        LogUtil.d("onSuccess url : " + url + " result : " + result);
        if (listener == null) {
            return;
        }

        // errno == 1002 特殊情况返回
        if (t.isAvailable() || t.errno == 1002) {
            // Any other unavailable reply goes to onError; onFinish then runs after either branch.
            listener.onSuccess(t);
        } else {
            listener.onError(t);
        }
        listener.onFinish(t);
    }

    @Override
    public void onFailure(Throwable error, int errno, String errmsg) {
        super.onFailure(error, errno, errmsg);
        TraceNetLog.log("respcommon:" + Utils.getUrlWithOutParam(url) + " : result fail : " + errno + " : " + errmsg);
        LogUtil.d("onFailure url : " + url + " errno : " + errno + " errmsg:" + errmsg);

        // A code of 0 is handled like -1, so both get the network-failure text; other codes are
        // looked up, falling back to the server-error text when HttpHelper returns -1.
        if (errno == 0) {
            errno = -1;
        }
        t.setErrorCode(errno);
        t.setThrowable(error);

        if (errno == -1) {
            t.setErrorMsg(BaseApplication.getAppContext().getString(
                            com.garvidor.didi.psnger.R.string.net_fail_tip));
        } else {
            int resid = HttpHelper.getHttpErrMsg(errno);
            if (resid == -1) {
                t.setErrorMsg(BaseApplication.getAppContext().getString(
                                com.garvidor.didi.psnger.R.string.server_error_tip));
            } else {
                t.setErrorMsg(ResourcesHelper.getString(resid));
            }
        }

        if (listener == null) {
            return;
        }
        listener.onFail(t);
        listener.onFinish(t);
    }

    public void post(String baseUrl, HttpParams params, ResponseListener<T> listener, T t) {
        TraceNetLog.log("commonpost-" + Utils.getUrlWithOutParam(baseUrl) + " ---nettype : " + Utils.getNetworkType());
        this.listener = listener;
        this.t = t;
        // The common query string is built from the base URL and params and appended after "?",
        // while the same params are still passed to the post call.
        String url = baseUrl + "?" + CommonRequest.getCommonBaseUrlParamString(baseUrl, params);
        this.url = url;
        LogUtil.d("post : " + url);
        FinalHttp.getInstance().post(url, params, this);
    }

    public void post(String url, AjaxParams params, ResponseListener<T> listener, T t) {
        this.listener = listener;
        this.t = t;
        this.url = url;
        LogUtil.d("post : " + url);
        TraceNetLog.log("commonpost-ajax-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        FinalHttp.getInstance().post(url, params, this);
    }

}

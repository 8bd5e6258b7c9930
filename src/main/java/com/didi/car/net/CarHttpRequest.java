/*
 * Sends GET or POST requests through FinalHttp with this object as the callback, then parses the
 * response string into the caller's model and reports the outcome to a ResponseListener. get and
 * post store the url, listener and model in fields that onSuccess and onFailure read later, so a
 * second call on the same instance before its callback arrives overwrites what that callback will
 * use. When a response arrives, the model's own availability check chooses between onError and
 * onSuccess. When the transfer fails, the model gets an error code, throwable and message, and the
 * listener gets onFail.
 */
package com.didi.car.net;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.HttpParams;
import com.didi.common.net.HttpResponse;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.FinalHttp;

public class CarHttpRequest<T extends BaseObject> extends HttpResponse<String> {

    /**
     * Raw-typed and may be null; both callbacks still update the model but skip every notification
     * when it is absent.
     */
    private ResponseListener listener;

    /**
     * Filled in place by parse or by the error setters and handed to each listener call; it must
     * be set before a callback runs, because both callbacks dereference it.
     */
    private T model;

    /**
     * Used only for logging; after post it includes the appended query string.
     */
    private String url;

    public void get(String url, HttpParams params, ResponseListener<T> listener, T model) {
        this.url = url;
        this.listener = listener;
        this.model = model;
        LogUtil.d("get : " + url);
        TraceNetLog.log("carget-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        // Unlike post, the url is sent unchanged, with no common parameters appended.
        FinalHttp.getInstance().get(url, params, this);
    }

    public void post(String url, HttpParams params, ResponseListener<T> listener, T model) {
        TraceNetLog.log("carpost-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        this.listener = listener;
        this.model = model;
        // The common string is joined with "?", so the url should carry no query yet; a path
        // /order becomes /order?<common params>, while the params themselves still go in the body.
        this.url = url + "?" + getBaseUrlParamString(url, params);
        LogUtil.d("post : " + this.url);
        FinalHttp.getInstance().post(this.url, params, this);
    }

    /**
     * 拼在 post 地址上的公共参数
     */
    protected String getBaseUrlParamString(String url, HttpParams params) {
        // Subclasses override this to change the string appended to post addresses.
        return CarRequest.getCarBaseUrlParamString(url, params);
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);

        // Parsing comes first because the trace line below reads errno and errmsg that parse fills
        // in.
        model.parse(result);

        TraceNetLog.log("respcar:" + Utils.getUrlWithOutParam(url) + " : result ok : " + model.errno + " : " + model.errmsg);
        LogUtil.d("onSuccess url : " + url + " result : " + result);
        if (listener == null)
            return;
        // The transport worked but the model reports unavailable, so onError is used; onFail is
        // kept for transfer failures.
        if (!model.isAvailable()) {
            listener.onError(model);
            listener.onFinish(model);
            return;
        }
        listener.onSuccess(model);
        listener.onFinish(model);
    }

    @Override
    public void onFailure(Throwable t, int errno, String errmsg) {
        super.onFailure(t, errno, errmsg);

        TraceNetLog.log("respcar:" + Utils.getUrlWithOutParam(url) + " : result fail : " + errno + " : " + errmsg);

        LogUtil.d("onFailure url : " + url + " errno : " + errno +" errmsg:"+errmsg);

        // an error code of 0 is treated as a generic network failure
        errno = errno == 0 ? -1 : errno;
        // The normalized code is stored, so a 0 from the transport reaches listeners as -1.
        model.setErrorCode(errno);
        model.setThrowable(t);
        if (errno == -1) {
            model.setErrorMsg(BaseApplication.getAppContext().getString(R.string.net_fail_tip));
        } else {
            // Returns a string resource id for the code, or -1 when none is mapped; an unmapped
            // code such as 999 falls back to the generic network tip.
            int errdes = HttpHelper.getHttpErrMsg(errno);
            if (errdes == -1) {
                model.setErrorMsg(BaseApplication.getAppContext().getString(R.string.net_fail_tip));
            } else {
                model.setErrorMsg(ResourcesHelper.getString(errdes));
            }
        }
        if (listener == null)
            return;
        listener.onFail(model);
        listener.onFinish(model);
    }

}

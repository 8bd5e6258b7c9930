package com.didi.taxi.net;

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

/**
 * 出租车请求，基于finalhttp。post时公共参数拼在url上，与CarHttpRequest一致。
 */
public class TaxiHttpRequest<T extends BaseObject> extends HttpResponse<String> {

    private ResponseListener<T> listener;

    private T model;

    private String url;

    public void get(String url, HttpParams params, ResponseListener<T> listener, T model) {
        this.url = url;
        this.listener = listener;
        this.model = model;
        LogUtil.d("get : " + url);
        TraceNetLog.log("taxiget-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        FinalHttp.getInstance().get(url, params, this);
    }

    public void post(String url, HttpParams params, ResponseListener<T> listener, T model) {
        TraceNetLog.log("taxipost-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        this.listener = listener;
        this.model = model;
        this.url = url + "?" + TaxiRequest.getTaxiBaseUrlParamString(url, params);
        LogUtil.d("post : " + this.url);
        FinalHttp.getInstance().post(this.url, params, this);
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);

        model.parse(result);

        TraceNetLog.log("resptaxi:" + Utils.getUrlWithOutParam(url) + " : result ok : " + model.errno + " : " + model.errmsg);
        LogUtil.d("onSuccess url : " + url + " result : " + result);
        if (listener == null)
            return;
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

        TraceNetLog.log("resptaxi:" + Utils.getUrlWithOutParam(url) + " : result fail : " + errno + " : " + errmsg);
        LogUtil.d("onFailure url : " + url + " errno : " + errno + " errmsg:" + errmsg);

        // 0 当作网络失败
        errno = errno == 0 ? -1 : errno;
        model.setErrorCode(errno);
        model.setThrowable(t);
        if (errno == -1) {
            model.setErrorMsg(BaseApplication.getAppContext().getString(R.string.net_fail_tip));
        } else {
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

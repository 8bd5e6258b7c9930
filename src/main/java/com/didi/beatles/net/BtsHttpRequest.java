package com.didi.beatles.net;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.common.base.BaseApplication;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.HttpParams;
import com.didi.common.net.HttpResponse;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.FinalHttp;

/**
 * 顺风车的http请求，基于finalhttp。一个实例只对应一次请求：listener 先收到 onPre，
 * 之后与 ResponseListener 的顺序相同。
 */
public class BtsHttpRequest<T extends BtsBaseObject> extends HttpResponse<String> {

    private BtsResponseListener<T> listener;

    private T model;

    private String url;

    public void get(String url, HttpParams params, BtsResponseListener<T> listener, T model) {
        this.url = url;
        this.listener = listener;
        this.model = model;
        LogUtil.d("get : " + url);
        TraceNetLog.log("btsget-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        if (listener != null) {
            listener.onPre();
        }
        FinalHttp.getInstance().get(url, params, this);
    }

    public void post(String url, HttpParams params, BtsResponseListener<T> listener, T model) {
        TraceNetLog.log("btspost-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        this.listener = listener;
        this.model = model;
        // 公共参数同时放在地址上，文件等字段在body中
        this.url = url + "?" + BtsRequest.getCarBaseUrlParamString(url, params);
        LogUtil.d("post : " + this.url);
        if (listener != null) {
            listener.onPre();
        }
        FinalHttp.getInstance().post(this.url, params, this);
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        model.parse(result);
        TraceNetLog.log("respbts:" + Utils.getUrlWithOutParam(url) + " : result ok : " + model.errno + " : " + model.errmsg);
        LogUtil.d("onSuccess url : " + url + " result : " + result);
        if (listener == null) {
            return;
        }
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
        TraceNetLog.log("respbts:" + Utils.getUrlWithOutParam(url) + " : result fail : " + errno + " : " + errmsg);
        LogUtil.d("onFailure url : " + url + " errno : " + errno + " errmsg:" + errmsg);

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
        if (listener == null) {
            return;
        }
        listener.onFail(model);
        listener.onFinish(model);
    }
}

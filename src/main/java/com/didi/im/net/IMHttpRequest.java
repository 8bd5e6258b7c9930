/*
 * Runs one IM HTTP call through FinalHttp and turns its outcome into ResponseListener calls. get
 * or post stores the url, listener and result object in fields, then passes this instance as
 * FinalHttp's callback, so onSuccess and onFailure read that shared state; IMRequest therefore
 * makes a new instance per call. On success the reply text is parsed into the result object, and
 * on failure an error code and message are written into it. When a listener is given, onSuccess,
 * onError or onFail is called, always followed by onFinish.
 */
package com.didi.im.net;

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

import net.tsz.afinal.FinalHttp;

public class IMHttpRequest<T extends BaseObject> extends HttpResponse<String> {

	private ResponseListener listener;

	private T t;

	private String url;

	public void get(String url, final HttpParams params, final ResponseListener<T> listener, final T t) {
		this.url = url;
		this.listener = listener;
		this.t = t;
		LogUtil.d("get : " + url);
		TraceNetLog.log("imget-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
		FinalHttp fh = FinalHttp.getInstance();
		fh.get(url, params, this);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		TraceNetLog.log("respim:" + Utils.getUrlWithOutParam(url) + " : result fail : " + errorNo + " : " + strMsg);
		LogUtil.d("onFailure url : " + url + " errno : " + errorNo + " errmsg:" + strMsg);
		// A code of 0 is turned into -1, so both codes get the generic network-failure text below.
		if (errorNo == 0) {
			errorNo = -1;
		}
		this.t.setErrorCode(errorNo);
		this.t.setThrowable(t);
		if (errorNo == -1) {
			this.t.setErrorMsg(BaseApplication.getAppContext().getString(com.garvidor.didi.psnger.R.string.net_fail_tip));
		} else {
			// HttpHelper maps the code to a string resource id, or returns -1 when it has none, in
			// which case the generic text is used as well.
			int ids = HttpHelper.getHttpErrMsg(errorNo);
			if (ids == -1) {
				this.t.setErrorMsg(BaseApplication.getAppContext().getString(com.garvidor.didi.psnger.R.string.net_fail_tip));
			} else {
				this.t.setErrorMsg(ResourcesHelper.getString(ids));
			}
		}

		if (listener == null) {
			return;
		}
		listener.onFail(this.t);
		listener.onFinish(this.t);
	}

	@Override
	public void onSuccess(String data) {
		super.onSuccess(data);
		t.parse(data);
		TraceNetLog.log("respim:" + Utils.getUrlWithOutParam(url) + " : result ok : " + t.errno + " : " + t.errmsg);
		LogUtil.d("onSuccess url : " + url + " result : " + data);
		if (listener == null) {
			return;
		}
		// A reply that parsed but is reported as not available by isAvailable goes to onError;
		// onFail is used only on the transport-failure path.
		if (!t.isAvailable()) {
			listener.onError(t);
			listener.onFinish(t);
			return;
		}

		listener.onSuccess(t);
		listener.onFinish(t);
	}

	public void post(String url, final HttpParams params, final ResponseListener<T> listener, final T t) {
		TraceNetLog.log("impost-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
		this.listener = listener;
		this.t = t;
		// Copies the common parameters into the query string while the full params are also passed
		// to post; url must arrive without a query part, because "?" is appended directly.
		url += "?" + IMRequest.getTaxiBaseUrlParamString(url, params);
		this.url = url;
		LogUtil.d("post : " + url);
		FinalHttp fh = FinalHttp.getInstance();
		fh.post(url, params, this);
	}

}

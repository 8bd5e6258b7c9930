/*
 * Holds the WeChat API and the business listener for one payment. onWXPayResponse logs the result
 * and passes it on to the listener.
 */
package com.didi.pay.helper;

import com.didi.common.util.LogUtil;
import com.didi.pay.common.bean.CommonPayResp;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 通用微信支付: 发起支付的业务设置到 WXPayEntryActivity 后, 微信的支付回调用这里的 IWXAPI
 * 处理, 结果交给业务的 PayResultListener.
 */
public class CommonPayHelper {

	public interface PayResultListener {
		void onPayResult(CommonPayResp<BaseResp> resp);
	}

	private final IWXAPI mApi;

	private final PayResultListener mListener;

	public CommonPayHelper(IWXAPI api, PayResultListener listener) {
		mApi = api;
		mListener = listener;
	}

	public IWXAPI getmApi() {
		return mApi;
	}

	public void onWXPayResponse(CommonPayResp<BaseResp> payResp) {
		LogUtil.d("CommonPayHelper onWXPayResponse " + payResp);
		// With a null listener the result is only logged and then dropped.
		if (mListener != null) {
			mListener.onPayResult(payResp);
		}
	}
}

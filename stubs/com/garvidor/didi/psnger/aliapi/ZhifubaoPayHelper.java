package com.garvidor.didi.psnger.aliapi;

import android.content.Context;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.model.PayParams;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.LogUtil;
import com.didi.frame.FragmentMgr;

/**
 * Stand-in for the Alipay payment helper (a billing service, not rebuilt here). The Alipay app and
 * SDK are not present, so every request answers unpaid: result status 4000 (支付失败), delivered on
 * the UI thread to the current fragment when it is a ZhifubaoPayHelperCallback.
 */
public class ZhifubaoPayHelper {

	/** 支付失败 */
	public static final String RESULT_STATUS_FAILED = "4000";

	public interface ZhifubaoPayHelperCallback {
		void onZhifubaoAppSupported();

		void onZhifubaoAppUnSupported();

		void onZhifubaoPay(PayResult payResult);
	}

	public static void sendZhifubaoPayRequest(Context context, PayParams params) {
		LogUtil.d("ZhifubaoPayHelper sendZhifubaoPayRequest params=" + params);
		sendZhifubaoPayRequest(context, params == null ? null : params.zfbParams);
	}

	public static void sendZhifubaoPayRequest(Context context, String payInfo) {
		LogUtil.d("ZhifubaoPayHelper sendZhifubaoPayRequest payInfo=" + payInfo);
		final PayResult result = new PayResult("resultStatus={" + RESULT_STATUS_FAILED + "};memo={支付宝不可用};result={}");
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				SlideFragment fragment = FragmentMgr.getInstance().getCurrentFragment();
				if (fragment instanceof ZhifubaoPayHelperCallback) {
					((ZhifubaoPayHelperCallback) fragment).onZhifubaoPay(result);
				}
			}
		});
	}
}

package com.garvidor.didi.psnger.qqapi;

import android.content.Context;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.model.PayParams;
import com.didi.common.util.LogUtil;

/**
 * Stand-in for the QQ wallet payment helper (a billing service, not rebuilt here). The QQ app is
 * not installed: support checks answer unsupported and every pay request answers unpaid
 * (onQQPay with a failure code) to the callback given to checkQQPaySupport.
 */
public class QQPayHelper {

	/** 支付失败 */
	public static final int ERR_PAY_FAILED = -2;

	public interface QQPayHelperCallback {
		void onQQAppSupported();

		void onQQAppUnSupported();

		void onQQPay(int errCode, boolean isSupported);
	}

	private static QQPayHelperCallback sCallback;

	/**
	 * 手机QQ是否支持QQ钱包支付
	 */
	public static boolean checkQQPaySupport() {
		return false;
	}

	public static void checkQQPaySupport(QQPayHelperCallback callback) {
		sCallback = callback;
		if (callback == null) {
			return;
		}
		if (checkQQPaySupport()) {
			callback.onQQAppSupported();
		} else {
			callback.onQQAppUnSupported();
		}
	}

	/**
	 * 绑定QQ钱包的检查页, 需要手机QQ
	 */
	public static void sendQQPayCheckRequest(Context context) {
		LogUtil.d("QQPayHelper sendQQPayCheckRequest: QQ not installed");
	}

	public static void sendQQPayRequest(PayParams params) {
		sendQQPayRequest(params == null ? null : params.qqParams);
	}

	public static void sendQQPayRequest(PayParams.QQParams params) {
		LogUtil.d("QQPayHelper sendQQPayRequest params=" + params);
		final QQPayHelperCallback callback = sCallback;
		if (callback == null) {
			return;
		}
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onQQPay(ERR_PAY_FAILED, false);
			}
		});
	}
}

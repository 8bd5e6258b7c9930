/*
 * Checks that WeChat can pay, then sends a pay request built from server parameters.
 * checkWxSupport reports one of three outcomes through the listener: not installed, too old, or
 * supported. The supported outcome carries the parameters, which the caller then passes to
 * sendWXPayRequest.
 */
package com.didi.car.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.didi.car.model.CarPayParams;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 专车微信支付：检查微信是否安装、版本是否支持支付，然后发起支付。支付结果由 WXPayEntryActivity 回到当前页面
 */
public class CarPayHelper {

	private static final String WEXIN_PROCCESS_NAME = "com.tencent.mm";

	public interface CarPayHelperListener {
		void onWXAppSupported(CarPayParams payParams);

		void onWXAppLowVersionInstalled();

		void onWXAppUnInstalled();
	}

	private Context mContext;
	private IWXAPI mApi;
	private CarPayHelperListener mListener;

	public CarPayHelper(Context context, IWXAPI api) {
		mContext = context;
		mApi = api;
	}

	public void setListener(CarPayHelperListener listener) {
		mListener = listener;
	}

	/**
	 * 微信可以支付时回调 onWXAppSupported 并返回 false；未安装或版本太低时回调对应方法并返回 true
	 */
	public boolean checkWxSupport(CarPayParams payParams) {
		if (!mApi.isWXAppInstalled()) {
			if (mListener != null) {
				mListener.onWXAppUnInstalled();
			}
			return true;
		}
		String version = getInstallAPKInfo(mContext, WEXIN_PROCCESS_NAME);
		// WeChat counts as too old only when the SDK reports the pay API as unsupported and the
		// installed version is unknown or compares below 5.0. If the API check fails but the
		// version compares at or above 5.0, WeChat is still treated as supported.
		if (!mApi.isWXAppSupportAPI() && (version == null || Utils.compareVersion(version, "5.0") < 0)) {
			if (mListener != null) {
				mListener.onWXAppLowVersionInstalled();
			}
			return true;
		}
		if (mListener != null) {
			mListener.onWXAppSupported(payParams);
		}
		return false;
	}

	/**
	 * Returns the installed versionName, or null when the package is not installed.
	 */
	private String getInstallAPKInfo(Context context, String procName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(procName, 0);
			return packageInfo != null ? packageInfo.versionName : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public void sendWXPayRequest(CarPayParams params) {
		LogUtil.d("CarPayHelper sendWXPayRequest params=" + params);
		// A null parameter set sends nothing.
		if (params == null) {
			return;
		}
		// This runs before sendReq, so WXPayEntryActivity holds no common pay helper when the
		// result of this payment arrives.
		WXPayEntryActivity.setCommonPayHelper(null);
		PayReq request = new PayReq();
		request.appId = params.appId;
		request.partnerId = params.partnerId;
		request.prepayId = params.prepayId;
		request.nonceStr = params.nonceStr;
		request.timeStamp = params.timeStamp;
		request.packageValue = params.packageValue;
		request.sign = params.sign;
		mApi.sendReq(request);
	}
}

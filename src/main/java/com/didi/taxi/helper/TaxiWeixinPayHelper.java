/*
 * Wraps the WeChat SDK for taxi payment through one IWXAPI that the constructor creates and
 * registers under the taxi app id, and every later call goes through it. checkWxSupport reports
 * through a callback whether WeChat is missing, too old or usable, so the caller can decide
 * whether to pay. sendWXPayRequest turns server PayParams into a PayReq and hands it to WeChat.
 * sendWXPayCheckRequest opens the taxi account page inside WeChat.
 */
package com.didi.taxi.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.didi.common.model.PayParams;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbiz.JumpToBizWebview;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 出租车微信支付：检查微信、发起支付、打开微信公众号查看绑定。结果由 WXPayEntryActivity 回到 TaxiWaitForArrivalFragment.onWXPay
 */
public class TaxiWeixinPayHelper {

	private static final String WEXIN_PROCCESS_NAME = "com.tencent.mm";

	public interface TaxiWeixinPayHelperCallback {
		void onWXAppSupported();

		void onWXAppLowVersionInstalled();

		void onWXAppUnInstalled();
	}

	private Context mContext;
	private IWXAPI mApi;

	/**
	 * The API is registered under Constant.WEIXIN_TAXI_APP_ID right away, so the helper can send
	 * requests as soon as it is built.
	 */
	public TaxiWeixinPayHelper(Context context) {
		mContext = context;
		mApi = WXAPIFactory.createWXAPI(context, Constant.WEIXIN_TAXI_APP_ID);
		mApi.registerApp(Constant.WEIXIN_TAXI_APP_ID);
	}

	/**
	 * Exactly one callback method runs per call, synchronously. Not installed is checked first;
	 * after that, either the SDK's own support check or a versionName that Utils.compareVersion
	 * puts at or above "5.0" counts as supported. For example, with the SDK check false and no
	 * package info found (version null), onWXAppLowVersionInstalled fires.
	 */
	public void checkWxSupport(TaxiWeixinPayHelperCallback callback) {
		if (!mApi.isWXAppInstalled()) {
			callback.onWXAppUnInstalled();
			return;
		}
		String version = getInstallAPKInfo(mContext, WEXIN_PROCCESS_NAME);
		if (mApi.isWXAppSupportAPI() || (version != null && Utils.compareVersion(version, "5.0") >= 0)) {
			callback.onWXAppSupported();
		} else {
			callback.onWXAppLowVersionInstalled();
		}
	}

	/**
	 * Returns the installed versionName for the named package, or null when the package manager
	 * can't find it or gives no info; flags 0 asks for no extra details.
	 */
	private String getInstallAPKInfo(Context context, String procName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(procName, 0);
			return packageInfo != null ? packageInfo.versionName : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 打开出租车公众号，查看微信支付是否完成
	 */
	public void sendWXPayCheckRequest(Context context) {
		JumpToBizWebview.Req req = new JumpToBizWebview.Req();
		req.toUserName = Constant.WEIXIN_TAXI_USER_NAME;
		req.webType = 0;
		req.extMsg = "didi";
		mApi.sendReq(req);
	}

	public void sendWXPayRequest(PayParams params) {
		LogUtil.d("TaxiWeixinPayHelper sendWXPayRequest params=" + params);
		// A null params returns before anything is sent, including the WXPayEntryActivity reset
		// below.
		if (params == null) {
			return;
		}
		WXPayEntryActivity.setCommonPayHelper(null);
		PayReq request = new PayReq();
		// There are two server formats. Nested wxParams carry their own appId and a bare package
		// value, which gets "Sign=" prepended, so "WXPay" becomes "Sign=WXPay". Flat fields use
		// the taxi app id and take packageValue unchanged.
		if (params.wxParams != null) {
			request.appId = params.wxParams.appId;
			request.partnerId = params.wxParams.partnerId;
			request.prepayId = params.wxParams.prepayId;
			request.nonceStr = params.wxParams.nonceStr;
			request.timeStamp = params.wxParams.timeStamp;
			request.packageValue = "Sign=" + params.wxParams.packageValue;
			request.sign = params.wxParams.sign;
		} else {
			request.appId = Constant.WEIXIN_TAXI_APP_ID;
			request.partnerId = params.partnerId;
			request.prepayId = params.prepayId;
			request.nonceStr = params.nonceStr;
			request.timeStamp = params.timeStamp;
			request.packageValue = params.packageValue;
			request.sign = params.sign;
		}
		mApi.sendReq(request);
	}
}

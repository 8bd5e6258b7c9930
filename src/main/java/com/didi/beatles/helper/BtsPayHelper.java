/*
 * Drives WeChat payment: the constructor registers the app id with the WeChat SDK, the check
 * methods decide from install state and version whether pay can go ahead and report the outcome
 * through a BtsPayHelperListener, and sendWXPayRequest hands a prepared order to WeChat. The SDK
 * result comes back through the static onPayResponse, which forwards it to the listener saved by
 * the most recent pay request. setListener has to be called before either check method, since both
 * call the listener without a null check.
 */
package com.didi.beatles.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.didi.beatles.model.pay.wx.BtsPrePayParam;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.JumpToBizWebview;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.NameValuePair;

public class BtsPayHelper{
    private static final String WEXIN_PROCCESS_NAME = "com.tencent.mm";
    Context mContext;
    IWXAPI mApi;
    /**
     * Static, so each new helper overwrites the app id seen by all instances.
     */
    public static String mAppid = "";

    /**
     * Joins the pairs in list order as name=value separated by '&' with no trailing '&', then
     * returns the SHA-1 from Utils.sha1; e.g. [a=1, b=2] hashes "a=1&b=2". An empty list throws
     * IndexOutOfBoundsException, because the last pair is read after the loop.
     */
    private String genSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (i = 0; i < params.size() - 1; ++i) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }

        sb.append(params.get(i).getName());
        sb.append('=');
        sb.append(params.get(i).getValue());

        String sha1 = Utils.sha1(sb.toString());
        return sha1;
    }


    public interface BtsPayHelperListener{
        void onWXAppSupported(BtsPayHelper commonPayHelper, BtsPrePayParam prePayParam);
        void onWXAppLowVersionInstalled();
        void onWXAppUnInstalled();
        void beginCheckWXState();
        void endCheckWXState();
    }
    BtsPayHelperListener mListener;
    public BtsPayHelper(Context context, String appId) {

        mAppid = appId;
        mApi = WXAPIFactory.createWXAPI(context, mAppid);
        mApi.registerApp(mAppid);
        mContext = context;
    }

    /**
     * Returns true when pay cannot proceed because WeChat is missing or too old, after notifying
     * the listener. setListener must be called first. Versions are compared part by part, as
     * numbers.
     */
    public boolean checkWxSupport() {
        boolean isInstalled = mApi.isWXAppInstalled();
        if (!isInstalled) {
            mListener.onWXAppUnInstalled();
            return true;
        } else {
            //get weChat Version
            String weChatVersion = getInstallAPKInfo(mContext, WEXIN_PROCCESS_NAME);
            //weChat older than "5.3" counts as too old
            if (Utils.compareVersion(weChatVersion, "5.3") < 0) {
                mListener.onWXAppLowVersionInstalled();
                return true;
            }
        }
        return  false;
    }
    /**
     * Brackets the check with beginCheckWXState and endCheckWXState on every branch; on success,
     * end is reported before onWXAppSupported, and on the two failure branches it comes after the
     * failure callback. The helper and prepay param pass through unchanged to onWXAppSupported.
     */
    public void checkWxSupport(BtsPayHelper commonPayHelper, BtsPrePayParam prePayParam) {
        mListener.beginCheckWXState();
        boolean isInstalled = mApi.isWXAppInstalled();
        if (!isInstalled) {
            mListener.onWXAppUnInstalled();
            mListener.endCheckWXState();
        } else {
            //supported if the pay API is available or weChat is at least "5.0"
            if (mApi.isWXAppSupportAPI()
                    || Utils.compareVersion(getInstallAPKInfo(mContext, WEXIN_PROCCESS_NAME), "5.0") >= 0) {
                mListener.endCheckWXState();
                mListener.onWXAppSupported(commonPayHelper, prePayParam);
            } else {
                mListener.onWXAppLowVersionInstalled();
                mListener.endCheckWXState();
            }
        }
    }

    /**
     * Returns the installed package's versionName, or null when the package is not found.
     */
    private String getInstallAPKInfo(Context context, String procName) {
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(procName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * Opens the WeChat business web view for the configured taxi account with webType 0 and extMsg
     * "didi"; no listener is involved.
     */
    public void sendWXPayCheckRequest(Context context) {
        JumpToBizWebview.Req req = new JumpToBizWebview.Req();
        req.toUserName = Constant.WEIXIN_TAXI_USER_NAME;
        req.webType = 0;
        req.extMsg = "didi";
        mApi.sendReq(req);
    }

    /**
     * Only one pay result listener exists at a time; each pay request replaces it, and it is not
     * cleared after a response.
     */
    private static BtsPayResultListener payResultListener;

    public void sendWXPayRequest(final Context context, final BtsPrePayParam prarms, final BtsPayResultListener resultListener) {
        LogUtil.d("sendWXPayRequest params=" + prarms);
        // Clears the helper held by WXPayEntryActivity before this request goes out.
        WXPayEntryActivity.setCommonPayHelper(null);
        PayReq request = new PayReq();
        request.appId = prarms.appid;
        request.partnerId = prarms.partnerid;
        request.prepayId = prarms.prepayId;
        request.nonceStr = prarms.nonceStr;
        request.timeStamp = prarms.timestamp;
        request.packageValue = prarms.packageStr;
        request.sign = prarms.sign;
        if (mApi.sendReq(request)) {
        }
        // The listener is stored whether or not sendReq reports success.
        payResultListener = resultListener;
    }

    public interface BtsPayResultListener{
        void onPayResopnse(BaseResp resp);
    }
 
    /**
     * Logs the response fields and forwards them to the stored listener; with none stored, the
     * response is only logged.
     */
    public static void onPayResponse(BaseResp resp) {
        LogUtil.d("onPayResponse onResp errCode=" + resp.errCode + ",errMsg="
                  + resp.errStr + ",openId=" + resp.openId + ",transaction=" + resp.transaction);
        if (payResultListener != null) {
            payResultListener.onPayResopnse(resp);
        }
    }
    
    public void setListener(BtsPayHelperListener listener) { 
        this.mListener = listener;
    }
}

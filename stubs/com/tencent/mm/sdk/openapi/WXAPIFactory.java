/*
 * Stand-in for the WeChat SDK factory (com.tencent.mm.sdk.openapi.WXAPIFactory). The WeChat app is
 * not rebuilt: the api finds it installed only when the package manager knows com.tencent.mm and
 * it delivers no request (sendReq answers false, so a payment stays unpaid). handleIntent reads
 * the request or answer that an intent's extras carry (as BaseReq.toBundle and BaseResp.toBundle
 * write them) and hands it to the handler's onReq or onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Bundle extras = new Bundle();
                req.toBundle(extras);
                Log.d("WXAPI", "not sent, no WeChat here: " + extras + " of " + appId);
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null) {
                    return false;
                }
                if (extras.containsKey(BaseResp.EXTRA_TYPE)) {
                    BaseResp resp = response(extras.getInt(BaseResp.EXTRA_TYPE));
                    if (resp == null) {
                        return false;
                    }
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
                if (extras.getInt(BaseReq.EXTRA_TYPE) != 2) {
                    return false; // the entry activity's onReq takes a share's request alone
                }
                BaseReq req = new SendMessageToWX.Req();
                req.fromBundle(extras);
                handler.onReq(req);
                return true;
            }
        };
    }

    private static BaseResp response(int type) {
        switch (type) {
            case 1:
                return new SendAuth.Resp();
            case 2:
                return new SendMessageToWX.Resp();
            case 5:
                return new PayResp();
            default:
                return null;
        }
    }
}

/*
 * Stand-in for the WeChat SDK response base (com.tencent.mm.sdk.modelbase.BaseResp): the answer
 * that WeChat hands back through IWXAPIEventHandler.onResp; type 1 is sign-in, 2 a sent message,
 * 5 a payment. toBundle writes it as the extras of the intent that WeChat starts the app's entry
 * activity with; IWXAPI.handleIntent reads them back with fromBundle.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {

        int ERR_OK = 0;

        int ERR_COMM = -1;

        int ERR_USER_CANCEL = -2;
    }

    /** The extra that holds the type of the answer an intent carries. */
    public static final String EXTRA_TYPE = "wxstub_resp_type";

    public int errCode;

    public String errStr;

    public String transaction;

    public String openId;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putInt("wxstub_resp_errcode", errCode);
        bundle.putString("wxstub_resp_errstr", errStr);
        bundle.putString("wxstub_resp_transaction", transaction);
        bundle.putString("wxstub_resp_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wxstub_resp_errcode");
        errStr = bundle.getString("wxstub_resp_errstr");
        transaction = bundle.getString("wxstub_resp_transaction");
        openId = bundle.getString("wxstub_resp_openid");
    }
}

/*
 * Stand-in for the WeChat SDK request base (com.tencent.mm.sdk.modelbase.BaseReq): a request that
 * the app sends to WeChat through IWXAPI.sendReq. The WeChat app is not installed here, so no
 * request is ever delivered; toBundle writes the extras that would carry it, which
 * IWXAPI.handleIntent reads back into a request for IWXAPIEventHandler.onReq.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    /** The extra that holds the type of the request an intent carries. */
    public static final String EXTRA_TYPE = "wxstub_req_type";

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
    }

    public void fromBundle(Bundle bundle) {
    }
}

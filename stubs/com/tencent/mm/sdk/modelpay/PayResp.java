/*
 * Stand-in for the WeChat SDK pay answer (com.tencent.mm.sdk.modelpay.PayResp): the result of a
 * PayReq that WeChat hands back to the app's WXPayEntryActivity. Pay is billing: nothing is paid
 * here, so the answer a payment gets is never ERR_OK.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}

/*
 * Stand-in for the WeChat SDK response base (com.tencent.mm.sdk.modelbase.BaseResp): the answer
 * that WeChat hands back through IWXAPIEventHandler.onResp; type 1 is sign-in, 2 a sent message,
 * 5 a payment.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {

        int ERR_OK = 0;

        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public String errStr;

    public String transaction;

    public String openId;

    public abstract int getType();
}

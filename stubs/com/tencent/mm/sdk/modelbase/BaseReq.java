/*
 * Stand-in for the WeChat SDK request base (com.tencent.mm.sdk.modelbase.BaseReq): a request that
 * the app sends to WeChat through IWXAPI.sendReq. The WeChat app is not installed here, so no
 * request is ever delivered.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}

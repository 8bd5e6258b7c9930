/*
 * Wraps a payment channel's raw response together with an error code and message. Only a WeChat
 * BaseResp fills these in automatically; any other type leaves errno at -1 until setErrno is
 * called.
 */
package com.didi.pay.common.bean;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 支付结果: 支付渠道的错误码和说明, 以及渠道原始的应答(如微信的 BaseResp).
 * errno 为 0 表示支付渠道返回成功.
 */
public class CommonPayResp<T> {

	/**
	 * -1 means not successful until a channel result sets it.
	 */
	private int errno = -1;

	private String errmsg;

	private T resp;

	public CommonPayResp() {
	}

	public CommonPayResp(T resp) {
		this.resp = resp;
		// Any other response type keeps errno at -1 and errmsg at null.
		if (resp instanceof BaseResp) {
			BaseResp baseResp = (BaseResp) resp;
			errno = baseResp.errCode;
			errmsg = baseResp.errStr;
		}
	}

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	@Override
	public String toString() {
		return "CommonPayResp [errno=" + errno + ", errmsg=" + errmsg + ", resp=" + resp + "]";
	}
}

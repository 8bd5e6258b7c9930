/*
 * Base class for Beatles response models. It adds an error text with the error code appended and a
 * short toString showing errno and errmsg.
 */
package com.didi.beatles.model;

import com.didi.common.model.BaseObject;

/**
 * 顺风车接口返回的基类：errno / errmsg 由 BaseObject 解析
 */
public class BtsBaseObject extends BaseObject {

    private static final long serialVersionUID = 4410283911530266437L;

    /**
     * 提示文案带上错误码，例如 "订单已被抢(20004)"
     */
    public String getFullErrorMsg() {
        // A null errmsg becomes empty: errno 5 with no message gives "(5)", while errno 0 returns
        // the bare message.
        String msg = errmsg == null ? "" : errmsg;
        if (errno == 0) {
            return msg;
        }
        return msg + "(" + errno + ")";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [errno=" + errno + ", errmsg=" + errmsg + "]";
    }
}

/*
 * parse(String) is the entry point. It builds a JSONObject and calls the overridable
 * parse(JSONObject), so a subclass's own fields are filled in the same call, and malformed text
 * becomes an error code instead of an exception. isAvailable and replaceEmptyErrorMessage then
 * read the parsed status.
 */
package com.didi.common.model;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端应答的基类：errno 为 0 表示成功，errmsg 是错误说明，timeoffset 是服务器与本地的时间差。
 * 子类覆盖 parse(JSONObject) 解析自己的字段，并先调用 super.parse
 */
public class BaseObject implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** 应答不是合法 JSON 时的错误码 */
    public static final int ERRNO_PARSE = -2;

    public int errno;

    public String errmsg = "";

    public long timeoffset;

    private Throwable throwable;

    /**
     * 解析应答文本；不是合法 JSON 时 errno 为 ERRNO_PARSE
     */
    public void parse(String json) {
        try {
            parse(new JSONObject(json));
        } catch (JSONException e) {
            LogUtil.d("BaseObject", "parse failed: " + e);
            errno = ERRNO_PARSE;
            // The exception message becomes errmsg, so replaceEmptyErrorMessage leaves it alone
            // when it is non-empty.
            errmsg = e.getMessage();
        }
    }

    protected void parse(JSONObject json) {
        // optInt returns 0 for a missing errno, so an answer without that key counts as success.
        errno = json.optInt("errno");
        errmsg = json.optString("errmsg");
        // A missing timeoffset likewise reads as 0.
        timeoffset = json.optLong("timeoffset");
    }

    public boolean isAvailable() {
        return errno == 0;
    }

    /**
     * 应答不为空且成功
     */
    public static boolean isAvailable(BaseObject object) {
        return object != null && object.isAvailable();
    }

    public int getErrorCode() {
        return errno;
    }

    public void setErrorCode(int errno) {
        this.errno = errno;
    }

    public String getErrorMsg() {
        return errmsg;
    }

    public void setErrorMsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * 失败而没有错误信息时，用 resId 的文字作为错误信息
     */
    public void replaceEmptyErrorMessage(int resId) {
        // Only a failed object with an empty message changes; a successful one keeps its errmsg.
        if (!isAvailable() && TextUtil.isEmpty(errmsg)) {
            errmsg = ResourcesHelper.getString(resId);
        }
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * 浅拷贝
     */
    @Override
    public BaseObject clone() {
        try {
            return (BaseObject) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable; hence the
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [errno=" + errno + ", errmsg=" + errmsg + ", timeoffset="
                + timeoffset + "]";
    }
}

package com.didi.ddrive.net.http.response;

/**
 * 只带提示的结果
 */
public class SimpleResult {
    /**
     * 给用户的提示，可为空
     */
    public String msg;
}

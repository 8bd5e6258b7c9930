/*
 * Signs a request by appending SIGN_KEY to the parameter string that HttpParams sorts by name,
 * hashing it with MD5.toMD5 and lowercasing the hex. Null params give an empty string.
 */
package com.didi.common.util;

import com.didi.common.net.HttpParams;

/**
 * 请求签名：按参数名排序拼接后的串加 SIGN_KEY 取 MD5（小写）
 */
public class Signature {

    public static String generateSignature(HttpParams params) {
        if (params == null) {
            return "";
        }
        return MD5.toMD5(params.getSortedParamsString() + Constant.SIGN_KEY).toLowerCase();
    }
}

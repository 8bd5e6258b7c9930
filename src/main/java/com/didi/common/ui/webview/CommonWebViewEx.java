/*
 * Builds on the older common WebView with a version of its common query parameters that leaves out
 * chosen keys. The full string comes from getWebViewCommonParams() and is split on '&'. Each pair
 * whose key matches a disabled key is dropped, and the rest keep their order.
 */
package com.didi.common.ui.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.didi.common.util.TextUtil;

/**
 * 通用WebView：在OldCommonWebViewEx之上支持按参数名去掉部分公参
 */
public class CommonWebViewEx extends OldCommonWebViewEx {

    public CommonWebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 公参，去掉disableKeys中的参数。disableKeys为空时与getWebViewCommonParams()相同
     */
    public String getWebViewCommonParams(String[] disableKeys) {
        String params = getWebViewCommonParams();
        // A null or empty key list, or an empty parameter string, returns the full string
        // unchanged.
        if (disableKeys == null || disableKeys.length == 0 || TextUtil.isEmpty(params)) {
            return params;
        }
        StringBuilder sb = new StringBuilder();
        for (String pair : params.split("&")) {
            int index = pair.indexOf('=');
            // A pair without '=' uses the whole pair as its key, so params "a=1&token=x&b" with
            // keys {"token"} give "a=1&b".
            String key = index >= 0 ? pair.substring(0, index) : pair;
            boolean disabled = false;
            for (String disableKey : disableKeys) {
                if (key.equals(disableKey)) {
                    disabled = true;
                    break;
                }
            }
            if (!disabled) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(pair);
            }
        }
        return sb.toString();
    }
}

/*
 * Stands for one page function held in the bridge queue and calls it by loading a javascript: URL
 * that passes the stored index to the bridge's callback. The WebView is held weakly, so once the
 * view is gone, apply throws JsCallbackException.
 */
package com.didi.car.webview;

import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * js 传给 java 的回调函数。apply 把参数转成 js 字面量，在页面里调用对应的回调
 */
public class JsCallback {

    private static final String CALLBACK_JS_FORMAT = "javascript:%s.callback(%d%s);";

    private final WeakReference<WebView> mWebViewRef;
    private final String mInjectedName;
    private final int mIndex;

    public JsCallback(WebView view, String injectedName, int index) {
        mWebViewRef = new WeakReference<WebView>(view);
        mInjectedName = injectedName;
        mIndex = index;
    }

    public void apply(Object... args) throws JsCallbackException {
        final WebView view = mWebViewRef.get();
        if (view == null) {
            throw new JsCallbackException("the WebView related to the JsCallback has been recycled");
        }
        StringBuilder builder = new StringBuilder();
        // Strings are JSON-quoted, while other values use String.valueOf, so null becomes null and
        // a JSONObject becomes its JSON text; for example, index 2 with ("ok", 1) under the name
        // Bridge yields javascript:Bridge.callback(2,"ok",1);
        for (Object arg : args) {
            builder.append(",");
            if (arg instanceof String) {
                builder.append(JSONObject.quote((String) arg));
            } else {
                builder.append(String.valueOf(arg));
            }
        }
        final String js = String.format(CALLBACK_JS_FORMAT, mInjectedName, mIndex, builder.toString());
        // loadUrl is posted to the view's thread, since WebView methods must run on the UI thread
        // and apply may be called from another thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(js);
            }
        });
    }

    public static class JsCallbackException extends Exception {

        private static final long serialVersionUID = 2453197417584937137L;

        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}

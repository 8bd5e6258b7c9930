/*
 * A single wrapper shared by the whole process that forwards JS function registration, callbacks
 * and calls to the JavascriptBridge of the web view last given to getInstance.
 */
package com.didi.common.ui.webview;

/**
 * OldWebActivity的JS桥。函数表与JavascriptBridge相同，由其完成注册和执行；
 * 传入的WebView须为CommonWebViewEx（old_activity_web中即是）
 */
public class OldJavaScriptBridge {

    /**
     * Shared instance. Each getInstance call rebinds its mBridge, so every holder uses the bridge
     * of the latest web view passed in.
     */
    private static OldJavaScriptBridge mOldJavaScriptBridge;

    private JavascriptBridge mBridge;

    private OldJavaScriptBridge() {
    }

    public static OldJavaScriptBridge getInstance(OldCommonWebViewEx webView) {
        if (mOldJavaScriptBridge == null) {
            mOldJavaScriptBridge = new OldJavaScriptBridge();
        }
        // The cast throws ClassCastException for an OldCommonWebViewEx that is not a
        // CommonWebViewEx.
        CommonWebViewEx commonWebView = (CommonWebViewEx) webView;
        mOldJavaScriptBridge.mBridge = JavascriptBridge.getInstance(commonWebView);
        mOldJavaScriptBridge.mBridge.setCommonWebView(commonWebView);
        return mOldJavaScriptBridge;
    }

    public void registeJsFunctions() {
        mBridge.registeJsFunctions();
    }

    public void setJsBridgeCallBack(JSBridgeCallBack callBack) {
        mBridge.setJsBridgeCallBack(callBack);
    }

    public String callHandler(String cmd, String params, Object extra) {
        return mBridge.callHandler(cmd, params, extra);
    }
}

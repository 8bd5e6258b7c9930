/*
 * Relays page JavaScript to native code through a WebChromeClient. Alerts are confirmed at once
 * without showing a dialog, and each prompt's message goes to a JsCallJava whose returned string
 * becomes the prompt's answer.
 */
package com.didi.car.webview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class InjectedChromeClient extends WebChromeClient {

    protected JsCallJava mJsCallJava;
    protected boolean mIsInjectedJS;

    public InjectedChromeClient(JsCallJava jsCallJava) {
        super();
        mJsCallJava = jsCallJava;
    }

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        super();
        mJsCallJava = new JsCallJava(injectedName, injectedCls);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        //执行Js
        String try2Call = mJsCallJava.call(view, message);
        // The string from mJsCallJava.call becomes what the page's prompt() call returns, and
        // returning true keeps the WebView from showing its own prompt dialog.
        result.confirm(try2Call);
        return true;
    }
}

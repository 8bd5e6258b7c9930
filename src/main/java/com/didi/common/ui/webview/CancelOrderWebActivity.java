/*
 * Extends WebActivity by registering a JavaScript function under the name cancelOrderSuccess. When
 * the page calls it, the handler ends the order locally (stops every order looper, clears the
 * sendable order, shows the switcher and goes home) and then closes this page.
 */
package com.didi.common.ui.webview;

import android.os.Bundle;

import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.switcher.SwitcherHelper;

import org.json.JSONObject;

/**
 * 出租车取消订单原因页面，页面参数由"data_model"传入。H5取消成功后调用cancelOrderSuccess，
 * 与取消叫车一样结束订单：停止轮询、清除订单、回到首页
 */
public class CancelOrderWebActivity extends WebActivity {

    public static final String JS_CANCEL_ORDER_SUCCESS = "cancelOrderSuccess";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getJavascriptBridge().addFunction(JS_CANCEL_ORDER_SUCCESS, new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject param) {
                OrderLooper.stopAllLooper();
                OrderHelper.getSendable().clear();
                SwitcherHelper.showSwitcher();
                RedirectEngine.home();
                finish();
                // Returning null gives the page no result value.
                return null;
            }
        });
    }
}

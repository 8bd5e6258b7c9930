/*
 * Hosts a cancel-order web page and waits for the page to call the bridge function
 * cancelOrderSuccess. When the page calls it, the activity returns RESULT_OK to its caller. It
 * also posts a BtsOrderEvent under BTS_ORDER_EVENT so other screens learn of the change, then
 * closes. If the page never calls it, no result is set here.
 */
package com.didi.beatles.ui.activity.h5;

import android.app.Activity;
import android.os.Bundle;

import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;

import org.json.JSONObject;

public class BtsCancelOrderAc extends WebActivity {

    protected static final String TAG = BtsCancelOrderAc.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getJavascriptBridge().addFunction("cancelOrderSuccess",
                new JavascriptBridge.Function() {
                    @Override
                    public String execute(JSONObject jsonObj) {
                        LogUtil.d(TAG, "cancelOrderSuccess, execute, " + jsonObj);
                        // The result is set before finish so a caller that used
                        // startActivityForResult sees RESULT_OK; no data Intent is attached, and
                        // the JSON argument is only logged.
                        setResult(Activity.RESULT_OK, null);
                        Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
                        finish();
                        return null;
                    }

                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

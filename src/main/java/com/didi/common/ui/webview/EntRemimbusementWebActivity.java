/*
 * Opens the reimbursement web page and adds one JS function to the page's bridge. When the page
 * calls that function, the activity returns RESULT_OK with a true ReimbursementSuccess extra and
 * closes.
 */
package com.didi.common.ui.webview;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 企业报销/申请退款页面。H5提交成功后调用reimbursement_success，
 * 页面以RESULT_OK返回并带上ReimbursementSuccess=true
 */
public class EntRemimbusementWebActivity extends WebActivity {

    public static final String JS_REIMBURSEMENT_SUCCESS = "reimbursement_success";
    public static final String KEY_REIMBURSEMENT_SUCCESS = "ReimbursementSuccess";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a bridge the page still loads, but the success call is never registered and no
        // result is set.
        if (getJavascriptBridge() == null) {
            return;
        }
        getJavascriptBridge().addFunction(JS_REIMBURSEMENT_SUCCESS, new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject param) {
                Intent intent = new Intent();
                intent.putExtra(KEY_REIMBURSEMENT_SUCCESS, true);
                // setResult must run before finish() for the caller to get the result; returning
                // null sends no value back to the page.
                setResult(RESULT_OK, intent);
                finish();
                return null;
            }
        });
    }
}

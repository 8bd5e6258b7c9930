/*
 * Shows a coupon selection web page and turns the page's selectCouponSuccess call into an activity
 * result. A non-empty d_id from the page goes back to the caller as the couponId extra with
 * RESULT_OK, and the activity closes. A missing or empty d_id only logs and shows an error toast,
 * so the page stays open for another choice.
 */
package com.didi.beatles.ui.activity.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.util.LogUtil;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;

public class BtsConponSelectWebActivity extends WebActivity {

    protected static final String TAG = BtsConponSelectWebActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getJavascriptBridge().addFunction("selectCouponSuccess",
                new JavascriptBridge.Function() {
                    @Override
                    public String execute(JSONObject jsonObj) {
                        LogUtil.d(TAG, "selectCouponSuccess, execute, " + jsonObj);
                        // A null argument sends a message string back through the bridge instead
                        // of null, and nothing else happens.
                        if (jsonObj == null) {
                            return "参数不能为空";
                        }
                        // optString yields an empty string when d_id is absent, so the check below
                        // treats an absent key like an empty one.
                        String couponId = jsonObj.optString("d_id");
                        if (!TextUtils.isEmpty(couponId)) {
                            Intent intent = new Intent();
                            intent.putExtra("couponId", couponId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            LogUtil.e(getString(R.string.bts_conpon_select_error) + ":" + jsonObj);
                            ToastHelper.showShortError(getString(R.string.bts_conpon_select_error) + ":" + couponId);
                        }
                        return null;
                    }

                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

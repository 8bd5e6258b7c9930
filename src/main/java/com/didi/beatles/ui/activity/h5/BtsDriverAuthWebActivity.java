/*
 * Shows the car authentication web page and relays two page callbacks into app state.
 * callbackDriverAuthFinished writes the reported car_auth_state into the shared BtsRoleInfo
 * instance at once. callbackUserAuthState only raises mNeedUpdateUserInfo. On finish, whether from
 * the page flow or a back press, the flag is returned with RESULT_OK under the key
 * BtsCertificationWebActivity defines, so callers read both screens' results the same way.
 */
package com.didi.beatles.ui.activity.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;

public class BtsDriverAuthWebActivity extends WebActivity {

    private boolean mNeedUpdateUserInfo = false;

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(BtsCertificationWebActivity.BUNDLE_NEED_UPDATE_USER_INFO, mNeedUpdateUserInfo);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Launches with plain startActivity, so through this entry point the result set in finish
     * reaches no caller. The model carries the car auth URL and the car_info title under
     * data_model.
     */
    public static void startActivity(Context context) {
        WebViewModel model = new WebViewModel();
        model.url = BtsRequest.getCarAuthUrl();
        model.title = context.getString(R.string.car_info);
        Intent intent = new Intent(context, BtsDriverAuthWebActivity.class);
        intent.putExtra("data_model", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        javascriptBridge.addFunction("callbackDriverAuthFinished",
                new JavascriptBridge.Function() {

                    @Override
                    public String execute(JSONObject jsonObj) {
                        if (jsonObj != null) {
                            // optString gives an empty string when the key is absent, so such a
                            // call overwrites the stored state with an empty value.
                            BtsRoleInfo.getInstance().getCommonInfo().car_auth_state = jsonObj.optString("car_auth_state");
                        }
                        return null;
                    }

                });
        javascriptBridge.addFunction("callbackUserAuthState",
                new JavascriptBridge.Function() {
                    @Override
                    public String execute(JSONObject jsonObj) {
                        if (jsonObj != null) {
                            String userAuthState = jsonObj.optString("userAuthState");
                            // Only a non-empty state that differs from the stored user info raises
                            // the flag; the flag is never cleared.
                            if (!TextUtils.isEmpty(userAuthState)
                                    && !userAuthState.equals(UserInfoHelper.getUserInfo().getAuthState())) {
                                mNeedUpdateUserInfo = true;
                            }
                        }
                        return null;
                    }

                });
    }
    
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            finish();
        }
    }
}

/*
 * Shows a user certification web page and reports whether the user's authentication state changed
 * while it was open. The page calls callbackUserAuthState, which may raise mNeedUpdateUserInfo.
 * finish then puts that flag in the result Intent under need_update_user_info with RESULT_OK, so
 * the caller can decide to refresh user info. A back press goes through the same finish.
 */
package com.didi.beatles.ui.activity.h5;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;

import org.json.JSONObject;

public class BtsCertificationWebActivity extends WebActivity {

    public static final String BUNDLE_NEED_UPDATE_USER_INFO = "need_update_user_info";

    /**
     * Starts false and is only ever set to true, so one differing report keeps it true until the
     * activity closes.
     */
    private boolean mNeedUpdateUserInfo = false;

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_NEED_UPDATE_USER_INFO, mNeedUpdateUserInfo);
        setResult(RESULT_OK, intent);
        super.finish();
    }
    
    @Override
    public void onBackPressed() {
        // The isFinishing guard keeps a repeated back press from running finish, and so setResult,
        // a second time.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        javascriptBridge.addFunction("callbackUserAuthState",
                new JavascriptBridge.Function() {
                    @Override
                    public String execute(JSONObject jsonObj) {
                        if (jsonObj != null) {
                            String userAuthState = jsonObj.optString("userAuthState");
                            // The flag is raised only for a non-empty state that differs from the
                            // stored one; a missing key gives an empty string and changes nothing.
                            if (!TextUtils.isEmpty(userAuthState)
                                    && !userAuthState.equals(UserInfoHelper.getUserInfo().getAuthState())) {
                                mNeedUpdateUserInfo = true;
                            }
                        }
                        return null;
                    }

                });
    }
}

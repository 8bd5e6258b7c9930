/*
 * Fetches and stores a secondary token (the TToken) through a passport request, using the stored
 * main token. refreshGThirdToken returns without sending a request when the main token is empty,
 * or when the refresh is not forced and Utils.isLimitInTenMinute rejects the current time. On
 * success the new TToken and its timestamp are saved and committed. When a forced refresh fails
 * with one of three error codes, both tokens are cleared. The success, fail and error paths each
 * report to the optional listener.
 */
package com.didi.common.helper;

import android.text.TextUtils;

import com.didi.common.config.Preferences;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.listener.ThirdTokenListener;
import com.didi.common.model.CommonPassPortTTicket;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.PassPortRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;

public class GThirdTokenManager {
    private static final String TAG = "GThirdTokenManager";

    /**
     * Returns the last stored TToken without checking its age; it can be empty after a failed
     * forced refresh.
     */
    public static String getGloableThirdToken() {
        return Preferences.getInstance().getTToken();
    }

    public static void refreshGThirdToken(final boolean isForceRefresh, final ThirdTokenListener listener) {
        String token = Preferences.getInstance().getToken();
        // Captured before the request, so the saved last-refresh time is when the request started,
        // not when the response arrived.
        final long currentTimeStamp = System.currentTimeMillis();
        // Example: with a non-empty token, isForceRefresh false and the time check false, the
        // method returns early and the listener gets no callback at all.
        if (TextUtils.isEmpty(token) || (!isForceRefresh && !Utils.isLimitInTenMinute(currentTimeStamp))) {
            return;
        }
        //通过passport接口及token来获取可以使用的TToken
        LogUtil.d(TAG, "start request");
        PassPortRequest.passportGetTTicket(new ResponseListener<CommonPassPortTTicket>() {
            @Override
            public void onSuccess(CommonPassPortTTicket result) {
                LogUtil.d(TAG, "refreshed token");
                // An empty token in a successful response stores nothing and is reported to the
                // listener as a fail.
                if (!TextUtils.isEmpty(result.token)) {
                    Preferences.getInstance().setTTokenLastTime(currentTimeStamp);
                    Preferences.getInstance().setTToken(result.token);
                    PreferenceEditorProxy.getInstance().commitImmediately(new PreferenceEditorProxy.PerferenceListener() {
                        @Override
                        public void onCommit() {
                        }
                    });

                    if (listener != null) {
                        listener.getNewThirdTokenSuccess(result.token);
                    }
                } else if (listener != null) {
                    listener.getNewThirdTokenFail();
                }
            }

            @Override
            public void onFail(CommonPassPortTTicket result) {
                LogUtil.d(TAG, "can't refresh token : " + result.errmsg + ", code : " + result.errno);
                // Only a forced refresh clears stored tokens; a routine refresh that fails leaves
                // the main token and the old TToken in place.
                if (isForceRefresh) {
                    if (result.errno == HttpHelper.ERRNO_TOKEN_INVALID || result.errno == HttpHelper.ERRNO_TOKEN_KICKED || result.errno == -200) {
                        // Clearing the main token makes later refresh calls return early at the
                        // empty-token check until a new token is stored.
                        Preferences.getInstance().setToken("");
                        Preferences.getInstance().setTToken("");
                    }
                }

                if (listener != null) {
                    listener.getNewThirdTokenFail();
                }
            }

            @Override
            public void onError(CommonPassPortTTicket result) {
                LogUtil.d(TAG, "can't refresh token : " + result.errmsg + ", code : " + result.errno);
                if (isForceRefresh) {
                    if (result.errno == HttpHelper.ERRNO_TOKEN_INVALID || result.errno == HttpHelper.ERRNO_TOKEN_KICKED || result.errno == -200) {
                        Preferences.getInstance().setToken("");
                        Preferences.getInstance().setTToken("");
                    }
                }

                if (listener != null) {
                    listener.getNewThirdTokenFail();
                }
            }

            @Override
            public void onFinish(CommonPassPortTTicket result) {
            }
        });
    }
}

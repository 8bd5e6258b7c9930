/*
 * Holds the logged-in drive account and logs in with the phone number plus a global third-party
 * token. A successful login saves the pid and token to the drive preferences and replaces the
 * in-memory user. Every outcome is reported as a DriveAccountLoginEvent. The constructor seeds
 * user from the preferences, so a saved account is picked up when the instance is built, and clear
 * removes it from both places. Other managers read getUser to get the pid they send.
 */
package com.didi.ddrive.managers;

import android.text.TextUtils;

import com.didi.common.config.Preferences;
import com.didi.common.helper.GThirdTokenManager;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DriveAccountLoginEvent;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.LoginRequest;
import com.didi.ddrive.net.http.response.LoginResponse;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.ddrive.preferences.KDPreferenceManager;

/**
 * 代驾账号：用滴滴账号的手机号和第三方票据登录代驾，得到 pid 和 token 并保存
 */
public class DriveAccountManager {

    private static final String TAG = "DriveAccountManager";
    private static DriveAccountManager sInstance;

    /**
     * null while logged out.
     */
    public KDPreferenceDrive.User user;

    private DriveAccountManager() {
        user = KDPreferenceManager.getInstance().getKDPreferenceDrive().getUser();
    }

    public static synchronized DriveAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new DriveAccountManager();
        }
        return sInstance;
    }

    public KDPreferenceDrive.User getUser() {
        return user;
    }

    public boolean isLogin() {
        // Logged in means a user exists and its token is non-empty. A saved user without a token
        // counts as logged out.
        return user != null && !TextUtils.isEmpty(user.token);
    }

    /**
     * Posts a DriveAccountLoginEvent with the result. An empty phone fails at once.
     */
    public void login(String phone) {
        if (TextUtils.isEmpty(phone)) {
            // Fails before any request is made, so subscribers still get exactly one event.
            EventManager.getDefault().post(new DriveAccountLoginEvent(false));
            return;
        }
        LoginRequest request = new LoginRequest();
        request.phone = phone;
        request.ttoken = GThirdTokenManager.getGloableThirdToken();
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<LoginResponse>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "login : error " + errorNo);
                        EventManager.getDefault().post(new DriveAccountLoginEvent(false));
                    }

                    @Override
                    public void onKDHttpRequestSuccess(LoginResponse response) {
                        KDPreferenceDrive.User account = new KDPreferenceDrive.User();
                        account.pid = response.pid;
                        account.token = response.token;
                        KDPreferenceManager.getInstance().getKDPreferenceDrive().saveUser(account);
                        // The new user is set after saving, so isLogin below reflects this
                        // response.
                        user = account;
                        LogUtil.d(TAG, "login : success " + account.pid);
                        // Reports isLogin() rather than true. A response with an empty token
                        // therefore posts false even though the account was saved.
                        EventManager.getDefault().post(new DriveAccountLoginEvent(isLogin()));
                    }
                }, LoginResponse.class);
    }

    /**
     * 用滴滴账号的手机号重新登录代驾
     */
    public void reLogin() {
        // Uses the phone stored in the general preferences. If that phone is empty, login posts a
        // failure without sending a request.
        login(Preferences.getInstance().getPhone());
    }

    /**
     * 退出登录时清除代驾账号
     */
    public void clear() {
        // Clears both the in-memory copy and the stored copy, so neither this instance nor a fresh
        // one brings the account back.
        user = null;
        KDPreferenceManager.getInstance().getKDPreferenceDrive().clearUser();
    }
}

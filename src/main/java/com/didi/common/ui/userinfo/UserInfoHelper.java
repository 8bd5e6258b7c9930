/*
 * Keeps a process-wide cached UserInfo and a listener list in static fields. getUserInfo rebuilds
 * the cache lazily from the profile string that UserInfo's parse stores in BtsSharedPrefsMgr.
 * loadUserInfo refreshes the cache from the server and then calls onGetInfo on each listener.
 * notifyUserInfChange lets callers broadcast onUserInfoChanged. The level and wallet getters go
 * through getUserInfo, so they can trigger the lazy load too.
 */
package com.didi.common.ui.userinfo;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import com.didi.common.util.TextUtil;

public class UserInfoHelper {

    private static UserInfo info;
    private static final List<UserInfoListener> listeners = new ArrayList<UserInfoListener>();

    public static UserInfo getUserInfo() {
        if (info == null) {
            String infoStr = BtsSharedPrefsMgr.getInstance().getUserInfo();
            // An empty stored string or a parse exception returns null and leaves info null, so
            // the next call tries again.
            if (TextUtil.isEmpty(infoStr)) {
                return null;
            }

            try {
                UserInfo ui = new UserInfo();
                ui.parse(infoStr);
                info = ui;
            } catch (Exception e) {
                return null;
            }
        }

        return info;
    }

    public static interface UserInfoListener {
        void onGetInfo();

        void onUserInfoChanged();
    }

    public static void addListener(UserInfoListener lis) {
        // Duplicates are ignored, as judged by the listener's equals.
        if (lis != null && !listeners.contains(lis)) {
            listeners.add(lis);
        }
    }

    public static void removeListener(UserInfoListener lis) {
        if (lis != null && listeners.contains(lis)) {
            listeners.remove(lis);
        }
    }

    /**
     * Retry counter shared by all loadUserInfo calls: failures raise it 0→1→2→3→4, reissuing the
     * request each time, and the fifth failure sees 4 > 3, resets it to 0 and stops, for at most
     * five requests in a row.
     */
    private static int count = 0;

    public static void loadUserInfo() {
        CommonRequest.getUserInfo(new ResponseListener<UserInfo>() {
            @Override
            public void onFail(UserInfo response) {
                super.onFail(response);
                if (count > 3) {
                    count = 0;
                } else {
                    count++;
                    loadUserInfo();
                }
            }

            @Override
            public void onFinish(UserInfo response) {
                super.onFinish(response);
                // An unavailable response clears the cache, so the next getUserInfo falls back to
                // the stored copy.
                if (response.isAvailable()) {
                    info = response;
                } else {
                    info = null;
                }

                // Iterating over a copy lets a listener add or remove itself inside onGetInfo
                // without disturbing the loop.
                List<UserInfoListener> snapshot = new ArrayList<UserInfoListener>(listeners);
                int size = snapshot.size();
                for (int i = 0; i < size; i++) {
                    UserInfoListener lis = snapshot.get(i);
                    if (lis != null) {
                        lis.onGetInfo();
                    }
                }
            }
        });
    }

    public static void notifyUserInfChange() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            UserInfoListener lis = listeners.get(i);
            if (lis != null) {
                lis.onUserInfoChanged();
            }
        }
    }

    public static String getUserLevelName() {
        if (getUserInfo() == null) {
            // No profile gives "" for the level name but null for the two URL getters below.
            return "";
        }
        // Reads the field directly because getUserInfo has just filled it.
        return info.getLevelName();
    }

    public static String getUserLevelUrl() {
        if (getUserInfo() == null) {
            return null;
        }
        return info.getLevelUrl();
    }

    public static String getUserWalletUrl() {
        if (getUserInfo() == null) {
            return null;
        }
        return info.getWalletUrl();
    }
}

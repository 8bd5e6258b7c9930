/*
 * Requests the carpool user info once; a successful reply becomes the shared BtsRoleInfo instance.
 * The caller's listener, if any, is notified from onFinish and receives no result.
 */
package com.didi.beatles.business.login;

import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;

/**
 * 登录后加载顺风车用户信息，成功时替换当前的 BtsRoleInfo；无论成败都回调 onGetInfo
 */
public class BtsLoadRoleInfoHelper {

    public interface BtsRoleInfoListener {
        void onGetInfo();
    }

    public static void loadRoleInfo(final BtsRoleInfoListener listener) {
        BtsRequest.getUserInfo(new BtsResponseListener<BtsRoleInfo>() {
            @Override
            public void onSuccess(BtsRoleInfo info) {
                BtsRoleInfo.setInstance(info);
            }

            @Override
            public void onFinish(BtsRoleInfo info) {
                // A null listener is allowed; the request still runs.
                if (listener != null) {
                    listener.onGetInfo();
                }
            }
        });
    }
}

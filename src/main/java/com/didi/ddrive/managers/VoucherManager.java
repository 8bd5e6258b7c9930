/*
 * Claims a voucher for the logged-in user in the stored city with one request whose reply only
 * drives a long toast; nothing is returned or posted as an event.
 */
package com.didi.ddrive.managers;

import android.text.TextUtils;

import com.didi.common.helper.ToastHelper;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.VoucherEntranceRequest;
import com.didi.ddrive.net.http.response.SimpleResult;
import com.didi.ddrive.preferences.KDPreferenceManager;

/**
 * 代驾抵用券
 */
public class VoucherManager {

    private static final String TAG = "VoucherManager";

    /**
     * 进入代驾首页时为登录用户领取当前城市的抵用券，领到时提示用户
     */
    public void getVoucherFromEntrance() {
        // Without a login there is no user pid to send, so nothing is requested.
        if (!DriveAccountManager.getInstance().isLogin()) {
            return;
        }
        VoucherEntranceRequest request = new VoucherEntranceRequest();
        request.pid = DriveAccountManager.getInstance().getUser().pid;
        // cityId is read from preferences at call time, so it reflects the last stored city.
        request.cityId = KDPreferenceManager.getInstance().getKDPreferenceDrive().getCityId();
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<SimpleResult>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        // Failures are only logged, and the user sees nothing.
                        LogUtil.d(TAG, "getVoucherFromEntrance : error " + errorNo);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(SimpleResult response) {
                        // A null or empty msg means there is nothing to show, so no toast appears.
                        if (!TextUtils.isEmpty(response.msg)) {
                            ToastHelper.showLongCompleteMessage(response.msg);
                        }
                    }
                }, SimpleResult.class);
    }
}

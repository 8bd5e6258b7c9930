/*
 * Stores the voucher red-dot flag in Preferences and refreshes it from the server.
 */
package com.didi.common.helper;

import com.didi.common.config.Preferences;
import com.didi.common.listener.ListenerHub;
import com.didi.common.model.VoucherRedPointData;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;

/**
 * 优惠券红点：1 显示，2 不显示
 */
public class VoucherHelper {

    public static int getVoucherRedPointFromNative() {
        return Preferences.getInstance().getVoucherPointFlag();
    }

    public static void setVoucherRedPointToNative(int flag) {
        Preferences.getInstance().setVoucherPointFlag(flag);
    }

    /**
     * 向服务端查询，保存结果并通知登录监听者刷新红点
     */
    public static void getVoucherRedPointSupportFromServer() {
        CommonRequest.getVoucherRedPointerFlag(new ResponseListener<VoucherRedPointData>() {
            @Override
            public void onSuccess(VoucherRedPointData data) {
                // The flag is saved before the broadcast, so a listener that calls
                // getVoucherRedPointFromNative inside onRedPoint already gets the new value. Only
                // onSuccess is overridden, so the flag is written only on success.
                setVoucherRedPointToNative(data.isRed);
                ListenerHub.notifyRedPoint(data.isRed);
            }
        });
    }
}

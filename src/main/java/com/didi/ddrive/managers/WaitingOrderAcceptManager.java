/*
 * Supports the waiting-for-driver screen. It asks the server how many drivers have accepted the
 * current order and republishes the count and toast text as an AcceptedDriverCountEvent. It shows
 * notifications by delegating to DriverComingManager. It holds no state, so each call stands
 * alone.
 */
package com.didi.ddrive.managers;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.AcceptedDriverCountEvent;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.AcceptedDriverCountRequest;
import com.didi.ddrive.net.http.response.AcceptedDriverCount;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

/**
 * 等待司机接单画面管理
 */
public class WaitingOrderAcceptManager {

    private static final String TAG = "WaitingOrderAcceptManager";

    /**
     * The fragment argument is neither stored nor used.
     */
    public WaitingOrderAcceptManager(Fragment fragment) {
    }

    /**
     * 查询抢单中已接单的司机数，失败时只记日志
     */
    public void queryAcceptedDriverCount() {
        // The current order is read on each call, so a repeated query follows whatever order is
        // current; the cast requires it to be a DDriveOrder.
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        AcceptedDriverCountRequest request = new AcceptedDriverCountRequest();
        request.oid = order.oid;
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<AcceptedDriverCount>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "queryAcceptedDriverCount : error " + errorNo);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(AcceptedDriverCount response) {
                        AcceptedDriverCountEvent event = new AcceptedDriverCountEvent();
                        // Only num and toast are copied into the event, which carries no oid.
                        event.num = response.num;
                        event.toast = response.toast;
                        EventManager.getDefault().post(event);
                    }
                }, AcceptedDriverCount.class);
    }

    /**
     * The same notification as on the driver-coming screen.
     */
    public void showNotification(Context context, String msg) {
        DriverComingManager.showNotification(context, msg);
    }
}

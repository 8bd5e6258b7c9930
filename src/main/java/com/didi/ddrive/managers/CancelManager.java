/*
 * Sends a cancel request for the current designated-driving order, then posts a CancelEvent with
 * the outcome.
 */
package com.didi.ddrive.managers;

import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.CancelEvent;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.CancelOrderRequest;
import com.didi.ddrive.net.http.response.CancelOrderResult;
import com.didi.ddrive.net.http.response.Item;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

/**
 * 乘客取消当前代驾订单，结果以 CancelEvent 通知
 */
public class CancelManager {

    private static final String TAG = "CancelManager";

    /**
     * @param reason     选择的取消原因，id 为 0 表示未选择
     * @param content    乘客填写的原因
     * @param cancelType 0 派单中，1 司机已接单，2 司机已到达，3 已产生等候费
     */
    public void cancelOrder(Item reason, String content, int cancelType) {
        // Requires a current drive order. The cast and order.oid assume one is present.
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        CancelOrderRequest request = new CancelOrderRequest();
        request.oid = order.oid;
        // pid is set only when a drive account user is loaded. Otherwise the request keeps its
        // default value.
        if (DriveAccountManager.getInstance().getUser() != null) {
            request.pid = DriveAccountManager.getInstance().getUser().pid;
        }
        // A null reason leaves reasonId unset in the request.
        if (reason != null) {
            request.reasonId = reason.id;
        }
        request.content = content;
        request.cancelType = cancelType;
        // Results come back through this listener. The event bus moves the CancelEvent onto the
        // main thread whichever thread the callback runs on.
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<CancelOrderResult>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "cancelOrder : error " + errorNo);
                        EventManager.getDefault().post(new CancelEvent(false));
                    }

                    @Override
                    public void onKDHttpRequestSuccess(CancelOrderResult result) {
                        // Success carries the server's wait fee so subscribers can show a charge.
                        // Failure posts success false, with the fee left at 0.0.
                        CancelEvent event = new CancelEvent(true);
                        event.waitFee = result.waitFee;
                        EventManager.getDefault().post(event);
                    }
                }, CancelOrderResult.class);
    }
}

/*
 * Fetches the share setup for the current order registered under Business.DDrive as two separate
 * requests, both keyed by that order's oid and queued one after the other without waiting. Each
 * listener posts one event, ShareConfigEvent or ShareContentEvent, whether the request succeeds or
 * fails. The two replies can arrive in either order, and one may fail while the other succeeds, so
 * subscribers must handle each event on its own.
 */
package com.didi.ddrive.managers;

import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.ShareConfigEvent;
import com.didi.ddrive.eventbus.event.ShareContentEvent;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.ShareConfigRequest;
import com.didi.ddrive.net.http.request.ShareContentRequest;
import com.didi.ddrive.net.http.response.ShareConfig;
import com.didi.ddrive.net.http.response.ShareContent;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

/**
 * 支付后分享红包：查询分享配置和文案，各以一个事件通知，失败时事件内容为 null
 */
public class ShareManager {

    private static final String TAG = "ShareManager";

    public void getShareConfigAndShareContentFromServer() {
        // The order is looked up once and its oid is reused for both requests; the cast requires
        // the sendable for this business to be a DDriveOrder.
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);

        ShareConfigRequest configRequest = new ShareConfigRequest();
        configRequest.oid = order.oid;
        KDHttpManager.getInstance().performHttpRequest(TAG, configRequest,
                new KDHttpManager.KDHttpListener<ShareConfig>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "share config : error " + errorNo);
                        // The event is posted on failure too, so a subscriber always gets one
                        // event per request.
                        EventManager.getDefault().post(new ShareConfigEvent());
                    }

                    @Override
                    public void onKDHttpRequestSuccess(ShareConfig response) {
                        ShareConfigEvent event = new ShareConfigEvent();
                        event.shareConfig = response;
                        EventManager.getDefault().post(event);
                    }
                }, ShareConfig.class);

        // This request is queued right after the first one, not inside its callback, so the two
        // run in parallel.
        ShareContentRequest contentRequest = new ShareContentRequest();
        contentRequest.oid = order.oid;
        KDHttpManager.getInstance().performHttpRequest(TAG, contentRequest,
                new KDHttpManager.KDHttpListener<ShareContent>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "share content : error " + errorNo);
                        EventManager.getDefault().post(new ShareContentEvent());
                    }

                    @Override
                    public void onKDHttpRequestSuccess(ShareContent response) {
                        ShareContentEvent event = new ShareContentEvent();
                        event.shareContent = response;
                        EventManager.getDefault().post(event);
                    }
                }, ShareContent.class);
    }
}

/*
 * Fetches comment tags and submits a rating for the current drive order, reporting each result
 * through the event bus: CommentTagEvent for the tags and CommentEvent for the submission. A
 * successful tag response is also stored as JSON in the drive preferences. A successful submission
 * writes the star and the content back onto the order object captured at call time. The singleton
 * joins AbsManager's list when it is created, so releaseAll clears it and the next getInstance
 * builds a new one.
 */
package com.didi.ddrive.managers;

import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.CommentEvent;
import com.didi.ddrive.eventbus.event.CommentTagEvent;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.CommentRequest;
import com.didi.ddrive.net.http.request.CommentTagsRequest;
import com.didi.ddrive.net.http.response.CommentTags;
import com.didi.ddrive.net.http.response.SimpleResult;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.util.JsonUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

/**
 * 评价：评价标签和提交评价
 */
public class CommentManager extends AbsManager {

    private static final String TAG = "CommentManager";
    private static CommentManager sInstance;

    private CommentManager() {
    }

    /**
     * Each new instance is added to AbsManager's list by the base constructor.
     */
    public static CommentManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommentManager();
        }
        return sInstance;
    }

    /**
     * Stores the tags that come, for the evaluate view to read when it is built.
     */
    public void getCommentTags() {
        KDHttpManager.getInstance().performHttpRequest(TAG, new CommentTagsRequest(),
                new KDHttpManager.KDHttpListener<CommentTags>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "getCommentTags : error " + errorNo);
                        CommentTagEvent event = new CommentTagEvent();
                        event.responseSuccess = false;
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(CommentTags response) {
                        // The tags are saved before the event is posted, so the preference already
                        // holds them when subscribers run.
                        KDPreferenceManager.getInstance().getKDPreferenceDrive()
                                .setCommentTags(JsonUtil.jsonFromObject(response));
                        CommentTagEvent event = new CommentTagEvent();
                        event.responseSuccess = true;
                        event.commentTags = response;
                        EventManager.getDefault().post(event);
                    }
                }, CommentTags.class);
    }

    /**
     * 评价当前订单。成功后订单记下星级和内容。
     *
     * @param tagIds 下划线分隔的标签，可为 null
     */
    public void submitComment(final int star, String tagIds, final String content) {
        // The order is captured here as a final local, so the success callback updates this same
        // object even if the current order changes in the meantime.
        final DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        CommentRequest request = new CommentRequest();
        request.oid = order.oid;
        if (DriveAccountManager.getInstance().getUser() != null) {
            request.pid = DriveAccountManager.getInstance().getUser().pid;
        }
        request.star = star;
        request.tagIds = tagIds;
        request.content = content;
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<SimpleResult>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "submitComment : error " + errorNo);
                        CommentEvent event = new CommentEvent();
                        event.responseSuccess = false;
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(SimpleResult response) {
                        // Only a successful submission writes the rating onto the order. A failure
                        // leaves the order's previous values untouched.
                        order.evaluateScore = star;
                        order.evaluateContent = content;
                        CommentEvent event = new CommentEvent();
                        event.responseSuccess = true;
                        EventManager.getDefault().post(event);
                    }
                }, SimpleResult.class);
    }

    @Override
    public void release() {
        // Dropping the static reference makes the next getInstance create and register a fresh
        // manager.
        sInstance = null;
    }
}

/*
 * Loads the signed-in user's recent order history from the server, drops orders still in the NEW
 * state, sorts the rest newest first and keeps them in memory for paged reads. queryHistory clears
 * the cache, sends the request and posts an OrderHistoryEvent whether it succeeds or fails.
 * Callers then read pages with getHistoryAfter, which resumes from a stored index. deleteOrder
 * does not touch the cache: it sends order ids to the server and reports through an
 * OrderDeleteEvent that carries the caller's callback.
 */
package com.didi.ddrive.managers;

import com.didi.common.model.OrderHistory;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.OrderDeleteEvent;
import com.didi.ddrive.eventbus.event.OrderHistoryEvent;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.OrderDeleteRequest;
import com.didi.ddrive.net.http.request.OrderHistoryRequest;
import com.didi.ddrive.net.http.response.KDOrderHistory;
import com.didi.ddrive.net.http.response.OrderDeleteResult;
import com.didi.ddrive.preferences.KDPreferenceDrive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderHistoryManager extends AbsManager {

    public static final String TAG = "OrderHistoryManager";

    private static OrderHistoryManager sInstance;

    /**
     * Filtered, newest-first list from the last successful query; null before a response arrives
     * and after a failed one.
     */
    private List<KDOrderHistory.HistoryItem> mHistory;

    /**
     * Position in mHistory where the next getHistoryAfter scan starts; reset puts it back to 0.
     */
    private int mLastIndex = 0;

    private OrderHistoryManager() {
    }

    /**
     * Sorts by stime, newest first. Items whose stime is zero or negative compare as equal to
     * each other and sort after dated items.
     */
    private Comparator<KDOrderHistory.HistoryItem> mOrderHistoryComparator = new Comparator<KDOrderHistory.HistoryItem>() {
        @Override
        public int compare(KDOrderHistory.HistoryItem lhs, KDOrderHistory.HistoryItem rhs) {
            long lts = Math.max(lhs.stime, 0);
            long rts = Math.max(rhs.stime, 0);
            if (lts > rts) {
                return -1;
            } else if (lts < rts) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * A null response or a null orders list gives an empty list, not null, so mHistory is non-null
     * after any successful response. The sort at the end is what lets getHistoryAfter stop at the
     * first older item.
     */
    private List<KDOrderHistory.HistoryItem> filter(KDOrderHistory history) {
        List<KDOrderHistory.HistoryItem> filtered = new ArrayList<>();
        if (history != null && history.orders != null) {
            for (KDOrderHistory.HistoryItem item : history.orders) {
                OrderState state = OrderState.fromStateCode(item.orderState);
                if (state == OrderState.NEW) {
                    continue;
                }
                filtered.add(item);
            }
        }
        LogUtil.d(TAG, "filtered history size : " + filtered.size());
        Collections.sort(filtered, mOrderHistoryComparator);
        return filtered;
    }

    /**
     * Builds the single instance on the first call; after release, the next call starts with no
     * history loaded.
     */
    public static OrderHistoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new OrderHistoryManager();
        }
        return sInstance;
    }

    private void reset() {
        mHistory = null;
        mLastIndex = 0;
    }

    /**
     * For a null or empty list nothing is sent or posted, so the callback never reaches a
     * subscriber. The callback is not run here; it travels inside the OrderDeleteEvent.
     */
    public void deleteOrder(final Runnable callback, List<OrderHistory> HistoryOrders) {

        if (HistoryOrders == null || HistoryOrders.size() == 0) {
            return;
        }
        OrderDeleteRequest request = new OrderDeleteRequest();
        KDPreferenceDrive.User account = DriveAccountManager.getInstance().getUser();
        if (account != null) {
            request.pid = account.pid;
        } else {
            // -1 is sent as the pid when no user is signed in.
            request.pid = -1;
        }
        StringBuilder orderList = new StringBuilder();
        // Joins the oids with commas and no trailing comma, e.g. oids 11, 12, 13 give "11,12,13".
        for (int i = 0; i < HistoryOrders.size(); i++) {
            orderList.append(HistoryOrders.get(i).oid);
            if (i == HistoryOrders.size() - 1) {
                break;
            }
            orderList.append(",");
        }
        request.orderList = orderList.toString();
        KDHttpManager.getInstance()
                .performHttpRequest(TAG, request, new KDHttpManager.KDHttpListener<OrderDeleteResult>() {
                    @Override
                    public void onKDHttpRequestFailure(int error) {
                        OrderDeleteEvent event = new OrderDeleteEvent(false, null, callback);
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(OrderDeleteResult result) {
                        OrderDeleteEvent event = new OrderDeleteEvent(true, result.orderList, callback);
                        EventManager.getDefault().post(event);
                    }
                }, OrderDeleteResult.class);

    }

    /**
     * Returns the items whose stime is at or after time, scanning from mLastIndex and stopping at
     * the first older item. With stimes [500, 400, 300, 200] and time 350, it returns [500, 400]
     * and sets mLastIndex to 2, so a following call with 250 returns [300]. Null means nothing is
     * loaded, while an empty list means nothing is new enough.
     */
    public List<KDOrderHistory.HistoryItem> getHistoryAfter(long time) {
        if (mHistory == null || mHistory.size() == 0) {
            LogUtil.d(TAG, "no history loaded from server");
            return null;
        }
        int total = mHistory.size();
        if (mLastIndex != 0 && mLastIndex >= total) {
            return null;
        }
        List<KDOrderHistory.HistoryItem> pocket = new ArrayList<>();
        for (int i = mLastIndex; i < total; i++) {
            KDOrderHistory.HistoryItem item = mHistory.get(i);
            long st = item.stime;
            if (st >= time) {
                pocket.add(item);
            } else {
                // A time of zero or below never moves the index, so such calls keep scanning from
                // the same position.
                if (time > 0) {
                    mLastIndex = i;
                }
                break;
            }
        }
        LogUtil.d(TAG, "get history after : " + time + ", size : " + pocket.size());
        return pocket;
    }

    public void queryHistory() {
        // Clearing first makes getHistoryAfter return null until this request's response is
        // stored.
        reset();

        KDPreferenceDrive.User account = DriveAccountManager.getInstance().getUser();

        OrderHistoryRequest request = new OrderHistoryRequest();
        // Requests 60 orders per query.
        request.num = 60;
        if (account != null) {
            request.pid = account.pid;
        } else {
            request.pid = -1;
        }

        KDHttpManager.getInstance()
                .performHttpRequest(TAG, request, new KDHttpManager.KDHttpListener<KDOrderHistory>() {
                    @Override
                    public void onKDHttpRequestFailure(int error) {
                        // The event is built the same way on failure and on success, so
                        // subscribers tell the two apart by whether getHistoryAfter returns null.
                        OrderHistoryEvent event = new OrderHistoryEvent();
                        EventManager.getDefault().post(event);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(KDOrderHistory response) {
                        mHistory = filter(response);
                        OrderHistoryEvent event = new OrderHistoryEvent();
                        EventManager.getDefault().post(event);
                    }
                }, KDOrderHistory.class);
    }

    /**
     * Only drops the singleton reference; this instance keeps its cached list.
     */
    @Override
    public void release() {
        sInstance = null;
    }
}

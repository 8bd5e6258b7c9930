/*
 * Reuses the match-order list with the nearby feed, its own detail source and its own empty text.
 * It carries the last query time from each successful reply into the next request.
 */
package com.didi.beatles.business.order;

import android.os.Bundle;

import com.didi.beatles.model.order.BtsOrderDriverList;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.garvidor.didi.psnger.R;

/**
 * 车主附近的订单，与路线匹配订单同样显示；每次刷新带上上次的查询时间
 */
public class BtsDriverNearbyOrderFragment extends BtsDriverMatchOrderFragment {

    /**
     * Empty until the first successful load, so the first request sends an empty time; failed
     * loads leave it unchanged.
     */
    private String mLastQueryTime = "";

    public static BtsDriverNearbyOrderFragment newInstance(BtsTabIndex tab) {
        BtsDriverNearbyOrderFragment fragment = new BtsDriverNearbyOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("index", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getSource() {
        return BtsRequest.SOURCE_FROM_NEARBY;
    }

    @Override
    protected void loadOrders(BtsResponseListener<BtsOrderDriverList> listener) {
        BtsRequest.getNearByOrderListForDriver("", PAGE_NUM, mLastQueryTime, "", listener);
    }

    @Override
    protected void onOrdersLoaded(BtsOrderDriverList result) {
        mLastQueryTime = result.last_query_time;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.bts_order_non_nearby_order;
    }
}

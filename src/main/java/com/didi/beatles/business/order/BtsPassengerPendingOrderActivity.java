/*
 * Lists the passenger's unfinished carpool orders in a pull-to-refresh list. One loader serves the
 * first load, pull-down, taps on the error view and two EventBus events: any BTS_ORDER_EVENT, and
 * an order_status push whose order id matches a listed order. Each reply hides the loading and
 * error views. On success the reply's orders become mList and are merged into the adapter; on
 * failure an error toast shows, and the error view appears only if nothing is listed.
 */
package com.didi.beatles.business.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.beatles.model.order.BtsOrderPassengerPending;
import com.didi.beatles.model.order.BtsOrderPassengerPendingList;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.Utils;
import com.didi.im.component.PullDownRefreshListView;
import com.didi.im.component.PullDownRefreshListView.OnRefreshListener;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 乘客未完成的顺风车订单列表
 */
public class BtsPassengerPendingOrderActivity extends BtsBaseAc {

    private PullDownRefreshListView mListView;
    private View mLoadingLayout;
    private View mNetErrorLayout;
    private BtsPassengerPendingOrderAdapter mAdapter;
    /**
     * Holds the orders from the last successful reply; orderStatusEvent searches it, and its
     * emptiness decides whether a failure shows the error view.
     */
    private ArrayList<BtsOrderPassengerPending> mList = new ArrayList<BtsOrderPassengerPending>();

    /**
     * 以请求码 105 打开，打开失败只打印
     */
    public static void startActivity(Activity activity) {
        try {
            Intent intent = new Intent(activity, BtsPassengerPendingOrderActivity.class);
            activity.startActivityForResult(intent, BtsCommonDefine.BTS_PASSENGER_ORDER_MANAGER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_passenger_pending_order_activity);

        initTitleBar(R.string.bts_passenger_pending_order_title).hideRight();

        mListView = (PullDownRefreshListView) findViewById(R.id.order_listview);
        mLoadingLayout = findViewById(R.id.loadingLayout);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNetErrorLayout = findViewById(R.id.net_error_layout);
        mNetErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    mNetErrorLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    // A retry is not manual, so its reply does not end a pull-refresh.
                    loadOrderData(false);
                }
            }
        });
        mAdapter = new BtsPassengerPendingOrderAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setonRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrderData(true);
            }
        });

        // Registration lets the two @Subscriber methods below receive events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        loadOrderData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadOrderData(final boolean manual) {
        BtsRequest.getPassengerPendingOrderList(new BtsResponseListener<BtsOrderPassengerPendingList>() {
            @Override
            public void onFinish(BtsOrderPassengerPendingList response) {
                if (isFinishing()) {
                    return;
                }
                // Only a pull-down load ends the refresh animation.
                if (manual) {
                    mListView.onRefreshComplete();
                }
                mLoadingLayout.setVisibility(View.GONE);
                mNetErrorLayout.setVisibility(View.GONE);
                if (!response.isAvailable()) {
                    // Unlike the driver tabs, failures show a toast on every load, not only on
                    // manual ones.
                    ToastHelper.showLongError(response.getFullErrorMsg());
                    if (mList.isEmpty()) {
                        mNetErrorLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // mList is replaced only on success, so earlier orders stay searchable after a
                // failed load.
                mList = response.orders;
                mAdapter.mergeData2(mList);
            }
        });
    }

    @Subscriber(tag = "BTS_ORDER_EVENT")
    public void onEvent(BtsOrderEvent event) {
        if (!isFinishing()) {
            // Any order event reloads the whole list, whichever order it concerns.
            loadOrderData(false);
        }
    }

    @Subscriber(tag = "order_status")
    public void orderStatusEvent(BtsPushOrderStatus event) {
        if (isFinishing() || event == null) {
            return;
        }
        // Pushes for orders not in the list are ignored; a match reloads once and stops searching.
        // For example, a push for the second listed order triggers exactly one reload.
        for (BtsOrderPassengerPending order : mList) {
            // Orders with a null id never match.
            if (order.order_id != null && order.order_id.equals(event.oid)) {
                loadOrderData(false);
                return;
            }
        }
    }
}

/*
 * Shows the driver's route-matched orders in a pull-to-refresh list and opens an order's detail
 * page on tap. Subclasses change the feed through four hooks: getSource, loadOrders,
 * getEmptyTextRes and onOrdersLoaded. load runs once on the first onResume, and again on
 * pull-down, on onAutoRefresh and on taps of the error view. Each reply hides the loading and
 * error views and keeps the old list on failure. On success it swaps in the new orders and tells a
 * host activity that implements BtsFragmentUpdateCallback.
 */
package com.didi.beatles.business.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.beatles.model.order.BtsOrderDriverList;
import com.didi.beatles.model.order.BtsOrderDriverPending;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.driver.BtsDriverHoldOrderActivity;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.Utils;
import com.didi.im.component.PullDownRefreshListView;
import com.didi.im.component.PullDownRefreshListView.OnRefreshListener;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

/**
 * 与车主路线匹配的订单。点击订单进入订单详情抢单
 */
public class BtsDriverMatchOrderFragment extends BtsBaseFragment {

    /** 每次拉取的订单数 */
    protected static final int PAGE_NUM = 20;

    private PullDownRefreshListView mListView;
    private View mLoadingLayout;
    private View mNetErrorLayout;
    private OrderAdapter mAdapter;
    /**
     * Only the first onResume loads; later resumes keep the shown list until a refresh.
     */
    private boolean mFirstTime = true;
    /**
     * Read back from the arguments and reported to the host after each successful load.
     */
    private BtsTabIndex mTabIndex;

    public static BtsDriverMatchOrderFragment newInstance(BtsTabIndex tab) {
        BtsDriverMatchOrderFragment fragment = new BtsDriverMatchOrderFragment();
        Bundle bundle = new Bundle();
        // Stored under the same key that onCreateView reads.
        bundle.putSerializable("index", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 传给订单详情的来源，见 BtsRequest.SOURCE_FROM_*
     */
    protected int getSource() {
        return BtsRequest.SOURCE_FROM_MATCH;
    }

    protected void loadOrders(BtsResponseListener<BtsOrderDriverList> listener) {
        // Asks for PAGE_NUM orders per request, with an empty first argument.
        BtsRequest.getMatchOrderListForDriver("", PAGE_NUM, listener);
    }

    protected int getEmptyTextRes() {
        return R.string.bts_order_non_match_order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bts_order_fragment, container, false);
        mTabIndex = (BtsTabIndex) getArguments().getSerializable("index");
        mListView = (PullDownRefreshListView) view.findViewById(R.id.order_listview);
        mLoadingLayout = view.findViewById(R.id.loadingLayout);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNetErrorLayout = view.findViewById(R.id.net_error_layout);
        mNetErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    mNetErrorLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    // A retry is not manual, so it neither ends a pull-refresh nor shows an error
                    // toast.
                    load(false);
                }
            }
        });
        mAdapter = new OrderAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setonRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down loads are manual, so their reply ends the refresh animation.
                load(true);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstTime) {
            mFirstTime = false;
            load(false);
        }
    }

    @Override
    public void onAutoRefresh() {
        // Does nothing until onCreateView has created the list.
        if (mListView != null) {
            mListView.autoRefresh();
        }
    }

    private void load(final boolean manual) {
        loadOrders(new BtsResponseListener<BtsOrderDriverList>() {
            @Override
            public void onFinish(BtsOrderDriverList result) {
                Activity activity = getActivity();
                // The reply can arrive after the fragment is detached; getActivity is then null
                // and nothing is updated.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (manual) {
                    mListView.onRefreshComplete();
                }
                mLoadingLayout.setVisibility(View.GONE);
                mNetErrorLayout.setVisibility(View.GONE);
                if (!result.isAvailable()) {
                    if (manual) {
                        ToastHelper.showLongError(result.getFullErrorMsg());
                    }
                    // The error view is shown only when nothing was loaded before; with orders
                    // already on screen, a failure leaves them in place.
                    if (mAdapter.mList.isEmpty()) {
                        mNetErrorLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Called only on success, so a subclass stores paging data from good replies only.
                onOrdersLoaded(result);
                // The adapter takes the reply's list object itself, not a copy.
                mAdapter.mList = result.orders;
                mAdapter.notifyDataSetChanged();
                // A host that does not implement the callback is simply not told.
                if (activity instanceof BtsFragmentUpdateCallback) {
                    ((BtsFragmentUpdateCallback) activity).onUpdate(mTabIndex);
                }
            }
        });
    }

    /**
     * 一次拉取成功后调用，子类可保存分页信息
     */
    protected void onOrdersLoaded(BtsOrderDriverList result) {
    }

    private class OrderAdapter extends BaseAdapter {

        ArrayList<BtsOrderDriverPending> mList = new ArrayList<BtsOrderDriverPending>();

        @Override
        public int getCount() {
            // An empty list still reports one row, the placeholder. With no orders, getCount is 1,
            // getItem returns null and getItemViewType returns 0; with 3 orders they are 3, the
            // order at that position, and 1.
            return mList.isEmpty() ? 1 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.isEmpty() ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep placeholder rows and order rows from being recycled into each
            // other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mList.isEmpty() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mList.isEmpty()) {
                // convertView is reused here only when it is a placeholder, which the view types
                // guarantee.
                View empty = convertView != null ? convertView
                        : LayoutInflater.from(getActivity()).inflate(R.layout.bts_no_content_layout, parent, false);
                ((TextView) empty.findViewById(R.id.tips3)).setText(getEmptyTextRes());
                ((TextView) empty.findViewById(R.id.tips4)).setText("");
                return empty;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bts_driver_order_item, parent, false);
            }
            // The order is captured so the click handler opens the order bound in this call, and
            // each rebind sets a new listener. A null setup time shows as blank, and each '|'
            // becomes a space, so "Mon|08:30" reads "Mon 08:30".
            final BtsOrderDriverPending order = mList.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(order.title);
            ((TextView) convertView.findViewById(R.id.bts_day_textview_1)).setText(
                    order.text_setup_time == null ? "" : order.text_setup_time.replace('|', ' '));
            ((TextView) convertView.findViewById(R.id.bts_from_value_textview)).setText(order.from_name);
            ((TextView) convertView.findViewById(R.id.bts_to_value_textview)).setText(order.to_name);
            ((TextView) convertView.findViewById(R.id.bts_xingcheng_fee)).setText(order.price);
            ((TextView) convertView.findViewById(R.id.passenger_msg)).setText(order.message);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isFastDoubleClick()) {
                        // Passes getSource, so the nearby subclass sends its own source value.
                        BtsDriverHoldOrderActivity.startActivity(getActivity(), getSource(), order.order_id,
                                order.route_id);
                    }
                }
            });
            return convertView;
        }
    }
}

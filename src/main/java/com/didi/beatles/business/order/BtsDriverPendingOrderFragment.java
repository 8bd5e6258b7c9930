package com.didi.beatles.business.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.beatles.model.order.BtsOrderDriverPending;
import com.didi.beatles.model.order.BtsOrderDriverPendingList;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.beatles.utils.BtsIMSessionUtils;
import com.didi.beatles.utils.BtsParseUtil;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.Utils;
import com.didi.im.component.PullDownRefreshListView;
import com.didi.im.component.PullDownRefreshListView.OnRefreshListener;
import com.didi.im.db.IMDBDataHelper;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BtsDriverPendingOrderFragment extends BtsBaseFragment {
    /**
     * The load type decides feedback: only LOAD_MANU_REFRESH ends the pull-to-refresh spinner, and
     * LOAD_AUTO_REFRESH never shows an error toast.
     */
    private final int LOAD_FRIST_TIME              = 1;
    private final int LOAD_AGAIN_AFTER_FAILED      = 2;
    private final int LOAD_AUTO_REFRESH            = 3;
    private final int LOAD_MANU_REFRESH            = 4;

    private BtsDriverPendingOrderAdapter mAdapter;
    private PullDownRefreshListView             mListView;
    private View                                mLoadingLayout;
    private View                                mNetErrorLayout;

    private ArrayList<BtsOrderDriverPending> mList = new ArrayList<BtsOrderDriverPending>();

    private boolean fristTime = true;

    private BtsTabIndex mTabIndex;

    private OnClickListener reloadListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The error layout is swapped for the loading layout before the reload, so the user
            // sees progress until resultSetProcess hides it.
            if (Utils.isFastDoubleClick()) {
            } else {
                mNetErrorLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                loadOrderData(LOAD_AGAIN_AFTER_FAILED);
            }
        }
    };

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadOrderData(LOAD_MANU_REFRESH);
        }
    };

    private void bindUI(View fragmentView) {
        mListView = (PullDownRefreshListView) fragmentView.findViewById(R.id.order_listview);
        mListView.setFooter(0);

        mLoadingLayout = fragmentView.findViewById(R.id.loadingLayout);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNetErrorLayout = fragmentView.findViewById(R.id.net_error_layout);
        mNetErrorLayout.setOnClickListener(reloadListener);

        // Built with the activity because the adapter casts its context to Activity when opening
        // order pages.
        mAdapter = new BtsDriverPendingOrderAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setonRefreshListener(mOnRefreshListener);
    }

    /**
     * Captures the load type, so the result handler knows which kind of load produced the
     * response.
     */
    private BtsResponseListener<BtsOrderDriverPendingList> getResponseListener(final int type) {
        return new BtsResponseListener<BtsOrderDriverPendingList>() {
            @Override
            public void onFinish(BtsOrderDriverPendingList response) {
                resultSetProcess(response, type);
            }
        };
    }

    private void loadOrderData(int type) {
        BtsRequest.getDriverPendingOrderList(getResponseListener(type));

    }

    public static BtsDriverPendingOrderFragment newInstance(BtsTabIndex tab){
        BtsDriverPendingOrderFragment fragment = new BtsDriverPendingOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("index", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAutoRefresh() {
        mListView.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.bts_order_fragment, container, false);

        bindUI(fragmentView);

        mTabIndex = (BtsTabIndex)getArguments().getSerializable("index");

        // Registered after bindUI because the subscribers touch mLoadingLayout, mListView and
        // mAdapter.
        EventBus.getDefault().register(this);

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "BTS_ORDER_EVENT")
    public void onEvent(final BtsOrderEvent event) {
        mLoadingLayout.setVisibility(View.VISIBLE);
        loadOrderData(LOAD_AUTO_REFRESH);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only on the first resume. Later refreshes come from pull-down, reload clicks and
        // bus events.
        if (fristTime) {
            fristTime = false;
            loadOrderData(LOAD_FRIST_TIME);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void resultSetProcess(BtsOrderDriverPendingList response, int inputType) {
        // The response can arrive after the activity is gone. In that case nothing is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (inputType == LOAD_MANU_REFRESH) {
            mListView.onRefreshComplete();
        }

        mLoadingLayout.setVisibility(View.GONE);
        mNetErrorLayout.setVisibility(View.GONE);

        if (!response.isAvailable()) {
            if (inputType != LOAD_AUTO_REFRESH) {
                ToastHelper.showLongError(response.getFullErrorMsg());
            }
            // A failure keeps any orders already shown. The error layout appears only when nothing
            // has been loaded yet.
            if (mAdapter.getRealCount() == 0) {
                mNetErrorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // mList and the adapter now hold the same list, so the IM handlers below mark the
            // displayed orders directly.
            mList = response.orders;
            mAdapter.mergeData2(mList);

            FragmentActivity activity = getActivity();
            if(activity != null && activity instanceof BtsFragmentUpdateCallback){
                ((BtsFragmentUpdateCallback)activity).onUpdate(mTabIndex);
            }
        }
    }
    
    @Subscriber(tag = "update_im_message")
    private void updateImUnreadMessage(Map<Long, Integer> map) {
        String session_id = null;
        if (null != mList && map.size() > 0) {
            for (BtsOrderDriverPending order : mList) {
                session_id = order.session_id;
                String title = order.title;
                IMDBDataHelper.insertDriverAndPassengerSession(session_id, order.order_id, title);
                if (map.containsKey(BtsParseUtil.parseLong(session_id))) {
                    order.isHasMessage = true;
                }
            }
        }
        BtsIMSessionUtils.getInstance().creatIMDB(session_id);
        mAdapter.notifyDataSetChanged();
    }

    @Subscriber(tag = "order_status")
    public void orderStatusEvent(BtsPushOrderStatus event){
        if(!getActivity().isFinishing()){
            for(int i = 0; i < mList.size(); i++){
                BtsOrderDriverPending order = mList.get(i);
                // The order id is matched ignoring case. A single reload runs even if several
                // orders match.
                if(order.order_id.equalsIgnoreCase(event.oid)){
                    loadOrderData(LOAD_AUTO_REFRESH);
                    break;
                }
            }
        }
    }

    @Subscriber(tag = "reload_im_message")
    public void reloadImMessage(String sessionId){
        // Clears the unread flag on every order with this session id, then rebinds the rows.
        if(!Utils.isEmpty(mList)){
            for(BtsOrderDriverPending order : mList){
                if(sessionId.equals(order.session_id)){
                    order.isHasMessage = false;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}

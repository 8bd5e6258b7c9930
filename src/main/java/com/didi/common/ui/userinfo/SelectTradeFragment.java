/*
 * Shows a list of trades for the user to pick one and returns the chosen UserInfo.Trade to the
 * hosting Activity as the Serializable "trade" extra with RESULT_OK. The trade chosen so far comes
 * from the arguments, and TradeAdapter checks the row whose Trade equals it, by id and name. On
 * first view creation mTradeList is null, since only the request callback assigns it, so the list
 * is fetched with CommonRequest.getTradeList and the adapter is installed in the callback. A later
 * view rebuild on the same instance reuses the cached list. Back navigation finishes with
 * RESULT_CANCELED.
 */
package com.didi.common.ui.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.userinfo.UserInfo.Trade;
import com.didi.common.util.WindowUtil;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class SelectTradeFragment extends SlideFragment {

    private View mRootView;
    private TitleBar mTitleBar;
    private Activity mParentActivity;
    private ListView mBusinessList;

    private TradeList mTradeList;
    private ArrayAdapter<UserInfo.Trade> mAdapter;
    /**
     * Trade to show as checked; when no arguments were passed it stays null, and since
     * Trade.equals returns false for null, no row is checked.
     */
    private Trade mCurrentTrade;

    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_business_field, null);
        initData();
        initViews(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        WindowUtil.resizeRecursively(v);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read under the same "trade" key that the click handler uses for the result.
            mCurrentTrade = (Trade) bundle.getSerializable("trade");
        }
    }

    private void initViews(View rootView) {
        mTitleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector,
                mBackListener);
        mTitleBar.setTitle(R.string.business_field);
        mTitleBar.hideBtnRight();

        mBusinessList = (ListView) rootView.findViewById(R.id.business_list);
        mBusinessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after the adapter was built from mTradeList's own list, so the
                // click position indexes the same items the adapter shows.
                Trade trade = mTradeList.get(position);
                Intent intent = new Intent();
                intent.putExtra("trade", trade);
                mParentActivity.setResult(Activity.RESULT_OK, intent);
                mParentActivity.finish();
            }
        });

        // Non-null here only when the view is rebuilt after an earlier response was cached in the
        // field.
        if (mTradeList != null) {
            mAdapter = new TradeAdapter(getActivity(), R.layout.business_field_itemview,
                    R.id.business_name, mTradeList.getTradeList());
            mBusinessList.setAdapter(mAdapter);
        } else {
            CommonRequest.getTradeList(new ResponseListener<TradeList>() {
                @Override
                public void onFail(TradeList response) {
                    super.onFail(response);
                    // errno and errmsg are joined with no separator, e.g. 101 and "timeout" show
                    // "Fail:101timeout".
                    UiHelper.showTip("Fail:" + response.errno + response.errmsg);
                }

                @Override
                public void onFinish(TradeList tradeList) {
                    super.onFinish(tradeList);
                    // The response is kept in the field even when the fragment is already
                    // destroyed, so later code can use it.
                    mTradeList = tradeList;
                    // When isDestroyed() reports true the result is only cached and no views or
                    // Activity are touched.
                    if (!isDestroyed()) {
                        mAdapter = new TradeAdapter(getActivity(),
                                R.layout.business_field_itemview, R.id.business_name,
                                mTradeList.getTradeList());
                        mBusinessList.setAdapter(mAdapter);
                    }
                }
            });
        }
    }

    private void cancel() {
        mParentActivity.setResult(Activity.RESULT_CANCELED);
        mParentActivity.finish();
    }

    @Override
    public boolean onBackPressed() {
        cancel();
        return true;
    }

    /**
     * Linear search that matches on id alone, not on name; e.g. ids [3, 7, 9] with current id 7
     * give 1, and id 5 gives 0, which is the same value as a match on the first row. Both
     * mTradeList and mCurrentTrade must be set before calling.
     */
    public int getCurrentTradePosition() {
        int listSize = mTradeList.size();
        for (int i = 0; i < listSize; i++) {
            Trade t = mTradeList.get(i);
            if (mCurrentTrade.id == t.id) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Relies on ArrayAdapter binding each row's text from Trade.toString(), the trade name, and
     * adds only the checked state.
     */
    private class TradeAdapter extends ArrayAdapter<Trade> {

        public TradeAdapter(Context context, int resource, int textViewResourceId, List<Trade> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView may return a recycled row, so the checked state is set in both
            // branches to clear a mark left from an earlier item.
            View view = super.getView(position, convertView, parent);
            CheckedTextView selectView = (CheckedTextView) view.findViewById(R.id.business_name);
            Trade item = getItem(position);
            if (item.equals(mCurrentTrade)) {
                selectView.setChecked(true);
            } else {
                selectView.setChecked(false);
            }
            return view;
        }
    }
}

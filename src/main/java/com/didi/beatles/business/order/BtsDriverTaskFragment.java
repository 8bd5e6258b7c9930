/*
 * Shows the driver task title from the shared BtsConfig and hands its url to the listener when the
 * button is tapped. The title is read at view creation and on each onAutoRefresh; the url is read
 * at tap time, so config changes in between are picked up.
 */
package com.didi.beatles.business.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.beatles.model.BtsConfig;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

/**
 * 车主任务页签：显示城市配置中的任务说明，点击打开任务网页
 */
public class BtsDriverTaskFragment extends BtsBaseFragment {

    private BtsDriverOrderManagerActivity.OrderTaskListener mListener;
    private TextView mTitle;

    public static BtsDriverTaskFragment newInstance(BtsTabIndex tab,
            BtsDriverOrderManagerActivity.OrderTaskListener listener) {
        BtsDriverTaskFragment fragment = new BtsDriverTaskFragment();
        // The listener is kept in a field, not in the arguments, and may be null.
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bts_driver_task_fragment, container, false);
        mTitle = (TextView) view.findViewById(R.id.bts_task_title);
        view.findViewById(R.id.bts_task_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = BtsConfig.getInstance().driver_task.url;
                // Taps are ignored when there is no listener or the url is empty.
                if (!Utils.isFastDoubleClick() && mListener != null && !TextUtil.isEmpty(url)) {
                    mListener.onRedirectToWeb(url);
                }
            }
        });
        // Called after mTitle is set, so the title shows as soon as the view exists.
        onAutoRefresh();
        return view;
    }

    @Override
    public void onAutoRefresh() {
        if (mTitle != null) {
            mTitle.setText(BtsConfig.getInstance().driver_task.title);
        }
    }
}

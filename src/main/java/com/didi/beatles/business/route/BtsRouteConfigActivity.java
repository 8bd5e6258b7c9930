/*
 * Lists the driver's routes in a pull-to-refresh list, with an add-route button and a title-bar
 * link to the pull-order settings. Every load of the route list (first load, retry, manual pull or
 * event-triggered refresh) ends in resultSetProcess, tagged with one of the LOAD_ constants. That
 * method resets all state views and then picks one of three displays: the error page, the empty
 * add-route layout, or the list with its description and add button. The choice depends on whether
 * the load succeeded and on how many routes the adapter holds. A BTS_ROUTE_EVENT triggers the
 * automatic refresh.
 */
package com.didi.beatles.business.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.didi.beatles.model.event.BtsRouteEvent;
import com.didi.beatles.model.route.BtsRoute;
import com.didi.beatles.model.route.BtsRouteList;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.beatles.utils.BtsDensityUtil;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.Utils;
import com.didi.common.util.ViewUtil;
import com.didi.im.component.PullDownRefreshListView;
import com.didi.im.component.PullDownRefreshListView.OnRefreshListener;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 线路设置页
 *
 */
public class BtsRouteConfigActivity extends BtsBaseAc {
    /**
     * Load types passed through getResponseListener. Only LOAD_MANU_REFRESH ends the pull-refresh
     * animation, and only LOAD_AUTO_REFRESH suppresses the error toast; the first load and the
     * retry behave alike.
     */
    private final int LOAD_FRIST_TIME = 1;
    private final int LOAD_AGAIN_AFTER_FAILED = 2;
    private final int LOAD_AUTO_REFRESH = 3;
    private final int LOAD_MANU_REFRESH = 4;

    private View mAddRouteLayout;
    private View mRouteDescLayout;
    private View mLoadingLayout;
    private View net_error_layout;

    private BtsRouteConfigAdapter mAdapter;
    private Button mAddRouteButton;

    private PullDownRefreshListView mListView;
    private BtsTitleBar mTitleBar;


    /**
     * Retry from the error page. It hides the empty layout, shows loading and reloads with
     * LOAD_AGAIN_AFTER_FAILED.
     */
    private OnClickListener reloadListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                mAddRouteLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                net_error_layout.setVisibility(View.GONE);
                BtsRequest.getDriverRouteList(getResponseListener(LOAD_AGAIN_AFTER_FAILED));
            }
        }
    };

    /**
     * Used by both the list's add button and the button inside the empty-state layout.
     */
    private OnClickListener addRouteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                BtsAddNewRouteActivity.startActivity(BtsRouteConfigActivity.this);
            }
        }
    };

    /**
     * Pull-to-refresh reload. LOAD_MANU_REFRESH makes the reply call onRefreshComplete.
     */
    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            BtsRequest.getDriverRouteList(getResponseListener(LOAD_MANU_REFRESH));
        }
    };

    private OnClickListener rightListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                BtsPullOrderSettingActivity.startActivity(BtsRouteConfigActivity.this);
            }
        }

    };

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                finish();
            }
        }
    };

    private void bindUI() {
        mListView = (PullDownRefreshListView) findViewById(R.id.route_listview);
        // The footer height is 110dp, converted to pixels for this screen's density.
        mListView.setFooter(BtsDensityUtil.dip2px(this, 110.0f));

        mAddRouteLayout = findViewById(R.id.add_route_layout);
        setAddRouteLayout(mAddRouteLayout);

        mRouteDescLayout = findViewById(R.id.route_desc);
        mLoadingLayout = findViewById(R.id.loadingLayout);
        net_error_layout = findViewById(R.id.net_error_layout);

        // Initial state: only the loading layout shows until the first reply.
        mAddRouteLayout.setVisibility(View.GONE);
        mRouteDescLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        net_error_layout.setVisibility(View.GONE);
        net_error_layout.setOnClickListener(reloadListener);
        mAdapter = new BtsRouteConfigAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setonRefreshListener(mOnRefreshListener);

        mAddRouteButton = (Button) findViewById(R.id.add_route_button);
        mAddRouteButton.setOnClickListener(addRouteListener);
    }

    /**
     * The load type is captured in the listener so the shared reply handler knows which request it
     * answers.
     */
    private BtsResponseListener<BtsRouteList> getResponseListener(final int type) {
        return new BtsResponseListener<BtsRouteList>() {
            @Override
            public void onFinish(BtsRouteList result) {
                resultSetProcess(result, type);
            }
        };
    }

    private void resultSetProcess(BtsRouteList result, int loadType) {
        // Replies that arrive after finish are dropped, because the handler touches views.
        if (isFinishing()) {
            return;
        }

        if (loadType == LOAD_MANU_REFRESH) {
            mListView.onRefreshComplete();
        }

        // Every state view is reset first, so the branches below only turn on what applies.
        mAddRouteButton.setVisibility(View.GONE);
        mAddRouteLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        net_error_layout.setVisibility(View.GONE);
        if (!result.isAvailable()) {
            // Automatic refreshes fail silently; other load types show the server message.
            if (loadType != LOAD_AUTO_REFRESH) {
                ToastHelper.showLongError(result.getFullErrorMsg());
            }
            //列表为空时显示网络错误页，否则保留添加按钮
            if (mAdapter.getCount() == 0) {
                // Example: a failed auto refresh while 3 routes are listed shows no toast, keeps
                // the 3 rows and shows the add button. With 0 rows, the error page shows instead.
                net_error_layout.setVisibility(View.VISIBLE);
            } else {
                mAddRouteButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        // mergeData2 ignores a null routes list, so in that case the count below still reflects
        // the previous data.
        ArrayList<BtsRoute> list = result.routes;
        mAdapter.mergeData2(list);

        // An empty list shows the add-route layout, whose own button also opens the add screen,
        // and hides the route description.
        if (mAdapter.getCount() == 0) {
            mAddRouteLayout.setVisibility(View.VISIBLE);
            mRouteDescLayout.setVisibility(View.GONE);
            return;
        }
        mRouteDescLayout.setVisibility(View.VISIBLE);
        mAddRouteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the empty-state layout's two tip texts and makes its submit button open the add-route
     * screen.
     */
    private void setAddRouteLayout(View container) {
        TextView tips1 = (TextView) container.findViewById(R.id.tips1);
        tips1.setText(R.string.bts_route_non_route_tips2);
        TextView tips2 = (TextView) container.findViewById(R.id.tips2);
        tips2.setText(R.string.bts_route_non_route_tips1);
        Button addRouteButton = (Button) container.findViewById(R.id.submit);
        addRouteButton.setText(R.string.bts_route_add_route_title);
        addRouteButton.setOnClickListener(addRouteListener);
    }

    /**
     * 初始化自定义的标题栏
     */
    private void setTitlebar() {
        mTitleBar = (BtsTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
        mTitleBar.setTitle(R.string.bts_route_config_route_title);
        // The right-hand text opens the pull-order settings screen.
        mTitleBar.setRightText(R.string.bts_route_pull_setting_title, rightListener);
        ViewUtil.show(mTitleBar);
    }

    /**
     * Starts this screen for a result with BTS_ROUTE_CONFIG_REQUEST_CODE. An exception while
     * starting is printed and ignored.
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, BtsRouteConfigActivity.class);
        try {
            activity.startActivityForResult(i, BtsCommonDefine.BTS_ROUTE_CONFIG_REQUEST_CODE);
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_route_config_layout);
        setTitlebar();
        bindUI();
        EventBus.getDefault().register(this);
        // Runs after bindUI because the reply handler uses the views and the adapter.
        BtsRequest.getDriverRouteList(getResponseListener(LOAD_FRIST_TIME));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "BTS_ROUTE_EVENT")
    public void onEvent(BtsRouteEvent event) {
        // The loading layout is shown here and hidden again by resultSetProcess.
        mLoadingLayout.setVisibility(View.VISIBLE);
        BtsRequest.getDriverRouteList(getResponseListener(LOAD_AUTO_REFRESH));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

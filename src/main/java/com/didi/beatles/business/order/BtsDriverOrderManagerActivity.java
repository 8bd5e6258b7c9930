/*
 * Builds the driver's order management screen: a title bar, a sliding tab strip and a ViewPager
 * holding order fragments, with a fourth task tab only when the config's driver_task.is_task flag
 * is set. onCreate has to run parseIntent, initDriverTask, setTitlebar and initView in that order,
 * because initView reads the arrays sized by initDriverTask and the start tab set by parseIntent.
 * The adapter creates fragments lazily into the shared mFragments array, which the push handler
 * and the tab double-click listener use to trigger auto-refresh. Red dots on tabs are shown by
 * new-order pushes and by the task-opened preference, and PageStateListener clears them when a tab
 * is selected.
 */
package com.didi.beatles.business.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.beatles.business.route.BtsRouteConfigActivity;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.event.BtsStriveOrderEvent;
import com.didi.beatles.push.model.BtsPushNewOrder;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.ViewUtil;
import com.garvidor.didi.psnger.R;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BtsDriverOrderManagerActivity extends BtsBaseAc implements
        BtsFragmentUpdateCallback {

    /**
     * One model per tab, parallel to mTitles and mFragments: the three arrays always have the same
     * length, and entry i belongs to pager position i.
     */
    BtsTabModel mTabModle[];

    int[] mTitles;

    BtsPagerSlidingTabStrip mTabs;
    ViewPager mPager;

    private BtsBaseFragment[] mFragments;

    BtsTitleBar mTitleBar;

    Handler mHandler = new Handler();

    private PageStateListener mPageStateListener = new PageStateListener();

    /**
     * Starting tab; parseIntent replaces it when the intent carries an "index" extra.
     */
    private BtsTabIndex mIndex = BtsTabIndex.PENGING_ORDER;

    /**
     * Stays null until the first onPageSelected callback, so until then the push handler treats no
     * tab as the current one.
     */
    private BtsTabIndex mCurrentIndex;

    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounces the tap so repeated clicks do not launch the route config screen several
            // times.
            if(!Utils.isFastDoubleClick()) {
                TraceLog.addLog("pbdxpathset01_sw");
                BtsRouteConfigActivity.startActivity(BtsDriverOrderManagerActivity.this);
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!Utils.isFastDoubleClick()) {
                finish();
            }
        }
    };

    /**
     * A fast double tap on a tab refreshes that tab's fragment; the bounds check guards the array,
     * and the null check is needed because the adapter creates fragments only on demand.
     */
    BtsPagerSlidingTabStrip.TabFastDoubleClickListener mTabLongClickListener
            = new BtsPagerSlidingTabStrip.TabFastDoubleClickListener() {
        @Override
        public void onFastDoubleClick(int index) {
            if (index < mFragments.length) {
                if (index >= 0) {
                    if (null != mFragments[index]) {
                        mFragments[index].onAutoRefresh();
                    }
                }
            }
        }
    };

    /**
     * Picks four tabs when driver tasks are enabled and three otherwise, then sizes the model and
     * fragment arrays to match, so updateTaskIcon and the adapter's case 3 only take effect with
     * four tabs.
     */
    private void initDriverTask() {
        if (BtsConfig.getInstance().driver_task.is_task) {
            mTitles = new int[]{R.string.bts_order_tab1, R.string.bts_order_tab2,
                    R.string.bts_order_tab3, R.string.bts_order_tab4};

            mTabModle = new BtsTabModel[mTitles.length];

            mFragments = new BtsBaseFragment[mTitles.length];
        } else {
            mTitles = new int[]{R.string.bts_order_tab1, R.string.bts_order_tab2,
                    R.string.bts_order_tab3};

            mTabModle = new BtsTabModel[mTitles.length];

            mFragments = new BtsBaseFragment[mTitles.length];
        }
    }

    private void initTabTitle() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflates one custom tab view per model with no parent, and hides every red dot at first;
        // the later steps decide which dots to show.
        for (int i = 0; i < mTabModle.length; i++) {
            mTabModle[i] = new BtsTabModel();
            mTabModle[i].tabTitile = mTitles[i];
            mTabModle[i].view = inflater.inflate(R.layout.bts_tab_item, null);
            mTabModle[i].title = (TextView) mTabModle[i].view.findViewById(R.id.text_t);
            mTabModle[i].title.setText(mTabModle[i].tabTitile);
            mTabModle[i].red_point = (ImageView) mTabModle[i].view
                    .findViewById(R.id.red_hint_dot);
            mTabModle[i].red_point.setVisibility(View.GONE);
        }
    }

    private void initView() {

        initTabTitle();

        // Must follow initTabTitle, since it reads the red_point view of tab 3 that initTabTitle
        // creates.
        updateTaskIcon(true);

        mPager = (ViewPager) findViewById(R.id.pager);
        // Once created, all three or four pages stay attached, so the cached fragments in
        // mFragments stay usable for auto-refresh.
        mPager.setOffscreenPageLimit(3);
        mTabs = (BtsPagerSlidingTabStrip) findViewById(R.id.tabs);
        mPager.setAdapter(new MyAdapter(this.getSupportFragmentManager(), mTabModle));
        mTabs.setViewPager(mPager);
        mTabs.setOnPageChangeListener(mPageStateListener);
        // Opens on the tab from mIndex, which is the default pending tab unless the intent
        // supplied another.
        mTabs.selectCurrentTab(mIndex.value());

        mTabs.setOnTabFastDoubleClickListener(mTabLongClickListener);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            // The extra must be a serialized BtsTabIndex; when it is missing or null the default
            // tab is kept.
            BtsTabIndex index = (BtsTabIndex) intent.getSerializableExtra("index");
            if (null != index) {
                mIndex = index;
            }
        }
    }

    private void setTitlebar() {
        mTitleBar = (BtsTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector,
                backListener);
        mTitleBar.setTitle(R.string.bts_order_manager_title);
        mTitleBar.setRightText(R.string.bts_order_manager_right_title,
                rightListener);
        ViewUtil.show(mTitleBar);
    }

    /**
     * Starts the screen for a result with a fixed request code, so the caller gets a result back;
     * a failure to start is only printed.
     */
    public static void startActivity(Activity activity, BtsTabIndex index) {

        Intent intent = new Intent(activity, BtsDriverOrderManagerActivity.class);
        intent.putExtra("index", index);
        try {
            activity.startActivityForResult(intent, BtsCommonDefine.BTS_DRIVER_ORDER_MANAGER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_driver_order_manager);

        parseIntent();

        initDriverTask();

        setTitlebar();
        initView();

        // Registered here and unregistered in onDestroy, so the subscriber methods only receive
        // events while the activity exists.
        EventBus.getDefault().register(this);
        TraceLog.addLog("pbdxmgrorder02_sw");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    /**
     * With isStart true, the task tab dot shows only while the task tab has never been opened;
     * with false it is always hidden; with fewer than four tabs nothing happens.
     */
    private void updateTaskIcon(boolean isStart) {
        if (mTabModle != null && mTabModle.length > 3) {
            if (isStart) {
                if (BtsSharedPrefsMgr.getInstance().isOpenDriverTask()) {
                    mTabModle[3].red_point.setVisibility(View.GONE);
                } else {
                    mTabModle[3].red_point.setVisibility(View.VISIBLE);
                }
            } else {
                mTabModle[3].red_point.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 订单状态 标识tab变化
     */
    @Subscriber(tag = "new_order_push")
    public void newOrderPushEvent(BtsPushNewOrder order) {

        if (isFinishing()) {
            return;
        }

        if (null == order) {
            return;
        }

        // Type 0 refreshes the nearby tab at position 2 and type 1 the match tab at position 1;
        // any other type is ignored. For example, a type 1 push while the nearby tab is selected
        // refreshes fragment 1 and shows the dot on tab 1.
        if (order.orderListType == 0) {
            if (null != mFragments[2]) {
                mFragments[2].onAutoRefresh();
            }

            // The dot is not shown on the tab the driver is already looking at.
            if (mCurrentIndex != BtsTabIndex.NEARBY_ORDER) {
                mTabModle[2].red_point.setVisibility(View.VISIBLE);
            }
        }

        if (order.orderListType == 1) {
            if (null != mFragments[1]) {
                mFragments[1].onAutoRefresh();
            }
            if (mCurrentIndex != BtsTabIndex.MATCH_ORDER) {
                mTabModle[1].red_point.setVisibility(View.VISIBLE);
            }
        }

    }

    @Subscriber(tag = "BTS_STRIVE_ORDER_SUCCESS_EVENT")
    public void onEvent(BtsStriveOrderEvent event) {
        // Returns early while the activity is finishing and otherwise does nothing with the event.
        if (isFinishing()) {
            return;
        }
    }

    private class PageStateListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Maps the pager position to its tab index; a position outside 0 to 3 leaves
            // mCurrentIndex unchanged.
            switch (arg0) {
                case 0:
                    mCurrentIndex = BtsTabIndex.PENGING_ORDER;
                    break;
                case 1:
                    mCurrentIndex = BtsTabIndex.MATCH_ORDER;
                    break;
                case 2:
                    mCurrentIndex = BtsTabIndex.NEARBY_ORDER;
                    break;
                case 3:
                    mCurrentIndex = BtsTabIndex.TASK;
                    break;
            }

            //红点需要确认添加之后触发
            if (mCurrentIndex == BtsTabIndex.TASK) {
                // On the first visit to the task tab its dot is hidden and the visit is stored in
                // preferences, so later launches keep the dot hidden through updateTaskIcon(true).
                if (BtsSharedPrefsMgr.getInstance().isOpenDriverTask()) {
                    return;
                } else {
                    updateTaskIcon(false);
                    BtsSharedPrefsMgr.getInstance().setOpenDriverTask(true);
                }
            } else {
                // Selecting any other tab clears that tab's own dot, using the pager position as
                // the index into mTabModle.
                mTabModle[arg0].red_point.setVisibility(View.GONE);
            }

        }
    }

    // 主界面的适配器
    public class MyAdapter extends FragmentPagerAdapter implements
            BtsPagerSlidingTabStrip.ViewTabProvider {

        /**
         * Holds the same array as the activity's mTabModle, so the tab views returned here are the
         * ones whose red dots the activity toggles.
         */
        BtsTabModel[] mTabModels;

        public MyAdapter(FragmentManager fm, BtsTabModel[] tabs) {
            super(fm);
            mTabModels = tabs;
        }

        @Override
        public int getCount() {
            return mTabModels.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Reuses a cached fragment when one exists, so the instance the pager shows is the one
            // the activity refreshes; only the task fragment receives mOrderTaskListener, and
            // positions past 3 return null.
            switch (position) {
                case 0:
                    if (null == mFragments[0]) {
                        mFragments[0] = BtsDriverPendingOrderFragment.newInstance(BtsTabIndex.PENGING_ORDER);
                    }
                    return mFragments[0];
                case 1:
                    if (null == mFragments[1]) {
                        mFragments[1] = BtsDriverMatchOrderFragment.newInstance(BtsTabIndex.MATCH_ORDER);
                    }
                    return mFragments[1];
                case 2:
                    if (null == mFragments[2]) {
                        mFragments[2] = BtsDriverNearbyOrderFragment.newInstance(BtsTabIndex.NEARBY_ORDER);
                    }
                    return mFragments[2];

                case 3:
                    if (null == mFragments[3]) {
                        mFragments[3] = BtsDriverTaskFragment.newInstance(BtsTabIndex.TASK, mOrderTaskListener);
                    }
                    return mFragments[3];
            }
            return null;
        }

        @Override
        public View getPageTabView(int position) {
            // Gives the tab strip the custom inflated view instead of a plain text tab.
            return mTabModels[position].view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mTabModels[position].tabTitile);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Keeps the soft keyboard hidden each time the screen resumes; any Throwable is
            // logged, not rethrown.
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    public void onUpdate(BtsTabIndex index) {

        // Returns early while finishing and otherwise takes no action on the update.
        if (isFinishing()) {
            return;
        }
    }

    /**
     * Passed to the task fragment when the adapter creates it: a web link opens WebActivity with a
     * WebViewModel under the "data_model" extra, and a tab change selects that pager position in
     * the strip.
     */
    OrderTaskListener mOrderTaskListener = new OrderTaskListener() {

        @Override
        public void onRedirectToWeb(String url) {
            WebViewModel model = new WebViewModel();
            model.url = url;
            Intent intent = new Intent(BtsDriverOrderManagerActivity.this, WebActivity.class);
            intent.putExtra("data_model", model);
            startActivity(intent);
        }

        @Override
        public void onChangeTab(int index) {
            // 切换tab
            mTabs.selectCurrentTab(index);
        }
    };

    /**
     * Callbacks the task fragment uses to open a web page or switch the visible tab.
     */
    public interface OrderTaskListener {
        void onRedirectToWeb(String url);

        void onChangeTab(int index);
    }
}

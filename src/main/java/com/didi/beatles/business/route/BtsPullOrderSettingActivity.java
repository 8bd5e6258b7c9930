/*
 * Shows and edits the user's order push settings: two switches, one for new-order alerts and one
 * for vacation push, plus a row that shows the match degree and opens its own settings screen.
 * onCreate builds the title bar and views, registers on the EventBus, then loads the setting. The
 * reply goes through resultSetProcess, which either shows the error layout or fills the UI and
 * keeps the loaded object. Both switch listeners edit that one shared mBtsRoleSetting and save the
 * whole object, and they revert the flag if the save fails. A BTS_ROUTE_SETTING_EVENT reloads
 * everything from the server.
 */
package com.didi.beatles.business.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.event.BtsRouteSettingEvent;
import com.didi.beatles.model.role.BtsRoleSetting;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.SwitchBar;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 拉单选项设置页
 *
 */
public class BtsPullOrderSettingActivity extends BtsBaseAc {
    private View mLoadingLayout;
    private View net_error_layout;
    private BtsTitleBar mTitleBar;
    private TextView mMatchDegreeDetail;
    private View mMatchDegreeLayout;
    private SwitchBar mNewOrderCheckBox;
    private SwitchBar mWeekendDescCheckBox;
    /**
     * Holds the settings shown on screen. It starts as an empty object, so the switch listeners
     * and the match-degree row have something to edit before the load returns. A successful load
     * is the only thing that replaces it, and the switches edit it in place.
     */
    private BtsRoleSetting mBtsRoleSetting = new BtsRoleSetting();

    /**
     * Retry handler for the error layout. It shows the loading layout again and repeats the load
     * through the same reply path as the first load.
     */
    private OnClickListener reloadListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                net_error_layout.setVisibility(View.GONE);
                BtsRequest.loadRoleSetting(getResponseListener());
            }
        }
    };

    private SwitchBar.OnChangedListener newOrderCheckboxListener = new SwitchBar.OnChangedListener() {

        @Override
        public void OnChanged(final SwitchBar wiperSwitch, boolean checkState) {
            // The shared object is updated before the save because saveRoleSetting is passed the
            // whole object, including the current vacation_push and match degree, not just this
            // flag.
            mBtsRoleSetting.new_order_alert = checkState;
            // Turning the switch off is logged; turning it on is not.
            if (!checkState) {
                TraceLog.addLog("pbdxpushset02_ck");
            }
            BtsRequest.saveRoleSetting(mBtsRoleSetting,
                    new BtsResponseListener<BtsBaseObject>() {
                        @Override
                        public void onFinish(BtsBaseObject result) {
                            // On failure the flag is set back to its value before this
                            // change, the switch is reset to match, and the server message is
                            // shown.
                            if (!result.isAvailable()) {
                                // The flag is set to !checkState rather than inverted, so it
                                // reverts correctly even if another change to this flag is
                                // made before the reply.
                                mBtsRoleSetting.new_order_alert = !checkState;
                                wiperSwitch.setChecked(mBtsRoleSetting.new_order_alert);
                                ToastHelper.showLongError(result.getFullErrorMsg());
                            }
                        }
                    });
        }
    };

    /**
     * Same flow as newOrderCheckboxListener, applied to vacation_push and with its own log key.
     */
    private SwitchBar.OnChangedListener weekendCheckboxListener = new SwitchBar.OnChangedListener() {

        @Override
        public void OnChanged(final SwitchBar wiperSwitch, boolean checkState) {
            mBtsRoleSetting.vacation_push = checkState;
            if (!checkState) {
                TraceLog.addLog("pbdxpushset03_ck");
            }
            BtsRequest.saveRoleSetting(mBtsRoleSetting,
                    new BtsResponseListener<BtsBaseObject>() {
                        @Override
                        public void onFinish(BtsBaseObject result) {
                            if (!result.isAvailable()) {
                                // Reverts to !checkState, the value before this change, as the
                                // new-order listener does.
                                mBtsRoleSetting.vacation_push = !checkState;
                                wiperSwitch.setChecked(mBtsRoleSetting.vacation_push);
                                ToastHelper.showLongError(result.getFullErrorMsg());
                            }
                        }
                    });
        }
    };

    private OnClickListener matchDegreeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                // Hands the current mBtsRoleSetting to the match-degree screen. This screen
                // redraws from the server when a BTS_ROUTE_SETTING_EVENT arrives (see onEvent).
                BtsRouteMatchDegreeSettingActivity
                        .startActivity(BtsPullOrderSettingActivity.this, mBtsRoleSetting);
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
        mLoadingLayout = findViewById(R.id.loadingLayout);
        net_error_layout = findViewById(R.id.net_error_layout);
        // The error layout starts hidden and also acts as the retry button.
        net_error_layout.setVisibility(View.GONE);
        net_error_layout.setOnClickListener(reloadListener);

        mNewOrderCheckBox = (SwitchBar) findViewById(R.id.new_order_check_box);
        mNewOrderCheckBox.setOnChangedListener(newOrderCheckboxListener);
        WindowUtil.resizeRecursively(mNewOrderCheckBox);

        mWeekendDescCheckBox = (SwitchBar) findViewById(R.id.weekend_desc_check_box);
        mWeekendDescCheckBox.setOnChangedListener(weekendCheckboxListener);
        WindowUtil.resizeRecursively(mWeekendDescCheckBox);

        mMatchDegreeDetail = (TextView) findViewById(R.id.match_degree_detail);
        mMatchDegreeLayout = findViewById(R.id.match_degree_layout);
        mMatchDegreeLayout.setOnClickListener(matchDegreeListener);

        // Both switches get the same hit-rect enlargement and the same screen-size values. The
        // DisplayMetrics read here is reused for the second switch.
        Utils.enlargeHitRect(mNewOrderCheckBox, 200);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mNewOrderCheckBox.setXprefValue(dm.widthPixels, dm.heightPixels);

        Utils.enlargeHitRect(mWeekendDescCheckBox, 200);
        mWeekendDescCheckBox.setXprefValue(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Maps push_direct_degree to its label: 1, 2 and 3 each have a string, and any other value,
     * such as 0 or 4, clears the text.
     */
    private void fillUI(BtsRoleSetting btsRoleSetting) {
        mNewOrderCheckBox.setChecked(btsRoleSetting.new_order_alert);
        mWeekendDescCheckBox.setChecked(btsRoleSetting.vacation_push);
        if (btsRoleSetting.push_direct_degree == 1) {
            mMatchDegreeDetail.setText(R.string.bts_route_match_degree_1);
        } else if (btsRoleSetting.push_direct_degree == 2) {
            mMatchDegreeDetail.setText(R.string.bts_route_match_degree_2);
        } else if (btsRoleSetting.push_direct_degree == 3) {
            mMatchDegreeDetail.setText(R.string.bts_route_match_degree_3);
        } else {
            mMatchDegreeDetail.setText("");
        }
    }


    /**
     * Builds a new listener for each request. The first load, the retry and event reloads all send
     * their reply to resultSetProcess.
     */
    private BtsResponseListener<BtsRoleSetting> getResponseListener() {
        return new BtsResponseListener<BtsRoleSetting>() {
            @Override
            public void onFinish(BtsRoleSetting result) {
                resultSetProcess(result);
            }
        };
    }

    private void loadSettingData() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        BtsRequest.loadRoleSetting(getResponseListener());
    }

    private void resultSetProcess(BtsRoleSetting btsRoleSetting) {
        // The reply is skipped once the activity is finishing, because the rest of the method
        // touches views.
        if (isFinishing()) {
            return;
        }

        // Loading and error layouts are hidden first. After that, either the error layout shows
        // (failed load) or the switches are filled (successful load).
        mLoadingLayout.setVisibility(View.GONE);
        net_error_layout.setVisibility(View.GONE);
        // On failure mBtsRoleSetting keeps its previous value, so the switches go on editing the
        // last loaded setting, or the empty one if no load has succeeded.
        if (!btsRoleSetting.isAvailable()) {
            ToastHelper.showLongError(btsRoleSetting.getFullErrorMsg());
            net_error_layout.setVisibility(View.VISIBLE);
            return;
        }
        fillUI(btsRoleSetting);
        // Stored only after a successful fill. It replaces the object used by the switches and the
        // match-degree row.
        mBtsRoleSetting = btsRoleSetting;

    }


    /**
     * 初始化自定义的标题栏
     */
    private void setTitlebar() {
        mTitleBar = (BtsTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
        mTitleBar.setTitle(R.string.bts_route_pull_setting_title);
        mTitleBar.hideRight();
    }

    /**
     * Starts this screen for a result with BTS_PULL_ORDER_SETTING_REQUEST_CODE. An exception while
     * starting is printed and ignored.
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, BtsPullOrderSettingActivity.class);
        try {
            activity.startActivityForResult(i, BtsCommonDefine.BTS_PULL_ORDER_SETTING_REQUEST_CODE);
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_pull_order_setting);
        // Views are bound before loading because resultSetProcess and fillUI use them.
        // Registration comes before the load, so an event posted meanwhile also triggers a reload.
        setTitlebar();
        bindUI();
        EventBus.getDefault().register(this);
        loadSettingData();
        TraceLog.addLog("pbdxpushset01_sw");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus no longer calls this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "BTS_ROUTE_SETTING_EVENT")
    public void onEvent(BtsRouteSettingEvent event) {
        loadSettingData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

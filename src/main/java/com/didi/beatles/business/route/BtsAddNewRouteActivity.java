/*
 * Lets the user create a commute route by picking start and end addresses through the search
 * screen, a start time, and a return time that is offered only when the user has no route yet.
 * onCreate loads default times from BtsConfig into the hour and minute fields. bindUI then wires
 * the click listeners and shows those times. Search results come back through onActivityResult
 * into mStartAddress and mEndAddress, and the hour-minute dialog reports picks through onResult.
 * addRoute sends the addresses and HH:MM times with BtsRequest.addRoute, and on success it updates
 * the shared route count, posts a route event and closes the screen.
 */
package com.didi.beatles.business.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.event.BtsRouteEvent;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsHourMinuteDialog;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.beatles.utils.BtsParseUtil;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.search.SearchActivity;
import com.didi.common.util.Utils;
import com.didi.common.util.ViewUtil;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;
import com.didi.frame.search.SearchSugView;

/**
 * Registers itself as the hour-minute dialog's callback, so onResult receives picks from both time
 * dialogs and tells them apart by the type passed to newInstance.
 */
public class BtsAddNewRouteActivity extends BtsBaseAc implements BtsHourMinuteDialog.TimePickerCallback {

    private BtsTitleBar      mTitleBar;

    private View             line_1_layout;
    private View             line_2_layout;
    private View             line_3_layout;
    private View             line_4_layout;
    private TextView         line_1_value;
    private TextView         line_2_value;
    private TextView         line_3_value;
    private TextView         line_3_tips;
    private TextView         line_4_value;
    private Button           submit;

    private Address          mStartAddress;
    private Address          mEndAddress;
    /**
     * Passed to the time dialog as its type and compared in onResult to choose which time pair and
     * which label to update.
     */
    private final int        TYPE_START_TIME = 1;
    private final int        TYPE_END_TIME   = 2;

    /**
     * Fallback times used when parseTimeConfig cannot use the config text. An empty config is
     * replaced by "08:30" and "19:30", so 17:30 only survives a home time without a colon or with
     * an out-of-range hour or minute.
     */
    private int              start_time_hour = 8;
    private int              start_time_minute = 30;
    private int              end_time_hour = 17;
    private int              end_time_minute = 30;
    private View.OnClickListener
                     backListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             // Taps for which Utils.isFastDoubleClick returns true are ignored, so
                             // a quick double tap does not open two screens or dialogs.
                             if (!Utils.isFastDoubleClick()) {
                                 finish();
                             }
                         }
                     };
    private View.OnClickListener
                     startAddressListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 redirectToSearch(true);
                             }
                         }
                     };
    private View.OnClickListener
                     endAddressListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 redirectToSearch(false);
                             }
                         }
                     };
    private View.OnClickListener
                     startTimeListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 // The dialog opens on the current start time, and the chosen
                                 // value comes back through onResult with TYPE_START_TIME rather
                                 // than as a return value.
                                 BtsHourMinuteDialog.newInstance(TYPE_START_TIME, 0, 24, start_time_hour, start_time_minute)
                                 .show(getSupportFragmentManager(), "start");
                             }
                         }
                     };
    private View.OnClickListener
                     endTimeListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 BtsHourMinuteDialog.newInstance(TYPE_END_TIME, 0, 24, end_time_hour, end_time_minute)
                                 .show(getSupportFragmentManager(), "end");
                             }
                             
                         }
                     };
    private View.OnClickListener
                     addRoute = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 // Disabled while the request runs so a second tap cannot send a
                                 // duplicate route, and onFinish re-enables it whatever the
                                 // outcome.
                                 submit.setEnabled(false);
                                 // Any loading dialog still on screen is removed first, so only
                                 // one is shown.
                                 DialogHelper.removeLoadingDialog();
                                 DialogHelper.loadingDialog(BtsAddNewRouteActivity.this, getString(R.string.bts_order_process), true, null);
                                 // Times are sent as zero-padded HH:MM, so hour 8 and minute 5
                                 // become "08:05".
                                 String endTime = String.format("%02d:%02d", end_time_hour, end_time_minute);
                                 // A user who already has a route adds a one-way route, so the end
                                 // time is sent as an empty string even though the end_time fields
                                 // still hold a value.
                                 if (BtsRoleInfo.getInstance().getCommonInfo().isHasRoute()) {
                                     endTime = "";
                                 }
                                 // The start time is sent even when line_3_value was left blank,
                                 // so it is the configured or default time until the user picks
                                 // one.
                                 BtsRequest.addRoute(mStartAddress, mEndAddress, String.format("%02d:%02d", start_time_hour, start_time_minute), endTime, new BtsResponseListener<BtsBaseObject>(){
                                     @Override
                                     public void onFinish(BtsBaseObject object) {
                                         DialogHelper.removeLoadingDialog();
                                         submit.setEnabled(true);
                                         // On failure the screen stays open with the button
                                         // enabled again, so the user can retry with the same
                                         // choices.
                                         if (object.isAvailable()) {
                                             ToastHelper.showShortInfo(R.string.bts_route_add_route_success);
                                             // Raised by one for each route added: two for a
                                             // first route sent with its end time (the way back),
                                             // one otherwise, while a successful delete in the
                                             // modify screen lowers it by one.
                                             BtsRoleInfo.getInstance().getCommonInfo().route_count+=
                                                     BtsRoleInfo.getInstance().getCommonInfo().isHasRoute() ? 1 : 2;
                                             // Posted on the BTS_ROUTE_EVENT channel before the
                                             // screen closes, so listeners can react to the new
                                             // route.
                                             Utils.postBtsEvent(new BtsRouteEvent(), "BTS_ROUTE_EVENT");
                                             finish();
                                         } else {
                                             ToastHelper.showLongError(object.getFullErrorMsg());
                                         }
                                     }
                                 });
                             }
                         }
                     };

    /**
     * Starts this screen for a result with BTS_ADD_ROUTE_REQUEST_CODE. Any exception from the
     * launch is printed and swallowed, so the caller sees no error.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, BtsAddNewRouteActivity.class);
        try {
            activity.startActivityForResult(intent, BtsCommonDefine.BTS_ADD_ROUTE_REQUEST_CODE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled search, leaves the current address untouched.
        if (resultCode == Activity.RESULT_OK) {
            // request codes as used in redirectToSearch: 2 = start, 3 = end
            switch (requestCode) {
                case 2:
                    onStartAddressSelected();
                    break;
                case 3:
                    onEndAddressSelected();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseTimeConfig must run before bindUI, because bindUI writes the time fields into the
        // labels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_add_route);
        setTitlebar();
        parseTimeConfig();
        bindUI();
    }

    private void parseTimeConfig() {
        // Work time seeds the start time and home time seeds the end time, and an empty value
        // falls back to a fixed HH:MM text.
        String workTimeText = BtsConfig.getInstance().worktime;
        if (TextUtil.isEmpty(workTimeText)) {
            workTimeText = "08:30";
        }
        String homeTimeText = BtsConfig.getInstance().hometime;
        if (TextUtil.isEmpty(homeTimeText)) {
            homeTimeText = "19:30";
        }
        // Text without a colon leaves both start fields at their defaults. Otherwise each part is
        // kept only if it is a valid hour from 0 to 23 or minute from 0 to 59, so "25:10" keeps
        // the default hour and takes minute 10.
        int index = workTimeText.indexOf(":");
        if (index != -1) {
            int h = BtsParseUtil.parseInt(workTimeText.substring(0, index));
            int hour = start_time_hour;
            if (h >= 0 && h <=23) {
                hour = h;
            }
            start_time_hour = hour;
            int m = BtsParseUtil.parseInt(workTimeText.substring(index+1, workTimeText.length()));
            int minute = start_time_minute;
            if (m >= 0 && m <=59) {
                minute = m;
            }
            start_time_minute = minute;
        }

        // The same rule applies to the end time, so "19:75" gives hour 19 and keeps the default
        // minute.
        index = homeTimeText.indexOf(":");
        if (index != -1) {
            int h = BtsParseUtil.parseInt(homeTimeText.substring(0, index));
            int hour = end_time_hour;
            if (h >= 0 && h <=23) {
                hour = h;
            }
            end_time_hour = hour;
            int m = BtsParseUtil.parseInt(homeTimeText.substring(index+1, homeTimeText.length()));
            int minute = end_time_minute;
            if (m >= 0 && m <=59) {
                minute = m;
            }
            end_time_minute = minute;
        }
    }

    private void setTitlebar() {
        // The title bar offers only a back action here, and the right-hand slot is hidden.
        mTitleBar = (BtsTitleBar)findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
        mTitleBar.setTitle(R.string.bts_route_add_route_activity_title);
        mTitleBar.hideRight();
        ViewUtil.show(mTitleBar);
    }

    private void bindUI() {
        line_1_layout = findViewById(R.id.line_1_layout);
        line_1_value = (TextView)findViewById(R.id.line_1_value);
        line_1_layout.setOnClickListener(startAddressListener);
        line_1_value.setText("");
        line_2_layout = findViewById(R.id.line_2_layout);
        line_2_value = (TextView)findViewById(R.id.line_2_value);
        line_2_layout.setOnClickListener(endAddressListener);
        line_2_value.setText("");
        line_3_layout = findViewById(R.id.line_3_layout);
        line_3_value = (TextView)findViewById(R.id.line_3_value);
        line_3_layout.setOnClickListener(startTimeListener);
        line_3_tips = (TextView)findViewById(R.id.line_3_tips);
        line_4_layout = findViewById(R.id.line_4_layout);
        line_4_value = (TextView)findViewById(R.id.line_4_value);
        line_4_layout.setOnClickListener(endTimeListener);
        submit = (Button)findViewById(R.id.submit);
        submit.setOnClickListener(addRoute);
        // With an existing route, the return-time row is hidden and the start row is relabelled
        // and left blank. Only a first route shows both default times.
        if (BtsRoleInfo.getInstance().getCommonInfo().isHasRoute()) {
            line_4_layout.setVisibility(View.GONE);
            line_3_tips.setText(getString(R.string.bts_route_start_time));
            line_3_value.setText("");
            line_4_value.setText("");
        } else {
            setTime(line_3_value, start_time_hour, start_time_minute);
            setTime(line_4_value, end_time_hour, end_time_minute);
        }
        // Both addresses are still null at this point, so the button starts disabled.
        setSubmitState();
    }

    /**
     * Enables submit only when both addresses are set. Each address callback calls it again after
     * storing its address.
     */
    private void setSubmitState() {
        submit.setEnabled(false);
        if (mStartAddress != null && mEndAddress != null) {
            submit.setEnabled(true);
        }
    }

    private void onStartAddressSelected() {
        // The chosen address is read from LocationHelper, not from the result intent.
        Address address = LocationHelper.getStartAddress();
        // A missing city id is derived from the city name before the address is stored and later
        // sent with the route.
        if (TextUtils.isEmpty(address.cityId)) {
            address.cityId = Utils.getCityIdString(address.city);
        }
        mStartAddress = address;
        line_1_value.setText(address.getDisplayName());
        setSubmitState();
    }

    private void onEndAddressSelected() {
        Address address = LocationHelper.getEndAddress();
        if (TextUtils.isEmpty(address.cityId)) {
            address.cityId = Utils.getCityIdString(address.city);
        }
        mEndAddress = address;
        line_2_value.setText(address.getDisplayName());
        setSubmitState();
    }

    /**
     * Opens the search screen in start or end mode as a pre-order search, with request code 2 for
     * start and 3 for end.
     */
    private void redirectToSearch(boolean isStarted) {
        int searchAddressCode;
        Intent intent;

        intent = new Intent(this, SearchActivity.class);
        if (isStarted) {
            searchAddressCode = SearchSugView.SEARCH_TYPE_START;
        } else {
            searchAddressCode = SearchSugView.SEARCH_TYPE_END;
        }
        int requestCode = isStarted ? 2 : 3;
        intent.putExtra("search_extra_type", searchAddressCode);
        intent.putExtra(
                "search_extra_order_type",
                           SearchSugView.ORDER_TYPE_PREORDER);
        startActivityForResult(intent, requestCode);
    }

    private void setTime(TextView textView, int hour, int minute) {
        textView.setText(String.format("%02d:%02d", hour, minute));
    }

    @Override
    public void onResult(int type, int hour, int minute) {
        if (type == TYPE_START_TIME) {
            start_time_hour = hour;
            start_time_minute = minute;
            setTime(line_3_value, hour, minute);
        } else if (type == TYPE_END_TIME) {
            end_time_hour = hour;
            end_time_minute = minute;
            setTime(line_4_value, hour, minute);
        }
    }
}

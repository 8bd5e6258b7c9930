/*
 * Lets the user edit or delete an existing route passed in the launching intent. parseIntent reads
 * the serialized BtsRoute and its HH:MM departure time, and onCreate closes the screen at once if
 * there is no route. Address picks from the search screen and time picks from the hour-minute
 * dialog write straight into mRoute. The save action in the title bar then sends that whole
 * changed route through BtsRequest.modifyRoute. Delete first asks for confirmation, then calls
 * BtsRequest.delRoute and lowers the shared route count on success; both successful actions post a
 * route event and close the screen.
 */
package com.didi.beatles.business.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.event.BtsRouteEvent;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.model.route.BtsRoute;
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
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.Utils;
import com.didi.frame.search.SearchSugView;
import com.garvidor.didi.psnger.R;

public class BtsModifyRouteActivity extends BtsBaseAc implements BtsHourMinuteDialog.TimePickerCallback {

    private BtsTitleBar      mTitleBar;
    private View             line_1_layout;
    private View             line_2_layout;
    private View             line_3_layout;
    private TextView         line_1_value;
    private TextView         line_2_value;
    private TextView         line_3_value;
    private Button           mDelButton;

    /**
     * Departure time the picker opens on. It defaults to 08:30 and is replaced by the route's own
     * time in parseIntent.
     */
    private int              start_time_hour = 8;
    private int              start_time_minute = 30;
    /**
     * Route being edited. parseIntent fills it and every pick changes it in place, so save and
     * delete both act on this one object.
     */
    BtsRoute                 mRoute;

    private View.OnClickListener
                     backListener = new View.OnClickListener() {
                         public void onClick(View v) {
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
                     delListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 showDelRouteComfirm();
                             }
                         }
                     };
    private View.OnClickListener
                     startTimeListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 // Type 1 is passed, but onResult on this screen ignores the type
                                 // because there is only one time to pick.
                                 BtsHourMinuteDialog.newInstance(1, 0, 24, start_time_hour, start_time_minute)
                                 .show(getSupportFragmentManager(), "start");
                             }
                         }
                     };
    private View.OnClickListener
                     saveListener = new View.OnClickListener() {
                         public void onClick(View v) {
                             if (!Utils.isFastDoubleClick()) {
                                 // Any earlier loading dialog is removed before a new one is shown
                                 // while the save runs, and no button is disabled here.
                                 DialogHelper.removeLoadingDialog();
                                 DialogHelper.loadingDialog(BtsModifyRouteActivity.this, getString(R.string.bts_order_process), true, null);
                                 // Sends mRoute as edited so far, and fields the user did not
                                 // touch go back as they arrived in the intent.
                                 BtsRequest.modifyRoute(mRoute, new BtsResponseListener<BtsBaseObject>(){
                                     @Override
                                     public void onFinish(BtsBaseObject object) {
                                         DialogHelper.removeLoadingDialog();
                                         // On failure the screen stays open with the edits kept in
                                         // mRoute, so saving again resends them.
                                         if (object.isAvailable()) {
                                             ToastHelper.showShortInfo(R.string.bts_route_save_route_success);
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
     * A null route is only logged and the screen is not launched. Otherwise the route is put as a
     * serializable extra under "route", which parseIntent reads back.
     */
    public static void startActivity(Activity activity, BtsRoute route) {
        Intent intent = new Intent(activity, BtsModifyRouteActivity.class);
        if (route == null) {
            Log.e("error", "route is null");
            return;
        }
        intent.putExtra("route", route);
        try {
            activity.startActivityForResult(intent, BtsCommonDefine.BTS_MODIFY_ROUTE_REQUEST_CODE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_modify_route);
        // Every later step reads mRoute, so the screen closes before any view is bound when the
        // intent carries no route.
        if (!parseIntent()) {
            finish();
            return;
        }
        setTitlebar();
        bindUI();
    }

    /**
     * Returns false only when there is no intent or no route. A missing or colon-less departure
     * time still succeeds and keeps the 08:30 default.
     */
    private boolean parseIntent() {
        boolean result = true;
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        mRoute = (BtsRoute) intent.getSerializableExtra("route");
        if (mRoute == null) {
            Log.e("error", "route is null");
            return false;
        }
        if (!TextUtils.isEmpty(mRoute.departure_time)) {
            int index = mRoute.departure_time.indexOf(":");
            if (index != -1) {
                String hourStr = mRoute.departure_time.substring(0, index);
                String minuteStr = mRoute.departure_time.substring(index+1);
                int hour = BtsParseUtil.parseInt(hourStr);
                int minute = BtsParseUtil.parseInt(minuteStr);
                // Out-of-range parts are clamped: a negative hour becomes 6, an hour over 23
                // becomes 23, and the minute is held to 0 through 59, so "27:75" gives 23:59.
                if (hour < 0) {
                    hour =6;
                }
                if (hour > 23) {
                    hour =23;
                }
                if (minute < 0) {
                    minute =0;
                }
                if (minute > 59) {
                    minute =59;
                }
                start_time_hour = hour;
                start_time_minute = minute;
            }
        }
        return result;
    }

    private void setTitlebar() {
        mTitleBar = (BtsTitleBar)findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
        mTitleBar.setTitle(R.string.bts_route_modify_activity_title);
        mTitleBar.setRightText(R.string.bts_route_modify_activity_right_title, saveListener);
    }

    private void bindUI() {
        line_1_layout = findViewById(R.id.line_1_layout);
        line_1_value = (TextView)findViewById(R.id.line_1_value);
        line_1_layout.setOnClickListener(startTimeListener);
        // The label shows the raw departure_time text, while the picker opens on the clamped
        // values from parseIntent.
        line_1_value.setText(mRoute.departure_time);
        line_2_layout = findViewById(R.id.line_2_layout);
        line_2_value = (TextView)findViewById(R.id.line_2_value);
        line_2_value.setText(mRoute.from_name);
        line_2_layout.setOnClickListener(startAddressListener);
        line_3_layout = findViewById(R.id.line_3_layout);
        line_3_value = (TextView)findViewById(R.id.line_3_value);
        line_3_value.setText(mRoute.to_name);
        line_3_layout.setOnClickListener(endAddressListener);
        // The layout's submit button serves as the delete button on this screen.
        mDelButton = (Button)findViewById(R.id.submit);
        mDelButton.setOnClickListener(delListener);
    }

    private void onStartAddressSelected() {
        Address address = LocationHelper.getStartAddress();
        if (TextUtils.isEmpty(address.cityId)) {
            address.cityId = Utils.getCityIdString(address.city);
        }
        // When the chosen address has no detail text, its display name is also stored as the
        // address, and the city id is filled from the city name first.
        mRoute.from_address = TextUtils.isEmpty(address.address) ? address.getDisplayName() : address.address;
        mRoute.from_city_id = address.cityId;
        mRoute.from_lat = address.lat;
        mRoute.from_lng = address.lng;
        mRoute.from_name = address.getDisplayName();
        line_2_value.setText(address.getDisplayName());
    }

    private void onEndAddressSelected() {
        Address address = LocationHelper.getEndAddress();
        if (TextUtils.isEmpty(address.cityId)) {
            address.cityId = Utils.getCityIdString(address.city);
        }
        // The destination follows the same rules as the start, writing the to_ fields instead of
        // the from_ fields.
        mRoute.to_address = TextUtils.isEmpty(address.address) ? address.getDisplayName() : address.address;
        mRoute.to_city_id = address.cityId;
        mRoute.to_lat = address.lat;
        mRoute.to_lng = address.lng;
        mRoute.to_name = address.getDisplayName();
        line_3_value.setText(address.getDisplayName());
    }

    /**
     * Opens the search screen in start or end mode, and request code 2 or 3 tells onActivityResult
     * which route fields to overwrite.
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
        // Also writes the zero-padded time back into mRoute.departure_time so a later save sends
        // it, so hour 7 and minute 5 give "07:05".
        start_time_hour = hour;
        start_time_minute = minute;
        setTime(line_1_value, hour, minute);
        mRoute.departure_time = String.format("%02d:%02d", hour, minute);
    }

    private void showDelRouteComfirm() {
        // The delete request is sent only from submit, and cancel just closes the dialog.
        final DialogHelper mDialogHelper = new DialogHelper(this);
        mDialogHelper.setTitleContent("", getString(R.string.bts_route_del_route_desc));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setSubmitBtnText(R.string.bts_order_ok);
        mDialogHelper.setCancelBtnText(R.string.bts_order_cancel_button);
        mDialogHelper.setListener(new DialogHelper.DialogHelperListener(){
            @Override
            public void cancel() {
                super.cancel();
                mDialogHelper.cancel();
            }

            @Override
            public void submit() {
                super.submit();
                DialogHelper.removeLoadingDialog();
                // The route is passed whole, including any unsaved edits made on this screen.
                DialogHelper.loadingDialog(BtsModifyRouteActivity.this, getString(R.string.bts_order_process), false, null);
                BtsRequest.delRoute(mRoute, new BtsResponseListener<BtsBaseObject>(){
                    @Override
                    public void onFinish(BtsBaseObject object) {
                        DialogHelper.removeLoadingDialog();
                        if (object.isAvailable()) {
                            ToastHelper.showShortInfo(R.string.bts_route_del_route_success);
                            // finish only schedules the close, so the count update and event
                            // posting below still run in this callback.
                            finish();
                            BtsRoleInfo.getInstance().getCommonInfo().route_count--;
                            Utils.postBtsEvent(new BtsRouteEvent(), "BTS_ROUTE_EVENT");
                        } else {
                            ToastHelper.showLongError(object.getFullErrorMsg());
                        }
                    }
                });
            }
        });
        mDialogHelper.show();
    }
}

/*
 * Takes an order id from the launching intent, shows a loading view and requests that order's
 * passenger info. When the reply is available it opens one of two screens, chosen by the order's
 * status, and closes itself; otherwise it shows an error view whose click sends the same request
 * again. The static startActivity puts the id under the "order" extra and starts this screen for a
 * result.
 */
package com.didi.beatles.ui.activity.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.beatles.model.order.BtsOrderPassenger;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

public class BtsPassengerOrderDetailActivity extends BtsBaseAc {

    /**
     * Set by parseIntent before any request and reused unchanged by every retry.
     */
    private String mOrderId = "";

    private View   net_error_layout;
    private View   mLoadingLayout;

    private OnClickListener backListener        = new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        finish();
                                                    }
                                                };

    private OnClickListener reloadOrderListener = new OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        // A tap that Utils.isFastDoubleClick reports as a
                                                        // fast double click is ignored, so a quick second
                                                        // tap sends no extra request.
                                                        if (!Utils.isFastDoubleClick()) {
                                                            loadOrderInfo(mOrderId);
                                                        }
                                                    }
                                                };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bts_passenger_order_detail);

        // Runs before any view lookup; with no intent or an empty id the screen closes at once, so
        // loadOrderInfo never runs with an empty id.
        if (!parseIntent()) {
            finish();
            return;
        }
        mLoadingLayout = findViewById(R.id.loadingLayout);
        mLoadingLayout.setVisibility(View.VISIBLE);

        net_error_layout = findViewById(R.id.net_error_layout);
        // Stays hidden until a reply fails the isAvailable check.
        net_error_layout.setVisibility(View.GONE);
        net_error_layout.setOnClickListener(reloadOrderListener);
        initTitlebar();
        loadOrderInfo(mOrderId);
    }

    private void initTitlebar() {
        BtsTitleBar title_bar = (BtsTitleBar) findViewById(R.id.passenger_wait_title_bar);
        title_bar.setLeftDrawableListener(backListener);
        title_bar.setTitle(R.string.bts_common_loading_msg);
    }

    private void loadOrderInfo(String orderId) {
        // Shown again here because retries come from the error view after the loading view was
        // hidden.
        mLoadingLayout.setVisibility(View.VISIBLE);
        BtsRequest.getOrderInfoForPassenger(orderId, "",
                new BtsResponseListener<BtsOrderPassenger>() {

                    @Override
                    public void onFinish(BtsOrderPassenger orderInfo) {

                        // Both views are hidden before branching, so a reply that fails after a
                        // retry shows only the error view.
                        mLoadingLayout.setVisibility(View.GONE);
                        net_error_layout.setVisibility(View.GONE);
                        if (orderInfo.isAvailable()) {
                            // Only status "0" opens the waiting-for-car screen; any other value,
                            // including null, which TextUtils.equals treats as unequal, opens the
                            // waiting-for-driver screen.
                            if (TextUtils.equals(orderInfo.status, "0")) {
                                BtsPassengerWaitingForCarActivity.startActivity(
                                        BtsPassengerOrderDetailActivity.this, orderInfo);
                            } else {
                                BtsPassengerWaitingForDriverActivity.startActivity(
                                        BtsPassengerOrderDetailActivity.this, orderInfo);
                            }
                            // Closes this screen after forwarding, so going back skips it.
                            finish();
                        } else {
                            net_error_layout.setVisibility(View.VISIBLE);
                            // The error view set visible above accepts taps that retry through
                            // reloadOrderListener.
                            ToastHelper.showLongError(orderInfo.getFullErrorMsg());
                        }
                    }
                });

    }

    private boolean parseIntent() {
        Intent intent = getIntent();

        if (intent == null) {

            return false;
        }

        // startActivity stores a String, which is a CharSequence, so the cast holds for ids put
        // there.
        mOrderId = (String) intent.getCharSequenceExtra("order");

        if (TextUtils.isEmpty(mOrderId)) {
            LogUtil.d("order id is empty.");
            return false;
        }

        return true;
    }

    public static void startActivity(Activity c, String order_id) {
        // A null or empty id is logged and nothing starts.
        if (TextUtils.isEmpty(order_id)) {
            LogUtil.d("order id is empty.");
            return;
        }
        // Any exception while building or starting the intent is printed and not rethrown.
        try {
            Intent intent = new Intent(c, BtsPassengerOrderDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("order", order_id);
            // The caller can recognise this screen's result in onActivityResult by
            // BTS_PASSENGER_ORDER_DETAIL_REQUEST_CODE.
            c.startActivityForResult(intent, BtsCommonDefine.BTS_PASSENGER_ORDER_DETAIL_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

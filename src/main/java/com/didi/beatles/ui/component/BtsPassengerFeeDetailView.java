/*
 * Builds the passenger's fee breakdown. fillPrice, also called by the driver view, clears and
 * refills a row container together with the total, paid and detail-link views from one price
 * object. setFeeData adds a coupon entry that opens a coupon picker for a result. init must run
 * first to inflate the layout and bind the views.
 */
package com.didi.beatles.ui.component;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.beatles.common.BtsCommonListeners;
import com.didi.beatles.model.order.BtsOrderPassenger;
import com.didi.beatles.model.order.BtsPrice;
import com.didi.beatles.ui.activity.h5.BtsH5Utils;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

/**
 * 乘客待支付时的费用明细：各项费用、优惠、实付金额；可选择优惠券、查看计费详情
 */
public class BtsPassengerFeeDetailView extends LinearLayout {

    private LinearLayout mItems;
    private TextView mTotal;
    private TextView mReal;
    private TextView mCoupon;
    private TextView mDetail;

    public BtsPassengerFeeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.bts_fee_detail_view, this, true);
        mItems = (LinearLayout) findViewById(R.id.bts_fee_items);
        mTotal = (TextView) findViewById(R.id.bts_fee_total);
        mReal = (TextView) findViewById(R.id.bts_fee_real);
        mCoupon = (TextView) findViewById(R.id.bts_fee_coupon);
        mDetail = (TextView) findViewById(R.id.bts_fee_detail);
    }

    public void setFeeData(final BtsOrderPassenger order) {
        if (order == null) {
            return;
        }
        final BtsPrice price = order.btsPrice;
        fillPrice(price, order.order_id, BtsCommonDefine.BTS_ROLE_PASSENGER, BtsCommonDefine.BTS_PASSENGER_PRICE_DETAIL_REQUEST_CODE,
                mItems, mTotal, mReal, mDetail, true);
        // The coupon entry appears only when the price carries a coupon URL; with a null price it
        // is hidden, which matches the cleared state fillPrice leaves.
        if (price != null && !TextUtils.isEmpty(price.coupon_url)) {
            mCoupon.setVisibility(View.VISIBLE);
            mCoupon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick repeated taps are ignored. The cast requires the view to sit in an
                    // Activity context, and the result returns to that activity under
                    // BTS_PASSENGER_SELECT_COUPON.
                    if (!Utils.isFastDoubleClick()) {
                        BtsH5Utils.startConponSelectForResult((Activity) getContext(), price.coupon_url,
                                order.order_id, BtsCommonDefine.BTS_PASSENGER_SELECT_COUPON);
                    }
                }
            });
        } else {
            mCoupon.setVisibility(View.GONE);
        }
    }

    /**
     * 按 price 填写费用行；price 为 null 时只清空。withDiscount 为 true 时列出优惠
     */
    static void fillPrice(BtsPrice price, String orderId, int role, int requestCode, LinearLayout items,
            TextView total, TextView real, TextView detail, boolean withDiscount) {
        // Rows are cleared first so that a repeated call replaces the list instead of appending to
        // it.
        items.removeAllViews();
        if (price == null) {
            total.setText("");
            real.setText("");
            detail.setVisibility(View.GONE);
            return;
        }
        Context context = items.getContext();
        total.setText(context.getString(R.string.bts_fee_yuan, price.getTotalPrice()));
        real.setText(context.getString(R.string.bts_fee_yuan, price.getRealPrice()));
        // Each price item becomes one row formatted with bts_fee_yuan. Discount rows follow,
        // formatted with bts_fee_discount_yuan, only when withDiscount is set, so the driver view
        // lists charges alone.
        for (BtsPrice.PriceItem item : price.getPriceItems()) {
            addRow(items, item.name, context.getString(R.string.bts_fee_yuan, item.value));
        }
        if (withDiscount) {
            for (BtsPrice.DiscountPrice discount : price.getDiscountPriceList()) {
                addRow(items, discount.name, context.getString(R.string.bts_fee_discount_yuan, discount.value));
            }
        }
        // The detail link's listener is built with this call's order id, request code and role, so
        // the caller that supplied them gets the result. The context cast assumes an Activity.
        if (TextUtils.isEmpty(price.detail_url)) {
            detail.setVisibility(View.GONE);
        } else {
            detail.setVisibility(View.VISIBLE);
            detail.setOnClickListener(BtsCommonListeners.getPriceDetailListener((Activity) context,
                    price.detail_url, orderId, requestCode, role));
        }
    }

    /**
     * Inflates one bts_fee_item row against items for its layout params without attaching it, then
     * fills the name and value and appends the row.
     */
    private static void addRow(LinearLayout items, String name, String value) {
        View row = LayoutInflater.from(items.getContext()).inflate(R.layout.bts_fee_item, items, false);
        ((TextView) row.findViewById(R.id.bts_fee_item_name)).setText(name);
        ((TextView) row.findViewById(R.id.bts_fee_item_value)).setText(value);
        items.addView(row);
    }
}

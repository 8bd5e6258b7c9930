/*
 * Shows the driver's fee breakdown by reusing the passenger view's static fillPrice without
 * discount rows, and falls back to the flat order price when there is no breakdown. init must run
 * before setFeeData, because it inflates the layout and binds the views that setFeeData writes to.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.beatles.model.order.BtsOrderDriver;
import com.didi.beatles.utils.BtsCommonDefine;
import com.garvidor.didi.psnger.R;

/**
 * 车主等待乘客支付时的费用明细；没有明细时只显示订单价格
 */
public class BtsDriverFeeDetailView extends LinearLayout {

    private LinearLayout mItems;
    private TextView mTotal;
    private TextView mReal;
    private TextView mDetail;

    public BtsDriverFeeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.bts_fee_detail_view, this, true);
        mItems = (LinearLayout) findViewById(R.id.bts_fee_items);
        mTotal = (TextView) findViewById(R.id.bts_fee_total);
        mReal = (TextView) findViewById(R.id.bts_fee_real);
        mDetail = (TextView) findViewById(R.id.bts_fee_detail);
        // The shared layout's coupon entry is hidden here and nothing in this view shows it again.
        findViewById(R.id.bts_fee_coupon).setVisibility(View.GONE);
    }

    public void setFeeData(BtsOrderDriver order) {
        if (order == null) {
            return;
        }
        BtsPassengerFeeDetailView.fillPrice(order.priceDetails, order.order_id, BtsCommonDefine.BTS_ROLE_DRIVER,
                BtsCommonDefine.BTS_DRIVER_PRICE_DETAIL_REQUEST_CODE, mItems, mTotal, mReal, mDetail, false);
        // For a null breakdown, fillPrice has already cleared the rows and blanked the totals;
        // these lines then put order.price into both the total and the paid amount.
        if (order.priceDetails == null) {
            mTotal.setText(getContext().getString(R.string.bts_fee_yuan, order.price));
            mReal.setText(getContext().getString(R.string.bts_fee_yuan, order.price));
        }
    }
}

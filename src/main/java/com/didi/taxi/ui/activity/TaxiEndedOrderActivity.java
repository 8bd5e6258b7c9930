/*
 * Shows a closed or finished taxi order from the taxi business's sendable order: start and end
 * names, departure time and a status line. It slides in with custom animations. onBackPressed
 * plays the reverse animation, so the title back button and system back both get it.
 */
package com.didi.taxi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.didi.common.base.BaseActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

/**
 * 已结束（关闭）的出租车订单：显示起终点、出发时间和订单状态
 */
public class TaxiEndedOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.taxi_ended_order);

        Button back = (Button) findViewById(R.id.taxi_ended_order_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        // With no sendable taxi order, the layout keeps its default texts.
        if (order == null) {
            return;
        }
        ((TextView) findViewById(R.id.taxi_ended_order_txt_from)).setText(order.getStartDisplayName());
        ((TextView) findViewById(R.id.taxi_ended_order_txt_to)).setText(order.getEndDisplayName());
        ((TextView) findViewById(R.id.taxi_ended_order_txt_time)).setText(
                order.getCommonAttri() == null ? "" : order.getCommonAttri().departureTime);
        // A closed flag of 1 selects the "closed" text. Any other value, 0 included, selects
        // "finished".
        int status = order.getClosed() == 1 ? R.string.taxi_ended_order_closed : R.string.taxi_ended_order_finished;
        ((TextView) findViewById(R.id.taxi_ended_order_txt_status)).setText(status);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}

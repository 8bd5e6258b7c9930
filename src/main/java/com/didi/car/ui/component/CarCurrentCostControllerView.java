/*
 * Shows the running fare of a trip in progress: the total in a text view and a dotted list of
 * charges in CarCostDetailItemsView. It takes two model types through overloaded
 * setCarOrderTotalCount methods. The newer model supplies ready labels and values. The older one
 * has numeric fees that are turned into localized labels with a currency suffix. Back-button and
 * instruction clicks go to the listener from setListener.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.car.model.CarFeeItemInfo;
import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.common.base.BaseLayout;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.TextUtil;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class CarCurrentCostControllerView extends BaseLayout {
    public interface CarCurrentCostControllerListener {
        public void onCurrentCostInstructionClicked(View view);

        public void onTitleLeftClicked(View view);

        public void onTitleRightClicked(View view);
    }

    @ViewInject(id = R.id.cost_detail_items_txt)
    private CarCostDetailItemsView mViewItems;
    @ViewInject(id = R.id.cost_detail_paid_txt_cost)
    private TextView mTxtPaidCost;

    @ViewInject(id = R.id.cost_detail_title_bar)
    private TitleBar mTitleBar;
    @ViewInject(
            click = "onCurrentCostInstructionClicked",
            id = R.id.cost_detail_price_instruction_layout
    )
    private ViewGroup mLayoutInstruction;
    private CarCurrentCostControllerListener mListener;

    public CarCurrentCostControllerView(Context context) {
        super(context);

        init();
    }

    public CarCurrentCostControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CarCurrentCostControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Only the back button is wired here; no right button is registered, so onTitleRightClicked is
     * reached only through a direct call.
     */
    private void init() {
        mTitleBar.setTitle(R.string.detail_current);
        mTitleBar.showLeftBackDrawable(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onTitleLeftClicked(view);
            }

        });
    }

    private void setText(TextView view, String value) {
        if (!TextUtils.isEmpty(value)) {
            view.setText(value);
        }
    }

    public void onCurrentCostInstructionClicked(View view) {
        mListener.onCurrentCostInstructionClicked(view);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_current_cost;
    }

    protected void onTitleLeftClicked(View view) {
        mListener.onTitleLeftClicked(view);
    }

    protected void onTitleRightClicked(View view) {
        mListener.onTitleRightClicked(view);
    }

    /**
     * Every server item is added, including zero values, with no isValid-style filtering. Values
     * are used as sent, with no currency suffix.
     */
    public void setCarOrderTotalCount(CarOrderNewRealtimeCount realtimeCount) {

        setText(mTxtPaidCost, TextUtil.valueOf(realtimeCount.totalFee));

        Map<String, String> items = new LinkedHashMap<String, String>();
        for(CarFeeItemInfo feeItem : realtimeCount.feeItemInfos){
            items.put(feeItem.feeLabel, feeItem.feeValue);
        }
        mViewItems.setItems(items);
    }

    /**
     * Numeric fields show only when greater than zero, so a zero or negative fee gives no row.
     * Rows follow the insertion order below.
     */
    public void setCarOrderTotalCount(CarOrderRealtimeCount realtimeCount) {

        setText(mTxtPaidCost, TextUtil.valueOf(realtimeCount.fee));

        Map<String, String> items = new LinkedHashMap<String, String>();
        // Labels here are loaded through ResourcesHelper instead of this view's own resources.
        String yuan = ResourcesHelper.getString(R.string.pay_yuan);
        if (realtimeCount.startFee > 0) {
            items.put(ResourcesHelper.getString(R.string.detail_fee_start),
                    TextUtil.valueOf(realtimeCount.startFee) + yuan);
        }
        if (realtimeCount.drivingFee > 0) {

            // The distance is formatted with TextUtil.valueOf, while the fee is formatted with
            // String.valueOf.
            items.put(ResourcesHelper.getString(R.string.detail_fee_driving,
                    TextUtil.valueOf(realtimeCount.distance)),
                    String.valueOf(realtimeCount.drivingFee) + yuan);
        }
        if (realtimeCount.speedSlowFee > 0) {
            items.put(ResourcesHelper.getString(R.string.detail_fee_slow,
                            TextUtil.valueOf(realtimeCount.slow)),
                    String.valueOf(realtimeCount.speedSlowFee) + yuan);
        }
        if (realtimeCount.nightFee > 0) {
            items.put(ResourcesHelper.getString(R.string.detail_fee_night,
                            TextUtil.valueOf(realtimeCount.nightDistance)),
                    String.valueOf(realtimeCount.nightFee) + yuan);
        }
        if (realtimeCount.emptyFee > 0) {
            items.put(ResourcesHelper.getString(R.string.detail_fee_empty,
                            TextUtil.valueOf(realtimeCount.emptyDistance)),
                    String.valueOf(realtimeCount.emptyFee) + yuan);
        }

        // 动态调价展示
        if (realtimeCount.dynamicPriceValue > 0) {
            // The label is the server's dynamicPriceTitle as given.
            items.put(realtimeCount.dynamicPriceTitle,
                    String.valueOf(realtimeCount.dynamicPriceValue) + yuan);
        }

        mViewItems.setItems(items);
    }

    public void setListener(CarCurrentCostControllerListener listener) {
        mListener = listener;
    }
}

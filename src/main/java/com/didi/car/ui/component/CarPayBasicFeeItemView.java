/*
 * A single fee-detail row that inflates car_pay_basicfee_item into itself and shows a title beside
 * a value; CarPayBasicFeeView creates these rows and fills them through fillData.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

/**
 * 
 * 车费随明细 条目
 */
public class CarPayBasicFeeItemView extends RelativeLayout {

    private TextView mTxtPayTitle;
    private TextView mTxtPayValue;

    public CarPayBasicFeeItemView(Context context) {
        super(context);
        init();
    }

    public CarPayBasicFeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarPayBasicFeeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.car_pay_basicfee_item, this);
        mTxtPayTitle = (TextView) view.findViewById(R.id.pay_type_title);
        mTxtPayValue = (TextView) view.findViewById(R.id.pay_type_value);
        // The value text is forced visible whatever the layout sets, so the value passed to
        // fillData always shows.
        mTxtPayValue.setVisibility(View.VISIBLE);
    }

    /**
     * Can be called again on the same row to overwrite both texts.
     */
    public void fillData(String title, String value) {
        mTxtPayTitle.setText(title);
        mTxtPayValue.setText(value);
    }
}

/*
 * A key/value row for an order payment screen, with an optional arrow image. Each constructor
 * inflates car_order_pay_item into this layout and keeps the key, value and arrow views. fillData
 * sets both texts, and updateItemView and updateItemViewKey change one text each.
 * getCarOrderPayItemValue hands out the value view for direct changes, and a click listener can be
 * set for the whole row.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

public class CarOrderPayItemView extends RelativeLayout {

    private TextView carOrderPayItemKey;
    private TextView carOrderPayItemValue;
    private ImageView carOrderPayItemArrow;
    
    public CarOrderPayItemView(Context context) {
        super(context);
        init();
    }
    
    public CarOrderPayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CarOrderPayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.car_order_pay_item, this);
        carOrderPayItemKey = (TextView) v.findViewById(R.id.car_order_pay_item_txt_key);
        carOrderPayItemValue = (TextView) v.findViewById(R.id.car_order_pay_item_txt_value);
        carOrderPayItemArrow = (ImageView) v.findViewById(R.id.car_order_pay_item_arrow);
    }
    
    public void fillData(String key,String value) {
        carOrderPayItemKey.setText(key);
        carOrderPayItemValue.setText(value);
    }
    
    public TextView getCarOrderPayItemValue() {
        // Returns the live child view, so changes made through it show in this row.
        return carOrderPayItemValue;
    }

    public void setCarOderPayItemClickListener(OnClickListener listener) {
        // The listener goes on the whole row, not on the arrow alone.
        this.setOnClickListener(listener);
    }
    
    public void showArrowImage(boolean show) {
        if (show) {
            carOrderPayItemArrow.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the arrow's space, so views laid out against it can move into that gap.
            carOrderPayItemArrow.setVisibility(View.GONE);
        }
    }
    
    public void updateItemView(String txt){
        carOrderPayItemValue.setText(txt);
    }
    
    public void updateItemViewKey(String txt){
        carOrderPayItemKey.setText(txt);
    }
    
}

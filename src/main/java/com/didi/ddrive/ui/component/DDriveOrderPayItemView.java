/*
 * One tappable row in the payment section, with a key label, a value text and an arrow icon,
 * inflated from its own layout in every constructor. fillData shows the value as a deduction
 * amount or, when no value is given, a prompt to choose a voucher.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

import x.RelativeLayout;

public class DDriveOrderPayItemView extends RelativeLayout {

    private TextView payItemKey;

    private TextView payItemValue;
    
    private View mArrowIcon;

    public DDriveOrderPayItemView(Context context) {
        super(context);
        init();
    }

    public DDriveOrderPayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DDriveOrderPayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ddrive_order_pay_item, this);
        payItemKey = (TextView) view.findViewById(R.id.txt_key);
        payItemValue = (TextView) view.findViewById(R.id.txt_value);
        mArrowIcon = view.findViewById(R.id.arrow_icon);
    }
    
    /**
     * Exposes the value TextView so callers can change its text or style directly.
     */
    public TextView getPayItemValue() {
        return payItemValue;
    }

    /**
     * A non-empty value becomes "-" + value + the yuan string, for example "5.00" shows as "-5.00"
     * followed by the unit; an empty or null value shows the voucher-choose prompt instead.
     */
    public void fillData(String key, String value) {
        payItemKey.setText(key);
        
        String unitString = ResourcesHelper.getString(R.string.pay_yuan);
        
        if(!TextUtil.isEmpty(value)) {
            payItemValue.setText("-" + value + unitString );
        } else {
            payItemValue.setText(R.string.ddrive_voucher_deduction_choose );
        }
    }
    
    /**
     * The listener is set on the whole row, so a tap anywhere in it triggers it.
     */
    public void setPayItemClickListener(OnClickListener listener){
        setOnClickListener(listener);
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden arrow takes no space in the row.
     */
    public void showArrowImage(boolean isVisible){
        mArrowIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows a collapsed fee breakdown that expands on tap. setItems keeps a title-to-value map and
 * adds one "more detail" row to the container. Tapping that row removes it, and showAllBasicView
 * then appends one CarPayBasicFeeItemView per map entry. Rows go into the inflated
 * car_pay_type_view_container, not directly into this layout.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.util.LogUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 
 * 车费随明细.
 */
public class CarPayBasicFeeView extends RelativeLayout {

    private Context mContext;
    private LinearLayout mContentView;
    /**
     * Holds the caller's map reference itself, so entries the caller changes before the tap show
     * up in the expanded rows.
     */
    private Map<String, String> mItems;

    public CarPayBasicFeeView(Context context) {
        super(context);
        init(context);
    }

    public CarPayBasicFeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarPayBasicFeeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private CarPayBasicFeeItemView generatePayItemView(String title, String value) {
        CarPayBasicFeeItemView payItem = new CarPayBasicFeeItemView(mContext);
        payItem.fillData(title, value);
        WindowUtil.resizeRecursively(payItem);
        return payItem;
    }

    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.car_pay_basicfee_view, this);
        mContentView = (LinearLayout) view.findViewById(R.id.car_pay_type_view_container);
    }

    public CarPayBasicFeeItemView addPayItemView(String key, String value) {
        CarPayBasicFeeItemView payItem = generatePayItemView(key, value);
        mContentView.addView(payItem);
        return payItem;
    }

    public void setItems(Map<String, String> items) {
        LogUtil.d("setItems");

        // A null or empty map leaves the view and any earlier mItems untouched.
        if (items == null || items.size() == 0)
            return;

        mItems = items;

        LogUtil.d("setItems size :" + mItems.size());

        // Each successful call appends another expander row; an earlier row is removed only by its
        // own tap.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.car_single_item, null);
        WindowUtil.resizeRecursively(view);

        // view is final so the click handler can remove exactly this expander row before adding
        // the detail rows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContentView.removeView(view);
                showAllBasicView();
            }
        });
        TextView txtBody = (TextView) view.findViewById(R.id.pay_type_title);
        txtBody.setText(R.string.car_more_detail_txt);
        mContentView.addView(view);
    }

    /**
     * Needs mItems from an earlier non-empty setItems, otherwise entrySet throws
     * NullPointerException. Rows follow the map's iteration order, and a null key or value throws
     * on toString. Calling this twice appends all entries again.
     */
    public void showAllBasicView() {
        Set<Entry<String, String>> maps = mItems.entrySet();
        Iterator<Entry<String, String>> it = maps.iterator();
        Entry<String, String> entrys = null;
        while (it.hasNext()) {
            entrys = it.next();
            addPayItemView(entrys.getKey().toString(), entrys.getValue().toString());
        }
    }

}

/*
 * One payment-channel row with an icon, a title, an optional description, a value text and a
 * checkbox, inflated from car_pay_type_item. The URL variant of fillData builds a checkable
 * channel row and loads its icon asynchronously. The resource variant builds a row whose checkbox
 * is hidden and which shows a fixed value. Both store the int payment code as the view tag, which
 * CarPayTypeView.onItemClick reads back to track the selection.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.cache.ImageWorker;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

public class CarPayTypeItemView extends RelativeLayout {

    private ImageView mImgViewPayIcon;
    private TextView mTxtPayTitle;
    private TextView mTxtPayExt;
    private TextView mTxtPayValue;
    private CheckBox mCBPaySelect;

    public CarPayTypeItemView(Context context) {
        super(context);
        init();
    }

    public CarPayTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarPayTypeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.car_pay_type_item, this);
        mImgViewPayIcon = (ImageView) view.findViewById(R.id.pay_type_icon);
        mTxtPayTitle = (TextView) view.findViewById(R.id.pay_type_title);
        mTxtPayExt = (TextView) view.findViewById(R.id.pay_type_title_ext);
        mTxtPayValue = (TextView) view.findViewById(R.id.pay_type_value);
        mCBPaySelect = (CheckBox) view.findViewById(R.id.pay_type_checkbox);
    }

    public void fillData(int tag, String iconUrl, String title, String ext) {
        // The icon arrives through this callback after fetchCallback returns, so the row first
        // shows the layout's own background. A null bitmap leaves it unchanged.
        ImageWorker.ImageloadCallback call = new ImageWorker.ImageloadCallback() {
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(BitmapDrawable bmp) {
                if (mImgViewPayIcon != null && bmp != null) {
                    mImgViewPayIcon.setBackgroundDrawable(bmp);
                }
            }
        };
        ImageFetcher.fetchCallback(iconUrl, call);
        //显示paychannel name;
        mTxtPayTitle.setText(title);
        //显示paychannel description;
        if (!TextUtil.isEmpty(ext)) {
            mTxtPayExt.setText(ext);
            mTxtPayExt.setVisibility(View.VISIBLE);
        } else {
            mTxtPayExt.setVisibility(View.GONE);
        }
        // setTag boxes the int as an Integer, and CarPayTypeView turns it back into a number with
        // toString and Integer.parseInt.
        setTag(tag);
    }
    
    @SuppressWarnings("deprecation")
    public void fillData(int tag, int imgResId, String title, String value) {
        mImgViewPayIcon.setBackgroundDrawable(ResourcesHelper.getDrawable(imgResId));
        mTxtPayTitle.setText(title);
        mTxtPayExt.setVisibility(View.GONE);
        // Hiding the checkbox doesn't change its checked state; isChecked and toogle still read
        // and flip it.
        mCBPaySelect.setVisibility(View.GONE);
        mTxtPayValue.setVisibility(View.VISIBLE);
        mTxtPayValue.setText(value);
        setTag(tag);
    }

    public boolean isChecked() {
        return mCBPaySelect.isChecked();
    }

    /**
     * The listener covers the whole row, not just the checkbox.
     */
    public void setCarOderPayItemClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setChecked(boolean isCheck) {
        mCBPaySelect.setChecked(isCheck);
    }

    /**
     * CarPayTypeView calls this before reading isChecked to decide the new selection.
     */
    public void toogle() {
        boolean isChecked = mCBPaySelect.isChecked();
        mCBPaySelect.setChecked(!isChecked);
    }
}

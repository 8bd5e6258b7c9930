/*
 * Shows a consultation message with yes and no buttons. onInitLayoutResId names the layout for
 * BaseLayout, and the @ViewInject annotations bind the text and both buttons and route their
 * clicks to onNoClicked and onYesClicked. Those methods forward the click to the
 * TimeConsultListener set through setListener.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.Button;

/**
 * 
 * 时间咨询.
 */
public class CarTimeConsultView extends BaseLayout {

    public interface TimeConsultListener {
        void onTimeConsultYesClicked(View v);

        void onTimeConsultNoClicked(View v);
    }

    private TimeConsultListener mListener;
    @ViewInject(id = R.id.car_wait_for_arrival_consult_txt)
    private TextView mTxtConsult;
    /**
     * The click string must match a public method name below, so renaming either method means
     * changing its string too.
     */
    @ViewInject(id = R.id.car_wait_for_arrival_consult_no_btn, click = "onNoClicked")
    private Button mBtnNo;
    @ViewInject(id = R.id.car_wait_for_arrival_consult_yes_btn, click = "onYesClicked")
    private Button mBtnYes;

    public CarTimeConsultView(Context context) {
        super(context);
        init();
    }

    public CarTimeConsultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarTimeConsultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_wait_for_arrival_time_consult;
    }

    /**
     * Clicks are ignored while no listener is set.
     */
    public void onNoClicked(View v) {
        if (mListener != null) {
            mListener.onTimeConsultNoClicked(v);
        }
    }

    public void onYesClicked(View v) {
        if (mListener != null) {
            mListener.onTimeConsultYesClicked(v);
        }
    }

    public void setConsultInfo(String info) {
        mTxtConsult.setText(info);
    }

    public void setListener(TimeConsultListener listener) {
        mListener = listener;
    }
}

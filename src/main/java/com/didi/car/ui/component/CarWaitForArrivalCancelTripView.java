/*
 * Fills a cancel-trip panel from a CarCancelTrip or from plain strings, using views bound by
 * @ViewInject from car_wait_for_arrival_cancel_trip. Every method only hides views or sets text,
 * and none makes a hidden view visible again. Hiding done by one call therefore carries over to
 * later calls on the same instance.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.car.model.CarCancelTrip;
import com.didi.common.base.BaseLayout;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import com.didi.common.util.TextUtil;

import x.ImageView;

/**
 * 等待司机到达界面取消行程view
 */
public class CarWaitForArrivalCancelTripView extends BaseLayout {
    
    @ViewInject(id = R.id.view_line_passenger)
    View mViewLinePassenger;
    
    @ViewInject(id = R.id.cancel_trip_title_passenger)
    TextView mTxtTipPassenger;
    
    @ViewInject(id = R.id.cancel_trip_title)
    TextView mTxtTitle;
    
    @ViewInject(id = R.id.cancel_trip_icon_image)
    ImageView mImgIcon;
    
    @ViewInject(id = R.id.cancel_trip_text)
    TextView mTxtLabel;
    
    @ViewInject(id = R.id.driver_feedback_text)
    TextView mTxtFeedback;
    
    @ViewInject(id = R.id.line_content_driver)
    RelativeLayout mLayoutDriver;
    
	public CarWaitForArrivalCancelTripView(Context context) {
		super(context);
	}

	public CarWaitForArrivalCancelTripView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CarWaitForArrivalCancelTripView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
     * Hides the driver feedback block together with the passenger line and tip.
     */
    private void hideOtherView() {
        mLayoutDriver.setVisibility(View.GONE);
        mViewLinePassenger.setVisibility(View.GONE);
        mTxtTipPassenger.setVisibility(View.GONE);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_wait_for_arrival_cancel_trip;
    }
    
    /**
     * 设置取消行程信息
     * @param cancelTrip
     */
    public void setCancelTrip(CarCancelTrip cancelTrip) {
        // A null model leaves the panel unchanged.
        if (cancelTrip != null) {
            
            int isCancel = cancelTrip.isCancel; //0未取消 1已取消
            // The icon is chosen only for cancelled trips: feedback 0 picks the unconfirm drawable
            // and any other value the confirm one. An isCancel other than 1 keeps the layout's
            // icon and hides only the passenger tip.
            if (1 == isCancel) { //已经取消
                int feedback = cancelTrip.feedback; //0未处理 1已处理
                if(feedback == 0){
                    mImgIcon.setImageResource(R.drawable.cancel_trip_unconfirm);
                } else {
                    mImgIcon.setImageResource(R.drawable.cancel_trip_confirm);
                }
            } else { //未取消
                mTxtTipPassenger.setVisibility(View.GONE);
            }
            
            // An empty title or label keeps the text already shown.
            if (!TextUtil.isEmpty(cancelTrip.feedbackTitle)) {
                mTxtTitle.setText(cancelTrip.feedbackTitle);
            }
            
            if (!TextUtil.isEmpty(cancelTrip.canelLabel)) {
                mTxtLabel.setText(cancelTrip.canelLabel);
            }
            
            // Empty feedbackTips hides the passenger line and driver layout but leaves the
            // passenger tip as it was.
            if (TextUtil.isEmpty(cancelTrip.feedbackTips)) {
                mViewLinePassenger.setVisibility(View.GONE);
                mLayoutDriver.setVisibility(View.GONE);
            }else{
                mTxtFeedback.setText(cancelTrip.feedbackTips);
            }
        }
    }
    
    /**
     * Always hides the feedback views, even when label is empty.
     */
    public void setCancelTripText(String label) {
        if (!TextUtil.isEmpty(label)) {
            mTxtLabel.setText(label);
        }
        hideOtherView();
    }
    
    public void setCancelTripText(String label, String feedback) {
        if (!TextUtil.isEmpty(label)) {
            mTxtLabel.setText(label);
        }
        // Feedback text leaves the other views' visibility as it is; an empty one hides them all.
        if(!TextUtil.isEmpty(feedback)){
            mTxtFeedback.setText(feedback);
        } else {
            hideOtherView();
        }
    }
}

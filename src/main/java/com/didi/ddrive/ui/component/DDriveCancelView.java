/*
 * Shows a trip-cancelled notice with a label, an optional driver-feedback line, a driver row and a
 * passenger separator, all taken from the layout named in onInitLayoutResId. Each
 * setCancelTripText overload writes only non-empty strings, so an empty or null argument keeps the
 * layout's existing text. Whether the driver row and separator stay visible depends on which
 * overload is called and on whether feedback text is given.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import com.didi.common.util.TextUtil;

import x.ImageView;

public class DDriveCancelView extends BaseLayout {
    
    @ViewInject(id = R.id.cancel_trip_text)
    TextView mTxtLabel;
    
    @ViewInject(id = R.id.driver_feedback_text)
    TextView mTxtFeedback;
    
    @ViewInject(id = R.id.line_content_driver)
    RelativeLayout mLayoutDriver;
    
    @ViewInject(id = R.id.cancel_trip_title)
    TextView mTxtTitle;
    
    @ViewInject(id = R.id.cancel_trip_icon_image)
    ImageView mImgIcon;
    
    @ViewInject(id = R.id.view_line_passenger)
    View mViewLinePassenger;

    public DDriveCancelView(Context context) {
        super(context);
    }

    public DDriveCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDriveCancelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hides both the driver row and the passenger separator; both setters route here when there is
     * no feedback to show.
     */
    private void hideOtherView() {
        mLayoutDriver.setVisibility(View.GONE);
        mViewLinePassenger.setVisibility(View.GONE);
    }
    
    @Override
    protected int onInitLayoutResId() {
        return R.layout.ddrive_cancel_view;
    }

    /**
     * With no feedback text passed, this overload always hides the driver row and separator.
     */
    public void setCancelTripText(String cancelText) {
        if (!TextUtil.isEmpty(cancelText)) {
            mTxtLabel.setText(cancelText);
        }
        hideOtherView();
    }

    /**
     * Non-empty feedback is shown and the driver row keeps its current visibility; empty or null
     * feedback hides the row and separator instead.
     */
    public void setCancelTripText(String cancelText, String feedText) {
        if (!TextUtil.isEmpty(cancelText)) {
            mTxtLabel.setText(cancelText);
        }
        if (!TextUtil.isEmpty(feedText)) {
            mTxtFeedback.setText(feedText);
        } else {
            hideOtherView();
        }
    }
}

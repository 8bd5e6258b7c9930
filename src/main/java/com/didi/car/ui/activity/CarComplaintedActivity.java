/*
 * Shows the submitted-complaint screen. It builds a ComplaintedView, sets up the title bar through
 * ComplaintedViewHelper, and fills in the complaint text stored on the current business's
 * CarOrder. CarComplaintActivity writes that text just before it starts this activity.
 */
package com.didi.car.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.async.task.ActivityController;
import com.didi.car.model.CarOrder;
import com.didi.common.helper.HomeKeyHelper;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.complaint.ComplaintedView;
import com.didi.frame.complaint.ComplaintedViewHelper;
import com.garvidor.didi.psnger.R;

public class CarComplaintedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.getInstance().addAcitivty(this);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		
		ComplaintedView view = new ComplaintedView(this);
		setContentView(view);
		
		setTitleBar();
		setComplaintedContent();
		WindowUtil.resizeRecursively(view);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityController.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		// The home-key receiver is registered only while the activity is resumed, so it is removed
		// on pause and added again on resume.
		HomeKeyHelper.unregisterHomeReceiver(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		HomeKeyHelper.registerHomeReceiver(this);
		super.onResume();
	}
	
	private void setTitleBar() {
		ComplaintedViewHelper.getTitleBar().setTitle(R.string.complaint_name);
		ComplaintedViewHelper.getTitleBar().setLeftDrawable(
				R.drawable.common_title_bar_btn_back_selector,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	protected void setComplaintedContent() {
		// Casts the order to CarOrder and reads complaintContent, so the current business must
		// hold a CarOrder that was filled in by the complaint flow.
		CarOrder order = (CarOrder) OrderHelper
				.getSendableByBusiness(OrderHelper.getBusiness());
		ComplaintedViewHelper.setComplaintedContent(order.complaintContent);
	}
	
	@Override
    public void onBackPressed() {
        // The system handling finishes the activity; the explicit finish and transition that
        // follow apply the slide-back animation.
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
	
}

package com.didi.taxi.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.async.task.ActivityController;
import com.didi.common.helper.HomeKeyHelper;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.complaint.ComplaintedView;
import com.didi.frame.complaint.ComplaintedViewHelper;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

/**
 * 已投诉：显示订单上记下的投诉内容
 */
public class TaxiComplaintedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.getInstance().addAcitivty(this);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		ComplaintedView view = new ComplaintedView(this);
		setContentView(view);

		ComplaintedViewHelper.getTitleBar().setTitle(R.string.complaint_name);
		ComplaintedViewHelper.getTitleBar().setLeftDrawable(
				R.drawable.common_title_bar_btn_back_selector,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
		ComplaintedViewHelper.setComplaintedContent(order.getComplaintContent());
		WindowUtil.resizeRecursively(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityController.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		HomeKeyHelper.unregisterHomeReceiver(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		HomeKeyHelper.registerHomeReceiver(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}
}

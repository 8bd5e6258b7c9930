/*
 * Lets the passenger pick a complaint reason for the current taxi order and submit it. A
 * two-button dialog comes first, and its submit runs doConfirm, which sends TaxiRequest.complain
 * behind a loading dialog. A valid reply updates the order held by OrderHelper, starts the next
 * screen and closes this one. ComplaintViewHelper gives static access to the view built in
 * onCreate, so it must be set before any helper call.
 */
package com.didi.taxi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.async.task.ActivityController;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.HomeKeyHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.complaint.ComplaintView;
import com.didi.frame.complaint.ComplaintViewHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

/**
 * 投诉出租车司机。成功后把投诉内容记在订单上并打开 TaxiComplaintedActivity
 */
public class TaxiComplaintActivity extends Activity {

	private ComplaintView complaintView;
	private String mOrderId;
	private String mContent;
	private int mType;

	private ComplaintView.ComplaintListener mListener = new ComplaintView.ComplaintListener() {

		@Override
		public void onReasonCheck() {
			mContent = ComplaintViewHelper.getReasonTitle();
			mType = ComplaintViewHelper.getReasonNumber();
		}

		@Override
		public void onConfirm() {
			// The reason is read again on confirm, so the values sent match the reason selected at
			// that moment even if onReasonCheck never ran.
			mContent = ComplaintViewHelper.getReasonTitle();
			mType = ComplaintViewHelper.getReasonNumber();
			showReConfirmDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		ActivityController.getInstance().addAcitivty(this);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		complaintView = new ComplaintView(this);
		// Must run before setTitleBar and the reason setup, which reach the view only through
		// ComplaintViewHelper.
		ComplaintViewHelper.setComplaintView(complaintView);
		setContentView(complaintView);

		setTitleBar();
		// The order id is read once here, while onComplain later updates whichever taxi order
		// OrderHelper holds at reply time.
		mOrderId = OrderHelper.getSendableByBusiness(Business.Taxi).getOid();
		ComplaintViewHelper.setComplaintReasons(getResources().getStringArray(R.array.taxi_complaint_reasons), mListener);
		ComplaintViewHelper.setCompNotice(ResourcesHelper.getString(R.string.taxi_comp_notice_txt));

		// Runs last, so the resize also covers views added by the setup above.
		WindowUtil.resizeRecursively(complaintView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityController.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		// The home receiver is registered only while resumed, added in onResume and removed here.
		HomeKeyHelper.unregisterHomeReceiver(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		HomeKeyHelper.registerHomeReceiver(this);
		super.onResume();
	}

	private void setTitleBar() {
		ComplaintViewHelper.getTitleBar().setTitle(R.string.complaint_name);
		ComplaintViewHelper.getTitleBar().setLeftDrawable(
				R.drawable.common_title_bar_btn_back_selector,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		ComplaintViewHelper.getTitleBar().hideRight();
	}

	@Override
	public void onBackPressed() {
		// Also reached after a successful complaint, so that path leaves with the same keyboard
		// hiding and back animation.
		ComplaintViewHelper.hideInptuMethod();
		finish();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

	private void doConfirm() {
		// An empty reason shows a toast and sends nothing, for example when confirming before any
		// reason is checked.
		if (TextUtil.isEmpty(mContent)) {
			ToastHelper.showShortInfo(R.string.please_select_reason);
			return;
		}
		DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.submiting_complaint), true, null);
		LogUtil.d("taxi complaint type=" + mType + " content=" + mContent);
		// The loading dialog is removed on every reply before onComplain checks it, so a failed
		// call does not leave it showing.
		TaxiRequest.complain(mOrderId, mType, mContent, new ResponseListener<BaseObject>() {
			@Override
			public void onFinish(BaseObject obj) {
				DialogHelper.removeLoadingDialog();
				onComplain(obj);
			}
		});
	}

	private void onComplain(BaseObject obj) {
		// An invalid reply returns without touching the order or closing, so the user stays on
		// this screen.
		if (!HttpHelper.validate(obj)) {
			return;
		}
		// The taxi order from OrderHelper is cast to TaxiOrder and gets complaint state 1 and the
		// reason text before TaxiComplaintedActivity starts.
		TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
		order.setComplaintState(1);
		order.setComplaintContent(mContent);
		startActivity(new Intent(this, TaxiComplaintedActivity.class));
		onBackPressed();
	}

	private void showReConfirmDialog() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setTitleContent(null, ResourcesHelper.getString(R.string.complaint_sumbit_notice));
		dialog.setIconType(CommonDialog.IconType.INFO);
		dialog.setButtonType(CommonDialog.ButtonType.TWO);
		dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
		dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
		dialog.setListener(dialogListener);
		dialog.show();
	}

	/**
	 * Initialized with the activity, so it exists before showReConfirmDialog first uses it.
	 */
	private DialogHelper.DialogHelperListener dialogListener = new DialogHelper.DialogHelperListener() {
		@Override
		public void submit() {
			doConfirm();
		}
	};
}

/*
 * Runs the complaint form for the current order. It fills a CarComplaintView with reasons and a
 * notice, tracks the chosen reason, and sends it with CarRequest.doComplaint after a confirm
 * dialog. A valid and available response marks the shared order as complained with the reason
 * text, then opens CarComplaintedActivity and closes this screen.
 */
package com.didi.car.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.async.task.ActivityController;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.common.config.Preferences;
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
import com.didi.frame.business.OrderHelper;
import com.didi.frame.complaint.CarComplaintView;
import com.garvidor.didi.psnger.R;

public class CarComplaintActivity extends Activity {

	private CarComplaintView carComplaintView;
	private String mOrderId;
	/**
	 * Reason title last read from the view; it stays null until a reason is checked or confirm is
	 * pressed.
	 */
	private String mContent;

	private CarComplaintView.ComplaintListener mListener = new CarComplaintView.ComplaintListener() {

		@Override
		public void onReasonCheck() {
			mContent = carComplaintView.getReasonTitle();
		}

		@Override
		public void onConfirm() {
			mContent = carComplaintView.getReasonTitle();
			showReConfirmDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.getInstance().addAcitivty(this);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		carComplaintView = new CarComplaintView(this);
		setContentView(carComplaintView);

		setTitleBar();

		// The order id is captured once at creation, so the complaint goes to the order that was
		// current when the screen opened.
		mOrderId = OrderHelper.getSendable().getOid();
		setReasonsContent();

		// Resizing runs last, after the title bar and reasons have been added to the view.
		WindowUtil.resizeRecursively(carComplaintView);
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

	private void setTitleBar() {
		carComplaintView.getTitleBar().setTitle(R.string.complaint_name);
		carComplaintView.getTitleBar().setLeftDrawable(
				R.drawable.common_title_bar_btn_back_selector,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		carComplaintView.getTitleBar().hideRight();
	}

	private void setReasonsContent() {
		// A stored complaint-type array replaces the default list as a whole; the notice uses the
		// stored bad-comment tips or falls back to a resource string.
		String[] itemsRString = Preferences.getInstance()
				.getArrayCarComplaintType();
		if (itemsRString == null) {
			carComplaintView.setReasons(defaultReason(), mListener);
		} else {
			carComplaintView.setReasons(itemsRString, mListener);
		}

		String tips = Preferences.getInstance().getCarBadCmtTips();
		if (TextUtil.isEmpty(tips)) {
			tips = ResourcesHelper.getString(R.string.car_comp_notice_txt);
		}
		carComplaintView.setCompNotice(tips);
	}
	
	/**
	 * Eight default reasons: two read from resources and six fixed literals.
	 */
	private String[] defaultReason() {

		String carReason1 = getString(R.string.car_complaint_bad_attitude);
		String carReason2 = getString(R.string.car_complaint_delay);
		String carReason3 = "司机爽约或拒载";
		String carReason4 = "不是订单显示车辆或司机";
		String carReason5 = "未坐车产生费用";
		String carReason6 = "司机绕路";
		String carReason7 = "骚扰乘客";
		String carReason8 = "危险驾驶";
		
		String[] items = new String[] { carReason1, carReason2, carReason3, carReason4,
				carReason5, carReason6, carReason7, carReason8 };
		return items;
	}

	@Override
	public void onBackPressed() {
		carComplaintView.hideInputMethod();
		finish();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}
	
	private void doConfirm() {
		// With no reason, a hint is shown and nothing is sent; this check runs only after the user
		// has already accepted the confirm dialog.
		if (TextUtil.isEmpty(mContent)) {
			ToastHelper.showShortInfo(R.string.please_select_reason);
			return;
		}
		DialogHelper.loadingDialog(this,
				ResourcesHelper.getString(R.string.submiting_complaint), true,
				null);
		ResponseListener<BaseObject> listener = new ResponseListener<BaseObject>() {
			@Override
			public void onFinish(BaseObject obj) {
				DialogHelper.removeLoadingDialog();
				CarComplaintActivity.this.onComplain(obj);
			}
		};
		LogUtil.d("content=" + mContent);
		CarRequest.doComplaint(mOrderId, mContent, listener);
	}
	
	private void onComplain(BaseObject obj) {
		// A non-null response gets a default failure message when its own message is empty, before
		// HttpHelper.validate checks it.
		if (obj != null) {
			obj.replaceEmptyErrorMessage(R.string.complaints_failed);
		}
		if (!HttpHelper.validate(obj)) {
			return;
		}
		LogUtil.d("obj=" + obj.toString());

		// Writes the complaint into the shared order so that CarComplaintedActivity can read
		// complaintContent; the cast requires the current sendable to be a CarOrder.
		if (BaseObject.isAvailable(obj)) {
			CarOrder order = (CarOrder) OrderHelper.getSendable();
			order.complaintState = 1;
			order.complaintContent = mContent;
			// The result screen is started before this one finishes.
			startActivity(new Intent(this, CarComplaintedActivity.class));
			onBackPressed();
		}
	}
	
	private void showReConfirmDialog() {
		// A new dialog is built on every confirm; only submit does anything, and it runs
		// doConfirm.
		DialogHelper dialog = new DialogHelper(this);
		dialog.setTitleContent(null,
				ResourcesHelper.getString(R.string.complaint_sumbit_notice));
		dialog.setIconType(CommonDialog.IconType.INFO);
		dialog.setButtonType(CommonDialog.ButtonType.TWO);
		dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
		dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
		dialog.setListener(dialogListener);

		dialog.show();
	}
	private CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {
		@Override
		public void submitOnly() {
		}

		@Override
		public void submit() {
			doConfirm();
		}

		@Override
		public void cancel() {
		}

		@Override
		public void firstClick() {			
		}

		@Override
		public void secondClick() {			
		}

		@Override
		public void thirdClick() {			
		}
	};
}

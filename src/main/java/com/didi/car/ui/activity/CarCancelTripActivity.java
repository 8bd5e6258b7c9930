/*
 * Runs the trip-cancellation screen. It builds a CarCancelTripView, hands it to the static
 * CarCancelTripViewHelper, fills in reason options and a notice, and collects the chosen reason
 * and a free-text remark. A confirm tap must pass a non-empty check and a double-click guard
 * before a reconfirm dialog opens. The dialog's submit sends the cancel request with action code
 * 2, and the response either goes back to the caller through setResult or just closes the screen.
 * The launching intent must carry a CarCancelTrip under "cancel_trip_driver_data", because
 * onCreate reads its image number and tips without a null check.
 */
package com.didi.car.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.async.task.ActivityController;
import com.didi.car.helper.CarCancelTripViewHelper;
import com.didi.car.helper.CarClickHelper;
import com.didi.car.model.CarCancelTrip;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.component.CarCancelTripView;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.HomeKeyHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.garvidor.didi.psnger.R;

public class CarCancelTripActivity extends Activity {

    /**
     * Latest reason title read from the helper; the check, confirm and cancel callbacks each
     * refresh it.
     */
    private String mContent;
    private CarCancelTripView carCancelTripView;
    private CarCancelTrip mCarCancelTrip;
    /**
     * Reconfirm dialog, built once and then reused; onBackPressed dismisses it and clears the
     * field.
     */
    private DialogHelper dialog = null;
    /**
     * Free-text remark captured when confirm is pressed; doConfirm combines it with mContent.
     */
    private String mRemark;

    /**
     * Callbacks from the cancel view; each one reads the current reason and remark back from
     * CarCancelTripViewHelper, not from arguments.
     */
    private CarCancelTripView.CancelTripListener mListener = new CarCancelTripView.CancelTripListener() {

		@Override
		public void onReasonCheck() {
			mContent = CarCancelTripViewHelper.getReasonTitle();
		}

		@Override
		public void onConfirm() {
			mContent = CarCancelTripViewHelper.getReasonTitle();
			mRemark = CarCancelTripViewHelper.getRemarkContent();
			// When both reason and remark are blank, a hint is shown and the flow stops before any
			// dialog opens.
			if (TextUtil.isEmpty(mContent.trim())
					&& TextUtil.isEmpty(mRemark.trim())) {
				ToastHelper.showShortInfo(R.string.please_select_reason);
				return;
			}
			
			// Returns early when CarClickHelper reports a fast double click, so a rapid second tap
			// does not reach the dialog.
			if(CarClickHelper.getInstance().isFastDoubleClick()){
				return; // It's too fastly clicked, ignore it.
			}
			showReConfirmDialog();
			
			// The reason index is logged as soon as the dialog is shown, so it is recorded even if
			// the user then keeps the trip.
			TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_cancel_trip_reason_" + CarCancelTripViewHelper.getCurrentResonIndex());
		}

		@Override
		public void onCancel() {
			mContent = CarCancelTripViewHelper.getReasonTitle();
			onBackPressed();
		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityController.getInstance().addAcitivty(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        mCarCancelTrip = (CarCancelTrip) getIntent().getSerializableExtra("cancel_trip_driver_data");

        carCancelTripView = new CarCancelTripView(this);
        setContentView(carCancelTripView);

        // The helper holds this view statically, and the title bar, reason, notice and animation
        // calls below all go through it, so this must run first.
        CarCancelTripViewHelper.setCarCancelTripView(carCancelTripView);

        setTitleBar();
        setReasonsContent();
        // Reads the image number from the intent extra, which must be present at this point.
        CarCancelTripViewHelper.setCarAnimView(mCarCancelTrip.getImageNumber());
        
        // Publishes this activity through a static field; onBackPressed resets it to null.
        CarWaitForArrivalFragment.cancelTripActivity = this;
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
        CarCancelTripViewHelper.getTitleBar().setTitle(R.string.wait_for_arrival_un_get_on);
        CarCancelTripViewHelper.getTitleBar().setLeftDrawable(
                R.drawable.common_title_bar_btn_back_selector, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	TraceLog.addLog("pgxcancel01_ck", "[order_id=" + OrderHelper.getOid() + "]");
                        onBackPressed();
                    }
                });
        CarCancelTripViewHelper.getTitleBar().hideRight();
    }

    private void setReasonsContent() {
        // Icon and text options come from Preferences; when no text array is stored, the three
        // default reasons are used with null icons and any stored icon array is ignored.
        String[] itemsResId = Preferences.getInstance().getArrayCarCancelTripIconOption();
        String[] itemsRString = Preferences.getInstance().getArrayCarCancelTripTextOption();
        if (itemsRString == null) {
            CarCancelTripViewHelper.setCancelTripReasons(null, defaultReason(), mListener);
        } else {
            CarCancelTripViewHelper.setCancelTripReasons(itemsResId, itemsRString, mListener);
        }

        // The notice is the stored booking or realtime tip when present, otherwise the resource
        // string formatted with "20" for booking or "10" for realtime; any other order type leaves
        // it empty.
        OrderType orderType = OrderHelper.getOrderType();
        String tip = "";
        if (OrderType.Booking == orderType) {
            tip = Preferences.getInstance().getCarCancelTripBookingTip();
            if (TextUtil.isEmpty(tip)) {
                tip = getResources().getString(R.string.wait_for_arrival_cancel_str_notice, "20");
            }
        } else if (OrderType.Realtime == orderType) {
            tip = Preferences.getInstance().getCarCancelTripRealtimeTip();
            if (TextUtil.isEmpty(tip)) {
                tip = getResources().getString(R.string.wait_for_arrival_cancel_str_notice, "10");
            }
        }
        CarCancelTripViewHelper.setCancelTripNotice(tip, mCarCancelTrip.tips, mCarCancelTrip.tipsPay);
    }

    /**
     * Response handler for the cancel request; it always removes the loading dialog before looking
     * at the result.
     */
    public void onCancelTripConfirmed(CarCancelTrip carCancelTrip) {
        removeLoadingDialog();

        int errno = carCancelTrip.getErrorCode();
        String errmsg = carCancelTrip.getErrorMsg();

        // Error code 1035 shows the server message when there is one and closes the screen without
        // setting a result.
        if (errno == 1035) {
            if (!TextUtil.isEmpty(errmsg)) {
                UiHelper.showTip(errmsg);
            }
            onBackPressed();
            return;
        }

        // Only a response that HttpHelper.validate accepts is passed back; otherwise the screen
        // stays open.
        if (HttpHelper.validate(carCancelTrip)) {
            finishWithResult(carCancelTrip);
        }
    }

    /**
     * Returns the response under "cancel_trip_content" with RESULT_OK; setResult must run before
     * onBackPressed calls finish, or the caller would not receive it.
     */
    private void finishWithResult(CarCancelTrip carCancelTrip) {
        Intent it = new Intent();
        it.putExtra("cancel_trip_content", carCancelTrip);
        setResult(Activity.RESULT_OK, it);
        onBackPressed();
    }

    private String[] defaultReason() {
        String[] items = new String[] { ResourcesHelper.getString(R.string.cancel_trip_option_got),
                ResourcesHelper.getString(R.string.cancel_trip_option_far),
                ResourcesHelper.getString(R.string.cancel_trip_option_not_need) };
        return items;
    }

    @Override
    public void onBackPressed() {

    	// Title-bar back, the cancel callback and both response outcomes all close through here,
    	// so this is where the static activity reference is cleared and the dialog dismissed.
    	CarCancelTripViewHelper.hideInptuMethod();
    	
    	CarWaitForArrivalFragment.cancelTripActivity = null;

        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        finish();
        // The slide-back animation is set after finish so that it applies to the closing
        // transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * complain_acion is forwarded unchanged to the request; the only caller passes 2.
     */
    private void doConfirm(int complain_acion) {
    	// 原因与备注均为空，不进行提交
		if (TextUtil.isEmpty(mContent.trim()) && TextUtil.isEmpty(mRemark.trim())) {
			ToastHelper.showShortInfo(R.string.please_select_reason);
			return;
		}
		
		// Builds the request content: the reason alone, "reason|remark" when both are present, or
		// the trimmed remark alone. For example, reason "A" with remark " x" gives "A| x", because
		// the remark is appended untrimmed after the bar.
		StringBuilder strBuilder = new StringBuilder();
		if (!TextUtil.isEmpty(mContent)) {
			strBuilder.append(mContent);
			if (!TextUtil.isEmpty(mRemark.trim())) {
				strBuilder.append("|").append(mRemark);
			}
		} else {
			strBuilder.append(mRemark.trim());
		}
        postCancelTrip(complain_acion, strBuilder.toString());
    }

    private void postCancelTrip(int complian_acion, String content) {

    	// The loading dialog stays up until onCancelTripConfirmed removes it.
    	showLoadingDialog(R.string.wait_for_arrival_cancel_trip_waiting_txt);

        ResponseListener<CarCancelTrip> listener = new ResponseListener<CarCancelTrip>() {
            @Override
            public void onFinish(CarCancelTrip carCancelTrip) {
                onCancelTripConfirmed(carCancelTrip);
            }
        };
        // The cancel request targets the order id that OrderHelper holds at the moment of sending.
        CarRequest.cancelTrip(OrderHelper.getOid(), complian_acion, content, listener);
    }

    private void removeLoadingDialog() {
        DialogHelper.removeLoadingDialog();
    }

    private void showLoadingDialog(int stringId) {
        DialogHelper.loadingDialog(this, ResourcesHelper.getString(stringId), false, null);
    }

    private void showReConfirmDialog() {
        // An existing dialog is dismissed and shown again, which re-displays it without
        // rebuilding.
        if(dialog != null) {
            dialog.dismiss();
            dialog.show();
            return;
        }
        dialog = new DialogHelper(this);
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.cancel_trip_reconfirm_txt));
        dialog.setIconType(CommonDialog.IconType.INFO);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setIconVisible(false);
        // The submit button carries the cancel-trip label and the cancel button the keep-trip
        // label, so only submit goes on to cancel the order.
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.cancel_trip_btn_cancel));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel_trip_btn_uncancel));
        dialog.setListener(dialogListener);
        dialog.show();
    }

    private CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {
        @Override
        public void submitOnly() {
        }
        @Override
        public void submit() {
        	TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pgxcancel02_ck", "[order_id=" + OrderHelper.getOid() + "]");
        	TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_cancel_trip_reason_" + CarCancelTripViewHelper.getCurrentResonIndex());
        	// Submit logs the click and the reason index, then sends the cancellation with action
        	// code 2; cancel and the other callbacks do nothing.
        	CarCancelTripActivity.this.doConfirm(2);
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, so the car animation
        // restarts each time.
        CarCancelTripViewHelper.startCarImgAnim();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the car animation while the screen is not visible; onWindowFocusChanged starts it
        // again.
        CarCancelTripViewHelper.stopCarImgAnim();
    }
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logs back presses on key-down only, so one press gives one entry; the event still goes
		// through normal dispatch, which reaches onBackPressed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pgxcancel01_ck", "[order_id=" + OrderHelper.getOid() + "]");
		}
		return super.dispatchKeyEvent(event);
	}
}

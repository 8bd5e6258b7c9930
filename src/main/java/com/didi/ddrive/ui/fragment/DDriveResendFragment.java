/*
 * Runs the screen for resending an order: it shows a confirm view whose button reads as resend,
 * asks for a fare estimate and shows it in a map marker, and sends the order through
 * DriveConfirmManager when the button is tapped. Results come back on the event bus:
 * onEventMainThread(DrivePrePriceEvent) fills the fare marker, and
 * onEventMainThread(DriveSendorderEvent) stores the new order id, records its creation time and
 * moves back. Event bus, redirect and place listeners are registered in onCreateView and removed
 * in onDestroyView. Cancelling by the title bar or the back key clears drivers, ends the business
 * map and returns home.
 */
package com.didi.ddrive.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.listener.CarListenerCollection;
import com.didi.car.listener.PlaceInterface;
import com.didi.common.base.DidiApp;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.Address;
import com.didi.common.model.MarkerFare;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DrivePrePriceEvent;
import com.didi.ddrive.eventbus.event.DriveSendorderEvent;
import com.didi.ddrive.listener.DDriveConfirmListener;
import com.didi.ddrive.managers.DriveConfirmManager;
import com.didi.ddrive.managers.OrderStateManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderCreateTime;
import com.didi.ddrive.net.http.response.DrivePrePriceResponse;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.ui.component.DDriveConfirmView;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;

public class DDriveResendFragment extends SlideFragment {
	
	private DriveConfirmManager mConfirmManager;
	private DDriveConfirmView mView;
	/**
	 * Title-bar back action; it does the same teardown as onBackPressed and adds a trace log and a
	 * click sound.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TraceLog.addLog("pdjxrecalldj_00_ck");
			DidiApp.getInstance().playSound(R.raw.sfx_click);
			DriversHelper.clearAllDrivers();
			SwitcherMapHelper.endBusinessMap();
			RedirectEngine.home();
		}
	};
	
	/**
	 * The loading dialog is not cancellable (false), so it stays until a DriveSendorderEvent
	 * arrives and onEventMainThread removes it.
	 */
	private DDriveConfirmListener listener = new DDriveConfirmListener(){

		@Override
		public void onDDriveConfirmClicked(View view) {
			DialogHelper.loadingDialog(getActivity(),
                    ResourcesHelper.getString(R.string.resending_order), false, null);
			TraceLog.addLog("pdjxrecalldj_01_ck");
			mConfirmManager.sendOrder();
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EventManager.registEventBus(this);
		setTitleBar();
		RedirectEngine.addRedirectListener(redirectListener);
		CarListenerCollection.addPlaceLister(placeListener);
		// mConfirmManager must be set before getEstimateFare() on the next lines, because that
		// method calls mConfirmManager.getEstimateFare(); swapping the order would throw a
		// NullPointerException.
		mConfirmManager = DriveConfirmManager.getInstance();
		SwitcherMapHelper.showResendMapView();
		getEstimateFare();
		mView = new DDriveConfirmView(getActivity());
		mView.setDDriveConfirmListener(listener);
		mView.updateConfirmButtonTxt(R.string.ddrive_resend);
		return mView;
	}
	
	private void setTitleBar() {
		TitleBarHelper.getTitleBar().hideBtnRight();
		TitleBarHelper.getTitleBar().setTitle(R.string.ddrive_resend);
		TitleBarHelper.getTitleBar().showLeftBackDrawable(cancelListener);
	}
	
	@Override
	public boolean onBackPressed() {
		DriversHelper.clearAllDrivers();
		SwitcherMapHelper.endBusinessMap();
		RedirectEngine.home();
		return true;
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each removal here matches a registration in onCreateView; leaving one out would keep
        // this fragment receiving events after its view is gone.
        EventManager.unRegistEventBus(this);
        RedirectEngine.removeRedirectListener(redirectListener);
        CarListenerCollection.removePlaceListener(placeListener);
    }

	public void onEventMainThread(DriveSendorderEvent event) {
        // The dialog is removed before the checks, so it closes even when the send failed or
        // another business is now active.
        DialogHelper.removeLoadingDialog();
        if (OrderHelper.getBusiness() != Business.DDrive) {
            return;
        }
        if (!event.success) {
            return;
        }
        
        // The cast and the field writes assume a DDrive order exists; a null order would throw
        // here.
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        order.commonAttri.inputType = InputType.Text;
        order.oid = event.response.oid;
        order.getCommonAttri().status = DDriveWaitForResponseFragment.ORDER_WAIT_ANSWER;
        OrderStateManager.getInstance().newOrder();
        //重新下单设置为0
        DidiApp.mSyncRecallCount = 0;
        SwitcherMapHelper.confirmToWaitMapView();
        OrderCreateTime orderCreateTime = new OrderCreateTime();
        orderCreateTime.oid = order.oid;
        // elapsedRealtime counts from device boot, not wall-clock time, so the saved creation time
        // only compares meaningfully with readings from the same boot.
        orderCreateTime.createTime = SystemClock.elapsedRealtime();
        KDPreferenceManager.getInstance().getKDPreferenceDrive().saveOrderCreateTime(orderCreateTime);
        // The counter was reset to 0 above, so after a successful resend it ends at 1.
        DidiApp.mSyncRecallCount ++;
        RedirectEngine.backward();
		}
	
	public void onEventMainThread(DrivePrePriceEvent event) {
        if (OrderHelper.getBusiness() != Business.DDrive) {
            return;
        }
        DDriveOrder order = (DDriveOrder) OrderHelper
                .getSendableByBusiness(Business.DDrive);
        // On failure the cached estimate is cleared, so a later place change calls
        // updateFare(null) instead of showing an old price.
        if (!event.responseSuccess) {
        	MarkerFare fare = new MarkerFare();
        	order.ddriveEstimatePrice = null;
        	fare.estimateDefault = ResourcesHelper.getString(R.string.ddrive_estimate_price_fail);
        	showPopWindowText(InputType.Text, fare);
        	return;
        }
        order.ddriveEstimatePrice = event.response;
        // The same response object is stored in both fields.
        order.predictPrice = event.response;
        showPopup(order.ddriveEstimatePrice);
		
	}
	
	/**
	 * Builds an HTML string for the marker. The casts truncate rather than round: totalMoney 35.8
	 * shows as 35, and a voucherLimit of 0.5 becomes 0, so the voucher line is left out.
	 */
	private void showPopup(DrivePrePriceResponse response) {
		if (response == null) {
			return;
		}
		MarkerFare fare = new MarkerFare();
		StringBuilder fareBuilder = new StringBuilder();
		fareBuilder.append(ResourcesHelper.getString(R.string.estimate_price_fare_prefix));
		fareBuilder.append("<font color='#ff8903'>");
		fareBuilder.append((int)response.totalMoney);
		fareBuilder.append("</font>");
		fareBuilder.append(ResourcesHelper.getString(R.string.estimate_price_fare_yuan));
		int voucherLimit = (int)response.voucherLimit;
		if (voucherLimit > 0) {
			fareBuilder.append(ResourcesHelper.getString(R.string.ddrive_voucher_deduction_predict, voucherLimit + ""));
		}
		fare.estimateFare = fareBuilder.toString();
		showPopWindowText(InputType.Text, fare);
	}
	
	/**
	 * Shows a placeholder fare text first, then starts the request; the DrivePrePriceEvent handler
	 * later replaces the placeholder. If the order, its common attributes or either address is
	 * missing, neither the placeholder nor the request happens.
	 */
	private void getEstimateFare() {
		DDriveOrder order = (DDriveOrder) OrderHelper
				.getSendableByBusiness(Business.DDrive);
		if (order == null || order.getCommonAttri() == null) {
			return;
		}
		
		Address start = OrderHelper.getStartPlace();
		Address end = OrderHelper.getEndPlace();
		LogUtil.d("start=" + start);
		if (start == null || end == null) {
			return;
		}
		LogUtil.d("start=" + start.getLatLng());
		LogUtil.d("end=" + end.getLatLng());
		MarkerFare fare = new MarkerFare();
		fare.estimateDefault = ResourcesHelper.getString(R.string.ddrive_estimate_price_doing);
		showPopWindowText(InputType.Text, fare);
		mConfirmManager.getEstimateFare();
	}
	
	private RedirectListener redirectListener = new RedirectListener() {
		
		@Override
		public void redirecting(Class<? extends SlideFragment> from,
				Class<? extends SlideFragment> to, Index fromIndex,
				Index toIndex) {
			LogUtil.d("redirectingTo currentFragmentClass : " + from + " targetFragmentClass : "
                    + to + " targetIndex : " + toIndex);
            // Map switching during navigation is passed on to SwitcherMapHelper with both indexes.
            SwitcherMapHelper.switchOnResendMapView(fromIndex, toIndex);
		}
	};
	
	private void showPopWindowText(InputType type, MarkerFare fare) {
        // Only InputType.Text does anything, and every caller in this class passes Text.
        if (InputType.Text == type) {
            MarkerController.updateTextSimpleFareMarker(fare);
            MarkerController.setTextSimpleFareMarkerUnClick(true);
            MarkerController.showTextSimpleFareInfoWindow();
        }
    }
	
	private PlaceInterface placeListener = new PlaceInterface() {

		@Override
		public void onPlaceChanged() {
			// A place change reuses the cached estimate and does not request a new one; without a
			// cache the fare is cleared.
			Sendable sendable = OrderHelper.getSendableByBusiness(Business.DDrive);
            if (sendable instanceof DDriveOrder) {
            	DDriveOrder order = (DDriveOrder) sendable;
                if (order.ddriveEstimatePrice != null) {
                	showPopup(order.ddriveEstimatePrice);
                } else {
                	SwitcherMapHelper.updateFare(null);
                }
            }
            // Runs whether or not the sendable is a DDriveOrder.
            SwitcherMapHelper.updateBooking(false);			
		}
		
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resizing runs here, after onCreateView has returned mView, so the whole view tree exists
		// when it is walked.
		WindowUtil.resizeRecursively(mView);
	}
}

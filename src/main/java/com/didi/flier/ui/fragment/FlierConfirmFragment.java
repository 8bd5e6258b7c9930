/*
 * Runs the confirm screen for the Flier business: it fetches a price estimate when started,
 * re-polls it on a timer, tracks which car models the user has ticked and sends the order when the
 * user confirms. A confirm click may first open a dynamic-price popup, then confirmSendOrder
 * checks login and start address, checkOrderAndSendOrder terminates any running order,
 * checkProtectAndSendOrder may show a one-time dialog, and sendOrder posts the request whose
 * callbacks either advance the flow or show error dialogs. All order data lives in the shared
 * Flier sendable from OrderHelper, where carEstimatePrice.currentSelectedIndexArray flags the
 * selected entries of carEstimatePrice.carModelList by index. Listeners added in onCreateView are
 * removed in onDestroyView, and the poll runnable is scheduled in onStart and cancelled in
 * onPause.
 */
package com.didi.flier.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.car.config.CarPreferences;
import com.didi.car.helper.CarDynamicLogHelper;
import com.didi.car.helper.CarPayHelper;
import com.didi.car.helper.CarPopupHelper;
import com.didi.car.listener.CarListenerCollection;
import com.didi.car.listener.DynamicUpdatePriceListener;
import com.didi.car.listener.PlaceInterface;
import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarExModel;
import com.didi.car.model.CarModel;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarServiceMessage;
import com.didi.car.net.CarRequest;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.BusinessSwitchIntroHelper;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.MarkerFare;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.flier.business.FlierOrderLooper;
import com.didi.flier.model.FlierOrder;
import com.didi.frame.MainActivity;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;
import com.didi.frame.carmodel.CarModelHelper;
import com.didi.frame.carmodel.CarModelListener;
import com.didi.frame.carmodel.CarModelOperator;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.recovery.RecoveryCar;
import com.didi.frame.recovery.RecoveryFlier;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.frame.wait.WaitOperator;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.List;

import x.Button;
import x.LinearLayout;

/**
 * Holds only view handles, dialog handles and values saved for error dialogs; the order itself is
 * always read back from OrderHelper, so state survives outside this fragment.
 */
public class FlierConfirmFragment extends SlideFragment {
	/**
	 * Set from the clicked view in mOnConfirmListener, so it stays null when an order is sent
	 * through the auto-send path in onResume; the enable and disable helpers skip null.
	 */
	private View mConfirmBtn;
	private View mView;
	private CarPopupHelper carPopupHelper;
	/**
	 * One dialog reused by the pay-check, overdraft and city-tip prompts; initDialog dismisses the
	 * previous one, so only one of them is visible at a time.
	 */
	private DialogHelper dialog;
	private DialogHelper dynamicDialog;
	private DrawerView bar;
	/**
	 * overdraftOid and productId are copied from the failed order when a pay dialog opens, so
	 * dialogListener.submit can later recover that order.
	 */
	private String overdraftOid;
	private int productId;
	private CarPayHelper mPayHelper;
	/**
	 * Incremented on each run of pollEstimateRunn and not reset in this class, so the threshold
	 * limits the total number of polls made by this fragment instance.
	 */
	private int countReEstimateNum = 0;
	
	/**
	 * Registered in onCreateView and removed in onDestroyView; on each redirect it logs and lets
	 * SwitcherMapHelper adjust the confirm map for the source and target indexes.
	 */
	private RedirectListener redirectListener = new RedirectListener() {
		@Override
		public void redirecting(Class<? extends SlideFragment> fromClazz, Class<? extends SlideFragment> toClazz, Index fromIndex, Index toIndex) {
			TraceLog.addLog("flier_f_switch_to_didi_confirm");
			
			SwitcherMapHelper.switchOnConfirmMapView(fromIndex, toIndex);
		}
	};

	/**
	 * Called when the user ticks or unticks a car model. It updates the selection flags and then
	 * either refreshes the price or clears the fare bubble.
	 */
	private CarModelListener carModelListener = new CarModelListener() {
		@Override
		public void onCarModelChange(CarModel carModel, boolean isChecked) {
			// Assumes the Flier sendable is a CarOrder; the cast fails otherwise.
			CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Flier);
			// Drops the explicit model list so that currentSelectedIndexArray is the only record
			// of the selection; confirmSendOrder rebuilds the list from the flags.
			if (!CollectionUtil.isEmpty(order.carModelList)) {
				order.carModelList.clear();
				order.carModelList = null;
			}
			if (null != order.carEstimatePrice) {
				DriversHelper.resetNearDrivers();
				CarEstimatePrice carEstimatePrice = order.carEstimatePrice;
				if (carEstimatePrice.currentSelectedIndexArray != null) {
					if (carEstimatePrice.carModelList != null) {
						// Finds the estimate entry with the same cLevel as the toggled model.
						// Example: with levels [600, 900, 1500], ticking 900 sets index 1 to 1 and
						// leaves the other flags unchanged.
						for (int j = 0; j < carEstimatePrice.carModelList.size(); j++) {
							
							CarModel carModelModified = carEstimatePrice.carModelList.get(j);
							
							if(carModelModified.cLevel != carModel.cLevel){
								continue;
							}
							
							if (isChecked) {
								carEstimatePrice.currentSelectedIndexArray[j] = 1;
							} else {
								carEstimatePrice.currentSelectedIndexArray[j] = 0;
							}
							
							// Stops at the first match, so only one flag changes even if two
							// entries share a cLevel.
							break;
						}
						
						SwitcherMapHelper.showConfirmMapView(true);
						// When at least one model is still selected, the code shows an
						// "estimating" placeholder, fetches the coupon price and restarts the poll
						// timer.
						if (carEstimatePrice.countSelectedNum(carEstimatePrice.currentSelectedIndexArray) > 0) {
							MarkerFare markerFare = new MarkerFare();
							markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
							markerFare.estimateTagList = null;
							showPopWindowText(order.getCommonAttri().inputType, markerFare);
							
							getEstimatePriceCoupon(false);
							
							// Removing the pending runnable before posting keeps at most one poll
							// queued.
							UiThreadHandler.removeCallbacks(pollEstimateRunn);
							UiThreadHandler.postDelayed(pollEstimateRunn, CarPreferences.getInstance().getFlierPollDynamicPriceTime() * 1000);
							
						} else {
							// With no model selected, null is passed to clear the fare bubble, and
							// the info bar is closed.
							showPopWindowText(order.getCommonAttri().inputType, null);
							
							if (null != bar && bar.isOpened()) {
								closeBar(true);
							}
						}
					}
				}
			} else {
				showPopWindowText(order.getCommonAttri().inputType, null);
				
				if (null != bar && bar.isOpened()) {
					closeBar(true);
				}
			}
		}
	};
	
	/**
	 * Each run re-requests the estimate and reschedules itself after the configured interval in
	 * seconds times 1000. Example: with a threshold of 5, runs 1 to 4 fetch prices, and run 5
	 * (count 5 >= 5) stops without fetching.
	 */
	private Runnable pollEstimateRunn = new Runnable() {
		@Override
		public void run() {
			countReEstimateNum++;
			if(countReEstimateNum >= CarPreferences.getInstance().getEstimatePriceThreshold()){
				UiThreadHandler.removeCallbacks(pollEstimateRunn);
				return;
			}
			getEstimateFare(false);
			UiThreadHandler.postDelayed(this, CarPreferences.getInstance().getFlierPollDynamicPriceTime() * 1000);
		}
	};

	/**
	 * Runs when the start or end place changes. It recentres the map, restores the server's
	 * default selection when nothing is selected, and switches the control panel between the model
	 * picker and the single-price layout.
	 */
	private PlaceInterface placeListener = new PlaceInterface() {
		@Override
		public void onPlaceChanged() {
			Sendable sendable = OrderHelper.getSendableByBusiness(Business.Flier);
			if (sendable instanceof FlierOrder) {
				FlierOrder order = (FlierOrder) sendable;

				MapController.setMapCenter(order.getStartLatDouble(), order.getStartLngDouble());

				if (null != order.carEstimatePrice) {
					// Only when the estimate has models and no flag is set are the server-chosen
					// indexes applied. Example: serverSelectedCarIndexList [0, 2] sets flags 0 and
					// 2 to 1. Each index must be within the flag array's length.
					if((order.carEstimatePrice.carModelList != null) && (order.carEstimatePrice.countSelectedNum(order.carEstimatePrice.currentSelectedIndexArray) <= 0)){
						List<Integer> selectedList = order.carEstimatePrice.serverSelectedCarIndexList;
						if(selectedList != null && selectedList.size() > 0 && order.carEstimatePrice.currentSelectedIndexArray != null){
							for(int i=0; i<selectedList.size(); i++){
								order.carEstimatePrice.currentSelectedIndexArray[selectedList.get(i)] = 1;
							}
						}
					}
					
				}
				
				SwitcherMapHelper.showConfirmMapView(true);
				
				if (null != order.carEstimatePrice) {
					// More than one model shows the picker. Otherwise checkCarModel runs and the
					// plain price layout is shown.
					if (null != order.carEstimatePrice.carModelList
							&& order.carEstimatePrice.carModelList.size() > 1) {
						ControlPanelHelper.showCarModelLayout();
						ControlPanelHelper
								.updateCarModelView(order.carEstimatePrice.carModelList);
					} else {
						CarModelOperator.getInstance().checkCarModel();
						ControlPanelHelper.showCarPriceLayout();
					}
					
					SwitcherMapHelper.updateFare(order.carEstimatePrice.markerFare);
				} else {
					CarModelOperator.getInstance().checkCarModel();
					ControlPanelHelper.showCarPriceLayout();
					
					SwitcherMapHelper.updateFare(null);
					
					if (null != bar && bar.isOpened()) {
						closeBar(true);
					}
				}

			}
			// Runs for every sendable type, including ones that are not a FlierOrder.
			SwitcherMapHelper.updateBooking(false);
		}
	};

	/**
	 * The popup's confirm sends the order, and its cancel only dismisses the popup, so no order is
	 * sent.
	 */
	private DynamicUpdatePriceListener dynamicPriceListener = new DynamicUpdatePriceListener() {

		@Override
		public void confirmCall() {
			confirmSendOrder();
		}

		@Override
		public void cancelCall() {
			if (null != carPopupHelper) {
				carPopupHelper.disMissPopupWindow();
			}
		}

	};

	/**
	 * Back navigation is allowed only while no order looper is running; the title bar arrow and
	 * back() both check this.
	 */
	private boolean isBackEnabled() {
		OrderLooper orderLooper = OrderLooper.getInstance();
		if (!orderLooper.hasLooperRunning()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when the fragment is detached so callers skip showing a dialog. Otherwise it
	 * replaces any existing dialog with a new one.
	 */
	private boolean initDialog() {
		if (null == getActivity()) {
			return false;
		}
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new DialogHelper(getActivity());
		return true;
	}
	
	/**
	 * Saves the order's oid and product, then shows a two-button pay dialog whose submit hands off
	 * to Utils.weixinPayCheck.
	 */
	private void checkWexinPay(CarOrder order) {
		
		if (null == getActivity()) {
			return;
		}
		
		overdraftOid = order.overdraftOid;
		productId = order.productid;
		if (!initDialog()) {
			return;
		}
		dialog.setTitleContent(ResourcesHelper.getString(R.string.weixin_pay_title), order.getErrorMsg());
		dialog.setIconType(CommonDialog.IconType.PAY);
		dialog.setButtonType(CommonDialog.ButtonType.TWO);
		dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.go_check));
		dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
		dialog.setListener(goCheckListener);
		dialog.show();
	}
	
	private void checkOverdraftOrder(CarOrder order) {
		
		// Does nothing unless the error code is 1020 and an activity is attached.
		if (order.getErrorCode() != 1020 || null == getActivity()) {
			return;
		}
		
		overdraftOid = order.overdraftOid;
		productId = order.productid;
		if (!initDialog()) {
			return;
		}
		dialog.setTitleContent(ResourcesHelper.getString(R.string.weinxin_unpay_title), order.getErrorMsg());
		dialog.setIconType(CommonDialog.IconType.PAY);
		dialog.setButtonType(CommonDialog.ButtonType.TWO);
		dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
		dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
		dialog.setListener(dialogListener);
		dialog.show();
	}
	
	/**
	 * Only submit acts; the other callbacks are empty, so cancel just closes the dialog.
	 */
	CommonDialog.CommonDialogListener goCheckListener = new CommonDialog.CommonDialogListener() {

		@Override
		public void submit() {
			Utils.weixinPayCheck(getActivity());
		}

		@Override
		public void submitOnly() {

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
	
	CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {

		@Override
		public void submit() {
			
			TraceNetLog.log("carconfirm getorverdraftorder ");
			// Does nothing for an empty oid. productId 3 recovers through RecoveryFlier, and any
			// other value through RecoveryCar.
			if (!TextUtil.isEmpty(overdraftOid)) {
				if (productId != 3) {
					RecoveryCar helper = new RecoveryCar(Business.Car);
					helper.recoveryByOid(getActivity(), overdraftOid);
				} else {
					RecoveryFlier helper = new RecoveryFlier(Business.Flier);
					helper.recoveryByOid(getActivity(), overdraftOid);
				}
			}
		}

		@Override
		public void submitOnly() {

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
	
	/**
	 * Removing before adding keeps a single registration of carModelListener if the view is
	 * created again.
	 */
	private void setControlPanel() {
		CarModelHelper.removeCarModelListener(carModelListener);
		CarModelHelper.addCarModelListener(carModelListener);
		ControlPanelHelper.showCarPriceLayout();
		ControlPanelHelper.setOnConfirmClickListener(mOnConfirmListener);
	}

	/**
	 * Paired with removePlaceListener in onDestroyView.
	 */
	private void setPalceListener() {
		CarListenerCollection.addPlaceLister(placeListener);
	}
	
	/**
	 * Text input updates the text fare marker; every other input type uses the voice marker.
	 * Callers pass null when no estimate exists or no model is selected.
	 */
	private void showPopWindowText(InputType inputType, MarkerFare markerFare) {
		if (inputType == InputType.Text) {
			MarkerController.updateTextFareMarker(markerFare);
			MarkerController.showTextFareInfoWindow();
		} else {
			MarkerController.updateVoiceFareMarker(markerFare);
			MarkerController.showVoiceFareInfoWindow();
		}
	}

	private void setRedirectListener() {
		RedirectEngine.addRedirectListener(redirectListener);
	}

	/**
	 * The title is the "call" prefix followed by the configured flier name, or by a default name
	 * string when that preference is empty.
	 */
	private void setTitleBar() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(ResourcesHelper.getString(R.string.confirm_fragment_title_call));
		
		String flierName = Preferences.getInstance().getFlierName();
		if(!TextUtils.isEmpty(flierName)){
			sb.append(flierName);
		}else{
			sb.append(ResourcesHelper.getString(R.string.confirm_fragment_title_name_flier));
		}
		
		TitleBarHelper.getTitleBar().setTitle(sb.toString());
		TitleBarHelper.getTitleBar().hideRight();
		
		// Shows the back arrow only while back navigation is allowed; otherwise the left button is
		// hidden.
		if (isBackEnabled()) {
			TitleBarHelper.getTitleBar().showLeftBackDrawable(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back();
				}
			});
		} else {
			TitleBarHelper.getTitleBar().hideLeft();
		}
	}

	/**
	 * Always consumes the key and defers the work to back().
	 */
	@Override
	public boolean onBackPressed() {
		back();
		return true;
	}

	private void back() {
		// Runs after 500 ms. While the control panel is flipping the press is ignored, and an open
		// price or wait panel is closed before any navigation. The map is cleared and the fragment
		// backs out only when no order looper is running.
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (ControlPanelHelper.isFliping()) {
					return;
				}
				if (PriceOperator.isOpen()) {
					PriceOperator.getInstance().hideContentPins();
				} else if (WaitOperator.isOpen()) {
					WaitOperator.getInstance().hideContentPins();
				} else {
					if (isBackEnabled()) {
						SwitcherMapHelper.clearMap();
						RedirectEngine.backward();
					}
				}
			}
		}, 500);

	}

	/**
	 * Registers the title, redirect, model and place listeners before inflating the layout;
	 * onDestroyView undoes each of these.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
		OrderHelper.checkBusiness(Business.Flier);
		setTitleBar();
		setRedirectListener();
		setControlPanel();
		setPalceListener();
		SwitcherMapHelper.showConfirmMapView(false);
		TraceLog.addLog("flier_pg0call_sw");
		// Built from the application context; onDestroyView dismisses it and sets it to null, and
		// mOnConfirmListener then skips the popup.
		carPopupHelper = CarPopupHelper.getDialogHelper(BaseApplication.getAppContext());
		mView = inflater.inflate(R.layout.car_confirm_layout, null, true);
		upLoadAddressGeo();
		
		return mView;
	}

	/**
	 * Returns early for departure sources "5", "9" and "10". Otherwise it logs the start address
	 * with fixed arguments. The source is dereferenced directly, so it must not be null.
	 */
	private void upLoadAddressGeo() {
		String source = DepartureHelper.getFSource();
		if(source.equals("5") || source.equals("9") || source.equals("10")){
			return;
		}
		
		FlierOrder order = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
		Address address = order.getStartPlace();
		if(null != address){
			TaxiRequest.logAddress(address, "", true, true, true, 99, address.isCustom(),
					"");
		}
	}
	
	/**
	 * Records the clicked button for later enabling and disabling. When the estimate has
	 * confirmShow 1 and the popup exists, the order is sent only from the popup's confirm;
	 * otherwise it is sent at once. The dynamic log is written in both cases.
	 */
	private View.OnClickListener mOnConfirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {			
			mConfirmBtn = view;
			FlierOrder order = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
			if((order != null) && (order.carEstimatePrice != null) && (order.carEstimatePrice.confirmShow == 1 )){
				// 弹出确认窗口
				if(carPopupHelper != null){
					carPopupHelper.initData(order.carEstimatePrice.confirmTitle, order.carEstimatePrice.confirmDesc, order.carEstimatePrice.dynamicTag, order.carEstimatePrice.confirmPriceTip);
					carPopupHelper.setListeners(dynamicPriceListener);
					carPopupHelper.showPopupWindow(TitleBarHelper.getTitleBar());
				}
			}else{
				confirmSendOrder();
			}
			
			CarDynamicLogHelper.createDynamicLog(Business.Flier, "pgxwfrdynamic01_ck");
		}
	};

	private void confirmSendOrder() {
		TraceLog.addLog("flier_pgxcall_ck");
		TraceLog.addLog("flier_pg0call08_ck");
		FlierOrder order = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
		
		// Rebuilds order.carModelList from the flags. Example: flags [1, 0, 1] over models [A, B,
		// C] gives [A, C]; all zeros give null. The flag array must not be longer than the model
		// list.
		if (null != order.carEstimatePrice) {
			List<CarModel> selectedCarModelList = new ArrayList<CarModel>();
			int[] currentIndexArray = order.carEstimatePrice.currentSelectedIndexArray;
			if(currentIndexArray != null){
				List<CarModel> tempModelList = order.carEstimatePrice.carModelList;
				for (int i = 0; i < currentIndexArray.length; i++) {
					if (1 == currentIndexArray[i]) {
						selectedCarModelList.add(tempModelList.get(i));
					}
				}
				if (selectedCarModelList.size() > 0) {
					order.carModelList = selectedCarModelList;
				} else {
					order.carModelList = null;
				}
			}
			
		}

		// Disables the button for the send, and every early return below re-enables it.
		disableSendConfirmBtn(mConfirmBtn);

		DidiApp.getInstance().playSound(R.raw.sfx_click);

		if (!UserHelper.checkLogin()) {
			enableSendConfirmBtn(mConfirmBtn);
			return;
		}

		// GPS定位成功但是还没有地址
		if (!LocationHelper.hasStartAddressSelected()) {
			UiHelper.showTip(R.string.loading_current_address);
			enableSendConfirmBtn(mConfirmBtn);
			return;
		}

		checkOrderAndSendOrder();
	}

	/**
	 * When a looper is running and a current sendable exists, that order is terminated, and
	 * cancelOrder's success callback continues the send. The button is re-enabled right away in
	 * both running cases. With a running looper but no current sendable, nothing is cancelled or
	 * sent.
	 */
	private void checkOrderAndSendOrder() {
		OrderLooper orderFacade = OrderLooper.getInstance();
		boolean flag = orderFacade.hasLooperRunning();
		Sendable currSendable = OrderLooper.getCurrentSendable();
		if (flag) {
			if (currSendable != null) {
				if (currSendable instanceof TaxiOrder) {
					TraceNetLog.log("carconfirm click runningflag:" + flag + " taxiorder canceling...,oid:" + currSendable.getOid());
				} else if (currSendable instanceof CarOrder) {
					TraceNetLog.log("carconfirm click runningflag:" + flag + " carorder canceling...,oid:" + currSendable.getOid());
				}
				cancelOrder();
			}
			enableSendConfirmBtn(mConfirmBtn);
		} else {
			TraceNetLog.log("carconfirm click runningflag:" + flag);
			checkProtectAndSendOrder();
		}

	}

	private void cancelOrder() {
		// Every outcome removes the loading dialog. Only success names the previous business in a
		// toast, resets the switch flag and carries on to checkProtectAndSendOrder; fail and error
		// only validate and log, so no order is sent.
		OrderTerminator.terminateAll(new OrderTerminatorListener() {

					@Override
					public void onOrderTerminateSuccess(BaseObject object, Bundle bundle) {
						DialogHelper.removeLoadingDialog();
						Business oldBusiness = BusinessSwitchIntroHelper.getInstance().getCarFlagLastBusiness();
						if (oldBusiness != null) {
							ToastHelper.showShortInfo(String.format(getActivity().getString(R.string.confirm_cancel_order),
											getActivity().getString(oldBusiness.getTextResId())));
							BusinessSwitchIntroHelper.getInstance().resetFlag();
						}
						checkProtectAndSendOrder();
						TraceNetLog.log("carconfirm click , taxiorder cancelled and create new order, errno:" + object.errno);
					}

					@Override
					public void onOrderTerminateFail(BaseObject object,
							Bundle bundle) {
						DialogHelper.removeLoadingDialog();
						HttpHelper.validateHttpState(object.errno, null, false);
						TraceNetLog.log("carconfirm click , taxiorder cancel failed , errno:" + object.errno + " errmsg:" + object.getErrorMsg());
					}

					@Override
					public void onOrderTerminateError(BaseObject object,
							Bundle bundle) {
						DialogHelper.removeLoadingDialog();
						HttpHelper.validate(object);
						TraceNetLog.log("carconfirm click , taxiorder cancel error , errno:" + object.errno + " errmsg:" + object.getErrorMsg());
					}
				});
	}

	private void enableSendConfirmBtn(View btn) {
		if (btn != null) {
			btn.setEnabled(true);
		}
	}

	private void disableSendConfirmBtn(View btn) {
		if (btn != null) {
			btn.setEnabled(false);
		}
	}

	private void sendOrder() {
		// The loading dialog stays up until an order-create callback calls removeLoadingDialog.
		DialogHelper.loadingDialog(MainActivity.getActivity(), ResourcesHelper.getString(R.string.sending_order), false, null);
		CarRequest.createOrder(Business.Flier, null, sendListener);
	}

	/**
	 * Every branch re-enables the confirm button. Error and fail share the same handling.
	 */
	ResponseListener<CarOrder> sendListener = new ResponseListener<CarOrder>() {
		@Override
		public void onError(CarOrder order) {
			onRealtimeOrderCreateFail(order);
			enableSendConfirmBtn(mConfirmBtn);
			TraceNetLog.log("carconfirm click  It's a order create error ,errno:" + order.getErrorCode() + " oid:" + order.getOid());
		}

		@Override
		public void onFail(CarOrder order) {
			onRealtimeOrderCreateFail(order);
			enableSendConfirmBtn(mConfirmBtn);
			TraceNetLog.log("carconfirm click  It's a order create failed ,errno:" + order.getErrorCode() + " oid:" + order.getOid());
		}

		@Override
		public void onSuccess(CarOrder order) {
			onRealtimeOrderCreated(order);
			// talkingdata flier
            TalkingDataAppCpa.onCustEvent3();
			enableSendConfirmBtn(mConfirmBtn);
			TraceNetLog.log("carconfirm click  It's a order create successed ,errno:" + order.getErrorCode() + " oid:" + order.getOid());
		}

	};

	private void checkProtectAndSendOrder() {
		// The dialog shows only when protectShow is 1 and virtualStatus is 2, and it cannot be
		// cancelled. Both buttons set protectShow to 0, so it does not appear again while that
		// preference stays 0, and both then send the order. Statistics record 3 when shown, 1 on
		// submit and 0 on cancel.
		if (Preferences.getInstance().getProtectShow() == 1
				&& Preferences.getInstance().getVirtualStatus() == 2) {
			DialogHelper dialog = new DialogHelper(getActivity());
			dialog.setIconType(CommonDialog.IconType.INFO);
			dialog.setTitleContent(null, getString(R.string.protect_notice));
			dialog.setButtonType(CommonDialog.ButtonType.TWO);
			dialog.setCancelBtnText(R.string.protect_cancel);
			dialog.setSubmitBtnText(R.string.protect_submit);
			dialog.setCancelable(false);
			dialog.setListener(new CommonDialog.CommonDialogListener() {

				@Override
				public void submit() {
					ToastHelper.showShortCompleted(R.string.protect_success);
					Preferences.getInstance().setProtectShow(0);
					// 保护成功才设置为显示小号，否则保持最近的状态
					Preferences.getInstance().setVirtualStatus(1);
					CarRequest.protectLogStatistics(1);
					sendOrder();
				}

				@Override
				public void submitOnly() {

				}

				@Override
				public void cancel() {
					Preferences.getInstance().setProtectShow(0);
					CarRequest.protectLogStatistics(0);
					sendOrder();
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

			});
			dialog.show();
			CarRequest.protectLogStatistics(3);
		} else {
			// When the protect condition is not met, the order is sent directly.
			sendOrder();
		}
	}
	
	/**
	 * Removes the loading dialog, fills in an empty error message, then routes by error code: 1019
	 * opens the pay-check dialog, 1020 the overdraft dialog and 1016 the city tip. Each special
	 * case returns early, so the generic HttpHelper.validate runs only for other codes.
	 */
	private void onRealtimeOrderCreateFail(CarOrder order) {
		
		DialogHelper.removeLoadingDialog();
		
		if (null != order) {
			order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
		}

		if(order.getErrorCode() == 1019){
			TraceLog.addLog("flier_wanliu_confirm_uninstall_weixin_show");
			checkWexinPay(order);
			return;
		}
		
		if(order.getErrorCode() == 1020){
			TraceLog.addLog("flier_wanliu_confirm_bill_due_show");
			checkOverdraftOrder(order);
            return;
		}
		
		if(order.getErrorCode() == 1016){
			validCityTip(order);
			return;
		}
		
		HttpHelper.validate(order);
	}
	
	/**
	 * Shows the error message in the shared dialog with no icon or button type and a single submit
	 * text.
	 */
	public void validCityTip(CarOrder order) {
		if (!initDialog()) {
			return;
		}
		dialog.setTitleContent(null, order.getErrorMsg());
		dialog.setIconType(null);
		dialog.setButtonType(null);
		dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
		dialog.show();
	}

	/**
	 * Returns when validation fails or errno is 2008. Otherwise it copies the oid, transport time
	 * and share onto the Flier sendable, sets its status to waiting for an answer, zeroes the
	 * countdown and marks it sent.
	 */
	private void onRealtimeOrderCreated(CarOrder order) {
		DialogHelper.removeLoadingDialog();

		if (null != order) {
			order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
		}
		
		boolean valideResult = HttpHelper.validate(order);
		
		if (!valideResult) {
			return;
		}

		if (order.errno == 2008) {
			return;
		}

		// The response order takes the input type from the local sendable.
		order.commonAttri.inputType = OrderHelper.getSendableByBusiness(Business.Flier).getCommonAttri().inputType;
		FlierOrder currentSendable = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
		currentSendable.oid = order.getOid();
		currentSendable.getCommonAttri().status = FlierWaitForResponseFragment.ORDER_WAIT_ANSWER;
		currentSendable.getCommonAttri().transportTime = order.getTransportTime();
		currentSendable.share = order.share;
		currentSendable.getCommonAttri().countDown = 0;
		currentSendable.setSent();

		DidiApp.mSyncRecallCount = 0;

		SwitcherMapHelper.confirmToWaitMapView();
		
		// Closes the model operator and drops the model listener before moving forward, so later
		// model events no longer reach this fragment.
		CarModelOperator.getInstance().setIsOpen(false);
		CarModelHelper.removeCarModelListener(carModelListener);
		RedirectEngine.forward();
	}

	@Override
	public void onStart() {
		super.onStart();
		// With autoSend 1, the first estimate and the poll are skipped because onResume sends the
		// order instead. setFare is true only here, so only this first fetch reshows the confirm
		// map view.
		if (OrderHelper.getSendable().getCommonAttri().autoSend != 1) {
			getEstimateFare(true);
			// A zero or negative interval disables polling.
			if(CarPreferences.getInstance().getFlierPollDynamicPriceTime() > 0){
				UiThreadHandler.postDelayed(pollEstimateRunn, CarPreferences.getInstance().getFlierPollDynamicPriceTime() * 1000);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels polling while paused; onStart schedules it again.
		UiThreadHandler.removeCallbacks(pollEstimateRunn);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("onResume");
		// Posted so it runs after resume completes. autoSend is cleared before sending, so a later
		// resume does not send the order again.
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (OrderHelper.getSendable() != null && OrderHelper.getSendable().getCommonAttri() != null && OrderHelper.getSendable().getCommonAttri().autoSend == 1) {
					OrderHelper.getSendable().getCommonAttri().autoSend = 0;
					confirmSendOrder();
				}
			}
		});
	}

	/**
	 * Undoes the registrations made in onCreateView and closes the popup, the shared dialog and
	 * the info bar.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.d("onDestroyView");
		DriversHelper.stopCarAnimationDrivers();
		DialogHelper.removeLoadingDialog();
		RedirectEngine.removeRedirectListener(redirectListener);
		CarListenerCollection.removePlaceListener(placeListener);
		if(CarModelOperator.isOpen()){
			CarModelOperator.getInstance().hideContentPins();
		}
		CarModelHelper.removeCarModelListener(carModelListener);
		if (null != carPopupHelper) {
			carPopupHelper.disMissPopupWindow();
			carPopupHelper = null;
		}
		dynamicDialog = null;
		closeDialog();
		closeBar(true);
	}
	
    /**
     * Removes the loading dialog only when a shared dialog existed.
     */
    private void closeDialog() {
        if (null == dialog) {
            return;
        }
        dialog.dismiss();
        dialog = null;
        
        DialogHelper.removeLoadingDialog();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns without a request unless the sendable is a FlierOrder with common attributes, the
	 * flier ability is on, and both places exist. Otherwise it shows the "estimating" placeholder
	 * and requests the estimate.
	 */
	private void getEstimateFare(boolean setFare) {
		final Sendable sendable = OrderHelper.getSendableByBusiness(Business.Flier);

		if ((sendable == null) || (sendable.getCommonAttri() == null)
				|| !Preferences.getInstance().isFlierAbility() || !(sendable instanceof FlierOrder)) {
			return;
		}

		Address start = OrderHelper.getStartPlace();
		Address end = OrderHelper.getEndPlace();

		LogUtil.d("start=" + start);

		if ((start == null) || (end == null)) {
			return;
		}

		LogUtil.d("start=" + start.getLatLng());
		LogUtil.d("end=" + end.getLatLng());

		MarkerFare markerFare = new MarkerFare();
		markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
		markerFare.estimateTagList = null;
		showPopWindowText(sendable.getCommonAttri().inputType, markerFare);
		CarRequest.getEstimatePrice(Business.Flier, start.lng, start.lat,
				end.lng, end.lat, 0, new ResponseListener<CarEstimatePrice>() {
					@Override
					public void onError(CarEstimatePrice estimatePrice) {
						LogUtil.d("fare=" + estimatePrice);

						// The fare and layout are reset only while Flier is the active business
						// and the looper is not a FlierOrderLooper. The estimate is cleared in
						// every case, so later selection logic sees no models.
						if ((OrderHelper.getBusiness() == Business.Flier)
								&& !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
							CarModelOperator.getInstance().checkCarModel();
							ControlPanelHelper.showCarPriceLayout();
						}
						FlierOrder flierOrder = (FlierOrder) sendable;
						if (null != flierOrder) {
							flierOrder.carEstimatePrice = null;
						}
						if (null != bar && bar.isOpened()) {
							closeBar(true);
						}
						super.onError(estimatePrice);
					}

					@Override
					public void onFail(CarEstimatePrice estimatePrice) {
						LogUtil.d("fare=" + estimatePrice);

						// Handles failure the same way as onError.
						if ((OrderHelper.getBusiness() == Business.Flier)
								&& !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
							CarModelOperator.getInstance().checkCarModel();
							ControlPanelHelper.showCarPriceLayout();
						}
						FlierOrder flierOrder = (FlierOrder) sendable;
						if (null != flierOrder) {
							flierOrder.carEstimatePrice = null;
						}
						if (null != bar && bar.isOpened()) {
							closeBar(true);
						}
						super.onFail(estimatePrice);
					}

					@Override
					public void onSuccess(CarEstimatePrice estimatePrice) {
						super.onSuccess(estimatePrice);
						LogUtil.d("fare=" + estimatePrice.discountPrice);
	
						if(null != estimatePrice){
							FlierOrder flierOrder = (FlierOrder) sendable;
							// An explicit selection list takes priority. Each new entry is flagged
							// when some selected model has the same cLevel. Example: selected
							// levels {900} and new levels [600, 900, 1500] give [0, 1, 0].
							if(null != flierOrder.carModelList){
								int carModelCount = flierOrder.carModelList.size();
								if(null != estimatePrice.carModelList){
									int estiSize = estimatePrice.carModelList.size();
									int[] currentIndexArray = new int[estiSize];
									for(int i=0; i<estiSize; i++){
										for(int j=0; j<carModelCount; j++){
											if(flierOrder.carModelList.get(j).cLevel == estimatePrice.carModelList.get(i).cLevel){
												currentIndexArray[i] = 1;
												break;
											}
										}
									}
									estimatePrice.currentSelectedIndexArray = currentIndexArray;
								}
							}else{
								// Otherwise the flags carry over from the previous estimate by
								// cLevel, so models no longer offered drop out. Example: old
								// levels [600, 900] with flags [0, 1] and new levels [900, 1500]
								// give [1, 0]. If nothing was selected, the new estimate keeps its
								// own flags.
								if(null != flierOrder.carEstimatePrice
										&& null != flierOrder.carEstimatePrice.currentSelectedIndexArray
										&& null != flierOrder.carEstimatePrice.carModelList){
									List<CarModel> modelList = flierOrder.carEstimatePrice.carModelList;
									int[] currentIndexArray = flierOrder.carEstimatePrice.currentSelectedIndexArray;
									// 当前已有选中车型，刷新车型数据后，自动选中不被更新为不支持的车型
									if (flierOrder.carEstimatePrice.countSelectedNum(currentIndexArray) > 0) {
										List<CarModel> carModelList = estimatePrice.carModelList;
										if(null != carModelList){
											int estiMateSize = carModelList.size();
											int[] currentIndexArrays = new int[estiMateSize];
											for (int i = 0; i < estiMateSize; i++) {
												for (int j = 0; j < currentIndexArray.length; j++) {
													if (1 == currentIndexArray[j]) {
														if (modelList.get(j).cLevel == carModelList.get(i).cLevel) {
															currentIndexArrays[i] = 1;
														}
													}
												}
											}
											estimatePrice.currentSelectedIndexArray = currentIndexArrays;
										}
									}
								}
							}
							
							// Replaces the previous estimate after the flags are merged.
							flierOrder.carEstimatePrice = estimatePrice;
							
							if ((OrderHelper.getBusiness() == Business.Flier)
									&& !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
								// The explicit list is cleared once merged, so the flags become
								// the only record of the selection.
								if (!CollectionUtil.isEmpty(flierOrder.carModelList)) {
									flierOrder.carModelList.clear();
									flierOrder.carModelList = null;
								}

								if (setFare) {
									SwitcherMapHelper.showConfirmMapView(true);
								}

								showPopWindowText(flierOrder.getCommonAttri().inputType, estimatePrice.markerFare);

								if (null != flierOrder.carEstimatePrice
										&& null != flierOrder.carEstimatePrice.carModelList
										&& flierOrder.carEstimatePrice.carModelList.size() > 1) {
									// If the price panel is open, it is closed first and the model
									// picker appears after 1000 ms; otherwise the picker appears
									// at once.
									if(PriceOperator.isOpen()){
										PriceOperator.getInstance().hideContentPins();
										UiThreadHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												ControlPanelHelper.showCarModelLayout();
												ControlPanelHelper
														.updateCarModelView(flierOrder.carEstimatePrice.carModelList);
											}
										}, 1000);
									}else{
									    ControlPanelHelper.showCarModelLayout();
										ControlPanelHelper
												.updateCarModelView(flierOrder.carEstimatePrice.carModelList);
									}
								}
							}

							// A non-empty special message opens the info bar with that text;
							// otherwise an open bar is closed.
							if (!TextUtils.isEmpty(estimatePrice.specailMessage)) {
								CarServiceMessage serviceMessage = new CarServiceMessage();
								serviceMessage.content = estimatePrice.specailMessage;
								setUpBar(serviceMessage);
							}else{
								if(null != bar && bar.isOpened()){
									closeBar(true);
								}
							}
						}
					}
				});
	}
	
	// 查询优惠结果
	private void getEstimatePriceCoupon(boolean setFare) {
		// Unlike getEstimateFare, this clears the map fare when the sendable or ability check
		// fails, and it accepts any CarOrder.
		final Sendable sendable = OrderHelper.getSendableByBusiness(Business.Flier);

		if ((sendable == null) || (sendable.getCommonAttri() == null) || !Preferences.getInstance().isFlierAbility()) {
			SwitcherMapHelper.updateFare(null);
			return;
		}

		if (!(sendable instanceof CarOrder)) {
			return;
		}

		Address start = OrderHelper.getStartPlace();
		Address end = OrderHelper.getEndPlace();

		LogUtil.d("start=" + start);

		if ((start == null) || (end == null)) {
			return;
		}

		LogUtil.d("start=" + start.getLatLng());
		LogUtil.d("end=" + end.getLatLng());
		CarRequest.getEstimatePriceCoupon(Business.Flier,
				start.lng, 
				start.lat, 
				end.lng, 
				end.lat, 
				0, 
				new ResponseListener<CarExModel>() {
					@Override
					public void onError(CarExModel estimatePrice) {
						LogUtil.d("fare=" + estimatePrice);

						if ((OrderHelper.getBusiness() == Business.Flier)
								&& !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
						}
						super.onError(estimatePrice);
					}

					@Override
					public void onFail(CarExModel estimatePrice) {
						LogUtil.d("fare=" + estimatePrice);

						if ((OrderHelper.getBusiness() == Business.Flier)
								&& !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
						}
						super.onFail(estimatePrice);
					}

					@Override
					public void onSuccess(CarExModel estimatePrice) {
						super.onSuccess(estimatePrice);
						
						if ((OrderHelper.getBusiness() == Business.Flier)
								&& !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
							CarOrder flierOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Flier);
							// With setFare true the map fare is updated. Otherwise the coupon fare
							// fills the bubble only while at least one model is selected.
							if(setFare){
								SwitcherMapHelper.updateFare(estimatePrice.fare);
							}else{
								if(null != flierOrder){
									if((null != flierOrder.carEstimatePrice)
											&& null != flierOrder.carEstimatePrice.currentSelectedIndexArray
											&& (flierOrder.carEstimatePrice.countSelectedNum(flierOrder.carEstimatePrice.currentSelectedIndexArray)
											> 0)){
										showPopWindowText(flierOrder.getCommonAttri().inputType, estimatePrice.fare);
									}
								}
								
							}
							
							// Copies the confirm-popup fields onto the current estimate.
							// mOnConfirmListener reads confirmShow from here to decide whether the
							// popup is shown.
							if(null != flierOrder){
								if(null != flierOrder.carEstimatePrice){
									flierOrder.carEstimatePrice.dynamicTag = estimatePrice.dynamicTag;
									flierOrder.carEstimatePrice.confirmShow = estimatePrice.confirmShow;
									flierOrder.carEstimatePrice.confirmTitle = estimatePrice.confirmTitle;
									flierOrder.carEstimatePrice.confirmDesc = estimatePrice.confirmDesc;
									flierOrder.carEstimatePrice.confirmPriceTip = estimatePrice.confirmPriceTip;
								}
							}
							
						}
						
						if (!TextUtils.isEmpty(estimatePrice.specailMessage)) {
							CarServiceMessage serviceMessage = new CarServiceMessage();
							serviceMessage.content = estimatePrice.specailMessage;
							setUpBar(serviceMessage);
						}else{
							if(null != bar && bar.isOpened()){
								closeBar(true);
							}
						}
					}
				});
	}
	
	private void setUpBar(CarServiceMessage msg) {
		// When the bar is already open, it is closed first and reopened 250 ms later; otherwise it
		// opens at once.
		long delayMillis = 0;
		if (bar.isOpened()) {
			delayMillis = 250;
			closeBar(false);
		}
		TextView titleTw = (TextView) bar.findViewById(R.id.rtv_title);
		TextView contentTw = (TextView) bar.findViewById(R.id.rtv_content);
		Button cancelBtn = (Button) bar.findViewById(R.id.btn_cancel);
		Button confirmBtn = (Button) bar.findViewById(R.id.btn_confirm);
		LinearLayout btnLayout = (LinearLayout) bar.findViewById(R.id.layout_btn);
		// The button row is shown only when both button texts are non-empty, and the title only
		// when it is non-empty.
		if (TextUtils.isEmpty(msg.cancelBtnText)
				|| TextUtils.isEmpty(msg.confirmBtnText)) {
			btnLayout.setVisibility(View.GONE);
		} else {
			btnLayout.setVisibility(View.VISIBLE);
			cancelBtn.setText(msg.cancelBtnText);
			confirmBtn.setText(msg.confirmBtnText);
		}

		if (TextUtils.isEmpty(msg.title)) {
			titleTw.setVisibility(View.GONE);
		} else {
			titleTw.setVisibility(View.VISIBLE);
			titleTw.setText(msg.title);
		}

		contentTw.setText(msg.content);

		openBar(delayMillis);
	}
	
	private void openBar(long delayMillis) {
		// Checks bar again when the runnable runs, because it is posted with a delay.
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != bar) {
					bar.setVisibility(View.VISIBLE);
					bar.open();
				}
			}
		}, delayMillis);
	}

	/**
	 * Passing true also makes the bar INVISIBLE. setUpBar passes false so the bar stays visible
	 * while it is reopened.
	 */
	private void closeBar(boolean setVisible) {
		if (null != bar) {
			bar.close();
		}
		if (setVisible) {
			bar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The bar is looked up from the inflated view. Calls before this point see a null bar.
		WindowUtil.resizeRecursively(mView);
		
		bar = (DrawerView) mView.findViewById(R.id.car_wait_for_response_info_bar);

		// Hides the DDrive and Topic entries in the business switcher while this screen is shown.
		SwitcherHelper.hideBusiness(Business.DDrive);
		SwitcherHelper.hideBusiness(Business.Topic);
	}
}

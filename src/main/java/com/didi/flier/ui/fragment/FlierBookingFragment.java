/*
 * Drives the booking screen for scheduled Flier rides. It builds a BookingView, fills it from the
 * sendable FlierOrder that OrderHelper holds, and handles the view's callbacks for city, start,
 * end, time, price and submit. City and address picks open other activities, and their results
 * return through onActivityResult; once both ends are shown, a fare estimate is requested, stored
 * on the order and drawn by estimatePriceSuccess. Submit checks the LocationHelper addresses and
 * the view's fields, copies them into the order, may show a number-protection dialog first, and
 * then creates the order. The place listener is registered in onViewCreated and removed before the
 * RedirectEngine call in back(), onBackPressed and onBookingOrderCreated.
 */
package com.didi.flier.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.helper.CarPayHelper;
import com.didi.car.listener.CarListenerCollection;
import com.didi.car.listener.PlaceInterface;
import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.booking.BookingView;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.citypicker.CityPickActivity;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Constant;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.flier.model.FlierOrder;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.recovery.RecoveryCar;
import com.didi.frame.recovery.RecoveryFlier;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements BookingView.BookingListener, so every user action on the view is forwarded here and
 * nothing in the view talks to the network directly.
 */
public class FlierBookingFragment extends SlideFragment implements
		BookingView.BookingListener {
	// 0 未应答
	public static final int ORDER_WAIT_ANSWER = 0;// 等待应答
	
	/**
	 * The three event tags are passed to BookingDialogListener, and the tag picks which branch
	 * submit() and cancel() run.
	 */
	private final int COMMON_DIALOG_EVENT_GOCHECK = 1;
	private final int COMMON_DIALOG_EVENT_OVERDRAFT = 2;
	private final int COMMON_DIALOG_EVENT_PROTECT_PHONE = 3;
	/**
	 * The order shared through OrderHelper. It can be null when OrderHelper has no sendable Flier
	 * order, so placeListener and onGetOrderTime fetch it again when they find it null.
	 */
	private FlierOrder flierOrder;
	/**
	 * Copied from a failed create-order response in checkWexinPay or checkOverdraftOrder, and read
	 * later when the overdraft dialog is confirmed.
	 */
	private String overdraftOid;
	/**
	 * Gates address search, the price screen, submit and estimate requests. It starts from
	 * CityListHelper.isCarAvailable() and is recomputed from the city id whenever a new city is
	 * picked.
	 */
	private boolean isOpen = true;//所选城市是否开通
	/**
	 * Chooses the recovery path in the overdraft dialog: 3 recovers as Flier, any other value as
	 * Car.
	 */
	private int productId;
	/**
	 * Set on the first title-bar back tap and never reset in this class, so later taps on the same
	 * fragment do nothing.
	 */
	private boolean isclick;
	private CarPayHelper mPayHelper;
	private BookingView mBookingView;	 // 呼叫界面主视图
	
	/**
	 * Title-bar back button handler. It plays the click sound once and then leaves through back().
	 */
	private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(isclick){
				 return;
			}
			isclick = true;
			DidiApp app = DidiApp.getInstance();
			app.playSound(R.raw.sfx_click);
			back();
		}
	};
	
	/**
	 * Leaves the screen without clearing the time text, unlike onBackPressed, but like it
	 * unregisters placeListener first so the shared collection keeps no callback into a closed
	 * fragment.
	 */
	private void back() {
		CarListenerCollection.removePlaceListener(this.placeListener);
		RedirectEngine.backward();
	}
	
	/**
	 * One instance is made for each dialog. Only submit() and cancel() do work, and each acts on
	 * the tag given to the constructor.
	 */
	private class BookingDialogListener implements CommonDialog.CommonDialogListener {
		private int mType;
		
		public BookingDialogListener(int type) {
			mType = type;
		}
		@Override
		public void submit() {
			switch (mType) {
			case COMMON_DIALOG_EVENT_GOCHECK:
				Utils.weixinPayCheck(getActivity());
				break;  
			// With an empty overdraftOid nothing is recovered. Otherwise productId picks Flier
			// recovery (3) or Car recovery (any other value) for that order id.
			case COMMON_DIALOG_EVENT_OVERDRAFT:
				TraceNetLog.log("carbooking getorverdraftorder ");
				if(!TextUtil.isEmpty(overdraftOid)){
					if(productId == 3){
						RecoveryFlier recoveryFlier = new RecoveryFlier(Business.Flier);
						recoveryFlier.recoveryByOid(getActivity(), overdraftOid);
					}else{
						RecoveryCar recoveryCar = new RecoveryCar(Business.Car);
						recoveryCar.recoveryByOid(getActivity(), overdraftOid);
					}
				}
				break;
			// Confirming sets protectShow to 0, so checkProtectAndSendOrder will not show this
			// dialog again. It then sets virtual status 1 and sends the order.
			case COMMON_DIALOG_EVENT_PROTECT_PHONE:
				ToastHelper.showShortCompleted(R.string.protect_success);
				Preferences.getInstance().setProtectShow(0);
				Preferences.getInstance().setVirtualStatus(1);
				CarRequest.protectLogStatistics(1);			
				sendOrder();
				break;
			default:
				break;
			}
		}
		@Override
		public void cancel() {
			switch (mType) {
			// Declining also sets protectShow to 0 and still sends the order, so either button on
			// this dialog ends in sendOrder().
			case COMMON_DIALOG_EVENT_PROTECT_PHONE:
				Preferences.getInstance().setProtectShow(0);
				CarRequest.protectLogStatistics(0);			
				sendOrder();
				break;
			default:
				break;
			}			
		}
		
		@Override
		public void firstClick() {			
		}
		@Override
		public void secondClick() {			
		}
		
		@Override
		public void submitOnly() {			
		}
		
		@Override
		public void thirdClick() {	
			
		}
	}
	
	/**
	 * Called when a place changes elsewhere. It repaints each non-empty start and end name in
	 * yellow from the order, then redraws any stored estimate.
	 */
	private PlaceInterface placeListener = new PlaceInterface() {
		
		@Override
		public void onPlaceChanged() {
			// Fetches the order here because the callback can fire after initData found no
			// sendable order.
			if (flierOrder == null) {
				flierOrder = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
			}
			
			if(flierOrder.getStartPlace() != null && !TextUtil.isEmpty(flierOrder.getStartPlace().getDisplayName())){
				mBookingView.setFromText(flierOrder.getStartPlace().getDisplayName(),ResourcesHelper.getColor(R.color.text_color_yellow));
			}
			if(flierOrder.getEndPlace() != null && !TextUtil.isEmpty(flierOrder.getEndPlace().getDisplayName())){
				mBookingView.setToText(flierOrder.getEndPlace().getDisplayName(),ResourcesHelper.getColor(R.color.text_color_yellow));  
			}
			
			// Stops here when no estimate is stored, so the price area keeps whatever it last
			// showed.
			if(flierOrder.carEstimatePrice == null || mBookingView == null){
				return;
			}
			
			estimatePriceSuccess(flierOrder.carEstimatePrice);					
		}
	};
	
	/**
	 * Returning true consumes the key. This path also empties the time text before unregistering
	 * and going back.
	 */
	@Override
	public boolean onBackPressed() {
		clearData();
		CarListenerCollection.removePlaceListener(this.placeListener);
		RedirectEngine.backward();
		return true;
	}

	/**
	 * The view must exist before initData because initData writes addresses, time and city into
	 * it. A pending sendable order is reset before initData reads OrderHelper, and the control
	 * panel is set up only after the data is in place.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setTitleBar();
		isOpen = CityListHelper.isCarAvailable();
		Constant.isClearRemark = false;
		mBookingView = new BookingView(getActivity());
		mBookingView.setListener(this);
		Utils.setSyncTime();
		if (Constant.isBookingSendable) {
			OrderHelper.resetSendable();			
		}
		// Shows the placeholder price text first; initData replaces it if the order already
		// carries an estimate.
		mBookingView.showEstimatePriceLayout(ResourcesHelper.getString(R.string.estimate_price_and_cartype));
		initData();
		mBookingView.initControlPanel();
		return mBookingView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Scales the view tree, schedules the announcement and registers placeListener only after
		// the view exists, because the listener and announcement both use mBookingView.
		WindowUtil.resizeRecursively(view);
		performLoadAnnouncement();
		setPlaceListener();
	}

	private void setPlaceListener(){
		CarListenerCollection.addPlaceLister(placeListener);
	}
	
	private void performLoadAnnouncement() {
		// Waits 1000 ms before asking PopupHelper to show any announcement over the booking view.
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PopupHelper dialogHelper = PopupHelper.getDialogHelper(getActivity());
				dialogHelper.setAnnouncementState(mBookingView, Business.Flier);
			}
		}, 1000L);
	}

	private void setTitleBar() {
		TitleBarHelper.showTitleBar();
		TitleBar titleBar = TitleBarHelper.getTitleBar();
		titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mOnBackClickListener);
		titleBar.setTitle(R.string.booking_flier_title);
		titleBar.hideRight();
	}

	/**
	 * With no sendable order, only the city picker is set up (with null) and the address and price
	 * areas stay at their defaults.
	 */
	private void initData() {
		flierOrder = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
		if (flierOrder == null) {
			mBookingView.initCity(null);
			return;
		}
			
		flierOrder.setOrderType(OrderType.Booking);
		
		CommonAttributes commonAttributes = flierOrder.getCommonAttri();
		mBookingView.setTimeTxt(commonAttributes.departureTime);
		String startAddressTxt = null;
		String endAddressTxt = null;
		// Both names are read only when both places exist, and both are shown only when both are
		// non-empty. A half-filled pair leaves the from and to fields untouched.
		if (flierOrder.getStartPlace() != null
				&& flierOrder.getEndPlace() != null) {
			startAddressTxt = flierOrder.getStartPlace().getDisplayName();
			endAddressTxt = flierOrder.getEndPlace().getDisplayName();
		}
		
		if(!TextUtil.isEmpty(startAddressTxt) && !TextUtil.isEmpty(endAddressTxt)){
			mBookingView.setFromText(startAddressTxt,ResourcesHelper.getColor(R.color.text_color_yellow));
			mBookingView.setToText(endAddressTxt,ResourcesHelper.getColor(R.color.text_color_yellow));
		}		
		
		mBookingView.initCity(commonAttributes.city);
		
		// Draws a stored estimate if the order has one, otherwise the placeholder text.
		setDefaultEstimateLayout(flierOrder.carEstimatePrice);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so the current view state is kept.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		// The request codes match those sent out: 6 from onCitySelected(), and 2 (start) or 3
		// (end) from redirectToSearch.
		switch (requestCode) {
		case 6:			
			onCitySelected(data.getExtras().getString("city_select_result"));
			break;
		case 2:
			onStartAddressSelected();
			break;
		case 3:
			onEndAddressSelected();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCitySelected() {
		Intent intent = new Intent(getActivity(), CityPickActivity.class);		
		getActivity().startActivityFromFragment(this, intent, 6);
	}
	
	/**
	 * Expects the form name:id. For example, "A:1" splits into name "A" and id "1" and is applied.
	 * "A:", "A:1:2", a string with no colon, or the name of the current city (compared ignoring
	 * case) is rejected with no change.
	 */
	private void onCitySelected(String city) {
		String[] cityInfo = city.split(":");
		if (cityInfo.length != 2 || TextUtil.isEmpty(cityInfo[0]) || TextUtil.isEmpty(cityInfo[1]) || cityInfo[0].equalsIgnoreCase(mBookingView.getCity())) {// 返回的数据至少格式正确
			return;
		}

		mBookingView.setCity(cityInfo[0], cityInfo[1], true);//设置城市信息
		isOpen = CityListHelper.getOpenCarByCityId(cityInfo[1]);// 是否开通
		// Clears the old city's estimate. The placeholder text is drawn through
		// estimatePriceSuccess, then the estimate, car model list and default layout are reset so
		// old prices can't be submitted with the new city.
		if (flierOrder != null && flierOrder.carEstimatePrice != null) {
			flierOrder.carEstimatePrice.estimatePrice = ResourcesHelper.getString(R.string.estimate_price);
			estimatePriceSuccess(flierOrder.carEstimatePrice);
			flierOrder.carEstimatePrice.discountPrice = 0;
			flierOrder.carEstimatePrice.description = null;
			flierOrder.carEstimatePrice = null;
			flierOrder.carModelList = null;
			setDefaultEstimateLayout(null);
		}
		// Both ends are cleared on the order and in LocationHelper, so addresses from the previous
		// city can't pass validate().
		if (flierOrder != null) {
			flierOrder.setStartPlace(null);
			flierOrder.setEndPlace(null);
		}
		LocationHelper.setStartAddress(new Address());
		LocationHelper.setEndAddress(new Address());
	}

	@Override
	public void onFromSelected() {
		redirectToSearch(true);
	}

	/**
	 * A city that is not open gets a toast instead of a search. The request code tells
	 * onActivityResult which end was picked.
	 */
	private void redirectToSearch(boolean isStart) {
		if (!isOpen) {
			showSelectCityToast();
			return;
		}
		
		int searchType = isStart ? SearchSugView.SEARCH_TYPE_START : SearchSugView.SEARCH_TYPE_END;	
		int requestCode = isStart ? 2 : 3;
		
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		intent.putExtra("search_extra_type", searchType);//intent添加搜索类型（起点？ 终点？地址？）
		intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_PREORDER);
		getActivity().startActivityFromFragment(this, intent, requestCode);
	}

	private void showSelectCityToast() {
		ToastHelper.showLongInfo(R.string.sel_city_first);
	}
	
	/**
	 * The picked address is always shown. A custom address does not trigger an estimate, and an
	 * estimate also needs both from and to texts to be non-empty.
	 */
	private void onStartAddressSelected() {
		Address startAddress = LocationHelper.getStartAddress();//取出和更新
		mBookingView.setFromText(startAddress.getDisplayName(),ResourcesHelper.getColor(R.color.text_color_yellow));
	
		if(!startAddress.isCustom()){
			if(TextUtil.isEmpty(mBookingView.getToText()) || TextUtil.isEmpty(mBookingView.getFromText())){
				return;
			}
			getEstimatePrice();
		}
	}
	
	private void onEndAddressSelected() {
		Address endAddress = LocationHelper.getEndAddress();//取出和更新
		mBookingView.setToText(endAddress.getDisplayName(),ResourcesHelper.getColor(R.color.text_color_yellow));
		
		if(!endAddress.isCustom()){
			if(TextUtil.isEmpty(mBookingView.getToText()) || TextUtil.isEmpty(mBookingView.getFromText())){
				return;
			}
			getEstimatePrice();
		}
	}
	
	/**
	 * The empty error message is filled in before HttpHelper.validate, and if validation fails the
	 * order is left unchanged. On success the order gets the server oid, waiting status, share
	 * data and a zero countdown. Markers and the place listener are removed before moving forward,
	 * and the time text is cleared afterwards.
	 */
	private void onBookingOrderCreated(CarOrder order) {

		if (order != null) {
			order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
		}
		
		if (!HttpHelper.validate(order, true)) {
			return;
		}
		DidiApp.mAsyncRecallCount = 0;		
		Preferences.getInstance().setCreateOrderTimes(System.currentTimeMillis());
		flierOrder.oid = order.getOid();
		flierOrder.getCommonAttri().status = ORDER_WAIT_ANSWER;
		flierOrder.share = order.share;
		flierOrder.getCommonAttri().countDown = 0;
		MarkerController.removeMyMarker();
		MarkerController.removeTaxiDriverMarkerList();
		CarListenerCollection.removePlaceListener(this.placeListener);
		RedirectEngine.forward();
		clearData();
	}
	
	/**
	 * Empties only the view's time text. The order and LocationHelper data are kept.
	 */
	private void clearData(){
		if(mBookingView != null){
			mBookingView.setTimeTxt("");
		}
	}
	
	@Override
	public void onPriceSelected() {
		if(!isOpen){
			showSelectCityToast();
			return;
		}
		
		TraceLog.addLog("pg1call06_ck");
		Intent intent = new Intent(getActivity(), CarEstimatePriceActivity.class);			
		intent.putExtra("display_type", CarEstimatePriceActivity.FROM_CAR);
		startActivity(intent);
	}

	/**
	 * Order of steps: the open-city check, then validate(), then fillOrder() only if validation
	 * passed, and only then the protect check that leads to sending.
	 */
	@Override
	public void onSubmitClicked() {
		DidiApp app = DidiApp.getInstance();
		app.playSound(R.raw.sfx_click);
		if (!isOpen) {
			showSelectCityToast();
			return;
		}
		if (validate()) {
			fillOrder();
			checkProtectAndSendOrder();
		}		
	}
	
	/**
	 * Checks run in this order, and the first failure shows its toast and returns false: both
	 * LocationHelper addresses exist, both view texts are set, both display names are set, the
	 * names differ (ignoring case), and a time is set. The login check comes last and shows no
	 * toast here.
	 */
	private boolean validate() {
		Address startAddress = LocationHelper.getStartAddress();
		Address endAddress = LocationHelper.getEndAddress();

		if (startAddress == null || endAddress == null) {
			ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
			return false;
		}		
		
		if(TextUtil.isEmpty(mBookingView.getFromText()) || TextUtil.isEmpty(mBookingView.getToText())){
			ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
			return false;
		}
		
		if (TextUtil.isEmpty(startAddress.getDisplayName())
				|| TextUtil.isEmpty(endAddress.getDisplayName())) {
			ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
			return false;
		}

		if (startAddress.getDisplayName().equalsIgnoreCase(
				endAddress.getDisplayName())) {
			ToastHelper.showShortInfo(getString(R.string.async_call_pos_failed));
			return false;
		}
		
		if (TextUtil.isEmpty(mBookingView.getTimeTxt())) {
			ToastHelper.showShortInfo(R.string.async_call_time_failed);
			return false;
		}
		
		if (!UserHelper.checkLogin()) {
			return false;
		}

		return true;
	}

	/**
	 * Copies LocationHelper's addresses and the view's time, city and city id into the shared
	 * order, and marks it as a Booking entered by text.
	 */
	private void fillOrder() {
		Address startAddress = LocationHelper.getStartAddress();
		Address endAddress = LocationHelper.getEndAddress();
		flierOrder.setTransportTime(mBookingView.getBookingTime());
		
		CommonAttributes commonAttributes = flierOrder.getCommonAttri();
		flierOrder.setStartPlace(startAddress);
		flierOrder.setEndPlace(endAddress);
		flierOrder.setOrderType(OrderType.Booking);
		flierOrder.setInputType(InputType.Text);
		commonAttributes.city = mBookingView.getCity();
		commonAttributes.area = mBookingView.getCityId();
		commonAttributes.departureTime = mBookingView.getTimeTxt();
	}
	
	/**
	 * No request is made for a city that is not open. Transport time is held in milliseconds and
	 * sent in seconds: 1,500,000 ms becomes 1500. Every callback removes the loading dialog.
	 */
	private void getEstimatePrice(){
		if(!isOpen){
			return;
		}
		DialogHelper.loadingDialog(getActivity(), getString(R.string.booking_get_estimate_price), false, null);
		CarRequest.getEstimatePrice(Business.Flier,
				LocationHelper.getStartAddress().lng,
				LocationHelper.getStartAddress().lat,
				LocationHelper.getEndAddress().lng,
				LocationHelper.getEndAddress().lat,
				flierOrder.getTransportTime() / 1000, 
				new ResponseListener<CarEstimatePrice>() {
			
			@Override
			public void onError(CarEstimatePrice response) {
				DialogHelper.removeLoadingDialog();
				estimatePriceFail();
				super.onError(response);
			}
			
			@Override
			public void onFail(CarEstimatePrice response) {
				DialogHelper.removeLoadingDialog();
				estimatePriceFail();
				super.onFail(response);
			}
			
			// A null success body is still treated as failure by setEstimateLayout.
			@Override
			public void onSuccess(CarEstimatePrice response) {
				super.onSuccess(response);
				DialogHelper.removeLoadingDialog();
				setEstimateLayout(response);
			}
		});
	}

	/**
	 * Differs from setEstimateLayout only for null input: here null shows the neutral placeholder,
	 * there it shows the failure text.
	 */
	private void setDefaultEstimateLayout(CarEstimatePrice carEstimatePrice){
		if (carEstimatePrice != null) {
			flierOrder.carEstimatePrice = carEstimatePrice;
			estimatePriceSuccess(carEstimatePrice);
			return;
		}	
		mBookingView.showEstimatePriceLayout(ResourcesHelper.getString(R.string.estimate_price_and_cartype));
	}
	
	private void setEstimateLayout(CarEstimatePrice carEstimatePrice){
		if(carEstimatePrice != null){
			flierOrder.carEstimatePrice = carEstimatePrice;
			estimatePriceSuccess(carEstimatePrice);
			return;
		}	
		estimatePriceFail();
	}
	
	/**
	 * Shows markerFare.estimateFare when it is present and non-empty. Otherwise it shows the
	 * estimate-failed string.
	 */
	private void estimatePriceSuccess(CarEstimatePrice carEstimatePrice){
		StringBuilder priceBuilder = new StringBuilder();
		if(carEstimatePrice.markerFare != null){
			if(!TextUtils.isEmpty(carEstimatePrice.markerFare.estimateFare)){
				priceBuilder.append(carEstimatePrice.markerFare.estimateFare);
			}else{
				priceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
			}
		}else{
			if(carEstimatePrice.markerFare != null && !TextUtil.isEmpty(carEstimatePrice.markerFare.estimateFare)){
				priceBuilder.append(carEstimatePrice.markerFare.estimateFare);
			}else{
				priceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
			}
		}
		mBookingView.showEstimatePriceLayout(priceBuilder.toString());
	}
	
	private void estimatePriceFail(){
		StringBuilder priceBuilder = new StringBuilder();
		priceBuilder.append(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));		
		mBookingView.showEstimatePriceLayout(priceBuilder.toString());
	}
	
	/**
	 * Stores the chosen time in milliseconds on the order. A new estimate is requested only when
	 * both the from and to texts are set.
	 */
	@Override
	public void onGetOrderTime(long timeInMiliSeconds) {
		if(flierOrder == null){
			flierOrder = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
		}
		flierOrder.setTransportTime(timeInMiliSeconds);
		if(TextUtil.isEmpty(mBookingView.getToText()) || TextUtil.isEmpty(mBookingView.getFromText())){
			return;
		}
		getEstimatePrice();
	}
	
	class ToastListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			showSelectCityToast();
		}
		
	}
	
	/**
	 * The protect dialog is shown only when protectShow is 1 and virtual status is 2; every other
	 * case sends right away. The dialog cannot be cancelled, so the user has to press one of its
	 * two buttons, and both of them send.
	 */
	private void checkProtectAndSendOrder(){
		boolean isOrderTimeRange =  false;
		int protectShow = Preferences.getInstance().getProtectShow();
		if(protectShow == 1){
			if (!isOrderTimeRange && Preferences.getInstance().getVirtualStatus() == 2) {
				DialogHelper dialogHelper = new DialogHelper(getActivity());
				dialogHelper.setIconType(CommonDialog.IconType.INFO);
				dialogHelper.setTitleContent(null, getString(R.string.protect_notice));			
				dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
				dialogHelper.setCancelBtnText(R.string.protect_cancel);
				dialogHelper.setSubmitBtnText(R.string.protect_submit);
				dialogHelper.setCancelable(false);
				dialogHelper.setListener(new BookingDialogListener(
						COMMON_DIALOG_EVENT_PROTECT_PHONE));
				dialogHelper.show();
	
				CarRequest.protectLogStatistics(3);
			}else{
				sendOrder();
			}
		}else{
			sendOrder();
		}
	}
	
	/**
	 * The three callbacks each remove the loading dialog and re-enable the booking view. onError
	 * and onFail do the same work: they report the error code as an event, route the response
	 * through orderCreateFail and log it.
	 */
	private void sendOrder(){
		DialogHelper.loadingDialog(getActivity(), getString(R.string.booking_create_order), false, null);
		CarRequest.createOrder(Business.Flier, null, new ResponseListener<CarOrder>() {

			@Override
			public void onError(CarOrder response) {
				DialogHelper.removeLoadingDialog();
				mBookingView.setEnabled(true);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("error_info", response.getErrorCode());
				TCAgent.onEvent(MainActivity.getActivity(), "txt_call_fail", "",param);
				orderCreateFail(response);
				TraceNetLog.log("carbooking create order failed ,errno:" + response.getErrorCode() + " oid:" + response.getOid());
			}
			
			@Override
			public void onFail(CarOrder response) {
				DialogHelper.removeLoadingDialog();
				mBookingView.setEnabled(true);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("error_info", response.getErrorCode());
				TCAgent.onEvent(MainActivity.getActivity(), "txt_call_fail", "",param);
				orderCreateFail(response);	
				TraceNetLog.log("carbooking create order failed ,errno:" + response.getErrorCode() + " oid:" + response.getOid());
			}
			
			// The order is marked sent before onBookingOrderCreated moves to the next screen.
			@Override
			public void onSuccess(CarOrder response) {
				flierOrder.setSent();
				onBookingOrderCreated(response);
				DialogHelper.removeLoadingDialog();
				mBookingView.setEnabled(true);
				TalkingDataAppCpa.onCustEvent4();
				TraceNetLog.log("carbooking create order successed ,errno:" + response.getErrorCode() + " oid:" + response.getOid());
			}
			
		});
	}
	
	/**
	 * Routes by server error code: 1019 goes to checkWexinPay, 1020 to checkOverdraftOrder, and
	 * any other code to a plain dialog showing the error message.
	 */
	private void orderCreateFail(CarOrder order) {
		DialogHelper.removeLoadingDialog();
		if(order != null){
			order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
		}		
		if(order.getErrorCode() == 1019){
			checkWexinPay(order);
		}else if(order.getErrorCode() == 1020){
			checkOverdraftOrder(order);
		}else{	
			showDialog(order);
		}
	}
	
	/**
	 * Returns quietly if the fragment is no longer attached. Otherwise it stores the overdraft
	 * details and shows a two-button pay dialog whose submit runs the GOCHECK branch.
	 */
	private void checkWexinPay(CarOrder order) {
		if(getActivity() == null){
			return;
		}
		overdraftOid = order.overdraftOid;
		productId = order.productid;
		DialogHelper dialogHelper = new DialogHelper(getActivity());
		dialogHelper.setTitleContent(null, order.getErrorMsg());
		dialogHelper.setIconType(CommonDialog.IconType.PAY);
		dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
		dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.go_check));
		dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
		dialogHelper.setListener(new BookingDialogListener(
				COMMON_DIALOG_EVENT_GOCHECK));
		dialogHelper.show();
	}
	
	/**
	 * Stores the overdraft order id and product id for the listener, then shows a confirm or
	 * cancel dialog whose confirm runs the overdraft recovery branch.
	 */
	private void checkOverdraftOrder(CarOrder order) {
		if(order.getErrorCode() == 1020){
			TraceLog.addLog("wanliu_confirm_bill_due_show");
			overdraftOid = order.overdraftOid;
			productId = order.productid;
			DialogHelper dialogHelper = new DialogHelper(getActivity());
			dialogHelper.setTitleContent(null, order.getErrorMsg());
			dialogHelper.setIconType(CommonDialog.IconType.PAY);
			dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
			dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
			dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
			dialogHelper.setListener(new BookingDialogListener(
					COMMON_DIALOG_EVENT_OVERDRAFT));
			dialogHelper.show();
		}
	}

	/**
	 * Shows the server's error message with no title and with DialogHelper's default buttons and
	 * listener.
	 */
	private void showDialog(CarOrder result) {
		DialogHelper dialogHelper = new DialogHelper(getActivity());
		dialogHelper.setTitleContent(null, result.getErrorMsg());	
		dialogHelper.show();
	}
	
	@Override
	public void onToSelected() {		
		redirectToSearch(false);
	}
}

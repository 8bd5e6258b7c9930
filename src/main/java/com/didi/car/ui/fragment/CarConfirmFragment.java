/*
 * Runs the confirm screen for the Car business, from fare estimate to order creation. On creation
 * it registers redirect, car-model and place listeners, then fetches a fare estimate and re-polls
 * it on a timer. The results appear on map markers, the control panel and a drawer bar. Most
 * callbacks share one CarOrder from OrderHelper: estimates are stored in its carEstimatePrice, the
 * car-model listener toggles currentSelectedIndexArray, and confirmSendOrder turns those flags
 * into carModelList. Confirming runs a chain of steps: an optional price popup, checks on
 * selection, login and address, cancelling a running order, an optional protect-card dialog, then
 * createOrder. Success moves forward to the wait screen, and failure picks a dialog by error code.
 */
package com.didi.car.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.car.business.CarOrderLooper;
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
import com.didi.common.database.CityListHelper;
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

public class CarConfirmFragment extends SlideFragment {

	private View mView;
	private View mConfirmBtn;
	private DrawerView bar;
	private DialogHelper dialog;
	private DialogHelper dynamicDialog;
	private CarPayHelper mPayHelper;
	/**
	 * Product of the last failed order, copied in checkWexinPay and checkOverdraftOrder;
	 * dialogListener.submit recovers through RecoveryFlier when it is 3 and through RecoveryCar
	 * otherwise.
	 */
	private int productId = 1;

	/**
	 * Oid copied from a failed order before its dialog is shown; dialogListener.submit does
	 * nothing while it is empty.
	 */
	private String overdraftOid;
	/**
	 * Popup shown before sending when the estimate sets confirmShow to 1. onDestroyView nulls it,
	 * after which mOnConfirmListener sends nothing for such estimates.
	 */
	private CarPopupHelper carPopupHelper;
	/**
	 * Counts runs of pollEstimateRunn. Only the poll increments it, so once it reaches the
	 * threshold, later polls stop at their first run.
	 */
	private int countReEstimateNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Listeners and the control panel are set up before the layout is inflated; onDestroyView
		// removes the same listeners.
		OrderHelper.checkBusiness(Business.Car);
		setTitleBar();
		setRedirectListener();
		setControlPanel();
		setPalceListener();
		SwitcherMapHelper.showConfirmMapView(false);
		carPopupHelper = CarPopupHelper.getDialogHelper(BaseApplication.getAppContext());

		TraceLog.addLog("pg0call_sw");

		mView = inflater.inflate(R.layout.car_confirm_layout, null, true);
		// Reads the Car sendable, so that order must already exist when the view is created.
		upLoadAddressGeo();
		return mView;
	}

	/**
	 * Logs the car order's start address unless the departure source is "5", "9" or "10".
	 * getFSource() must not return null, because equals is called on it.
	 */
	private void upLoadAddressGeo() {
		String fSource = DepartureHelper.getFSource();
		if (!fSource.equals("5") && !fSource.equals("9") && !fSource.equals("10")) {
			CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
			Address addr = carOrder.getStartPlace();
			if (addr != null) {
				TaxiRequest.logAddress(addr, "", true, true, true, 99, addr.isCustom(), "");
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resizes the whole view tree before bar is looked up. Until this runs, bar stays null,
		// and setUpBar and closeBar(true) dereference it.
		WindowUtil.resizeRecursively(mView);
		bar = (DrawerView) mView.findViewById(R.id.car_wait_for_response_info_bar);
		SwitcherHelper.hideBusiness(Business.DDrive);
		SwitcherHelper.hideBusiness(Business.Topic);
	}

	/**
	 * Always consumes the back press; the real handling runs later in back().
	 */
	@Override
	public boolean onBackPressed() {
		back();
		return true;
	}

	private void back() {
		// The checks run when the runnable fires 500 ms later, not at press time. Open price pins
		// are hidden first, then wait pins, and only then does the screen go back, and only while
		// no order looper is running.
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 控制面板翻转中不处理后退事件
				if (!ControlPanelHelper.isFliping()) {
					if (PriceOperator.isOpen()) {
						PriceOperator.getInstance().hideContentPins();
					} else if (WaitOperator.isOpen()) {
						WaitOperator.getInstance().hideContentPins();
					} else if (isBackEnabled()) {
						SwitcherMapHelper.clearMap();
						RedirectEngine.backward();
					}
				}
			}

		}, 500);
	}

	@Override
	public void onDestroyView() {
		// Undoes what onCreateView and onViewCreated registered, so callbacks from the shared
		// helpers no longer reach this destroyed view.
		super.onDestroyView();
		LogUtil.d("onDestroyView");
		DriversHelper.stopCarAnimationDrivers();
		DialogHelper.removeLoadingDialog();
		RedirectEngine.removeRedirectListener(redirectListener);
		CarListenerCollection.removePlaceListener(placeListener);
		if (CarModelOperator.isOpen()) {
			CarModelOperator.getInstance().hideContentPins();
		}
		CarModelHelper.removeCarModelListener(carModelListener);
		if (carPopupHelper != null) {
			carPopupHelper.disMissPopupWindow();
			carPopupHelper = null;
		}
		// Closes the dialogs and hides the bar, so none of them outlive the view.
		dynamicDialog = null;
		closeDialog();
		closeBar(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("onResume");
		// Posted, so the check runs after the current UI work. autoSend is reset to 0 before
		// sending, so one flag triggers at most one confirmSendOrder.
		UiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				if (OrderHelper.getSendable() != null && OrderHelper.getSendable().getCommonAttri() != null
						&& OrderHelper.getSendable().getCommonAttri().autoSend == 1) {
					OrderHelper.getSendable().getCommonAttri().autoSend = 0;
					confirmSendOrder();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling while paused; onStart posts the poll again.
		UiThreadHandler.removeCallbacks(pollEstimateRunn);
	}

	@Override
	public void onStart() {
		super.onStart();
		// With autoSend at 1 no estimate is fetched, because onResume sends the order directly.
		// The poll time is in seconds: a setting of 5 posts the first poll after 5000 ms, and 0 or
		// less disables polling.
		if (OrderHelper.getSendable().getCommonAttri().autoSend != 1) {
			getEstimateFare(true);
			if (CarPreferences.getInstance().getCarPollDynamicPriceTime() > 0) {
				UiThreadHandler.postDelayed(pollEstimateRunn, CarPreferences.getInstance().getCarPollDynamicPriceTime()
						* 1000);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private boolean isBackEnabled() {
		OrderLooper.getInstance();
		// Back is allowed only while no order looper is running; setTitleBar and back() both use
		// this.
		if (!OrderLooper.hasLooperRunning()) {
			return true;
		}

		return false;
	}

	private void setTitleBar() {
		TitleBarHelper.getTitleBar().setTitle(R.string.confirm_fragment_title_car);
		TitleBarHelper.getTitleBar().hideRight();
		// Checked once at creation, so the back arrow does not update if a looper starts or stops
		// later.
		if (isBackEnabled()) {
			TitleBarHelper.getTitleBar().showLeftBackDrawable(new OnClickListener() {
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
	 * Logs each redirect and lets the map switch its confirm view between the from and to indexes.
	 */
	private RedirectListener redirectListener = new RedirectListener() {
		@Override
		public void redirecting(Class<? extends SlideFragment> from, Class<? extends SlideFragment> to, Index fIndex,
				Index tIndex) {
			TraceLog.addLog("f_switch_to_didi_confirm");
			SwitcherMapHelper.switchOnConfirmMapView(fIndex, tIndex);
		}
	};

	private void setRedirectListener() {
		RedirectEngine.addRedirectListener(redirectListener);
	}

	/**
	 * Reacts to a car model being checked or unchecked. Clearing carModelList first means the next
	 * estimate keeps the selection through the old currentSelectedIndexArray instead of through
	 * carModelList.
	 */
	private CarModelListener carModelListener = new CarModelListener() {

		@Override
		public void onCarModelChange(CarModel model, boolean isSelected) {
			CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
			if (!CollectionUtil.isEmpty(carOrder.carModelList)) {
				carOrder.carModelList.clear();
				carOrder.carModelList = null; // 清空模型列表的选项
			}

			CarEstimatePrice carEstimatePrice = carOrder.carEstimatePrice;
			if (carEstimatePrice != null) {
				DriversHelper.resetNearDrivers();
				// Without an index array or a model list there is nothing to toggle, and the
				// markers are left as they are.
				if (carEstimatePrice.currentSelectedIndexArray == null || carEstimatePrice.carModelList == null) {
					return;
				}
				int size = carEstimatePrice.carModelList.size();
				// Matches by cLevel and flips only the first match. For example, with levels
				// [1,2,4], selecting level 2 sets index 1 to 1.
				for (int i = 0; i < size; i++) {
					CarModel tempModel = carEstimatePrice.carModelList.get(i);
					if (tempModel.cLevel == model.cLevel) {
						if (isSelected) {
							carEstimatePrice.currentSelectedIndexArray[i] = 1;
						} else {
							carEstimatePrice.currentSelectedIndexArray[i] = 0;
						}
						break;
					}
				}
				SwitcherMapHelper.showConfirmMapView(true);
				// With at least one model selected, the marker shows the in-progress text while
				// the coupon request runs. The poll timer is removed before it is reposted, so
				// only one poll is pending.
				if (carEstimatePrice.countSelectedNum(carEstimatePrice.currentSelectedIndexArray) > 0) {
					MarkerFare markerFare = new MarkerFare();
					markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
					markerFare.estimateTagList = null;
					showPopWindowText(carOrder.getCommonAttri().inputType, markerFare);
					getEstimatePriceCoupon(false);
					UiThreadHandler.removeCallbacks(pollEstimateRunn);
					UiThreadHandler.postDelayed(pollEstimateRunn, CarPreferences.getInstance()
							.getCarPollDynamicPriceTime() * 1000);

				} else {
					// No model selected: clears the fare marker and hides the bar.
					showPopWindowText(carOrder.getCommonAttri().inputType, null);
					if (bar != null && bar.isOpened()) {
						closeBar(true);
					}
				}
			} else {
				showPopWindowText(carOrder.getCommonAttri().inputType, null);
				if (bar != null && bar.isOpened()) {
					closeBar(true);
				}
			}
		}
	};

	/**
	 * 轮询预估价格，达到次数上限后停止
	 */
	private Runnable pollEstimateRunn = new Runnable() {
		@Override
		public void run() {
			countReEstimateNum++;
			if (countReEstimateNum >= CarPreferences.getInstance().getEstimatePriceThreshold()) {
				UiThreadHandler.removeCallbacks(pollEstimateRunn);
				return;
			}
			getEstimateFare(false);
			UiThreadHandler.postDelayed(this, CarPreferences.getInstance().getCarPollDynamicPriceTime()
					* 1000);
		}
	};

	private PlaceInterface placeListener = new PlaceInterface() {
		@Override
		public void onPlaceChanged() {
			// Recenters the map on the new start point, then rebuilds the model selection.
			Sendable orderModel = OrderHelper.getSendableByBusiness(Business.Car);
			if (orderModel instanceof CarOrder) {
				CarOrder order = (CarOrder) orderModel;
				double latitude = order.getStartLatDouble();
				double longitude = order.getStartLngDouble();
				MapController.setMapCenter(latitude, longitude);

				if (order.carEstimatePrice != null && order.carEstimatePrice.carModelList != null) {
					// When nothing is selected, the server's default indexes are marked. Each
					// index must be within currentSelectedIndexArray, or the write throws.
					if (order.carEstimatePrice.countSelectedNum(order.carEstimatePrice.currentSelectedIndexArray) <= 0) {
						// 没有选中车型时使用服务端默认选中的车型
						List<Integer> defaultCarModelList = order.carEstimatePrice.serverSelectedCarIndexList;
						if (defaultCarModelList != null && defaultCarModelList.size() > 0) {
							if (order.carEstimatePrice.currentSelectedIndexArray != null) {
								for (int i = 0; i < defaultCarModelList.size(); i++) {
									int tIndex = defaultCarModelList.get(i);
									order.carEstimatePrice.currentSelectedIndexArray[tIndex] = 1;
								}
							}
						}
					}
					ControlPanelHelper.updateCarModelView(order.carEstimatePrice.carModelList);
				} else {
					// Without an estimate list, the car model operator is asked to check its
					// models.
					CarModelOperator.getInstance().checkCarModel();
				}

				SwitcherMapHelper.showConfirmMapView(true);

				if (order.carEstimatePrice != null
						&& order.carEstimatePrice.countSelectedNum(order.carEstimatePrice.currentSelectedIndexArray) > 0) {
					MarkerFare markerFare = new MarkerFare();
					markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
					markerFare.estimateTagList = null;
					showPopWindowText(order.getCommonAttri().inputType, markerFare);
					getEstimatePriceCoupon(true);
				} else {
					SwitcherMapHelper.updateFare(null);
					if (bar != null && bar.isOpened()) {
						closeBar(true);
					}
				}
			}
			// Runs even when the Car sendable is not a CarOrder.
			SwitcherMapHelper.updateBooking(false);

		}
	};

	private void setPalceListener() {
		CarListenerCollection.addPlaceLister(placeListener);
	}

	/**
	 * Fetches an estimate for the current start and end. isSwitchCity is true only from onStart,
	 * where it also refreshes the confirm map view. It returns silently when cars are unavailable
	 * or either address is missing.
	 */
	private void getEstimateFare(boolean isSwitchCity) {
		final Sendable tSendable = OrderHelper.getSendableByBusiness(Business.Car);
		if (tSendable == null || tSendable.getCommonAttri() == null || !CityListHelper.isCarAvailable()) {
			return;
		}

		if (!(tSendable instanceof CarOrder)) {
			return;
		}

		final Address start = OrderHelper.getStartPlace();
		final Address end = OrderHelper.getEndPlace();
		LogUtil.d("start=" + start);
		if (start == null || end == null) {
			return;
		}

		LogUtil.d("start=" + start.getLatLng());
		LogUtil.d("end=" + end.getLatLng());

		MarkerFare markerFare = new MarkerFare();
		markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
		// Shows the in-progress marker before the request, so the user sees a fare is loading.
		showPopWindowText(tSendable.getCommonAttri().inputType, markerFare);
		final boolean needRefreshDriver = isSwitchCity;
		CarRequest.getEstimatePrice(Business.Car, start.lng, start.lat, end.lng, end.lat, 0,
				new ResponseListener<CarEstimatePrice>() {

					@Override
					public void onSuccess(CarEstimatePrice fare) {
						super.onSuccess(fare);
						LogUtil.d("fare=" + fare.discountPrice);

						if (fare != null) {
							CarOrder tOrder = (CarOrder) tSendable;

							// 保留车型上次选择
							if (tOrder.carModelList != null) {
								int oldSize = tOrder.carModelList.size();
								if (fare.carModelList != null) {
									int newSize = fare.carModelList.size();
									int[] selectedArray = new int[newSize];
									for (int i = 0; i < newSize; i++) {
										for (int j = 0; j < oldSize; j++) {
											if (tOrder.carModelList.get(j).cLevel == fare.carModelList.get(i).cLevel) {
												selectedArray[i] = 1;
												break;
											}
										}
									}
									fare.currentSelectedIndexArray = selectedArray;
								}

							} else {
								// 车型更换
								if (tOrder.carEstimatePrice != null && tOrder.carEstimatePrice.currentSelectedIndexArray != null
										&& tOrder.carEstimatePrice.carModelList != null) {
									List<CarModel> oldCarModelList = tOrder.carEstimatePrice.carModelList;
									int[] currentSelectedIndexArray = tOrder.carEstimatePrice.currentSelectedIndexArray;

									if (tOrder.carEstimatePrice.countSelectedNum(currentSelectedIndexArray) > 0) {
										List<CarModel> newCarModelList = fare.carModelList;
										if (newCarModelList != null) {
											int tSize = newCarModelList.size();
											int[] selectedArray = new int[tSize];
											for (int i = 0; i < tSize; i++) {

												for (int j = 0; j < currentSelectedIndexArray.length; j++) {
													if (1 == currentSelectedIndexArray[j]) {
														CarModel oldModel = oldCarModelList.get(j);
														CarModel newModel = newCarModelList.get(i);
														if (oldModel.cLevel == newModel.cLevel) {
															selectedArray[i] = 1;
														}
													}
												}

											}
											fare.currentSelectedIndexArray = selectedArray;
										}
									}
								}
							}

							// The new estimate replaces the old object, so the confirm fields
							// copied by getEstimatePriceCoupon are lost until that call succeeds
							// again.
							tOrder.carEstimatePrice = fare;
							// carModelList is cleared only while Car is the active business and no
							// CarOrderLooper is running, leaving currentSelectedIndexArray as the
							// one record of the selection.
							if (OrderHelper.getBusiness() == Business.Car
									&& !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
								if (!CollectionUtil.isEmpty(tOrder.carModelList)) {
									tOrder.carModelList.clear();
									tOrder.carModelList = null; // 清空模型列表的选项
								}
							}

							if (needRefreshDriver) {
								SwitcherMapHelper.showConfirmMapView(true);
							}
							if (OrderHelper.getBusiness() == Business.Car
									&& !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
								showPopWindowText(tOrder.getCommonAttri().inputType, fare.markerFare);
								ControlPanelHelper.updateCarModelView(tOrder.carEstimatePrice.carModelList);
							}

							// A special message opens the drawer bar; without one, an open bar is
							// closed.
							if (!TextUtils.isEmpty(fare.specailMessage)) {
								CarServiceMessage message = new CarServiceMessage();
								message.content = fare.specailMessage;
								setUpBar(message);
							} else if (bar != null && bar.isOpened()) {
								closeBar(true);
							}
						}
					}

					@Override
					public void onFail(CarEstimatePrice fare) {
						LogUtil.d("fare=" + fare);
						if (OrderHelper.getBusiness() == Business.Car
								&& !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
							CarModelOperator.getInstance().checkCarModel();
						}

						CarOrder tOrder = (CarOrder) tSendable;
						if (tOrder != null) {
							tOrder.carEstimatePrice = null;
						}
						if (bar != null && bar.isOpened()) {
							closeBar(true);
						}
						super.onFail(fare);
					}

					@Override
					public void onError(CarEstimatePrice fare) {
						LogUtil.d("fare=" + fare);
						if (OrderHelper.getBusiness() == Business.Car
								&& !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
							CarModelOperator.getInstance().checkCarModel();
						}

						CarOrder tOrder = (CarOrder) tSendable;
						if (tOrder != null) {
							tOrder.carEstimatePrice = null;
						}
						if (bar != null && bar.isOpened()) {
							closeBar(true);
						}
						super.onError(fare);
					}

				});

	}

	/**
	 * 获取预估价优惠信息
	 * 
	 * @param isPopWindow
	 *            为 true 时直接更新地图上的价格，否则在已选车型时更新价格弹窗
	 */
	private void getEstimatePriceCoupon(boolean isPopWindow) {
		Sendable tSendable = OrderHelper.getSendableByBusiness(Business.Car);
		if (tSendable == null || tSendable.getCommonAttri() == null || !CityListHelper.isCarAvailable()) {
			SwitcherMapHelper.updateFare(null);
			return;
		}
		if (!(tSendable instanceof CarOrder)) {
			return;
		}

		final Address start = OrderHelper.getStartPlace();
		final Address end = OrderHelper.getEndPlace();
		LogUtil.d("start=" + start);
		if (start == null || end == null) {
			return;
		}

		LogUtil.d("start=" + start.getLatLng());
		LogUtil.d("end=" + end.getLatLng());

		final boolean popWindow = isPopWindow;
		// popWindow true updates the map fare directly. False updates the marker popup only while
		// a model is selected.
		CarRequest.getEstimatePriceCoupon(Business.Car, start.lng, start.lat, end.lng, end.lat, 0,
				new ResponseListener<CarExModel>() {

					@Override
					public void onSuccess(CarExModel carExModel) {
						super.onSuccess(carExModel);
						if (OrderHelper.getBusiness() == Business.Car
								&& !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
							CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
							if (popWindow) {
								SwitcherMapHelper.updateFare(carExModel.fare);
							} else {
								if (order != null && order.carEstimatePrice != null
										&& order.carEstimatePrice.currentSelectedIndexArray != null
										&& order.carEstimatePrice.countSelectedNum(order.carEstimatePrice.currentSelectedIndexArray) > 0) {
									showPopWindowText(order.getCommonAttri().inputType, carExModel.fare);
								}
							}

							// Copies the confirm-popup fields that mOnConfirmListener reads into
							// the current estimate.
							if (order != null && order.carEstimatePrice != null) {
								order.carEstimatePrice.dynamicTag = carExModel.dynamicTag;
								order.carEstimatePrice.confirmShow = carExModel.confirmShow;
								order.carEstimatePrice.confirmTitle = carExModel.confirmTitle;
								order.carEstimatePrice.confirmDesc = carExModel.confirmDesc;
								order.carEstimatePrice.confirmPriceTip = carExModel.confirmPriceTip;
							}
						}

						// Runs whatever the business state, unlike the fare update above.
						if (!TextUtils.isEmpty(carExModel.specailMessage)) {
							CarServiceMessage message = new CarServiceMessage();
							message.content = carExModel.specailMessage;
							setUpBar(message);
						} else if (bar != null && bar.isOpened()) {
							closeBar(true);
						}
					}

					@Override
					public void onFail(CarExModel carExModel) {
						LogUtil.d("fare=" + carExModel);
						if (OrderHelper.getBusiness() == Business.Car
								&& !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
						}
						super.onFail(carExModel);
					}

					@Override
					public void onError(CarExModel carExModel) {
						LogUtil.d("fare=" + carExModel);
						if (OrderHelper.getBusiness() == Business.Car
								&& !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
							SwitcherMapHelper.updateFare(null);
						}
						super.onError(carExModel);
					}
				});
	}

	/**
	 * Text input goes to the text fare marker; any other input type, including null, goes to the
	 * voice marker.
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

	private void setControlPanel() {
		// Removing before adding keeps carModelListener registered once even if the view is
		// created again.
		CarModelHelper.removeCarModelListener(carModelListener);
		CarModelHelper.addCarModelListener(carModelListener);

		ControlPanelHelper.showCarModelLayout();
		ControlPanelHelper.setOnConfirmClickListener(mOnConfirmListener);
	}

	/**
	 * Saves the clicked view so later steps in the chain can disable and re-enable it.
	 */
	private OnClickListener mOnConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mConfirmBtn = v;
			CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
			// confirmShow of 1 defers sending to the popup; otherwise the order goes straight to
			// confirmSendOrder. The click log is written either way.
			if (order.carEstimatePrice != null && order.carEstimatePrice.confirmShow == 1) {
				if (carPopupHelper != null) {
					carPopupHelper.initData(order.carEstimatePrice.confirmTitle, order.carEstimatePrice.confirmDesc,
							order.carEstimatePrice.dynamicTag, order.carEstimatePrice.confirmPriceTip);
					carPopupHelper.setListeners(dynamicPriceListener);
					carPopupHelper.showPopupWindow(TitleBarHelper.getTitleBar());
				}
			} else {
				confirmSendOrder();
			}
			CarDynamicLogHelper.createDynamicLog(Business.Car, "pgxwfrdynamic01_ck");
		}

	};

	/**
	 * Confirming in the price popup sends the order; cancelling only dismisses the popup.
	 */
	private DynamicUpdatePriceListener dynamicPriceListener = new DynamicUpdatePriceListener() {

		@Override
		public void confirmCall() {
			confirmSendOrder();
		}

		@Override
		public void cancelCall() {
			if (carPopupHelper != null) {
				carPopupHelper.disMissPopupWindow();
			}
		}

	};

	/**
	 * Builds carModelList from the estimate flags. For example, flags [0,1,1] over models [A,B,C]
	 * give [B,C]. With a null flag array, the earlier carModelList is kept.
	 */
	private void confirmSendOrder() {

		TraceLog.addLog("pgxcall_ck");

		CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
		// 如果此时的carEstimatePrice不为空，则用此结构体中的车型列表替换orderModel里的车型列表
		if (order.carEstimatePrice != null) {
			List<CarModel> resultList = new ArrayList<CarModel>();
			int[] checkedIndex = order.carEstimatePrice.currentSelectedIndexArray;
			if (checkedIndex != null) {
				List<CarModel> carModelList = order.carEstimatePrice.carModelList;

				for (int i = 0; i < checkedIndex.length; i++) {
					if (1 == checkedIndex[i]) {
						resultList.add(carModelList.get(i));
					}
				}

				if (resultList.size() > 0) {
					order.carModelList = resultList;
				} else {
					order.carModelList = null;
				}

			}
			// 没有选择车型，则提示先选择车型
			if (order.carModelList == null || order.carModelList.isEmpty()) {
				showTipsDialog(ResourcesHelper.getString(R.string.tips_need_select_carmodel));
				if (mConfirmBtn != null) {
					mConfirmBtn.setTag(true);
				}
				enableSendConfirmBtn(mConfirmBtn);
				return;
			}
		}

		TraceLog.addLog("pg0call08_ck");

		// The button stays disabled from here until a check fails or createOrder answers, which
		// blocks repeated taps.
		disableSendConfirmBtn(mConfirmBtn);
		DidiApp.getInstance().playSound(R.raw.sfx_click);

		// 判断登陆状态
		if (!UserHelper.checkLogin()) {
			enableSendConfirmBtn(mConfirmBtn);
			return;
		}

		// 出发地址未选定时提示正在获取当前地址
		if (!LocationHelper.hasStartAddressSelected()) {
			UiHelper.showTip(R.string.loading_current_address);
			enableSendConfirmBtn(mConfirmBtn);
			return;
		}

		checkOrderAndSendOrder();
	}

	/**
	 * Only submit does anything: it starts the WeChat pay check for the current activity.
	 */
	CommonDialog.CommonDialogListener goCheckListener = new CommonDialog.CommonDialogListener() {

		@Override
		public void firstClick() {

		}

		@Override
		public void cancel() {

		}

		@Override
		public void submitOnly() {

		}

		@Override
		public void submit() {
			Utils.weixinPayCheck(getActivity());
		}

		@Override
		public void thirdClick() {

		}

		@Override
		public void secondClick() {

		}
	};

	/**
	 * Only submit does anything: it recovers the order whose oid checkOverdraftOrder or
	 * checkWexinPay saved.
	 */
	CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {

		@Override
		public void firstClick() {

		}

		@Override
		public void cancel() {

		}

		@Override
		public void submitOnly() {

		}

		@Override
		public void submit() {
			TraceNetLog.log("carconfirm getorverdraftorder ");
			if (!TextUtil.isEmpty(overdraftOid)) {
				if (productId != 3) {
					RecoveryCar recovery = new RecoveryCar(Business.Car);
					recovery.recoveryByOid(getActivity(), overdraftOid);
				} else {
					RecoveryFlier recoveryFlier = new RecoveryFlier(Business.Flier);
					recoveryFlier.recoveryByOid(getActivity(), overdraftOid);
				}
			}
		}

		@Override
		public void thirdClick() {

		}

		@Override
		public void secondClick() {

		}
	};

	/**
	 * Shows the order's error message with a single acknowledge button; initDialog first closes
	 * any dialog this fragment has open.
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
	 * overdraftOid and productId are stored before the dialog opens, because the dialog listeners
	 * read them.
	 */
	private void checkWexinPay(CarOrder order) {
		if (getActivity() == null) {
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
		// Acts only for error code 1020, the same code that onRealtimeOrderCreateFail routes here.
		if (order.getErrorCode() == 1020) {
			if (getActivity() == null) {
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
	}

	/**
	 * Sets a null listener, so a listener left by an earlier dialog is not reused.
	 */
	private void showTipsDialog(String tips) {
		if (!initDialog()) {
			return;
		}
		dialog.setTitleContent(null, tips);
		dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
		dialog.setListener(null);
		dialog.show();
	}

	private void disableSendConfirmBtn(View confirmBtn) {
		if (confirmBtn != null) {
			confirmBtn.setEnabled(false);
		}
	}

	private void enableSendConfirmBtn(View confirmBtn) {
		if (confirmBtn != null) {
			confirmBtn.setEnabled(true);
		}
	}

	private void checkOrderAndSendOrder() {
		// 如果有订单在进行中，先取消当前订单再发单
		if (!OrderLooper.hasLooperRunning()) {
			TraceNetLog.log("carconfirm click runningflag:" + OrderLooper.hasLooperRunning());
			checkProtectAndSendOrder();
		} else {
			// When a looper runs but has no current sendable, nothing is sent and only the button
			// is re-enabled.
			if (OrderLooper.getCurrentSendable() != null) {
				Sendable sendable = OrderLooper.getCurrentSendable();
				if (sendable instanceof TaxiOrder) {
					TraceNetLog.log("carconfirm click runningflag:" + OrderLooper.hasLooperRunning()
							+ " taxiorder canceling...,oid:" + sendable.getOid());
				} else if (sendable instanceof FlierOrder) {
					TraceNetLog.log("carconfirm click runningflag:" + OrderLooper.hasLooperRunning()
							+ " flierorder canceling...,oid:" + sendable.getOid());
				}
				cancelOrder();
			}
			enableSendConfirmBtn(mConfirmBtn);
		}
	}

	private void cancelOrder() {
		// Each callback removes the loading dialog, but only success goes on to send the new
		// order.
		OrderTerminator.terminateAll(new OrderTerminatorListener() {

			@Override
			public void onOrderTerminateError(BaseObject request, Bundle state) {
				DialogHelper.removeLoadingDialog();
				HttpHelper.validate(request);
				TraceNetLog.log("carconfirm click , taxiorder cancel error , errno:" + request.errno + " errmsg:"
						+ request.getErrorMsg());
			}

			@Override
			public void onOrderTerminateFail(BaseObject request, Bundle state) {
				DialogHelper.removeLoadingDialog();
				HttpHelper.validateHttpState(request.errno, null, false);
				TraceNetLog.log("carconfirm click , taxiorder cancel failed , errno:" + request.errno + " errmsg:"
						+ request.getErrorMsg());
			}

			@Override
			public void onOrderTerminateSuccess(BaseObject object, Bundle data) {
				DialogHelper.removeLoadingDialog();
				// The toast appears only when a last business flag is set, and the flag is then
				// reset.
				Business business = BusinessSwitchIntroHelper.getInstance().getCarFlagLastBusiness();
				if (business != null) {
					ToastHelper.showShortInfo(String.format(ResourcesHelper.getString(R.string.confirm_cancel_order),
							ResourcesHelper.getString(business.getTextResId())));
					BusinessSwitchIntroHelper.getInstance().resetFlag();
				}
				checkProtectAndSendOrder();
				TraceNetLog.log("carconfirm click , taxiorder cancelled and create new order, errno:" + object.errno);

			}

		});
	}

	/**
	 * Shows the protect-card dialog only when protectShow is 1 and virtualStatus is 2; every other
	 * case sends at once.
	 */
	private void checkProtectAndSendOrder() {
		// 保护卡
		if (Preferences.getInstance().getProtectShow() == 1) {
			if (Preferences.getInstance().getVirtualStatus() == 2) {
				DialogHelper dialog = new DialogHelper(getActivity());
				dialog.setIconType(CommonDialog.IconType.INFO);
				dialog.setTitleContent(null, getString(R.string.protect_notice));
				dialog.setButtonType(CommonDialog.ButtonType.TWO);
				dialog.setCancelBtnText(R.string.protect_cancel);
				dialog.setSubmitBtnText(R.string.protect_submit);
				// Cannot be dismissed by back, so the order is sent only through submit or cancel.
				dialog.setCancelable(false);
				dialog.setListener(new CommonDialog.CommonDialogListener() {

					@Override
					public void thirdClick() {

					}

					@Override
					public void submitOnly() {

					}

					@Override
					public void submit() {
						ToastHelper.showShortCompleted(R.string.protect_success);

						// Both buttons set protectShow to 0 and send the order, so the dialog
						// appears once; only submit also sets virtualStatus to 1. The statistics
						// codes used are 3 for shown, 1 for submit and 0 for cancel.
						Preferences.getInstance().setProtectShow(0);
						Preferences.getInstance().setVirtualStatus(1);
						CarRequest.protectLogStatistics(1);
						sendOrder();
					}

					@Override
					public void secondClick() {
					}

					@Override
					public void firstClick() {
					}

					@Override
					public void cancel() {
						Preferences.getInstance().setProtectShow(0);

						CarRequest.protectLogStatistics(0);
						sendOrder();
					}
				});
				dialog.show();
				CarRequest.protectLogStatistics(3);
			} else {
				// 直接下单
				sendOrder();
			}
		} else {
			// 下单
			sendOrder();
		}

	}

	private void sendOrder() {
		// A non-cancellable loading dialog covers the request; onRealtimeOrderCreated and
		// onRealtimeOrderCreateFail remove it.
		DialogHelper.loadingDialog(MainActivity.getActivity(), ResourcesHelper.getString(R.string.sending_order),
				false, null);

		// Each outcome re-enables the confirm button after handling.
		CarRequest.createOrder(Business.Car, null, new ResponseListener<CarOrder>() {

			@Override
			public void onSuccess(CarOrder object) {
				onRealtimeOrderCreated(object);
				TalkingDataAppCpa.onCustEvent3();
				enableSendConfirmBtn(mConfirmBtn);
				TraceNetLog.log("carconfirm click  It's a order create successed ,errno:" + object.getErrorCode()
						+ " oid:" + object.getOid());
			}

			@Override
			public void onError(CarOrder object) {
				onRealtimeOrderCreateFail(object);
				enableSendConfirmBtn(mConfirmBtn);
				TraceNetLog.log("carconfirm click  It's a order create error ,errno:" + object.getErrorCode() + " oid:"
						+ object.getOid());
			}

			@Override
			public void onFail(CarOrder object) {
				onRealtimeOrderCreateFail(object);
				enableSendConfirmBtn(mConfirmBtn);
				TraceNetLog.log("carconfirm click  It's a order create failed ,errno:" + object.getErrorCode()
						+ " oid:" + object.getOid());
			}

		});
	}

	private void onRealtimeOrderCreated(CarOrder object) {
		DialogHelper.removeLoadingDialog();
		if (object != null) {
			// A blank error message is replaced with a default, so the validation and the dialogs
			// that follow have text to show.
			object.replaceEmptyErrorMessage(R.string.get_order_info_failed);
		}
		if (HttpHelper.validate(object)) {
			// Errno 2008 passes validation but stays on this screen.
			if (object.errno == 2008) {
				return;
			}

			object.commonAttri.inputType = OrderHelper.getSendableByBusiness(Business.Car).getCommonAttri().inputType;

			// Updates the shared order in place from the response: oid, wait status, transport
			// time, share and countdown fields.
			CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
			order.oid = object.getOid();
			order.getCommonAttri().status = CarWaitForResponseFragment.ORDER_WAIT_ANSWER;

			order.getCommonAttri().transportTime = object.getTransportTime();
			order.share = object.share;

			order.getCommonAttri().countDown = object.getCommonAttri().countDown;
			order.getCommonAttri().countDownTime = object.getCommonAttri().countDownTime;
			order.getCommonAttri().countDownMsg = object.getCommonAttri().countDownMsg;
			order.getCommonAttri().changeTime = object.getCommonAttri().changeTime;
			order.getCommonAttri().cancelCountdownReq = object.getCommonAttri().cancelCountdownReq;

			// Marks the order as sent before leaving the screen.
			order.setSent();

			// 同步召单数量清零操作
			DidiApp.mSyncRecallCount = 0;

			SwitcherMapHelper.confirmToWaitMapView();
			// 清除车型操作
			CarModelOperator.getInstance().setIsOpen(false);
			CarModelHelper.removeCarModelListener(carModelListener);

			RedirectEngine.forward();
		}
	}

	private void onRealtimeOrderCreateFail(CarOrder object) {
		DialogHelper.removeLoadingDialog();
		if (object != null) {
			object.replaceEmptyErrorMessage(R.string.get_order_info_failed);
		}
		// Codes 1019, 1020 and 1016 each get their own dialog; any other code falls back to the
		// generic validation.
		if (object.getErrorCode() == 1019) {
			TraceLog.addLog("wanliu_confirm_uninstall_weixin_show");
			checkWexinPay(object);
		} else if (object.getErrorCode() == 1020) {
			TraceLog.addLog("wanliu_confirm_bill_due_show");
			checkOverdraftOrder(object);
		} else if (object.getErrorCode() == 1016) {
			validCityTip(object);
		} else {
			HttpHelper.validate(object);
		}
	}

	private void setUpBar(CarServiceMessage message) {
		long delay = 0;
		// An open bar is closed without hiding and reopened after 250 ms, giving the close a
		// moment before the new content opens.
		if (bar.isOpened()) {
			delay = 250;
			closeBar(false);
		}

		TextView titleView = (TextView) bar.findViewById(R.id.rtv_title);
		TextView contentView = (TextView) bar.findViewById(R.id.rtv_content);
		Button cancelBtn = (Button) bar.findViewById(R.id.btn_cancel);
		Button confirmBtn = (Button) bar.findViewById(R.id.btn_confirm);
		LinearLayout layout = (LinearLayout) bar.findViewById(R.id.layout_btn);
		// btn
		if (TextUtils.isEmpty(message.cancelBtnText) || TextUtils.isEmpty(message.confirmBtnText)) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			cancelBtn.setText(message.cancelBtnText);
			confirmBtn.setText(message.confirmBtnText);
		}
		// title
		if (TextUtils.isEmpty(message.title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(message.title);
		}
		// content
		contentView.setText(message.content);

		openBar(delay);
	}

	private void openBar(long delay) {
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checked when the post runs, because the view may have been destroyed during the
				// delay.
				if (bar != null) {
					bar.setVisibility(View.VISIBLE);
					bar.open();
				}
			}
		}, delay);
	}

	private void closeBar(boolean gone) {
		if (bar != null) {
			bar.close();
		}
		// Setting gone hides the bar with INVISIBLE, which keeps its layout space.
		if (gone) {
			bar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns false when detached. Otherwise it dismisses the previous dialog, so this fragment
	 * shows one dialog at a time.
	 */
	private boolean initDialog() {
		if (getActivity() == null) {
			return false;
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new DialogHelper(getActivity());
		return true;
	}

	private void closeDialog() {
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
		dialog = null;

		// Also removes the loading dialog, which DialogHelper holds statically rather than in this
		// field.
		DialogHelper.removeLoadingDialog();
	}

}

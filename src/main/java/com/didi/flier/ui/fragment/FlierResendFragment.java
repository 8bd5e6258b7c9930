/*
 * Runs the screen for resending a Flier order, keeping the fare estimate and the set of selected
 * car models current until the user resends or cancels. onCreateView wires the title bar, control
 * panel and map and registers the place, redirect and car-model listeners. onStart fetches an
 * estimate and starts a repeating poll that onPause stops. Place changes, car-model toggles and
 * estimate responses all read and write the shared Flier order's carEstimatePrice, mainly its
 * currentSelectedIndexArray of 0/1 flags, one per entry of carModelList. The confirm button sends
 * the order through resend(), which builds the submitted model list from those flags.
 */
package com.didi.flier.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.didi.car.config.CarPreferences;
import com.didi.car.helper.CarDynamicLogHelper;
import com.didi.car.helper.CarPopupHelper;
import com.didi.car.listener.CarListenerCollection;
import com.didi.car.listener.DynamicUpdatePriceListener;
import com.didi.car.listener.PlaceInterface;
import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarExModel;
import com.didi.car.model.CarModel;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.MarkerFare;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.flier.business.FlierOrderLooper;
import com.didi.flier.model.FlierOrder;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.carmodel.CarModelHelper;
import com.didi.frame.carmodel.CarModelListener;
import com.didi.frame.carmodel.CarModelOperator;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

public class FlierResendFragment extends SlideFragment {
	//重新下单点击取消按钮监听
	private OnClickListener cancelListener;
	/**
	 * Number of poll ticks so far; the code here only ever increments it and compares it with the
	 * threshold.
	 */
	private int countReEstimateNum;
	/**
	 * Built in onCreateView and nulled in onDestroyView, so each use checks it for null first.
	 */
	private CarPopupHelper carPopupHelper;

	// 重新估价轮询
	private Runnable pollEstimateRunn = new Runnable() {
		@Override
		public void run() {
			// The counter is bumped before the check, so a threshold of 3 gives two refetches:
			// ticks 1 and 2 fetch and reschedule, and tick 3 stops.
			countReEstimateNum++;
			if (countReEstimateNum >= CarPreferences.getInstance()
					.getEstimatePriceThreshold()) {
				UiThreadHandler.removeCallbacks(pollEstimateRunn);
				return;
			}
			getEstimateFare();
			// Reschedules itself; the preference is in seconds, so a value of 5 waits 5000 ms
			// between ticks.
			UiThreadHandler.postDelayed(this,
					CarPreferences.getInstance()
							.getFlierPollDynamicPriceTime() * 1000);
		}
	};

	public FlierResendFragment() {
		// Cancel tears down driver markers, the car-model listener and the business map before
		// going home, so no model callbacks arrive after leaving.
		cancelListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                DidiApp.getInstance().playSound(R.raw.sfx_click);
                DriversHelper.clearAllDrivers();
                CarModelHelper.removeCarModelListener(carModelListener);
                SwitcherMapHelper.endBusinessMap();
                RedirectEngine.home();
            }
        };
	}

	private PlaceInterface placeListener = new PlaceInterface() {

        @Override
        public void onPlaceChanged() {
            // Anything other than a FlierOrder skips the fare and panel refresh, but the booking
            // state below is still reset.
            Sendable send = OrderHelper.getSendableByBusiness(Business.Flier);
            if (send instanceof FlierOrder) {
                FlierOrder carOrder = (FlierOrder)send;
                if (carOrder.carEstimatePrice != null && carOrder.carEstimatePrice.carModelList != null) {
                    int selectNum = carOrder.carEstimatePrice.countSelectedNum(carOrder.carEstimatePrice.currentSelectedIndexArray);
                    // When no model is selected, the server's default choices are restored, so the
                    // estimate never stays empty after a place change. Each index from
                    // serverSelectedCarIndexList is used directly as an array position.
                    if (selectNum <= 0) {
                        List<Integer> serverSelectedCarIndexList = carOrder.carEstimatePrice.serverSelectedCarIndexList;
                        if (serverSelectedCarIndexList != null && serverSelectedCarIndexList.size() > 0 && carOrder.carEstimatePrice.currentSelectedIndexArray != null) {
                            for (int i=0; i< serverSelectedCarIndexList.size(); i++) {
                                carOrder.carEstimatePrice.currentSelectedIndexArray[serverSelectedCarIndexList.get(i)] = 1;
                            }
                        }
                    }
                }

                SwitcherMapHelper.showResendMapView();
                if (carOrder.carEstimatePrice != null) {
                    // A single model gets the plain price layout instead of the model picker;
                    // checkCarModel runs first in that branch.
                    if (carOrder.carEstimatePrice.carModelList != null && carOrder.carEstimatePrice.carModelList.size() > 1) {
                        ControlPanelHelper.showCarModelLayout();
                        ControlPanelHelper.updateCarModelView(carOrder.carEstimatePrice.carModelList);
                    } else {
                        CarModelOperator.getInstance().checkCarModel();
                        ControlPanelHelper.showCarPriceLayout();
                    }
                    SwitcherMapHelper.updateFare(carOrder.carEstimatePrice.markerFare);
                }else {
                    CarModelOperator.getInstance().checkCarModel();
                    ControlPanelHelper.showCarPriceLayout();
                    // Without any estimate the fare marker is cleared by passing null.
                    SwitcherMapHelper.updateFare(null);
                }
            }
            SwitcherMapHelper.updateBooking(false);
        }
    };

	private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> sclass,
                Class<? extends SlideFragment> tclass, Index index, Index index2) {
            LogUtil.d("redirectingTo" + " currentFragmentClass : " + sclass
                    + " targetFragmentClass : " + tclass + " targetIndex : " + index2);
            TraceLog.addLog("flier_f_switch_to_didi_cancel");
            // Lets the map move from the resend view to the target screen; the two Index values
            // are handed over unchanged.
            SwitcherMapHelper.switchOnResendMapView(index, index2);
        }
    };
	
	private DynamicUpdatePriceListener dynamicPriceListener = new DynamicUpdatePriceListener() {

        @Override
        public void confirmCall() {
            // Reached when the user accepts the dynamic-price popup opened by the confirm button
            // in setSwitcher.
            resend();
        }

        @Override
        public void cancelCall() {
            if (carPopupHelper != null) {
                carPopupHelper.disMissPopupWindow();
            }
        }
    };
	
	@Override
	public boolean onBackPressed() {
		// Always reports the back press as handled and does nothing else; leaving goes through the
		// cancel button instead.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title bar, control panel and map are shared widgets set up here, so the returned
		// view is only an empty placeholder.
		setTitleBar();
		setRedirectListener();
		setSwitcher();
		setControlPanel();
		SwitcherMapHelper.showResendMapView();
		setPlaceListener();
		// The application context is used rather than the activity.
		carPopupHelper = CarPopupHelper.getDialogHelper(BaseApplication.getAppContext());
		return new View(container.getContext());
	}
	
	private CarModelListener carModelListener = new CarModelListener() {
        @Override
        public void onCarModelChange(CarModel model, boolean newState) {
            Sendable send = OrderHelper.getSendableByBusiness(Business.Flier);
            // The Flier sendable is cast without a type check, unlike placeListener.
            FlierOrder carOrder = (FlierOrder)send;
            // 把老价格清理掉
            if (!CollectionUtil.isEmpty(carOrder.carModelList)) {
                carOrder.carModelList.clear();
                carOrder.carModelList = null;
            }
            CarEstimatePrice estimatePrice = carOrder.carEstimatePrice;
            if (estimatePrice != null) {
                // Without flags or models there is nothing to toggle, and the fare popup is left
                // untouched.
                if (estimatePrice.currentSelectedIndexArray ==  null || estimatePrice.carModelList == null) {
                    return;
                }
                
                int length = estimatePrice.carModelList.size();
                for (int i = 0; i < length; i++) {
                    // Only the first model with a matching cLevel is switched. For models at
                    // levels [1,2] with flags [1,0], switching level 2 on gives [1,1].
                    if (estimatePrice.carModelList.get(i).cLevel != model.cLevel) {
                        continue;
                    }
                    if (newState) {
                        estimatePrice.currentSelectedIndexArray[i] = 1;
                    } else {
                        estimatePrice.currentSelectedIndexArray[i] = 0;
                    }
                    break;
                }
                SwitcherMapHelper.showResendMapView();
                // With at least one model selected, a "pricing" placeholder is shown, the coupon
                // estimate is requested, and the poll timer is restarted so the next automatic
                // refresh waits a full interval. With none selected, the popup is cleared.
                int selectNum = estimatePrice.countSelectedNum(estimatePrice.currentSelectedIndexArray);
                if (selectNum > 0) {
                    MarkerFare fare = new MarkerFare();
                    fare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
                    fare.estimateTagList = null;
                    showPopWindowText(carOrder.getCommonAttri().inputType,
                            fare);
                    getEstimatePriceCoupon(false);
                    UiThreadHandler.removeCallbacks(pollEstimateRunn);
                    UiThreadHandler.postDelayed(pollEstimateRunn,
                            CarPreferences.getInstance()
                                    .getFlierPollDynamicPriceTime() * 1000);
                }else {
                    showPopWindowText(carOrder.getCommonAttri().inputType,
                            null);
                }
            }else {
                showPopWindowText(carOrder.getCommonAttri().inputType,
                        null);
            }
        }
    };
    
    private void showPopWindowText(InputType inputType, MarkerFare markerFare) {
        // Any input type other than Text uses the voice fare marker.
        if (inputType ==  InputType.Text) {
            MarkerController.updateTextFareMarker(markerFare);
            MarkerController.showTextFareInfoWindow();
        }else {
            MarkerController.updateVoiceFareMarker(markerFare);
            MarkerController.showVoiceFareInfoWindow();
        }
    }

	/**
	 * Fetches the coupon-adjusted price for the current route. When isChangeCategory is true the
	 * result goes straight to the map fare; otherwise it goes to the fare popup, and only while
	 * some model is selected. The only call here passes false.
	 */
	private void getEstimatePriceCoupon(final boolean isChangeCategory) {
		Sendable send = OrderHelper.getSendableByBusiness(Business.Flier);
		// A missing order, missing attributes or disabled Flier ability clears the map fare and
		// sends no request.
		if (send == null || send.getCommonAttri() == null
				|| !Preferences.getInstance().isFlierAbility()) {
			SwitcherMapHelper.updateFare(null);
			return;
		}
		if (send instanceof CarOrder) {
			Address start = OrderHelper.getStartPlace();
			Address end = OrderHelper.getEndPlace();
			LogUtil.d("start=" + start);
			// Both ends of the route are required, and the request is silently skipped without
			// them.
			if (start != null && end != null) {
				LogUtil.d("start=" + start.getLatLng());
				LogUtil.d("end=" + end.getLatLng());
				final CarOrder carOrder = (CarOrder) send;
				// The order's transport time is passed divided by 1000.
				CarRequest.getEstimatePriceCoupon(Business.Flier, start.lng, start.lat, end.lng,
						end.lat, carOrder.getTransportTime() / 1000,
						new ResponseListener<CarExModel>() {

							@Override
							public void onSuccess(CarExModel carExModel) {
								super.onSuccess(carExModel);
								// Responses are applied only while the business is still Flier and
								// the looper is not a FlierOrderLooper, so a late reply cannot
								// repaint a screen that has moved on.
								if (OrderHelper.getBusiness() == Business.Flier && !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
										CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(Business.Flier);
										if (isChangeCategory) {
											SwitcherMapHelper.updateFare(carExModel.fare);
										} else {
											if (order != null && order.carEstimatePrice != null 
									                && order.carEstimatePrice.currentSelectedIndexArray != null) {
									            int selectNum = order.carEstimatePrice.countSelectedNum(order.carEstimatePrice.currentSelectedIndexArray);
									            if(selectNum > 0){
									                showPopWindowText(order.getCommonAttri().inputType, carExModel.fare);
									            }
											}
										}
										if (order != null && order.carEstimatePrice != null) {
											// Stores the dynamic-price and confirm fields that
											// setSwitcher later reads to decide whether the
											// confirmation popup appears.
											order.carEstimatePrice.dynamicTag = carExModel.dynamicTag;
											order.carEstimatePrice.confirmShow = carExModel.confirmShow;
											order.carEstimatePrice.confirmTitle = carExModel.confirmTitle;
											order.carEstimatePrice.confirmDesc = carExModel.confirmDesc;
											order.carEstimatePrice.confirmPriceTip = carExModel.confirmPriceTip;
										}
								}
							}

							@Override
							public void onFail(CarExModel carExModel) {
								LogUtil.d("fare=" + carExModel);
								// Failures clear the map fare under the same business and looper
								// guard as success.
								if (OrderHelper.getBusiness() == Business.Flier && !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
									SwitcherMapHelper.updateFare(null);
								}
								super.onFail(carExModel);
							}

							@Override
							public void onError(CarExModel carExModel) {
								LogUtil.d("fare=" + carExModel);
								if (OrderHelper.getBusiness() == Business.Flier && !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
									SwitcherMapHelper.updateFare(null);
								}
								super.onError(carExModel);
							}

						});

			}
		}
	}

	/**
	 * Requests a full estimate for the route, carries the user's selection over to the new model
	 * list by cLevel, stores it on the order and refreshes the marker and panel. It is called from
	 * onStart and from each poll tick.
	 */
	private void getEstimateFare() {
		Address from = OrderHelper.getStartPlace();
		Address to = OrderHelper.getEndPlace();
		if (from == null || to == null) {
			return;
		}
		Sendable order = OrderHelper.getSendableByBusiness(Business.Flier);
		// A "pricing" placeholder is shown in the popup while the request is in flight.
		if (order != null) {
            MarkerFare fare = new MarkerFare();
            fare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
            fare.estimateTagList = null;
            showPopWindowText(order.getCommonAttri().inputType, fare);
        }
		// A time of 0 is sent here, unlike the coupon request, which uses the order's transport
		// time.
		long times = 0;
		CarRequest.getEstimatePrice(Business.Flier, from.lng, from.lat, to.lng,
				to.lat, times, new ResponseListener<CarEstimatePrice>() {

							@Override
							public void onSuccess(CarEstimatePrice carEstimatePrice) {
							    super.onSuccess(carEstimatePrice);
								LogUtil.d("fare=" + carEstimatePrice.discountPrice);
								if (carEstimatePrice == null || OrderHelper.getBusiness() != Business.Flier) {
									return;
								}
								final FlierOrder carOrder = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
								// If the order still has a submitted model list, each new model is
								// flagged when a model of the same cLevel was submitted before.
								if (carOrder.carModelList != null) {
									int oldCount = carOrder.carModelList.size();
									if (carEstimatePrice.carModelList != null) {
										 int newCount = carEstimatePrice.carModelList.size();
										 int [] temp1 = new int [newCount];
		                                 for (int i = 0; i < newCount; i++) {
		                                	 for (int j = 0; j < oldCount; j++) {
		                                		 if (carOrder.carModelList.get(j).cLevel == carEstimatePrice.carModelList.get(i).cLevel) {
		                                			 temp1[i] = 1;
		                                			 break;
		                                		 }
		                                	 }
		                                 }
		                                 carEstimatePrice.currentSelectedIndexArray = temp1;
									}
								} else {
								    // Otherwise the old flags are mapped across by cLevel. Old
								    // levels [1,2,3] with flags [0,1,1] against new levels [3,1]
								    // give [1,0].
								    CarEstimatePrice estimatePrice = carOrder.carEstimatePrice;
	                                if (estimatePrice != null ) {
	                                    if (estimatePrice.currentSelectedIndexArray != null && estimatePrice.carModelList != null) {
	                                        int [] temp = estimatePrice.currentSelectedIndexArray;
	                                        int selectNum = estimatePrice.countSelectedNum(temp);
	                                        if (selectNum > 0 && carEstimatePrice.carModelList != null) {
	                                            int newCount = carEstimatePrice.carModelList.size();
	                                            int [] temp1 = new int [newCount];
	                                            for (int i = 0; i < newCount; i++) {
	                                                for (int j = 0; j < temp.length; j++) {
	                                                    // The inner loop does not break, so repeated cLevels
	                                                    // can each mark the same new slot.
	                                                    if (1 == temp[j] && estimatePrice.carModelList.get(j).cLevel == carEstimatePrice.carModelList.get(i).cLevel) {
	                                                        temp1[i] = 1;
	                                                    }
	                                                }
	                                            }
	                                            carEstimatePrice.currentSelectedIndexArray = temp1;
	                                        }
	                                    }
	                                }
								}
								// If neither remap branch ran, the flags that came with the server
								// response are kept.
								carOrder.carEstimatePrice = carEstimatePrice;
								if (OrderHelper.getBusiness() == Business.Flier && !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
									showPopWindowText(carOrder.getCommonAttri().inputType, 
											carEstimatePrice.markerFare);
									if (carOrder.carEstimatePrice != null 
											&& carOrder.carEstimatePrice.carModelList != null 
											&& carOrder.carEstimatePrice.carModelList.size() > 1) {
										// When the price panel is open its pins are hidden first,
										// and the model picker appears after a one-second delay
										// instead of at once.
										if (PriceOperator.isOpen()) {
										    PriceOperator.getInstance().hideContentPins();
										    UiThreadHandler.postDelayed(new Runnable() {
												public void run() {
													ControlPanelHelper.showCarModelLayout();
													ControlPanelHelper.updateCarModelView(carOrder.carEstimatePrice.carModelList);
												}
											}, 1000L);
										} else {
										    ControlPanelHelper.showCarModelLayout();
							                ControlPanelHelper.updateCarModelView(carOrder.carEstimatePrice.carModelList);
										}
						            }
								}
							}

							@Override
							public void onFail(CarEstimatePrice carEstimatePrice) {
								LogUtil.d("fare=" + carEstimatePrice);
								// On failure the fare is cleared and the panel falls back to the
								// single-price layout, under the same guard as success.
								if (OrderHelper.getBusiness() == Business.Flier && !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
									SwitcherMapHelper.updateFare(null);
									CarModelOperator.getInstance().checkCarModel();
									ControlPanelHelper.showCarPriceLayout();
								}
								super.onFail(carEstimatePrice);
							}

							@Override
							public void onError(CarEstimatePrice carEstimatePrice) {
								LogUtil.d("fare=" + carEstimatePrice);
								if (OrderHelper.getBusiness() == Business.Flier && !(OrderLooper.getInstance() instanceof FlierOrderLooper)) {
									SwitcherMapHelper.updateFare(null);
									CarModelOperator.getInstance().checkCarModel();
									ControlPanelHelper.showCarPriceLayout();
								}
								super.onError(carEstimatePrice);
							}
				});
	}
	
	/**
	 * Handles a successful resend response: it stops unless the response validates, then copies
	 * its countdown settings onto the current sendable, detaches model handling and steps back one
	 * screen.
	 */
	private void onResend(CarOrder o) {
		if (o != null) {
			// Fills in a default error text when the response has none, before validation.
			o.replaceEmptyErrorMessage(R.string.get_order_info_failed);
		}
		if (!HttpHelper.validate(o)) {
			return;
		}
		// The attributes copied into belong to OrderHelper.getSendable(), not to the
		// Flier-specific sendable.
		CommonAttributes attributes = OrderHelper.getSendable().getCommonAttri();
		attributes.countDown = o.getCommonAttri().countDown;
		attributes.countDownMsg = o.getCommonAttri().countDownMsg;
        attributes.countDownTime = o.getCommonAttri().countDownTime;
        attributes.changeTime = o.getCommonAttri().changeTime;
        attributes.cancelCountdownReq = o.getCommonAttri().cancelCountdownReq;
		// The listener is removed and the model operator closed before redirecting, so leaving
		// triggers no further model callbacks.
		CarModelHelper.removeCarModelListener(carModelListener);
		CarModelOperator.getInstance().setIsOpen(false);
		DidiApp.mSyncRecallCount++;
		RedirectEngine.backward();
	}
	
	/**
	 * Sends the Flier order again, first replacing its model list with the models whose flags are
	 * 1.
	 */
	private void resend() {
		final CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Flier);
        TraceNetLog.log("carresend click create order ,oid:" + carOrder.getOid());
        if (carOrder != null && carOrder.carEstimatePrice != null) {
            List<CarModel> newCarModelList = new ArrayList<CarModel>();
            int [] temp = carOrder.carEstimatePrice.currentSelectedIndexArray;
            if (temp != null) {
                List<CarModel> carModeList = carOrder.carEstimatePrice.carModelList;
                // Flags [0,1,1] over models [A,B,C] produce [B,C]. If no flag is set, the order's
                // existing model list is sent unchanged.
                for (int i=0; i< temp.length; i++) {
                    if (1 == temp[i]) {
                        newCarModelList.add(carModeList.get(i));
                    }
                }
                if (newCarModelList.size() > 0) {
                    carOrder.carModelList = newCarModelList;
                }
            }
        }
	
		// The loading dialog is removed in onFinish, which the listener also defines.
		DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.resending_order), false, null);
		CarRequest.resendOrder(carOrder, new ResponseListener<CarOrder>() {
					@Override
					public void onFinish(CarOrder response) {
						DialogHelper.removeLoadingDialog();
					}
					
					@Override
					public void onSuccess(CarOrder response) {
					    // The order is marked sent before onResend, which may still stop if the
					    // response does not validate.
					    carOrder.setSent();
					    onResend(response);
					    TraceNetLog.log("carresend click create order error,oid:" + carOrder.getOid()
					            + " errno:" + response.errno + " errmsg:" + response.getErrorMsg());
					}
					
					@Override
					public void onFail(CarOrder response) {
						// Failures and errors show the server message as a long toast only when
						// one is present, and they always log the order id.
						String msg = response.getErrorMsg();
						if (!TextUtil.isEmpty(msg)) {
							ToastHelper.showLongError(msg);
						}
						TraceNetLog.log("carresend click create order error,oid:" + carOrder.getOid()
                                + " errno:" + response.errno + " errmsg:" + response.getErrorMsg());
					}
					
					@Override
					public void onError(CarOrder response) {
						super.onError(response);
						String msg = response.getErrorMsg();
						if (!TextUtil.isEmpty(msg)) {
							ToastHelper.showLongError(msg);
						}
						TraceNetLog.log("carresend click create order error,oid:" + carOrder.getOid()
                                + " errno:" + response.errno + " errmsg:" + response.getErrorMsg());
					}
				});
	}
	
	private void setTitleBar() {
		// The right title action is the cancel-order button, and the left button is hidden.
		TitleBarHelper.getTitleBar().setRightText(
				R.string.cancel_order_bartip, cancelListener);
		TitleBarHelper.getTitleBar().setTitle(R.string.resend_order_txt);
		TitleBarHelper.getTitleBar().hideLeft();
	}

	private void setSwitcher() {
		ControlPanelHelper.setOnConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                FlierOrder carOrder = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
                // When the last coupon response set confirmShow to 1, the popup is shown and
                // resend waits for its confirm button. Otherwise resend runs at once. If the popup
                // helper is null in that case, nothing is sent.
                if (carOrder != null && carOrder.carEstimatePrice != null && carOrder.carEstimatePrice.confirmShow == 1) {
                    if (carPopupHelper != null) {
                        carPopupHelper.initData(carOrder.carEstimatePrice.confirmTitle, 
                                carOrder.carEstimatePrice.confirmDesc, 
                                carOrder.carEstimatePrice.dynamicTag,
                                carOrder.carEstimatePrice.confirmPriceTip);
                        carPopupHelper.setListeners(dynamicPriceListener);
                        carPopupHelper.showPopupWindow(TitleBarHelper.getTitleBar());
                    }
                } else {
			        resend();
			    }
			    // The click is logged whichever path is taken.
			    CarDynamicLogHelper.createDynamicLog(Business.Flier, "pgxwfrdynamic01_ck");
			}
		});
	}

	private void setControlPanel() {
		// Removing before adding keeps the listener registered only once when this runs again.
		CarModelHelper.removeCarModelListener(carModelListener);
        CarModelHelper.addCarModelListener(carModelListener);
		ControlPanelHelper.showCarPriceLayout();
		// Starts with the single-price layout; estimate results may later switch it to the model
		// picker.
		ControlPanelHelper.flipConfirmUpDelayed();
	}

	private void setPlaceListener() {
	    CarListenerCollection.addPlaceLister(placeListener);
	}
	
	private void setRedirectListener() {
	    RedirectEngine.addRedirectListener(redirectListener);
	}
	
	@Override
    public void onDestroyView() {
        // Releases the popup and unregisters every listener added in onCreateView. The poll timer
        // is stopped separately in onPause.
        super.onDestroyView();
        if (carPopupHelper !=  null) {
            carPopupHelper.disMissPopupWindow();
            // Nulling the helper makes the later null checks in the confirm click and cancelCall
            // skip it after the view is gone.
            carPopupHelper = null;
        }
        if (CarModelOperator.isOpen()) {
            CarModelOperator.getInstance().hideContentPins();
        }
        CarModelHelper.removeCarModelListener(carModelListener);
        RedirectEngine.removeRedirectListener(redirectListener);
        CarListenerCollection.removePlaceListener(placeListener);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is not visible; onStart schedules it again.
        UiThreadHandler.removeCallbacks(pollEstimateRunn);
    }
	
	@Override
    public void onStart() {
        super.onStart();
        // Refreshes the estimate at once, and polling starts only when the configured interval is
        // positive.
        getEstimateFare();
        if (CarPreferences.getInstance().getFlierPollDynamicPriceTime() > 0) {
            UiThreadHandler.postDelayed(pollEstimateRunn,
                    CarPreferences.getInstance()
                            .getFlierPollDynamicPriceTime() * 1000);
        }
    }
	
}

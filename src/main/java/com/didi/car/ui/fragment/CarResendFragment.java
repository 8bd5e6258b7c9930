/*
 * Runs the screen for resending the current car order, where the user can change the selected car
 * models and send the order again. On start it fetches a fresh price estimate and keeps
 * re-estimating on the UI handler until a configured tick count is reached, and it stops polling
 * on pause. Toggling a car model flips a flag in the stored estimate's selection array and then
 * requests a coupon-adjusted fare for the fare bubble. A place change requests the same fare but
 * sends the result to the map switcher. Confirm either opens a dynamic-price popup, whose confirm
 * resends, or resends at once; a resend that passes validation copies countdown fields into the
 * current order and redirects backward.
 */
package com.didi.car.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.didi.car.business.CarOrderLooper;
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
import com.didi.common.database.CityListHelper;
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
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no view of its own; everything it drives lives in the title bar, the map switcher, the
 * control panel and the fare markers. It talks to them through static helpers.
 */
public class CarResendFragment extends SlideFragment {

    /**
     * Created in onCreateView and dismissed and nulled in onDestroyView, so every use checks it
     * for null first.
     */
    private CarPopupHelper carPopupHelper;

    /**
     * Tick count for pollEstimateRunn. It is set to 0 whenever a polling chain starts, either in
     * onStart or after a car model toggle.
     */
    private int countReEstimateNum;

    /**
     * Registered in setControlPanel. It is removed in onDestroyView and also in onResend, so
     * toggles made after a successful resend no longer touch the order.
     */
    private CarModelListener carModelListener = new CarModelListener() {

        @Override
        public void onCarModelChange(CarModel carModel, boolean isSelected) {
            CarOrder carOrder = ((CarOrder) OrderHelper.getSendableByBusiness(Business.Car));

            // Dropping the order's explicit model list makes the estimate's selection array the
            // only record of the selection. The next getEstimateFare then carries selections over
            // from the old estimate rather than from this list, and resend rebuilds the list from
            // the array.
            if (!CollectionUtil.isEmpty(carOrder.carModelList)) {
                carOrder.carModelList.clear();
                carOrder.carModelList = null;
            }

            CarEstimatePrice estimate;
            if ((estimate = carOrder.carEstimatePrice) != null) {
                if (estimate.currentSelectedIndexArray != null && estimate.carModelList != null) {
                    // 查找对应车型并更新选中状态
                    for (int i = 0; i < estimate.carModelList.size(); i++) {
                        // Models are matched by cLevel. The break after the first match means only
                        // one slot is updated, even if two models share a level.
                        if (estimate.carModelList.get(i).cLevel != carModel.cLevel) {
                            continue;
                        }

                        // 判断是否选择
                        if (isSelected) {
                            // For example, with estimate models at levels [1,2,3] and a toggle on
                            // level 2, slot 1 is set: [0,0,0] becomes [0,1,0].
                            estimate.currentSelectedIndexArray[i] = 1;
                        } else {
                            estimate.currentSelectedIndexArray[i] = 0;
                        }

                        break;
                    }

                    // 显示重新发单地图视图
                    SwitcherMapHelper.showResendMapView();

                    int num = estimate.countSelectedNum(estimate.currentSelectedIndexArray);
                    // While at least one model stays selected, a loading placeholder is shown and
                    // a coupon fare is fetched for the bubble. When none is selected, the bubble
                    // gets null.
                    if (num > 0) {
                        MarkerFare markerFare = new MarkerFare();
                        markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
                        markerFare.estimateTagList = null;
                        showPopWindowText(carOrder.getCommonAttri().inputType, markerFare);
                        getEstimatePriceCoupon(false);

                        //重新开启动态价格轮询
                        UiThreadHandler.removeCallbacks(pollEstimateRunn);
                        countReEstimateNum = 0;
                        // The preference is in seconds, so a value of 10 posts the first tick
                        // after 10000 ms.
                        UiThreadHandler.postDelayed(pollEstimateRunn, CarPreferences.getInstance().getCarPollDynamicPriceTime() * 1000);
                    } else {
                        showPopWindowText(carOrder.getCommonAttri().inputType, null);
                    }
                }
            } else {
                // With no estimate stored there is no selection to price, so the bubble is given
                // null.
                showPopWindowText(carOrder.getCommonAttri().inputType, null);
            }
        }
    };

    /**
     * 重新开启动态价格轮询
     */
    private Runnable pollEstimateRunn = new Runnable() {

        @Override
        public void run() {
            // The counter is reset whenever polling restarts; e.g. with threshold 5, ticks 1 to 4
            // fetch and tick 5 stops.
            countReEstimateNum++;
            if (countReEstimateNum >= CarPreferences.getInstance().getEstimatePriceThreshold()) {
                // Not reposting ends the chain. The removal also drops any copy of this runnable
                // still queued.
                UiThreadHandler.removeCallbacks(pollEstimateRunn);
            } else {
                getEstimateFare();
                // Reposts itself, so each tick schedules the next one until the threshold branch
                // is reached.
                UiThreadHandler.postDelayed(this, CarPreferences.getInstance().getCarPollDynamicPriceTime() * 1000);
            }
        }
    };

    /**
     * Given to the popup in setSwitcher. Confirm sends the order again, and cancel only closes the
     * popup.
     */
    private DynamicUpdatePriceListener dynamicPriceListener = new DynamicUpdatePriceListener() {

        @Override
        public void confirmCall() {
            resend();
        }

        @Override
        public void cancelCall() {
            if (carPopupHelper != null) {
                carPopupHelper.disMissPopupWindow();
            }
        }
    };

    /**
     * 预估价格接口
     */
    private void getEstimateFare() {
        // Nothing is requested unless both the start and the end place are set.
        Address start = OrderHelper.getStartPlace();
        Address end = OrderHelper.getEndPlace();

        if (start == null || end == null) {
            return;
        }

        Sendable sendable = OrderHelper.getSendableByBusiness(Business.Car);

        if (sendable != null) {
            // Shows the loading placeholder in the fare bubble before the request, if a car order
            // exists.
            MarkerFare markerFare = new MarkerFare();

            markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
            markerFare.estimateTagList = null;
            showPopWindowText(sendable.getCommonAttri().inputType, markerFare);
        }

        // Passes 0L in the slot where getEstimatePriceCoupon passes the transport time in seconds.
        CarRequest.getEstimatePrice(Business.Car, start.lng, start.lat, end.lng, end.lat, 0L, new ResponseListener<CarEstimatePrice>() {

            @Override
            public void onFail(CarEstimatePrice errObj) {
                LogUtil.d("fare=" + errObj);
                // Failures only touch the UI while the business is still Car and the order looper
                // is not a CarOrderLooper. The fare is cleared and the car model operator runs its
                // check again.
                if (OrderHelper.getBusiness() == Business.Car
                        && !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
                    SwitcherMapHelper.updateFare(null);
                    CarModelOperator.getInstance().checkCarModel();
                }
                super.onFail(errObj);
            }

            @Override
            public void onError(CarEstimatePrice errObj) {
                LogUtil.d("fare=" + errObj);
                if (OrderHelper.getBusiness() == Business.Car
                        && !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
                    SwitcherMapHelper.updateFare(null);
                    CarModelOperator.getInstance().checkCarModel();
                }
                super.onError(errObj);
            }

            @Override
            public void onSuccess(CarEstimatePrice estimate) {
                super.onSuccess(estimate);

                LogUtil.d("fare=" + (estimate != null ? estimate.discountPrice : "null"));
                // Ignores the result if it is null or if the user has switched away from the Car
                // business while the request was in flight.
                if (estimate == null || OrderHelper.getBusiness() != Business.Car) {
                    return;
                }

                CarOrder carOrder = (CarOrder) OrderHelper.getSendable();
                // When the order still has an explicit model list, the new selection array marks
                // each estimate model whose cLevel is in that list. For example, list levels {2}
                // and estimate levels [1,2,3] give [0,1,0].
                if (carOrder.carModelList != null) {
                    int nNum = carOrder.carModelList.size();
                    if (estimate.carModelList != null) {
                        int nSize = estimate.carModelList.size();
                        int[] selectArray = new int[nSize];
                        for (int i = 0; i < nSize; i++) {
                            for (int j = 0; j < nNum; j++) {
                                if (carOrder.carModelList.get(j).cLevel == estimate.carModelList.get(i).cLevel) {
                                    selectArray[i] = 1;
                                    break;
                                }
                            }
                        }
                        estimate.currentSelectedIndexArray = selectArray;
                    }
                } else {
                    // Otherwise, selections carry over from the previous estimate by cLevel. For
                    // example, old levels [1,2] with flags [0,1] and new levels [2,3] give [1,0].
                    // With no usable old estimate or nothing selected, the new estimate keeps the
                    // array it came with.
                    CarEstimatePrice oldestimate = carOrder.carEstimatePrice;

                    if (oldestimate != null && oldestimate.currentSelectedIndexArray != null
                            && oldestimate.carModelList != null) {
                        int nNum = 0;
                        int[] xSelectedArray = oldestimate.currentSelectedIndexArray;
                        nNum = oldestimate.countSelectedNum(xSelectedArray);

                        if (nNum > 0 && estimate.carModelList != null) {
                            int nSize = estimate.carModelList.size();
                            int[] selectArray = new int[nSize];

                            for (int i = 0; i < nSize; i++) {
                                for (int j = 0; j < xSelectedArray.length; j++) {
                                    if (1 == xSelectedArray[j]) {
                                        if (oldestimate.carModelList.get(j).cLevel == estimate.carModelList
                                                .get(i).cLevel) {
                                            selectArray[i] = 1;
                                        }
                                    }
                                }
                            }

                            estimate.currentSelectedIndexArray = selectArray;
                        }
                    }
                }

                // Stored even when the looper check below fails, so later toggles, place changes
                // and resend all work on this estimate.
                carOrder.carEstimatePrice = estimate;
                if (OrderHelper.getBusiness() == Business.Car
                        && !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
                    showPopWindowText(carOrder.getCommonAttri().inputType, estimate.markerFare);
                    // The bubble and the car model panel are refreshed only while this screen's
                    // business is active and no CarOrderLooper is running.
                    ControlPanelHelper.updateCarModelView(carOrder.carEstimatePrice.carModelList);
                }
            }
        });
    }

    /**
     * 小桔快车预估费用接口
     *
     * @param isControlCall 为 true 时直接更新费用，否则更新费用气泡
     */
    private void getEstimatePriceCoupon(final boolean isControlCall) {
        Sendable sendable = OrderHelper.getSendableByBusiness(Business.Car);
        // Without a car order, its common attributes or car service in the current city, the fare
        // is cleared and no request is made.
        if (sendable == null || sendable.getCommonAttri() == null || !CityListHelper.isCarAvailable()) {
            SwitcherMapHelper.updateFare(null);

            return;
        }

        if (sendable instanceof CarOrder) {
            Address start = OrderHelper.getStartPlace();
            Address end = OrderHelper.getEndPlace();

            LogUtil.d("start=" + start);

            if (start == null || end == null) {
                return;
            }
            LogUtil.d("start=" + start.getLatLng());
            LogUtil.d("end=" + end.getLatLng());

            CarOrder carOrder = (CarOrder) sendable;
            long wtTime = carOrder.getTransportTime();
            // The transport time is converted from milliseconds to seconds, so 90000 becomes 90.
            wtTime /= 1000;

            CarRequest.getEstimatePriceCoupon(Business.Car, start.lng, start.lat, end.lng, end.lat, wtTime, new ResponseListener<CarExModel>() {

                @Override
                public void onFail(CarExModel errObj) {
                    LogUtil.d("fare=" + errObj);
                    if (OrderHelper.getBusiness() == Business.Car
                            && !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
                        SwitcherMapHelper.updateFare(null);
                    }
                    super.onFail(errObj);
                }

                @Override
                public void onError(CarExModel errObj) {
                    LogUtil.d("fare=" + errObj);
                    if (OrderHelper.getBusiness() == Business.Car
                            && !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
                        SwitcherMapHelper.updateFare(null);
                    }
                    super.onError(errObj);
                }

                @Override
                public void onSuccess(CarExModel exModel) {
                    super.onSuccess(exModel);
                    if (OrderHelper.getBusiness() == Business.Car
                            && !(OrderLooper.getInstance() instanceof CarOrderLooper)) {
                        CarOrder carOrder = ((CarOrder) OrderHelper.getSendableByBusiness(Business.Car));

                        // A control call, made from placeListener, writes the fare to the map
                        // switcher. Otherwise, as after a model toggle, the fare goes into the
                        // fare bubble.
                        if (isControlCall) {
                            SwitcherMapHelper.updateFare(exModel.fare);
                        } else {
                            showPopWindowText(carOrder.getCommonAttri().inputType, exModel.fare);
                        }

                        // Copies the dynamic-price confirmation fields into the stored estimate.
                        // The confirm click reads confirmShow and the popup texts from here.
                        // Nothing is copied if no estimate exists yet.
                        if (carOrder != null && carOrder.carEstimatePrice != null) {
                            carOrder.carEstimatePrice.dynamicTag = exModel.dynamicTag;
                            carOrder.carEstimatePrice.confirmShow = exModel.confirmShow;
                            carOrder.carEstimatePrice.confirmTitle = exModel.confirmTitle;
                            carOrder.carEstimatePrice.confirmDesc = exModel.confirmDesc;
                            carOrder.carEstimatePrice.confirmPriceTip = exModel.confirmPriceTip;
                        }
                    }
                }
            });
        }
    }

    /**
     * Registered in onCreateView and removed in onDestroyView. On each redirect it writes a trace
     * entry and switches the map view between the two indexes.
     */
    private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> current,
                                Class<? extends SlideFragment> target, Index currIndex, Index tarIndex) {
            LogUtil.d("redirectingTo currentFragmentClass : " + current + " targetFragmentClass : " + target + " targetIndex : " + tarIndex);
            TraceLog.addLog("f_switch_to_didi_cancel");

            SwitcherMapHelper.switchOnResendMapView(currIndex, tarIndex);
        }
    };

    private void onResend(CarOrder newOrder) {
        if (newOrder != null) {
            newOrder.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        }

        // If the response fails validation, the method returns, so no countdown is copied and the
        // screen stays open.
        if (!HttpHelper.validate(newOrder)) {
            return;
        }

        // 设置订单倒计时信息
        CommonAttributes currCommonAttri = OrderHelper.getSendable().getCommonAttri();
        currCommonAttri.countDown = newOrder.getCommonAttri().countDown;
        currCommonAttri.countDownMsg = newOrder.getCommonAttri().countDownMsg;
        currCommonAttri.countDownTime = newOrder.getCommonAttri().countDownTime;
        currCommonAttri.changeTime = newOrder.getCommonAttri().changeTime;
        currCommonAttri.cancelCountdownReq = newOrder.getCommonAttri().cancelCountdownReq;
        // Closes the car model panel and stops listening to toggles before the counter increment
        // and the backward redirect.
        CarModelOperator.getInstance().setIsOpen(false);

        CarModelHelper.removeCarModelListener(carModelListener);

        DidiApp.mSyncRecallCount++;
        RedirectEngine.backward();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true with no other action. In this file the screen is left through the title-bar
        // cancel, which goes home, or through a successful resend, which goes backward.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Sets up the title bar, the redirect listener, the confirm button and the car model
        // listener before showing the resend map view. The place listener is added after that.
        setTitleBar();
        setRedirectListener();
        setSwitcher();
        setControlPanel();
        SwitcherMapHelper.showResendMapView();
        setPlaceListener();

        carPopupHelper = CarPopupHelper.getDialogHelper(BaseApplication.getAppContext());

        // An empty placeholder view is returned because the visible UI belongs to the shared title
        // bar, map and control panel.
        return new View(container.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the popup and undoes each registration made in onCreateView, closing the car
        // model panel as well.
        if (carPopupHelper != null) {
            carPopupHelper.disMissPopupWindow();
            carPopupHelper = null;
        }

        CarModelOperator.getInstance().setIsOpen(false);

        RedirectEngine.removeRedirectListener(redirectListener);
        CarListenerCollection.removePlaceListener(placeListener);

        CarModelHelper.removeCarModelListener(carModelListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        //关闭动态价格轮询
        UiThreadHandler.removeCallbacks(pollEstimateRunn);
    }

    @Override
    public void onStart() {
        super.onStart();
        // One estimate is fetched immediately on each start. The repeating poll is scheduled only
        // when the poll time preference is positive.
        getEstimateFare();

        // 开启动态价格轮询
        if (CarPreferences.getInstance().getCarPollDynamicPriceTime() > 0) {
            countReEstimateNum = 0;
            // For example, a preference of 10 seconds schedules the first tick after 10000 ms.
            UiThreadHandler.postDelayed(pollEstimateRunn, CarPreferences.getInstance().getCarPollDynamicPriceTime() * 1000);
        }
    }

    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    }

    private void setControlPanel() {
        CarModelHelper.addCarModelListener(carModelListener);
        // Adds the car model listener so that control panel toggles reach carModelListener.
        ControlPanelHelper.flipConfirmUpDelayed();
    }

    private void setPlaceListener(){
        CarListenerCollection.addPlaceLister(placeListener);
    }

    /**
     * Registered in setPlaceListener and removed in onDestroyView. It refreshes the model panel
     * and the fare whenever the start or end place changes.
     */
    private PlaceInterface placeListener = new PlaceInterface() {
        @Override
        public void onPlaceChanged() {

            Sendable sendable = OrderHelper.getSendableByBusiness(Business.Car);
            if (sendable instanceof CarOrder) {
                CarOrder carOrder = (CarOrder) sendable;

                // The car model panel is redrawn from the stored estimate's model list whenever
                // one exists.
                if (carOrder.carEstimatePrice != null && carOrder.carEstimatePrice.carModelList != null) {
                    ControlPanelHelper.updateCarModelView(carOrder.carEstimatePrice.carModelList);
                }

                // 判断是否有选中车型
                // 选中算出价格，不选中不显示
                if (carOrder.carEstimatePrice == null || carOrder.carEstimatePrice.countSelectedNum(carOrder.carEstimatePrice.currentSelectedIndexArray) <= 0) {
                    SwitcherMapHelper.updateFare(null);
                } else {
                    MarkerFare markerFare = new MarkerFare();
                    markerFare.estimateDefault = ResourcesHelper.getString(R.string.estimate_price_cartype_doing);
                    markerFare.estimateTagList = null;
                    showPopWindowText(carOrder.getCommonAttri().inputType, markerFare);

                    // True routes the coupon fare to the map switcher, while the bubble keeps the
                    // loading placeholder shown just above.
                    getEstimatePriceCoupon(true);
                }
            }
            // Runs for every place change, including when no car order exists.
            SwitcherMapHelper.updateBooking(false);
        }
    };

    /**
     * Set as the title bar's right-hand action. It plays a click sound, clears the drivers on the
     * map, ends the business map and redirects home.
     */
    private OnClickListener cancelListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);

            DriversHelper.clearAllDrivers();

            SwitcherMapHelper.endBusinessMap();

            RedirectEngine.home();
        }
    };

    private void setSwitcher() {
        ControlPanelHelper.setOnConfirmClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The confirm button decides between the dynamic-price popup and a direct resend.
                CarOrder carOrder = ((CarOrder) OrderHelper.getSendableByBusiness(Business.Car));

                // 判断是否需要弹起动态价格提示框
                if (carOrder != null && carOrder.carEstimatePrice != null
                        && carOrder.carEstimatePrice.confirmShow == 1) {
                    // When confirmShow is 1 but the popup helper is null, nothing is shown and no
                    // resend happens on this click.
                    if (carPopupHelper != null) {
                        carPopupHelper.initData(carOrder.carEstimatePrice.confirmTitle, carOrder.carEstimatePrice.confirmDesc, carOrder.carEstimatePrice.dynamicTag, carOrder.carEstimatePrice.confirmPriceTip);
                        carPopupHelper.setListeners(dynamicPriceListener);

                        carPopupHelper.showPopupWindow(TitleBarHelper.getTitleBar());
                    }
                } else {
                    resend();
                }

                // Logged on every confirm click, whichever branch ran.
                CarDynamicLogHelper.createDynamicLog(Business.Car, "pgxwfrdynamic01_ck");
            }
        });
    }

    /**
     * 再次尝试发单
     */
    private void resend() {

        // Before sending, the order's model list is rebuilt from the estimate's selection flags.
        // If no flag is set, the existing list is left unchanged.
        final CarOrder carOrder = ((CarOrder) OrderHelper.getSendable());

        TraceNetLog.log("carresend click create order ,oid:"+carOrder.getOid());
        if (carOrder != null && carOrder.carEstimatePrice != null) {

            List<CarModel> carModelList = new ArrayList<CarModel>();
            int[] currentSelects = carOrder.carEstimatePrice.currentSelectedIndexArray;
            if (currentSelects != null) {
                List<CarModel> models = carOrder.carEstimatePrice.carModelList;
                for (int i = 0; i < currentSelects.length; i++) {
                    if (1 == currentSelects[i]) {
                        // Flags are read by position, so flags [1,0,1] over models [A,B,C] give
                        // the list [A,C].
                        carModelList.add(models.get(i));
                    }
                }
                if (carModelList.size() > 0) {
                    carOrder.carModelList = carModelList;
                }
            }
        }

        // The loading dialog is not cancelable and is removed in onFinish.
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.resending_order),
                false, null);

        CarRequest.resendOrder(carOrder, new ResponseListener<CarOrder>() {

            public void onFinish(CarOrder obj) {
                DialogHelper.removeLoadingDialog();
            };

            public void onSuccess(CarOrder newOrder) {
                // The order is marked as sent before onResend validates the response.
                carOrder.setSent();

                CarResendFragment.this.onResend(newOrder);

                TraceNetLog.log("carresend click create order error,oid:"+carOrder.getOid()+" errno:"+newOrder.errno+ " errmsg:"+newOrder.getErrorMsg()
                        +"");
            };


            public void onError(CarOrder obj) {
                super.onError(obj);
                // A toast appears only when the response carries a non-empty message. Either way,
                // the error is traced with the order id.
                if (!TextUtil.isEmpty(obj.getErrorMsg())) {
                    ToastHelper.showLongError(obj.getErrorMsg());
                }

                TraceNetLog.log("carresend click create order error,oid:"+carOrder.getOid()+" errno:"+obj.errno+ " errmsg:"+obj.getErrorMsg());
            };


            public void onFail(CarOrder obj) {
                if (!TextUtil.isEmpty(obj.getErrorMsg())) {
                    ToastHelper.showLongError(obj.getErrorMsg());
                }

                TraceNetLog.log("carresend click create order error,oid:"+carOrder.getOid()+" errno:"+obj.errno+ " errmsg:"+obj.getErrorMsg());
            };

        });
    }

    private void setTitleBar() {
        // The right-hand text runs cancelListener, and the title names the resend screen.
        TitleBarHelper.getTitleBar().setRightText(R.string.cancel_order_bartip,cancelListener);
        TitleBarHelper.getTitleBar().setTitle(R.string.resend_order_txt);

        // Hiding the left button leaves the right-hand cancel as the only exit offered in the
        // title bar.
        TitleBarHelper.getTitleBar().hideLeft();
    }

    /**
     * 展现费用对话框
     *
     * @param inputType
     */
    private void showPopWindowText(final InputType inputType, final MarkerFare markerFare) {
        // Text input updates the text fare marker, and any other input type uses the voice marker.
        // Callers pass a null markerFare to clear the fare.
        if (inputType == InputType.Text) {
            MarkerController.updateTextFareMarker(markerFare);
            MarkerController.showTextFareInfoWindow();
        } else {
            MarkerController.updateVoiceFareMarker(markerFare);
            MarkerController.showVoiceFareInfoWindow();
        }
    }
}

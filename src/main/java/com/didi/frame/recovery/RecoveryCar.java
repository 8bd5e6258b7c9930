/*
 * Restores a car order from its oid. A loading dialog is shown, the order's history detail is
 * requested, and a `CarOrder` with `CommonAttributes` and start/end `Address` objects is rebuilt
 * from the response. The order is then registered with the switcher, remark and location helpers.
 * The status picks one of two delayed redirects, and each posts a UI runnable that installs the
 * order through `OrderHelper`, shows the matching fragment and removes the loading dialog.
 * `mContext` must be set before the private `recoveryByOid` runs, which both public entry points
 * do. Every response path (`onFail`, timeout, each status case) ends by removing the dialog,
 * directly or after the redirect delay.
 */
package com.didi.frame.recovery;

import android.content.Context;
import android.text.TextUtils;

import com.didi.car.model.CarHistoryOrder;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarOrderState;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.RemarkHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.RecoveryConfig;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;

public class RecoveryCar extends RecoveryBusiness {

    /**
     * Set by each public entry point; the private `recoveryByOid` reads it to open the loading
     * dialog.
     */
    private Context mContext;

    public RecoveryCar(Business business) {
        super(business);
    }

    /**
     * Stores the context before delegating, because the private overload uses `mContext`
     * immediately. Only the oid drives the rest of the flow.
     */
    public void recovery(Context context, RecoveryConfig recoveryConfig) {
        mContext = context;
        String oid = recoveryConfig.oid;
        int type = recoveryConfig.type;
        recoveryByOid(oid);
    }

    /**
     * Entry point for callers that hold just an oid rather than a `RecoveryConfig`; it stores the
     * context for the same reason as `recovery`.
     */
    public void recoveryByOid(Context context, String oid) {
        mContext = context;
        recoveryByOid(oid);
    }

    /** 根据oid来恢复行程 **/
    private void recoveryByOid(final String oid) {
        // This dialog stays up until one of the outcomes below removes it. For redirects, that
        // happens only after the 2500 or 4000 ms delay.
        DialogHelper.loadingDialog(mContext, ResourcesHelper.getString(R.string.get_order_detail), false, null);

        CarRequest.getHistroyOrderDetail(oid, new ResponseListener<CarHistoryOrder>() {
            @Override
            public void onFail(CarHistoryOrder carHistoryOrder) {
                // On failure the dialog is closed and a short failure toast is shown before the
                // default `onFail` handling runs.
                DialogHelper.removeLoadingDialog();
                ToastHelper.showShortInfo(R.string.get_order_detail_fail);
                super.onFail(carHistoryOrder);
            }

            @Override
            public void onFinish(final CarHistoryOrder carHistoryOrder) {
                // A timed-out detail skips the whole rebuild and only shows `timeOutMsg` and
                // closes the dialog.
                if (!carHistoryOrder.isTimeout) {
                    RedirectEngine.home();
                    CommonAttributes commonAttributes;
                    Address startPlace;
                    Address endPlace;
                    CarOrder carOrder = new CarOrder();

                    carOrder.evaluateMark = carHistoryOrder.isCmt;

                    carOrder.isPay = carHistoryOrder.isPay;
                    carOrder.evaluateContent = carHistoryOrder.evacontent;
                    carOrder.evaluateScore = carHistoryOrder.evastar;
                    carOrder.share = carHistoryOrder.share;
                    // `tip` arrives as text and is parsed with `Integer.valueOf`; null becomes 0.
                    // Text that is not an integer makes `valueOf` throw `NumberFormatException`
                    // inside this callback.
                    carOrder.tip = (carHistoryOrder.tip != null) ? Integer.valueOf(carHistoryOrder.tip) : 0;
                    carOrder.remark = carHistoryOrder.extraInfo;
                    carOrder.carDriver = carHistoryOrder.driver;
                    carOrder.feeDetail = carHistoryOrder.feeDetail;

                    carOrder.payResult = carHistoryOrder.payResult;

                    carOrder.isCancel = carHistoryOrder.isCancel;

                    carOrder.cancelOrderTip = carHistoryOrder.closeTips;
                    carOrder.feedbackTips = carHistoryOrder.feedbackTips;
                    carOrder.feedback = carHistoryOrder.feedback;
                    carOrder.feedbackTitle = carHistoryOrder.feedbackTitle;
                    carOrder.payType = carHistoryOrder.payType;
                    carOrder.complaintState = carHistoryOrder.cpnstate;
                    carOrder.statusTitle = carHistoryOrder.statusTitle;
                    carOrder.complaintContent = carHistoryOrder.cpncontent;
                    carOrder.substatus = carHistoryOrder.substatus;
                    carOrder.createTime = carHistoryOrder.createTime;
                    carOrder.carModelList = carHistoryOrder.carModelList;
                    commonAttributes = new CommonAttributes();
                    // Type 0 maps to `Realtime`; any other value, for example 1, maps to
                    // `Booking`.
                    commonAttributes.orderType = (carHistoryOrder.type == 0) ? OrderType.Realtime : OrderType.Booking;
                    commonAttributes.transportTime = carHistoryOrder.departureTime;
                    carOrder.oid = carHistoryOrder.oid;
                    commonAttributes.city = carHistoryOrder.cityName;
                    commonAttributes.status = carHistoryOrder.status;
                    commonAttributes.area = carHistoryOrder.area;
                    // Only input 0 maps to `Voice`; -1 and every other value map to `Text`. For
                    // example, 2 gives `Text`.
                    commonAttributes.inputType = (carHistoryOrder.input == -1) ? InputType.Text
                            : ((carHistoryOrder.input == 0) ? InputType.Voice : InputType.Text);

                    carOrder.commonAttri = commonAttributes;

                    startPlace = new Address();
                    // `TextUtils.isEmpty` treats null and "" alike. With `fName` "" and `from`
                    // "North Gate", the name becomes "North Gate"; the address is always `from`.
                    startPlace.setName(TextUtils.isEmpty(carHistoryOrder.fName) ? carHistoryOrder.from
                            : carHistoryOrder.fName);
                    startPlace.setAddress(carHistoryOrder.from);
                    startPlace.lat = carHistoryOrder.fromlat;
                    startPlace.lng = carHistoryOrder.fromlng;
                    // Both places take their city id and city name from the order, not from their
                    // own coordinates.
                    startPlace.cityId = carHistoryOrder.area;
                    startPlace.setCity(carHistoryOrder.cityName);
                    endPlace = new Address();
                    endPlace.setName(TextUtils.isEmpty(carHistoryOrder.tName) ? carHistoryOrder.to : carHistoryOrder.tName);
                    endPlace.setAddress(carHistoryOrder.to);
                    endPlace.lat = carHistoryOrder.tolat;
                    endPlace.lng = carHistoryOrder.tolng;
                    endPlace.cityId = carHistoryOrder.area;
                    endPlace.setCity(carHistoryOrder.cityName);
                    LogUtil.d("tolat=" + endPlace.getLatDouble());
                    LogUtil.d("tolng=" + endPlace.getLngDouble());
                    LogUtil.d("todepartureTime=" + carHistoryOrder.departureTime);
                    carOrder.setStartPlace(startPlace);
                    carOrder.setEndPlace(endPlace);
                    carOrder.pushTips = carHistoryOrder.pushTips;
                    carOrder.bubbleInfo = carHistoryOrder.bubbleInfo;
                    carOrder.driverNum = carHistoryOrder.driverNum;

                    carOrder.isFromRecovery = true;
                    carOrder.pricingModel = carHistoryOrder.pricingModel;
                    // The active business is switched to `Car` before the remark and addresses are
                    // stored, so they apply once the car screens are shown.
                    SwitcherHelper.switchTo(Business.Car);

                    if (!TextUtils.isEmpty(carHistoryOrder.extraInfo)) {
                        RemarkHelper.setRemark(carHistoryOrder.extraInfo);
                    }
                    LocationHelper.setStartAddress(startPlace);
                    LocationHelper.setEndAddress(endPlace);
                    // Statuses 4 and 7 get an order state here. Status 8 builds its own state
                    // inside the switch below, and every other status leaves `orderState`
                    // untouched.
                    if (carHistoryOrder.status == 4) {
                        CarOrderState carOrderState = new CarOrderState();
                        carOrderState.position = carHistoryOrder.carPosition;
                        carOrder.orderState = carOrderState;
                    } else if (carHistoryOrder.status == 7) {
                        CarOrderState carOrderState = new CarOrderState();
                        carOrderState.pkDriverNums = carHistoryOrder.pkDriverNums;
                        carOrderState.pkWaitTime = carHistoryOrder.pkWaitTime;
                        carOrderState.pkMsg = carHistoryOrder.pkMsg;
                        carOrder.orderState = carOrderState;
                    }
                    // `commonAttributes.status` was copied from `carHistoryOrder.status`, so this
                    // is the same status tested just above.
                    switch (commonAttributes.status) {
                    case 1:
                        redirectToCarWaitForArr("recovery_doing_click", carHistoryOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                        break;
                    case 2:
                    // Statuses 2 and 6 share the cancel-trip screen; 3 and 5 share the
                    // pay/evaluate screen; 1, 4 and 8 use the normal arrival screen; 7 uses the
                    // wait-for-response screen.
                    case 6:
                        redirectToCarWaitForArr("recovery_cancel_click", carHistoryOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_CANCEL_TRIP);
                        break;
                    case 3:
                    case 5:
                        // The order's own agent-pay status is replaced only when the response
                        // carries one.
                        if (carHistoryOrder.carWxAgentPayStatus != null) {
                            carOrder.carWxAgentPayStatus = carHistoryOrder.carWxAgentPayStatus;
                        }

                        // Without a fee detail there is no pay screen to show: the dialog is
                        // closed and the app stays on the home screen.
                        if (carOrder.feeDetail != null) {
                            redirectToCarWaitForArr("recovery_pay_click", carHistoryOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_PAY_OR_PAID_EVALUATE);
                        } else {
                            DialogHelper.removeLoadingDialog();
                        }
                        break;
                    case 4:
                        carOrder.realtimeCount = carHistoryOrder.realtimeCount;
                        carOrder.newRealtimeCount = carHistoryOrder.newRealtimeCount;

                        redirectToCarWaitForArr("recovery_doing_click", carHistoryOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                        break;
                    case 7:
                        redirectToCarWaitForReq(carHistoryOrder, carOrder);
                        break;
                    case 8:
                        // The consult state is set here with `consultStatus` 0 and the response's
                        // consult info, replacing whatever the order held.
                        CarOrderState carOrderState = new CarOrderState();
                        carOrderState.consultStatus = 0;
                        carOrderState.consultInfo = carHistoryOrder.carConsultInfo;
                        carOrder.orderState = carOrderState;

                        redirectToCarWaitForArr("recovery_consult_click", carHistoryOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                        break;
                    default:
                        // Statuses outside 1–8 get no redirect; only the loading dialog is closed.
                        DialogHelper.removeLoadingDialog();
                        break;
                    }
                } else {
                    ToastHelper.showLongCompleteMessage(carHistoryOrder.timeOutMsg);
                    DialogHelper.removeLoadingDialog();
                }
            }
        });
    }

    /** 跳转到等待接送页面 **/
    private void redirectToCarWaitForArr(String logName, final CarHistoryOrder carHistoryOrder,
            final CarOrder carOrder, final int serviceType) {
        // The log name records which status path started the redirect, such as
        // "recovery_pay_click" for statuses 3 and 5.
        TraceLog.addLog(logName);
        // The map is cleared at once, while the order and fragment are applied only inside the
        // runnable 2500 ms later.
        SwitcherMapHelper.clearMap();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The order must be installed before the arrival fragment is shown in the same
                // runnable, so that the fragment finds it through `OrderHelper`.
                OrderHelper.setOrderTo(Business.Car, carOrder);
                SwitcherMapHelper.waitToArrivelMapView();

                // The departure check runs only for substatus 4001 or 4002; other substatuses
                // never set a departure here.
                if (carHistoryOrder.substatus == 4001 || carHistoryOrder.substatus == 4002) {

                    // The coordinates are compared as strings. With `fromlat` "39.91", `lat`
                    // "39.90", `fromlng` "116.40" and `lng` "116.41", the result is true. It
                    // becomes false if either pair is equal or if `fromlng` is "0" or "0.0".
                    boolean needShowDept = !carHistoryOrder.fromlat.equals(carHistoryOrder.lat)
                            && !carHistoryOrder.fromlng.equals(carHistoryOrder.lng)
                            && !carHistoryOrder.fromlng.equals("0.0") && !carHistoryOrder.fromlng.equals("0");
                    // The departure is set only for realtime orders, that is, history type 0.
                    if (needShowDept && !carOrder.isBooking()) {
                        DepartureHelper.setUseDepart(true);
                        DepartureHelper.setDepart(carOrder.getStartPlace());
                    }
                }
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                // `serviceType` selects the screen variant: normal, cancel trip, or pay/evaluate.
                FragmentMgr.getInstance().showCarWaitForArrivalFragment(serviceType);
                DialogHelper.removeLoadingDialog();
            }
        }, 2500);
    }

    /** 跳转到等待接单页面 **/
    private void redirectToCarWaitForReq(final CarHistoryOrder carHistoryOrder, final CarOrder carOrder) {
        TraceLog.addLog("recovery_response_click");

        // For booking orders the user and driver markers are removed immediately, before the 4000
        // ms delay.
        if (carOrder.isBooking()) {
            MarkerController.removeMyMarker();
            MarkerController.removeTaxiDriverMarkerList();
        }

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The order is marked as sent before it is installed, so the wait-for-response
                // screen treats it as already submitted.
                carOrder.setSent();
                OrderHelper.setOrderTo(Business.Car, carOrder);
                // The order city id is updated only when the response has a non-empty area.
                if (!TextUtils.isEmpty(carHistoryOrder.area)) {
                    LocationHelper.setOrderCityId(carHistoryOrder.area);
                }
                // This uses the same string-based departure test as the arrival path, but here it
                // is not limited to particular substatuses.
                boolean needShowDept = !carHistoryOrder.fromlat.equals(carHistoryOrder.lat)
                        && !carHistoryOrder.fromlng.equals(carHistoryOrder.lng)
                        && !carHistoryOrder.fromlng.equals("0.0") && !carHistoryOrder.fromlng.equals("0");
                if (needShowDept && !carOrder.isBooking()) {
                    DepartureHelper.setUseDepart(true);
                    DepartureHelper.setDepart(carOrder.getStartPlace());
                }
                // Unlike the arrival path, the control panel is shown with the car price layout
                // rather than hidden.
                ControlPanelHelper.showDefaultContent();
                ControlPanelHelper.showCarPriceLayout();
                FragmentMgr.getInstance().showCarWaitForResponseFragment(FragmentMgr.FROM_RECOVERY);
                DialogHelper.removeLoadingDialog();
            }
        }, 4000);
    }

}

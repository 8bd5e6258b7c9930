/*
 * Restores a Flier order identified by an order id. The entry points store the Context and show a
 * loading dialog, then fetch the order's history detail from the server. From that response they
 * rebuild a FlierOrder, its CommonAttributes and start and end Address objects, and push the
 * addresses and remark into the shared location and remark helpers. The server status then picks a
 * target screen. Each redirect posts a delayed Runnable to the UI thread that installs the order
 * through OrderHelper, adjusts the map, panels and departure, opens the target fragment and
 * finally removes the loading dialog. Every branch that does not redirect removes the dialog
 * itself.
 */
package com.didi.frame.recovery;

import android.content.Context;
import android.text.TextUtils;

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
import com.didi.flier.model.FlierHistoryOrder;
import com.didi.flier.model.FlierOrder;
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

public class RecoveryFlier extends RecoveryBusiness {

	/**
	 * Read by recoveryByOid(String) for the loading dialog, so both public entry points set it
	 * before calling that method.
	 */
	private Context mContext;
    
    public RecoveryFlier(Business business) {
        super(business);
    }

    @Override
    public void recovery(Context context, RecoveryConfig config) {
        // The context is stored before the fetch because recoveryByOid(String) reads mContext to
        // build the loading dialog.
        mContext = context;
        String reference = config.oid;
        int type = config.type;
        recoveryByOid(reference);
    }
    
    private void recoveryByOid(String oid) {
        String msg = ResourcesHelper.getString(R.string.get_order_detail);
        // The dialog stays up for the whole request. It is removed by the redirect Runnable, by a
        // status branch that opens nothing, by the timeout branch or by onFail.
        DialogHelper.loadingDialog(mContext, msg, false, null);
        CarRequest.getFlierHistroyOrderDetail(oid,
                new ResponseListener<FlierHistoryOrder>() {
                    @Override
                    public void onFinish(final FlierHistoryOrder flierHistoryOrder) {
                        // A timed-out response skips the whole rebuild and only shows the server's
                        // timeout message.
                        if(!flierHistoryOrder.isTimeout) {
                            
                            // Navigation goes home at once, while the target screen is opened
                            // later from a delayed Runnable.
                            RedirectEngine.home();
                            
                            final FlierOrder order = new FlierOrder();
                            order.evaluateMark = flierHistoryOrder.isCmt;
                            order.isPay = flierHistoryOrder.isPay;
                            order.evaluateContent = flierHistoryOrder.evacontent;
                            order.evaluateScore = flierHistoryOrder.evastar;
                            order.share = flierHistoryOrder.share;
                            
                            // The tip arrives as a string: null becomes 0, otherwise
                            // Integer.valueOf parses it, so "5" gives 5.
                            order.tip = flierHistoryOrder.tip != null ? Integer
                                    .valueOf(flierHistoryOrder.tip) : 0;
                            order.remark = flierHistoryOrder.extraInfo;
                            order.carDriver = flierHistoryOrder.driver;
                            order.feeDetail = flierHistoryOrder.feeDetail;
                            order.payResult = flierHistoryOrder.payResult;
                            order.isCancel = flierHistoryOrder.isCancel;
                            order.cancelOrderTip = flierHistoryOrder.closeTips;
                            
                            order.feedbackTips = flierHistoryOrder.feedbackTips;
                            order.feedback = flierHistoryOrder.feedback;
                            order.feedbackTitle = flierHistoryOrder.feedbackTitle;
                            
                            order.payType = flierHistoryOrder.payType;
                            
                            order.complaintState = flierHistoryOrder.cpnstate;
                            order.statusTitle = flierHistoryOrder.statusTitle;
                            order.complaintContent = flierHistoryOrder.cpncontent;
                            order.substatus = flierHistoryOrder.substatus;
                            order.createTime = flierHistoryOrder.createTime;
                            order.carModelList = flierHistoryOrder.carModelList;

                            final CommonAttributes commonAttri = new CommonAttributes();
                            // Type 0 maps to Realtime, and any other value, for example 1, maps to
                            // Booking.
                            commonAttri.orderType = flierHistoryOrder.type == 0 ? OrderType.Realtime
                                    : OrderType.Booking;
                            commonAttri.transportTime = flierHistoryOrder.departureTime;
                            order.oid = flierHistoryOrder.oid;
                            commonAttri.city = flierHistoryOrder.cityName;
                            commonAttri.status = flierHistoryOrder.status;
                            commonAttri.area = flierHistoryOrder.area;
                            // Only input 0 yields Voice. Both -1 and every other value yield Text,
                            // so the -1 test gives the same result as the fallback.
                            commonAttri.inputType = flierHistoryOrder.input == -1 ? 
                                    InputType.Text 
                                    : (flierHistoryOrder.input == 0 ? InputType.Voice : InputType.Text);
                            order.commonAttri = commonAttri;
                            
                            Address start = new Address();
                            // The display name falls back to the raw from text when fName is null
                            // or empty, while the address field always keeps the raw text; the end
                            // address below follows the same rule with tName and to.
                            start.setName(TextUtils.isEmpty(flierHistoryOrder.fName) ?
                            		flierHistoryOrder.from : flierHistoryOrder.fName);
                            start.setAddress(flierHistoryOrder.from);
                            start.lat = flierHistoryOrder.fromlat;
                            start.lng = flierHistoryOrder.fromlng;
                            // Both endpoints take the order-level area as city id and cityName as
                            // city, because the response has no per-endpoint city.
                            start.cityId = flierHistoryOrder.area;
                            start.setCity(flierHistoryOrder.cityName);
                            
                            Address end = new Address();
                            end.setName(TextUtils.isEmpty(flierHistoryOrder.tName) ?
                            		flierHistoryOrder.to : flierHistoryOrder.tName);
                            end.setAddress(flierHistoryOrder.to);
                            end.lat = flierHistoryOrder.tolat;
                            end.lng = flierHistoryOrder.tolng;
                            end.cityId = flierHistoryOrder.area;
                            end.setCity(flierHistoryOrder.cityName);

                            LogUtil.d("tolat=" + end.getLatDouble());
                            LogUtil.d("tolng=" + end.getLngDouble());
                            LogUtil.d("todepartureTime=" + flierHistoryOrder.departureTime);

                            order.setStartPlace(start);
                            order.setEndPlace(end);
                            order.pushTips = flierHistoryOrder.pushTips;
                            order.bubbleInfo = flierHistoryOrder.bubbleInfo;
                            order.driverNum = flierHistoryOrder.driverNum;
                            order.isFromRecovery = true;
                            
                            order.pricingModel = flierHistoryOrder.pricingModel;
                            
                            // The Flier business is selected before the remark and addresses are
                            // pushed into the shared helpers.
                            SwitcherHelper.switchTo(Business.Flier);
                            
                            // An empty extraInfo leaves any existing remark untouched instead of
                            // clearing it.
                            if (!TextUtils.isEmpty(flierHistoryOrder.extraInfo)) {
                                RemarkHelper.setRemark(flierHistoryOrder.extraInfo);
                            }
                            LocationHelper.setStartAddress(start);
                            LocationHelper.setEndAddress(end);
                            
                            // Order state is pre-built only for statuses 4 and 7: 4 carries the
                            // car position, and 7 carries the pk driver count, wait time and
                            // message. Status 8 builds its own state below, and every other status
                            // leaves orderState unset.
                            if (flierHistoryOrder.status == 4) {
                                CarOrderState carOrderState = new CarOrderState();
                                carOrderState.position = flierHistoryOrder.carPosition;
                                order.orderState = carOrderState;
                            } else if (flierHistoryOrder.status == 7) {
                                CarOrderState carOrderState = new CarOrderState();
                                carOrderState.pkDriverNums = flierHistoryOrder.pkDriverNums;
                                carOrderState.pkWaitTime = flierHistoryOrder.pkWaitTime;
                                carOrderState.pkMsg = flierHistoryOrder.pkMsg;
                                order.orderState = carOrderState;
                            }

                            // commonAttri.status holds the same value as flierHistoryOrder.status
                            // tested above. Statuses 1, 4 and 8 open wait-for-arrival in normal
                            // mode, 2 and 6 in cancel-trip mode, and 3 and 5 in pay mode. Status 7
                            // opens the wait-for-response screen, and each path logs its own trace
                            // name.
                            switch(commonAttri.status) {
                                case 1:
                                    // Doing
                                    redirectToCarWaitForArr("recovery_doing_click", 
                                            flierHistoryOrder, order, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                                    break;
                                case 2:
                                case 6:
                                    // WaitingArvl
                                    redirectToCarWaitForArr("recovery_cancel_click", flierHistoryOrder, 
                                            order, CarWaitForArrivalFragment.SERVICE_TYPE_CANCEL_TRIP);
                                    break;
                                case 3:
                                case 5:
                                    // WaitingPay
                                    if(flierHistoryOrder.carWxAgentPayStatus != null) {
                                        order.carWxAgentPayStatus = flierHistoryOrder.carWxAgentPayStatus;
                                    }
                                    
                                    // Pay mode needs fee detail. Without it no screen opens and
                                    // only the loading dialog is removed, leaving the user on the
                                    // home screen reached above.
                                    if(order.feeDetail != null) {
                                        redirectToCarWaitForArr("recovery_pay_click", 
                                                flierHistoryOrder, order, CarWaitForArrivalFragment.SERVICE_TYPE_PAY_OR_PAID_EVALUATE);
                                    } else {
                                        DialogHelper.removeLoadingDialog();
                                    }
                                    break;
                                case 4:
                                    // Doing
                                    order.realtimeCount = flierHistoryOrder.realtimeCount;
                                    order.newRealtimeCount = flierHistoryOrder.newRealtimeCount;
                                    redirectToCarWaitForArr("recovery_doing_click", 
                                            flierHistoryOrder, order, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                                    break;
                                case 7:
                                    // WaitingResponse
                                    redirectToFlierWaitForReq(flierHistoryOrder, order);
                                    break;
                                case 8:
                                    // consultResult
                                    CarOrderState carOrderState = new CarOrderState();
                                    // Status 8 gets a fresh state with consultStatus 0 and the
                                    // server's consult info. It replaces nothing, because the
                                    // pre-build above covers only 4 and 7.
                                    carOrderState.consultStatus = 0;
                                    carOrderState.consultInfo = flierHistoryOrder.carConsultInfo;
                                    order.orderState = carOrderState;
                                    redirectToCarWaitForArr("recovery_consult_click", 
                                            flierHistoryOrder, order, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                                    break;
                                default:
                                    // An unlisted status opens no screen; only the loading dialog
                                    // is removed.
                                    DialogHelper.removeLoadingDialog();
                                    break;
                            }
                        } else {
                            ToastHelper.showLongCompleteMessage(flierHistoryOrder.timeOutMsg);
                            DialogHelper.removeLoadingDialog();
                        }
                    }
                    
                    @Override
                    public void onFail(FlierHistoryOrder t) {
                        // On request failure the dialog is removed and a short failure toast is
                        // shown before the default listener handling runs.
                        DialogHelper.removeLoadingDialog();
                        ToastHelper.showShortInfo(R.string.get_order_detail_fail);
                        super.onFail(t);
                    }
                });
    }
    
    /**
     * Opens the wait-for-arrival fragment in the given service type. The trace name is prefixed
     * with flier_, so recovery_pay_click is logged as flier_recovery_pay_click. The map is cleared
     * immediately, but order installation, the departure override, panel hiding and the fragment
     * switch run in a Runnable posted 2500 ms later, and the loading dialog stays until that
     * Runnable ends.
     */
    private void redirectToCarWaitForArr(final String clickName, final FlierHistoryOrder flierHistoryOrder,
            final FlierOrder order,
            final int type) {
        
        TraceLog.addLog("flier_" + clickName);
        SwitcherMapHelper.clearMap();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The order is installed before the map view and fragment change, so the screen
                // opened below finds it in place.
                OrderHelper.setOrderTo(Business.Flier, order);
                SwitcherMapHelper.waitToArrivelMapView();
                
                // The departure override is considered only for substatus 4001 or 4002; other
                // substatuses keep the default departure.
                if(flierHistoryOrder.substatus == 4001 || flierHistoryOrder.substatus == 4002) {
                    boolean hasNewLatLng = false;
                    // The reported position counts as new only when both lat and lng differ from
                    // the origin and the origin longitude is not the string "0.0" or "0". The
                    // comparison is by string, so "39.9" and "39.90" count as different.
                    if(!flierHistoryOrder.fromlat.equals(flierHistoryOrder.lat)
                            && !flierHistoryOrder.fromlng.equals(flierHistoryOrder.lng)
                            && !flierHistoryOrder.fromlng.equals("0.0")
                            && !flierHistoryOrder.fromlng.equals("0")) {
                        hasNewLatLng = true;
                    }
                    
                    // Booking orders never get the override. For realtime orders the start place
                    // becomes the departure.
                    if(hasNewLatLng && !order.isBooking()) {
                        DepartureHelper.setUseDepart(true);
                        DepartureHelper.setDepart(order.getStartPlace());
                    }
                }
                
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                
                // The service type passed in by the status switch decides which mode the fragment
                // opens in.
                FragmentMgr.getInstance().showCarWaitForArrivalFragment(type);
                
                // The dialog is removed last, so it covers the whole 2500 ms delay and the screen
                // change.
                DialogHelper.removeLoadingDialog();
            }
        }, 2500);
    }
    
    /**
     * Opens the wait-for-response screen used for status 7. For booking orders, the own marker and
     * taxi driver markers are removed right away. Everything else runs 4000 ms later on the UI
     * thread: the order is marked sent and installed, the order city is set, and the departure
     * rule from redirectToCarWaitForArr is applied without its substatus gate. Then the default
     * panel content and price layout are shown, and the fragment opens flagged as coming from
     * recovery.
     */
    private void redirectToFlierWaitForReq(final FlierHistoryOrder flierHistoryOrder, final FlierOrder order) {
        TraceLog.addLog("flier_recovery_response_click");
        
        if(order.isBooking()) {
            MarkerController.removeMyMarker();
            MarkerController.removeTaxiDriverMarkerList();
        }
        
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setSent runs before setOrderTo, so the order is already in its sent state when
                // it is installed.
                order.setSent();
                OrderHelper.setOrderTo(Business.Flier, order);

                // An empty area leaves the current order city id unchanged.
                if(!TextUtils.isEmpty(flierHistoryOrder.area)) {
                    LocationHelper.setOrderCityId(flierHistoryOrder.area);
                }

                boolean hasNewLatLng = false;
                if(!flierHistoryOrder.fromlat.equals(flierHistoryOrder.lat)
                        && !flierHistoryOrder.fromlng.equals(flierHistoryOrder.lng)
                        && !flierHistoryOrder.fromlng.equals("0.0")
                        && !flierHistoryOrder.fromlng.equals("0")) {
                    hasNewLatLng = true;
                }

                if(hasNewLatLng && !order.isBooking()) {
                    DepartureHelper.setUseDepart(true);
                    DepartureHelper.setDepart(order.getStartPlace());
                }

                // Unlike the wait-for-arrival path, which hides the control panel, this screen
                // keeps the panel visible with its default content and car price layout.
                ControlPanelHelper.showDefaultContent();
                ControlPanelHelper.showCarPriceLayout();
                FragmentMgr.getInstance().showFlierWaitForResponseFragment(FragmentMgr.FROM_RECOVERY);
                DialogHelper.removeLoadingDialog();
            }
        }, 4000);
    }
    
    /**
     * An entry point without a RecoveryConfig: it stores the context, then runs the same fetch and
     * redirect as recovery().
     */
    public void recoveryByOid(Context context, String oid) {
        mContext = context;
        recoveryByOid(oid);
    }
    
}

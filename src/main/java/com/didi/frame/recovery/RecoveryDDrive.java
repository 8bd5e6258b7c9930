/*
 * Restores a designated-driver order from its oid. `OrderRecoveryManager` fetches the order
 * detail, and the response is written into the `DDriveOrder` held by `OrderHelper` (no new order
 * object is created): pay and order state codes are mapped to enums and the addresses are rebuilt.
 * A timed-out order opens a single-button dialog and stops. Otherwise `OrderStateManager` is
 * initialised for the order state, and a UI runnable posted after 400 ms installs the order and
 * shows the wait-for-response or wait-for-arrival fragment. `mContext` must be set before the
 * private `recoveryByOid` runs, as both public entry points do.
 */
package com.didi.frame.recovery;

import android.content.Context;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.RecoveryConfig;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.ddrive.managers.OrderRecoveryManager;
import com.didi.ddrive.managers.OrderStateManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.PayState;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.response.OrderDetailInfo;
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

public class RecoveryDDrive extends RecoveryBusiness {

    /**
     * Stored by each public entry point and used by the loading dialog and the timeout dialog.
     */
    private Context mContext;

    public RecoveryDDrive(Business business) {
        super(business);
    }

    @Override
    public void recovery(Context context, RecoveryConfig recoveryConfig) {
        // The context is stored first because the private overload opens its loading dialog with
        // `mContext`.
        mContext = context;

        String oid = recoveryConfig.oid;
        int type = recoveryConfig.type;
        recoveryByOid(oid);
    }
    
    /**
     * Entry point for callers holding only an oid; it stores the context for the same reason.
     */
    public void recoveryByOid(Context context, String oid) {
        mContext = context;
        recoveryByOid(oid);
    }

    /** 根据oid来恢复行程 **/
    private void recoveryByOid(final String oid) {
        DialogHelper.loadingDialog(mContext, ResourcesHelper.getString(R.string.get_order_detail), false, null);

        // The oid must be a decimal long: `Long.valueOf` throws `NumberFormatException` before any
        // request is made, for example for "abc".
        OrderRecoveryManager.getInstance().queryOrderDetail(Long.valueOf(oid),
                new KDHttpManager.KDHttpListener<OrderDetailInfo>() {

                    @Override
                    public void onKDHttpRequestFailure(int errCode) {
                        // A failed request only closes the loading dialog; `errCode` is not
                        // inspected and no message is shown.
                        DialogHelper.removeLoadingDialog();
                    }

                    @Override
                    public void onKDHttpRequestSuccess(OrderDetailInfo t) {
                        
                        // The order object comes from `OrderHelper` rather than being created, so
                        // the fields below overwrite the order already registered for `DDrive`.
                        final DDriveOrder dOrder=(DDriveOrder)OrderHelper.getSendableByBusiness(Business.DDrive);
                        
                        //填充司机信息、订单的id
                        if(t.driverInfo != null && t.driverInfo.did != 0) {
                            dOrder.driver = t.driverInfo.toDriver();
                            dOrder.did = dOrder.driver.did;
                        }
                        dOrder.oid = Long.valueOf(oid);
                        PayState payState = PayState.NONE;
                        OrderState orderState = OrderState.NONE;
                        
                        int tempState = t.payState;
                        // Any pay code above `PayState.CLOSED.code` is replaced by
                        // `PayState.Payed.code` before lookup, so all such codes map to `Payed`.
                        if(tempState > PayState.CLOSED.code) {
                            tempState = PayState.Payed.code;
                        }
                        payState = PayState.fromStateCode(tempState);
                        dOrder.payState = payState;
                        
                        orderState=OrderState.fromStateCode(t.orderState);
                        
                        
                        // For a timed-out order the oid, driver and pay state have already been
                        // written to the shared order. The method returns before the home redirect
                        // and the address rebuild, and the loading dialog stays until the user
                        // confirms.
                        if(orderState == OrderState.TIMEOUT){
                            rediectToResendFragment();
                            return;
                        }
                        
                        RedirectEngine.home();
                        MarkerController.removeDepartMarker();
                        
                        dOrder.channel = t.channel;
                        dOrder.canceller = t.cancelType;
                        dOrder.payed = t.totalFee;
                        // Recovered designated-driver orders are always realtime with text input,
                        // whatever the response holds.
                        CommonAttributes commonAttributes = new CommonAttributes();
                        commonAttributes.orderType = OrderType.Realtime;
                        commonAttributes.inputType = InputType.Text;
                        
                        dOrder.commonAttri =commonAttributes;
                        
                        Address startPlace= new Address();
                        startPlace.setName(t.startPoiName);
                        startPlace.setAddress(t.startPoiAddress);
                        // The numeric coordinates from the response are turned into strings with
                        // `String.valueOf`, because `Address` stores lat/lng as strings.
                        startPlace.lat = String.valueOf(t.startLat);
                        startPlace.lng = String.valueOf(t.startLng);
                        
                        Address endPlace= new Address();
                        endPlace.setName(t.endPoiName);
                        endPlace.setAddress(t.endPoiAddress);
                        endPlace.lat = String.valueOf(t.endLat);
                        endPlace.lng = String.valueOf(t.endLng);
                        
                        dOrder.setStartPlace(startPlace);
                        dOrder.setEndPlace(endPlace);
                        
                        dOrder.isFromRecovery = true;
                        LocationHelper.setStartAddress(startPlace);
                        LocationHelper.setEndAddress(endPlace);
                        
                        // `NEW` goes to the wait-for-response screen. `ACCEPT`, `ARRIVE`,
                        // `START_SERVICE` and `END_SERVICE` go to the arrival screen with service
                        // type 16, and `CANCEL` and `SUBMIT_CHARGE` with 64. Any other state only
                        // closes the dialog.
                        switch (orderState) {
                            case NEW:
                                // The state manager is reset for a new order before the redirect
                                // is scheduled.
                                OrderStateManager.getInstance().newOrder();
                                redirectToDDriveWaitForReq(dOrder);
                                break;
                                
                            case ACCEPT:
                            case ARRIVE:
                            case START_SERVICE:
                            case END_SERVICE:
                                // `initWith` comes before `consume` for the same state, so the
                                // manager starts from the recovered state before processing it.
                                OrderStateManager.getInstance().initWith(orderState);
                                OrderStateManager.getInstance().consume(orderState);
                                redirectToDDriveWaitForArr(dOrder, 16);
                                break;
                                
                            case CANCEL:
                            case SUBMIT_CHARGE:
                                // The clamped pay state is handed to the recovery manager before
                                // the state machine is set up, passing -1 as the second argument.
                                OrderRecoveryManager.getInstance().doRecoveryWithPayState(payState, -1);
                                
                                OrderStateManager.getInstance().initWith(orderState);
                                OrderStateManager.getInstance().consume(orderState);
                                redirectToDDriveWaitForArr(dOrder, 64);
                                break;

                            default:
                            DialogHelper.removeLoadingDialog();
                            break;
                        }
                    }
                });
    }
    
    
    /**
     * 订单超时，引导用户去重新下单
     */
    private void rediectToResendFragment() {
        // The dialog has one button and cannot be cancelled. Of its callbacks, only `submitOnly`
        // acts: it removes the loading dialog left open by `recoveryByOid`.
        DialogHelper dialogHelper = new DialogHelper(mContext);
        dialogHelper.setTitleContent("", ResourcesHelper.getString(R.string.driver_wait_for_arrival_recovery_content));
        dialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        dialogHelper.setSubmitBtnText(mContext.getString(R.string.guide_i_know));
        dialogHelper.setIconType(CommonDialog.IconType.INFO);
        dialogHelper.setCancelable(false);
        dialogHelper.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void thirdClick() {

            }

            @Override
            public void submitOnly() {
                DialogHelper.removeLoadingDialog();
                // Only a debug log follows. The order state and screen are not changed, so the
                // user stays where recovery started.
                LogUtil.d("morning", "submit is called");
                
            }

            @Override
            public void submit() {
            }

            @Override
            public void secondClick() {
                
            }

            @Override
            public void firstClick() {
            }

            @Override
            public void cancel() {
            }
        });
        dialogHelper.show();
    }
    
    /** 跳转到等待接送页面 **/
    private void redirectToDDriveWaitForArr(final DDriveOrder dOrder,final int serviceType) {
        // The map is cleared immediately; the order, map view and fragment are applied in the
        // runnable 400 ms later.
        SwitcherMapHelper.clearMap();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               
                // The order is installed before the arrival fragment is shown, so the fragment
                // reads the recovered order.
                OrderHelper.setOrderTo(Business.DDrive, dOrder);
                SwitcherMapHelper.waitToArrivelMapView();

                // With `needShowDept` fixed to false, the departure is not set on this path.
                boolean needShowDept = false;
                if (needShowDept && !dOrder.isBooking()) {
                    DepartureHelper.setUseDepart(true);
                    DepartureHelper.setDepart(dOrder.getStartPlace());
                }
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                // `serviceType` is 16 for the accept-through-end-service states and 64 for
                // `CANCEL` and `SUBMIT_CHARGE`.
                FragmentMgr.getInstance().showDDriveWaitForArrivalFragment(serviceType);
                
                DialogHelper.removeLoadingDialog();
            }
        }, 400);
    }

    /** 跳转到等待接单页面 **/
    private void redirectToDDriveWaitForReq(final DDriveOrder dOrder) {
        // Logged under the same trace name that the car wait-for-response path uses.
        TraceLog.addLog("recovery_response_click");

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderHelper.setOrderTo(Business.DDrive, dOrder);
                // As on the arrival path, `needShowDept` is false, so no departure is set.
                boolean needShowDept = false;
                if (needShowDept && !dOrder.isBooking()) {
                    DepartureHelper.setUseDepart(true);
                    DepartureHelper.setDepart(dOrder.getStartPlace());
                }
                // The control panel and switcher are hidden before the wait-for-response fragment
                // opens from recovery.
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                FragmentMgr.getInstance().showDDriveWaitForResponseFragment(FragmentMgr.FROM_RECOVERY);
                DialogHelper.removeLoadingDialog();
            }
        }, 400);
    }

}

/*
 * Drives the confirm step of a DDrive order. onCreateView registers the event bus, a redirect
 * listener and a place listener, puts an "estimating" text on the fare marker, and asks
 * DriveConfirmManager for a price estimate. Results come back through the onEventMainThread
 * overloads: a price event rewrites the marker; a send-order event stores the new oid and moves
 * forward; an unpaid-order event opens a pay dialog; an order-detail event jumps to the
 * wait-for-arrival screen. All of them share the DDriveOrder held by OrderHelper, the last clicked
 * confirm button and one dialog field, and onDestroyView undoes each registration made in
 * onCreateView.
 */
package com.didi.ddrive.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.didi.car.listener.CarListenerCollection;
import com.didi.car.listener.PlaceInterface;
import com.didi.car.model.CarOrder;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.MarkerFare;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DrivePrePriceEvent;
import com.didi.ddrive.eventbus.event.DriveSendorderEvent;
import com.didi.ddrive.eventbus.event.OrderDetailMessage;
import com.didi.ddrive.eventbus.event.UnpayedOrderEvent;
import com.didi.ddrive.listener.DDriveConfirmListener;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.managers.DriveConfirmManager;
import com.didi.ddrive.managers.OrderStateManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderCreateTime;
import com.didi.ddrive.net.http.response.DrivePrePriceResponse;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.ui.component.DDriveConfirmView;
import com.didi.ddrive.ui.component.DialogListener;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.recovery.RecoveryDDrive;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;

/**
 * Listeners are built in the constructor, while registration waits for onCreateView, so nothing
 * reaches this fragment before its view exists.
 */
public class DDriveConfirmFragment extends SlideFragment {

    //region mebmbers
    private DDriveConfirmView mView;

    /**
     * Saved on each click so the send-result and unpaid-order handlers can re-enable the same
     * button later; it stays null until the first click, which the enable and disable helpers
     * tolerate.
     */
    private View mConfirmBtn;
    /**
     * Assigned in onCreateView before getEstimateFare runs and before the view (and so the click
     * listener) exists, so both of its users see a non-null manager.
     */
    private DriveConfirmManager mConfirmManager;
    /**
     * At most one dialog is kept; initDialog dismisses the previous one before creating another.
     */
    private DialogHelper dialog;
    /**
     * Set from an unpaid-order event and read later by the pay dialog's submit; it is not cleared
     * when the dialog closes.
     */
    private String overdraftOid;
    private DDriveConfirmListener listener;
    //地点变化监听，先展示之前的预估价格
    private PlaceInterface placeListener;
    //endregion mebmbers

    public DDriveConfirmFragment() {
        // On a place change the last saved estimate is shown at once; if none is saved the fare is
        // cleared with null. updateBooking(false) runs even when the current sendable is not a
        // DDriveOrder.
        placeListener = new PlaceInterface() {
            @Override
            public void onPlaceChanged() {
                Sendable obj = OrderHelper.getSendableByBusiness(Business.DDrive);
                if (obj instanceof DDriveOrder) {
                    DDriveOrder order = (DDriveOrder) obj;
                    if (order.ddriveEstimatePrice != null) {
                        showPopup(order.ddriveEstimatePrice);//先展示之前预估的价格
                    } else {
                        SwitcherMapHelper.updateFare(null);
                    }
                }
                SwitcherMapHelper.updateBooking(false);
            }
        };
        listener = new DDriveConfirmListener() {
            @Override
            public void onDDriveConfirmClicked(View btn) {
                // Kept for the asynchronous event handlers, which re-enable it once the send
                // finishes.
                mConfirmBtn = btn;
                TraceLog.addLog("pdjxcalldj_04_ck");
                // Disabled before any check so repeated taps cannot send twice; every early return
                // below re-enables it.
                disableSendConfirmBtn(btn);
                DidiApp.getInstance().playSound(R.raw.sfx_click);
                //没有登陆，去登陆
                if (!UserHelper.checkLogin()) {
                    enableSendConfirmBtn(btn);
                    return;
                }

                //没有登陆代驾，用手机号登陆代驾
                if (!DriveAccountManager.getInstance().isLogin()) {
                    String phone = Preferences.getInstance().getPhone();
                    // Only a login attempt is made here; the order is not sent, so the user has to
                    // tap again afterwards.
                    DriveAccountManager.getInstance().login(phone);
                    enableSendConfirmBtn(btn);
                    return;
                }

                //没有起点，提示正在获取当前地址
                if (!LocationHelper.hasStartAddressSelected()) {
                    UiHelper.showTip(R.string.loading_current_address);
                    enableSendConfirmBtn(btn);
                    return;
                }

                //其他条件下，启动loading进度框，等待发单结果
                String msg = ResourcesHelper.getString(R.string.sending_order);
                // The loading dialog and the disabled button stay until DriveSendorderEvent,
                // UnpayedOrderEvent or onDestroyView removes the dialog.
                DialogHelper.loadingDialog(MainActivity.getActivity(), msg, false, null);
                // The outcome arrives later as a DriveSendorderEvent or an UnpayedOrderEvent, not
                // as a return value.
                mConfirmManager.sendOrder();
            }
        };
        // Assigned here although the field is declared further down; no initializer on that field
        // overwrites it.
        dialogListener = new DialogListener() {
            @Override
            public void cancel() {
                super.cancel();
                TraceLog.addLog("pdjxcalldj_01_ck");
            }

            @Override
            public void submit() {
                TraceLog.addLog("pdjxcalldj_00_ck");
                // Recovery runs only when an unpaid order id was recorded; with an empty or null
                // id, submit just logs.
                if (!TextUtil.isEmpty(overdraftOid)) {
                    new RecoveryDDrive(Business.DDrive).recoveryByOid(
                            getActivity(), overdraftOid);
                }
            }
        };
    }


    /**
     * Both back paths (the hardware key and the title bar arrow) end here. The map is cleared
     * inside the same delayed runnable just before backward, so the two steps stay together 500 ms
     * after the tap.
     */
    private void back() {
        TraceLog.addLog("pdjxcalldj_02_ck");
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SwitcherMapHelper.clearMap();
                RedirectEngine.backward();
            }
        }, 500);
    }

    @Override
    public boolean onBackPressed() {
        back();
        // Returning true marks the back press as handled, so navigation happens only through the
        // delayed redirect.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OrderHelper.checkBusiness(Business.DDrive);
        setTitleBar();
        EventManager.registEventBus(this);
        RedirectEngine.addRedirectListener(mRedirectListener);
        CarListenerCollection.addPlaceLister(placeListener);
        // Must be fetched before getEstimateFare, which calls into the manager.
        mConfirmManager = DriveConfirmManager.getInstance();
        getEstimateFare();
        SwitcherMapHelper.showConfirmMapView(true);
        MarkerController.updateDDriverMarkerUnClick();// 设置 不可点
        mView = new DDriveConfirmView(getActivity());
        mView.setDDriveConfirmListener(listener);
        mView.updateConfirmButtonTxt(R.string.confirm_fragment_title_ddrive);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(mView);
    }

    /**
     * 设置Title
     */
    private void setTitleBar() {
        TitleBarHelper.getTitleBar().setTitle(R.string.confirm_fragment_title_ddrive);
        TitleBarHelper.getTitleBar().hideRight();
        TitleBarHelper.getTitleBar().showLeftBackDrawable(new OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Each registration from onCreateView is removed here, and any dialog or loading dialog is
        // dismissed, so callbacks stop reaching a fragment without a view.
        super.onDestroyView();
        LogUtil.d("onDestroyView");
        EventManager.unRegistEventBus(this);
        DialogHelper.removeLoadingDialog();
        RedirectEngine.removeRedirectListener(mRedirectListener);
        CarListenerCollection.removePlaceListener(placeListener);
        closeDialog();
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

    DialogListener dialogListener;

    /**
     * Returns false when the fragment is detached, and callers then skip showing anything;
     * otherwise any existing dialog is dismissed first, so only one is ever shown.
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

    /**
     * 销毁弹出框
     */
    private void closeDialog() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        dialog = null;
        // Also clears a loading dialog that may still be up from a pending send.
        DialogHelper.removeLoadingDialog();
    }

    /**
     * 警告框
     */
    private void showAlert(int strId) {
        // One-button info alert with an empty title; nothing is shown when detached.
        if (!initDialog()) {
            return;
        }
        dialog.setTitleContent("", ResourcesHelper.getString(strId));
        dialog.setIconType(CommonDialog.IconType.INFO);
        dialog.setButtonType(CommonDialog.ButtonType.ONE);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        dialog.show();
    }

    /**
     * 发单回来有待支付订单的提示框
     */
    private void checkOverdraftOrder(long oid, String msg) {
        if (getActivity() == null) {
            return;
        }
        // Stored before the dialog is built, so submit can recover it; for example, an oid of
        // 12345 is kept as "12345".
        overdraftOid = String.valueOf(oid);
        if (!initDialog()) {
            return;
        }
        dialog.setTitleContent("", msg);
        dialog.setIconType(CommonDialog.IconType.PAY);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm_to_pay));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel_to_pay));
        dialog.setListener(dialogListener);
        dialog.show();
    }

    /**
     * 预估价格返回后的处理
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DrivePrePriceEvent event) {
        // Price results arriving after the user has switched business are ignored.
        if (OrderHelper.getBusiness() != Business.DDrive) {
            return;
        }

        // The cast assumes the DDrive sendable is a non-null DDriveOrder; a null here would fail
        // on the assignments below.
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);

        //失败显示默认预估价
        if (!event.responseSuccess) {
            MarkerFare markerFare = new MarkerFare();
            // The saved estimate is cleared so the place listener does not reshow a stale price
            // after a failure.
            order.ddriveEstimatePrice = null;
            markerFare.estimateDefault = ResourcesHelper.getString(R.string.ddrive_estimate_price_fail);
            showPopWindowText(InputType.Text, markerFare);
            return;
        }

        //成功显示预估价格, 并保存预估价格
        order.ddriveEstimatePrice = event.response;
        order.predictPrice = event.response;  //计价阶段的预估价格
        showPopup(order.predictPrice);
    }

    /**
     * 发单回来，即将跳转到代驾待服务
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DriveSendorderEvent event) {
        // The loading dialog is removed and the button re-enabled before the business and success
        // checks, so neither is left stuck on failure or after a business switch.
        DialogHelper.removeLoadingDialog();
        enableSendConfirmBtn(mConfirmBtn);
        if (OrderHelper.getBusiness() != Business.DDrive) {
            return;
        }
        // A failed send needs no further step here; the user can tap confirm again.
        if (!event.success) {
            return;
        }
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        order.commonAttri.inputType = InputType.Text;
        order.oid = event.response.oid;
        // The order is marked as waiting for a driver before OrderStateManager is told about the
        // new order and the flow moves forward.
        order.getCommonAttri().status = DDriveWaitForResponseFragment.ORDER_WAIT_ANSWER;
        if (DepartureHelper.isUseDepart()) {
            order.setUseDepart(true);
        }
        OrderStateManager.getInstance().newOrder();
        DidiApp.mSyncRecallCount = 0;
        SwitcherMapHelper.confirmToWaitMapView();

        // 记录订单创建时间
        OrderCreateTime time = new OrderCreateTime();
        time.oid = order.oid;
        // elapsedRealtime counts from device boot, so the saved creation time can only be compared
        // with readings taken in the same boot.
        time.createTime = SystemClock.elapsedRealtime();
        KDPreferenceManager.getInstance().getKDPreferenceDrive()
                .saveOrderCreateTime(time);

        // Forward runs last, after the order state, the map view and the saved creation time are
        // all in place.
        RedirectEngine.forward();
    }

    /**
     * 订单详情返回后，跳转到代驾等待到达页
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(OrderDetailMessage event) {
        if (OrderHelper.getBusiness() != Business.DDrive) {
            return;
        }
        if (!event.responseSuccess) {
            return;
        }
        // The app returns home and switches to DDrive before the order detail is attached and the
        // map is cleared.
        RedirectEngine.home();
        SwitcherHelper.switchTo(Business.DDrive);
        final DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        order.orderDetail = event.info;
        SwitcherMapHelper.clearMap();
        // The order is captured as final so the delayed runnable can set it and open the
        // wait-for-arrival fragment 400 ms later.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderHelper.setOrderTo(Business.DDrive, order);
                SwitcherMapHelper.waitToArrivelMapView();
                DepartureHelper.setUseDepart(true);
                DepartureHelper.setDepart(order.getStartPlace());
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                FragmentMgr.getInstance().showDDriveWaitForArrivalFragment(48);
                DialogHelper.removeLoadingDialog();
            }
        }, 400);

    }

    /**
     * 发单时存在待支付订单
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UnpayedOrderEvent event) {
        // Like the send-result handler, this releases the loading dialog and the button whether or
        // not an order is present.
        DialogHelper.removeLoadingDialog();
        enableSendConfirmBtn(mConfirmBtn);
        // Without an order only the cleanup above happens, and no pay dialog appears.
        if (event.order != null) {
            checkOverdraftOrder(event.order.orderId, event.msg);
        }
    }

    /**
     * Shows the order's own error message with null icon and button types; nothing is shown when
     * detached.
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
     * As a field initializer this runs before the constructor body, so it is non-null by the time
     * onCreateView registers it.
     */
    private RedirectListener mRedirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> oldClass,
                                Class<? extends SlideFragment> nowClass,
                                Index oldIndex, Index nowIndex) {
            // Map changes during redirects are delegated using the old and new indexes.
            SwitcherMapHelper.switchOnConfirmMapView(oldIndex, nowIndex);
        }

    };

    /**
     * 获取预估价格
     */
    private void getEstimateFare() {
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        // With no DDrive order, or one without common attributes, no estimate is requested and the
        // marker is left as it was.
        if (order == null || order.getCommonAttri() == null) {
            return;
        }
        Address start = OrderHelper.getStartPlace();
        Address end = OrderHelper.getEndPlace();
        LogUtil.d("start=" + start);
        // Both ends are needed; without them no request is sent and the placeholder text is not
        // shown.
        if (start == null || end == null) {
            return; // 重要，防崩溃
        }
        LogUtil.d("start=" + start.getLatLng());
        LogUtil.d("end=" + end.getLatLng());
        MarkerFare mf = new MarkerFare();
        // The placeholder stays until the DrivePrePriceEvent handler replaces it with a price or a
        // failure text.
        mf.estimateDefault = ResourcesHelper.getString(R.string.ddrive_estimate_price_doing);
        showPopWindowText(InputType.Text, mf);
        mConfirmManager.getEstimateFare();
    }

    /**
     * 按输入类型在地图标记上显示预估结果
     */
    private void showPopWindowText(InputType inputType, MarkerFare markerFare) {
        // Only the Text input type updates the marker; any other type does nothing.
        if (inputType == InputType.Text) {
            MarkerController.updateTextSimpleFareMarker(markerFare);
            MarkerController.setTextSimpleFareMarkerUnClick(false);
            MarkerController.showTextSimpleFareInfoWindow();
        }
    }

    /**
     * 弹出地图红标
     */
    private void showPopup(DrivePrePriceResponse estimate) {
        // A null estimate leaves the marker unchanged.
        if (estimate == null) {
            return;
        }
        MarkerFare markerFare = new MarkerFare();
        StringBuilder info = new StringBuilder();

        // 预估价格
        info.append(ResourcesHelper.getString(R.string.estimate_price_fare_prefix)).append("<font color='#ff8903'>");
        // The int cast drops any fraction, so a totalMoney of 58.9 is shown as 58.
        info.append((int) estimate.totalMoney).append("</font>");
        info.append(ResourcesHelper.getString(R.string.estimate_price_fare_yuan));

        // 预计抵扣
        int deduction = (int) estimate.voucherLimit;
        // The deduction line is added only when the truncated voucher limit is positive; a limit
        // of 0.9 becomes 0 and is left out.
        if (deduction > 0) {
            info.append(ResourcesHelper.getString(R.string.ddrive_voucher_deduction_predict, deduction + ""));
        }

        markerFare.estimateFare = info.toString();
        showPopWindowText(InputType.Text, markerFare);
    }
}

/*
 * The resend screen shown after a taxi order's wait runs out. Its own view is an empty
 * placeholder: the shared control panel's confirm button triggers resend, and the title bar's
 * right action cancels. Resend posts the current sendable taxi order again. After a validated
 * success it increments DidiApp.mSyncRecallCount and goes backward to the waiting screen. Cancel
 * clears the drivers and the business map, then goes home. The redirect listener is registered in
 * onCreateView and removed in onDestroyView.
 */
package com.didi.taxi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.didi.common.base.DidiApp;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

/**
 * 出租车等待应答超时后的重发页：可以改小费、备注后用原订单号重新派单，或取消订单回首页
 */
public class TaxiResendFragment extends SlideFragment {

    /**
     * While registered, this runs on every redirect, whether cancel goes home or a successful
     * resend goes backward. It switches the map from the resend view toward the target index.
     */
    private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> current,
                                Class<? extends SlideFragment> target, Index currIndex, Index tarIndex) {
            LogUtil.d("TaxiResend redirecting current : " + current + " target : " + target);
            TraceLog.addLog("f_switch_to_didi_cancel");
            SwitcherMapHelper.switchOnResendMapView(currIndex, tarIndex);
        }
    };

    private OnClickListener cancelListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            // No server request is made here. Only local driver and map state are cleared before
            // going home.
            DriversHelper.clearAllDrivers();
            SwitcherMapHelper.endBusinessMap();
            RedirectEngine.home();
        }
    };

    private OnClickListener resendListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            resend();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleBar();
        RedirectEngine.addRedirectListener(redirectListener);
        // Resend is reached only through the shared control panel's confirm button, which is
        // pointed at this listener.
        ControlPanelHelper.setOnConfirmClickListener(resendListener);
        ControlPanelHelper.flipConfirmUpDelayed();
        SwitcherMapHelper.showResendMapView();
        // 内容都在公共的控制面板上
        return new View(container.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here keeps it from running on redirects after this view is gone.
        RedirectEngine.removeRedirectListener(redirectListener);
    }

    @Override
    public boolean onBackPressed() {
        // 只能通过取消或重发离开
        return true;
    }

    private void setTitleBar() {
        TitleBarHelper.getTitleBar().setRightText(R.string.cancel_order_bartip, cancelListener);
        TitleBarHelper.getTitleBar().setTitle(R.string.resend_order_txt);
        // With the left button hidden and back consumed, cancel and resend are the only ways out.
        TitleBarHelper.getTitleBar().hideLeft();
    }

    private void resend() {
        // Declared final so the callbacks can use it. With no sendable taxi order, nothing is sent
        // and no dialog opens.
        final TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (taxiOrder == null) {
            return;
        }
        TraceNetLog.log("taxiresend click resend order, oid:" + taxiOrder.getOid());
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.resending_order),
                false, null);
        TaxiRequest.resendOrder(taxiOrder, new ResponseListener<BaseObject>() {

            // The loading dialog is removed only here. The success, error and fail callbacks leave
            // it alone.
            @Override
            public void onFinish(BaseObject obj) {
                DialogHelper.removeLoadingDialog();
            }

            @Override
            public void onSuccess(BaseObject obj) {
                // setSent runs before onResend validates the result, so the order is marked sent
                // even if HttpHelper.validate then rejects it.
                taxiOrder.setSent();
                onResend(obj);
            }

            @Override
            public void onError(BaseObject obj) {
                showError(obj, taxiOrder);
            }

            @Override
            public void onFail(BaseObject obj) {
                showError(obj, taxiOrder);
            }
        });
    }

    /**
     * A toast appears only when the error message is non-empty. The oid, errno and message are
     * logged in every case.
     */
    private void showError(BaseObject obj, TaxiOrder taxiOrder) {
        if (!TextUtil.isEmpty(obj.getErrorMsg())) {
            ToastHelper.showLongError(obj.getErrorMsg());
        }
        TraceNetLog.log("taxiresend resend error, oid:" + taxiOrder.getOid() + " errno:" + obj.errno
                + " errmsg:" + obj.getErrorMsg());
    }

    private void onResend(BaseObject result) {
        if (!HttpHelper.validate(result)) {
            return;
        }
        // Incremented only after the result passes validation.
        DidiApp.mSyncRecallCount++;
        // 回到等待应答页，重新开始轮询
        RedirectEngine.backward();
    }
}

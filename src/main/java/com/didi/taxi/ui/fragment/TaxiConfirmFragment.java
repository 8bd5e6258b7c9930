/*
 * Runs the taxi order confirmation screen. A confirm tap checks the order's start and end names,
 * login state, the start address and the price panel, cancels any running order, and then creates
 * a booking or realtime order through TaxiRequest. A failed create goes through checkResend, which
 * either sends the same kind of order again or passes the error to onRealtimeOrderCreateFail for
 * recovery, the illegal-address dialog or generic error display. A successful create copies the
 * server's oid, status and transport time into the sendable taxi order and moves forward through
 * RedirectEngine. onCreateView registers the confirm, redirect, place and car-pool intercept
 * listeners, and onDestroyView removes them and stops the resend helper; mConfirmBtn keeps the
 * tapped view so the async callbacks can re-enable it.
 */
package com.didi.taxi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.didi.beatles.ui.fragment.BtsRealtimeFragment;
import com.didi.car.listener.CarListenerCollection;
import com.didi.car.listener.PlaceInterface;
import com.didi.car.model.CarOrder;
import com.didi.car.ui.fragment.CarConfirmFragment;
import com.didi.car.ui.fragment.CarRealtimeFragment;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.config.TaxiPreferences;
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
import com.didi.common.model.RecoveryConfig;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.component.CommonDialog.ButtonType;
import com.didi.common.ui.component.CommonDialog.CommonDialogListener;
import com.didi.common.ui.component.CommonDialog.IconType;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.flier.ui.fragment.FlierConfirmFragment;
import com.didi.flier.ui.fragment.FlierRealtimeFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;
import com.didi.frame.carpool.CarPoolHelper;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.carpool.CarPoolTriggerView.CarPoolTriggerInterceptedListener;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.recovery.RecoveryBusiness;
import com.didi.frame.recovery.RecoveryHelper;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.MapDragListener;
import com.didi.taxi.helper.TaxiCarPoolGuideHelper;
import com.didi.taxi.helper.TaxiOrderResendHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * 
 * 出租车发单确认界面.
 * 
 */
public class TaxiConfirmFragment extends SlideFragment {

    /**
     * Added in setPalceListener and removed in onDestroyView, so it refreshes the booking map with
     * false only while this screen's view exists.
     */
    private PlaceInterface placeListener = new PlaceInterface() {

        @Override
        public void onPlaceChanged() {
            SwitcherMapHelper.updateBooking(false);
        }
    };

    /**
     * Holds whichever of the illegal-address or voice-recommend dialogs was built last;
     * closeDialog dismisses it and sets it back to null.
     */
    private DialogHelper dialog;
    /**
     * Set only after the empty-name check passes, so it is null until the first accepted tap; the
     * cancel and create callbacks re-enable this view rather than the one passed to onClick.
     */
    private View mConfirmBtn;
    
    /**
     * Overwritten by setCarPoolTriggerState and showCarPoolFirstGuide with the current sendable
     * taxi order; each of them only reads it right after assigning it.
     */
    private TaxiOrder taxiOrder;

    /**
     * The checks run in a fixed order. Only the empty-name check returns before the button is
     * disabled, and the login and start-address checks re-enable it before returning. onResume
     * also calls this listener directly to auto-send.
     */
    private OnClickListener mOnConfirmListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            
            TraceLog.addLog("ptxcall_ck");
            
            //判断是否没有输入起终点
            if (isNullStartAndEndName()) {
                UiHelper.showTip(R.string.has_no_location_tag);
                return;
            }
            mConfirmBtn = v;
            // Disabled here so that a second tap cannot send again while a request is pending; the
            // error, fail and success callbacks turn it back on through mConfirmBtn.
            disableSendConfirmBtn(v);
            //点击音效
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            LogUtil.d("stackTop=" + FragmentMgr.getInstance().peek());
            LogUtil.d("stackFirst=" + FragmentMgr.getInstance().peekPreFragment());
            // 未登录
            if (!UserHelper.hasLogin()) {
                FragmentMgr.getInstance().showLoginFragment();
                enableSendConfirmBtn(v);
                return;
            }
            
            //起点位置尚未加载出来
            if (!LocationHelper.hasStartAddressSelected()) {
                UiHelper.showTip(R.string.loading_current_address);
                enableSendConfirmBtn(v);
                return;
            }
            
            //询价面板处于打开状态
            if (PriceOperator.isOpen()) {
                PriceOperator.getInstance().hideContentPins();
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A null view means the fragment's view was destroyed during the 5 s
                        // delay, so nothing is sent.
                        if (getView() == null) {
                            return;
                        }
                        //先关闭询价界面，5s后去打车
                        checkOrderAndSendOrder();
                    }
                }, 5000);
                return;
            }
            
            checkOrderAndSendOrder();
            
        }
    };

    /**
     * Runs 500 ms after the press. Each check in turn consumes the back action: a flipping control
     * panel ignores it, and an open price or car-pool panel is closed instead. Only when
     * isBackEnabled is true is the map cleared and the engine moved backward.
     */
    private void back() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ControlPanelHelper.isFliping()) {
                    return;
                }
                if (PriceOperator.isOpen()) {
                    PriceOperator.getInstance().hideContentPins();
                    return;
                }
                if (CarPoolOperator.isOpen()) {
                    CarPoolOperator.getInstance().hideContentPins();
                    return;
                }
                if (isBackEnabled()) {
                    
                    SwitcherMapHelper.clearMap();
                    RedirectEngine.backward();
                }
            }
        }, 500);
    }

    /**
     * Terminates every running order before sending. The error and fail callbacks close the
     * loading dialog, show the error, re-enable the button and stop there. Only the success
     * callback goes on to sendOrder with the same flag, which is true when called from
     * checkOrderAndSendOrder.
     */
    private void cancelOrder(final boolean flag) {

        OrderTerminator.terminateAll(new OrderTerminatorListener() {
            
            @Override
            public void onOrderTerminateError(BaseObject object, Bundle params){
                // 关闭loading
            	DialogHelper.removeLoadingDialog();
                // 弹出错误框
                HttpHelper.validate(object);
                enableSendConfirmBtn(mConfirmBtn);
                TraceNetLog.log("taxiconfirm click , carorder cancel error ,errno:"+object.errno
                		+" errmsg:"+object.getErrorMsg());
            }
            
            @Override
            public void onOrderTerminateFail(BaseObject object, Bundle params) {
            
                // 关闭loading
                DialogHelper.removeLoadingDialog();
                // 弹出错误框
                HttpHelper.validateHttpState(object.errno, null, false);
                enableSendConfirmBtn(mConfirmBtn);
                TraceNetLog.log("taxiconfirm click , carorder cancel failed  ,errno:"+object.errno + " errmsg:" +
        				object.getErrorMsg());
            }
            
            @Override
            public void onOrderTerminateSuccess(BaseObject object, Bundle params) {

                // 关闭loading
                DialogHelper.removeLoadingDialog();
                Business business = BusinessSwitchIntroHelper.getInstance().getCarFlagLastBusiness();
                // The toast names the last business only when one is recorded; sendOrder runs
                // either way.
                if (null != business)
                ToastHelper.showShortInfo(String.format(getActivity().getString(
                        R.string.confirm_cancel_order), getActivity().getString(business.getTextResId())));
                TraceNetLog.log("taxiconfirm click , carorder cancelled and create new order, errno:"+object.errno);                
                sendOrder(flag);
            }
        });
        
    }

    /**
     * 没有完成订单时在该业务内不能发第二个订单
     */
    private void checkBusiness() {
        OrderHelper.checkBusiness(Business.Taxi);
    }

    /**
     * flag is read before cancelling so sendOrder logs whether an order was running. With a
     * running order the button stays disabled until the cancel request answers.
     */
    private void checkOrderAndSendOrder() {
        final boolean flag = OrderLooper.hasLooperRunning();
        // The looper's current order is read here only so that its oid can be logged on the cancel
        // path.
        CarOrder unfinishedOrder = (CarOrder) OrderLooper.getCurrentSendable();

        if (flag) {
            TraceNetLog.log("taxiconfirm click runningflag:"+flag+" carorder canceling...,oid:" +
            		unfinishedOrder.getOid());
            cancelOrder(flag);
            
        } else {
            // With no running order, the loading dialog is shown at once and sendOrder starts
            // without a cancel request.
            DialogHelper.loadingDialog(MainActivity.getActivity(),
                    ResourcesHelper.getString(R.string.sending_order), false, null);
            sendOrder(flag);
        }
    }

    /**
     * TaxiOrderResendHelper.check() decides between retrying and giving up. When it returns false,
     * the same kind of order, booking or realtime, is requested again, the button stays disabled
     * and the loading dialog stays open. When it returns true, the button is re-enabled and the
     * failure is handled once. For example, a failed realtime create with check() false calls
     * sendRealtimeOrder again, and this repeats until a create succeeds or check() returns true.
     */
    private void checkResend(final TaxiOrder result) {
        boolean flag = TaxiOrderResendHelper.check();
        LogUtil.d("flag=" + flag);
        // The booking-or-realtime choice is read again on each retry instead of being remembered
        // from the first send.
        if (!flag) {
            if (OrderHelper.isBooking()) {
                TraceNetLog.log("taxiconfirm failreplay4auto  check:"+flag + " It's booking order oid:" +
                		result.getOid());
                sendBookingOrder();
            } else {
                TraceNetLog.log("taxiconfirm failreplay4auto  check:"+flag + " It's realtime order" +
                		"oid:"+result.getOid());
                sendRealtimeOrder();
            }
            return;
        }
        enableSendConfirmBtn(mConfirmBtn);
        TraceNetLog.log("taxiconfirm failreplay4auto  check:" + flag +
        		" errno:"+result.getErrorCode() +" It's recovery order"
        		+ " oid:" + 
                result.getOid());
        onRealtimeOrderCreateFail(result);
    }

    /**
     * Does nothing when no dialog was built; otherwise it also removes the loading dialog.
     * onDestroyView calls it so that no dialog outlives the view.
     */
    private void closeDialog() {
        if (null == dialog) {
            return;
        }

        dialog.dismiss();
        dialog = null;
        DialogHelper.removeLoadingDialog();
    }

    private void disableSendConfirmBtn(View v) {
        if (v != null) {
            v.setEnabled(false);
        }
    }

    private void enableSendConfirmBtn(View v) {
        if (null != v) {
            v.setEnabled(true);
        }
    }

    /**
     * Back is allowed only when the last fragment class from RedirectEngine is one of the seven
     * listed classes; any other class, including null, gives false. setTitleBar uses it to show or
     * hide the back arrow, and back() checks it again when the delay ends.
     */
    private boolean isBackEnabled() {
        Class lastFragmentClass = RedirectEngine.getLastFragmentClass();
        LogUtil.d("TaxiClazz=" + lastFragmentClass);
        if (lastFragmentClass == TaxiRealtimeFragment.class
                || lastFragmentClass == CarConfirmFragment.class
                || TaxiWaitForResponseFragment.class == lastFragmentClass
                || BtsRealtimeFragment.class == lastFragmentClass
                || FlierRealtimeFragment.class == lastFragmentClass
                || FlierConfirmFragment.class == lastFragmentClass
                || lastFragmentClass == CarRealtimeFragment.class) {
            return true;
        } else {
            // 其他页面进入时没有后退入口
            return false;
        }
    }

    /**
     * 判断订单的起终点名称是否为空
     * 
     * @return true:为空; false:不为空
     */
    private boolean isNullStartAndEndName(){
    
        // A null order or an empty start name always counts as empty. An empty end name counts
        // only for Text input, so a voice-input order with no destination still passes.
        TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (taxiOrder == null || TextUtil.isEmpty(taxiOrder.getStartDisplayName())
                || (taxiOrder.getInputType() == InputType.Text && TextUtil.isEmpty(taxiOrder
                        .getEndDisplayName()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 进入恢复界面恢复订单
     * @param faildOrder 该订单不能为空
     */
    private void jumpToRecovery(TaxiOrder faildOrder) {
    
        // The recovery config is built from the failed order's oid, order type and error message.
        RecoveryConfig info = new RecoveryConfig();
        info.business = Business.Taxi;
        info.oid = faildOrder.getOid();
        info.type = faildOrder.getOtype();
        info.msg = faildOrder.getErrorMsg();
        
        RecoveryBusiness recovery = RecoveryHelper.getInstance().getRecoveryBusiness(Business.Taxi);
        // With no recovery business registered for Taxi, this method returns with the guide and
        // map left as they are.
        if (recovery == null) {
            return;
        }
        
        TaxiCarPoolGuideHelper.getInstance().disMissGuide();
        SwitcherMapHelper.confirmToWaitMapView();
        RecoveryHelper.getInstance().showConfirmDialog(recovery, info);
    }

    /**
     * Handles both booking and realtime failures, because checkResend calls it for either. The
     * loading dialog is always removed first. Error code 1018 opens the recovery dialog, 1005014
     * opens the illegal-address dialog, and any other code gets a default message when its own is
     * empty before HttpHelper.validate shows it.
     */
    private void onRealtimeOrderCreateFail(TaxiOrder result) {
        DialogHelper.removeLoadingDialog();
        int errorCode = result.getErrorCode();
        LogUtil.d("ConfirmErrorCode=" + errorCode);
        if (result.getErrorCode() == 1018) {
            jumpToRecovery(result);
            return;
        } else if (result.getErrorCode() == 1005014) {
            showIllegalAddressDialog();
            return;
        } else {
            if (null != result) {
                result.replaceEmptyErrorMessage(R.string.get_order_info_failed);
            }
            HttpHelper.validate(result);
        }
    }

    /**
     * Also used for booking success. It returns early when HttpHelper.validate rejects the result
     * or errno is 2008. Otherwise the server's values are copied into the sendable taxi order, not
     * the result object, before going forward.
     */
    private void onRealtimeOrderCreated(TaxiOrder result) {
        DialogHelper.removeLoadingDialog();
        if (null != result) {
            result.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        }
        // 公共错误处理
        boolean flag = HttpHelper.validate(result);
        if (!flag) {
            return;
        }

        if (result.errno == 2008) {
            return;
        }

        TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        order.setOid(result.getOid());
        order.getCommonAttri().status = TaxiWaitForResponseFragment.ORDER_WAIT_ANSWER;
        order.setTimeout(result.isTimeout());
        // A nonzero server transport time is used as it is. Otherwise the stored time offset
        // corrects the local clock only when it is more than 600000 ms away in either direction.
        // An offset of -720000 gives now minus 720000 ms, while an offset of 300000 is ignored and
        // gives the local time.
        if(result.getTransportTime()!=0){
        	order.getCommonAttri().transportTime = result.getTransportTime();
        }else{
            long offsetTime = Preferences.getInstance().getTimeOffset();
            // 时间偏差超过10分钟时按偏差修正
            if(Math.abs(offsetTime)>600000L){
                order.getCommonAttri().transportTime = System.currentTimeMillis() + offsetTime;
            }else{
                order.getCommonAttri().transportTime = System.currentTimeMillis() ;
            }          
        }
        
        // The trip type comes from the stored car-pool preference at the time the order succeeds.
        OrderHelper.setTripType(TaxiPreferences.getInstance().getCarPoolType());
        order.setSent();
        if(DepartureHelper.isUseDepart()){
            order.setUseDepart(true);
        }
        
        order.getCommonAttri().is_html = 0;
        
        // The map is switched to the waiting view before the engine moves forward to the next
        // screen.
        SwitcherMapHelper.confirmToWaitMapView();
        RedirectEngine.forward();
    }

    /**
     * Sends the booking order with the resend helper's time value. Both onError and onFail go to
     * checkResend, and onSuccess shares the realtime success path before re-enabling the button.
     */
    private void sendBookingOrder() {
    
        TaxiRequest.createBookingOrder(null, null, TaxiOrderResendHelper.getTimeTemp(),
                new ResponseListener<TaxiOrder>() {
                    @Override
                    public void onError(TaxiOrder object) {
                        LogUtil.d("flag=" + object.errmsg);
                        TraceNetLog.log("taxiconfirm click  It's booking order create failed ,errno:"+object.getErrorCode()
                        		+" errmsg:"+object.getErrorMsg() + " oid:" +
                        		object.getOid());
                        checkResend(object);
                    }

                    @Override
                    public void onFail(TaxiOrder object) {
                        LogUtil.d("flag=" + object.errmsg);
                        checkResend(object);
                        TraceNetLog.log("taxiconfirm click  It's realtime order create failed ,errno:"+object.getErrorCode()
                        		+" errmsg:"+object.getErrorMsg() + " oid:" +
                        		object.getOid());
                    }

                    @Override
                    public void onSuccess(TaxiOrder result) {
                        onRealtimeOrderCreated(result);
                        TalkingDataAppCpa.onCustEvent3();
                        enableSendConfirmBtn(mConfirmBtn);
                        TraceNetLog.log("taxiconfirm click  It's realtime order create successed ,errno:"+result.getErrorCode()
                        		+" oid:" +
                        		result.getOid());
                    }
                });
    	
    }

    /**
     * TaxiOrderResendHelper is started here, before the first request, so that its later check()
     * calls cover this send and its retries. The order is looked up in the looper first and then
     * among sendable taxi orders; here it is used only for the logged oid.
     */
    private void sendOrder(final boolean flag) {
        DialogHelper.loadingDialog(MainActivity.getActivity(),
                ResourcesHelper.getString(R.string.sending_order), false, null);
        TaxiOrderResendHelper.start();

        // When the looper has no current sendable order, the taxi business's sendable order is
        // used instead.
        TaxiOrder order = (TaxiOrder) OrderLooper.getCurrentSendable();
        if (null == order) {
            order = (TaxiOrder)OrderHelper.getSendableByBusiness(Business.Taxi);
        }
        if (OrderHelper.isBooking()) {
            TraceNetLog.log("taxiconfirm click runningflag:"+flag + 
    				" It's booking order,oid:"+order.getOid());
            sendBookingOrder();
        } else {
            TraceNetLog.log("taxiconfirm click runningflag:"+flag +" It's realtime order");
            sendRealtimeOrder();
        }

    }

    private void sendRealtimeOrder() {

        // The adsorb flag is cleared before every realtime create, including retries from
        // checkResend.
        MapDragListener.isLastAdsorb = false;
    	TaxiRequest.createRealtimeOrder(null, null, TaxiOrderResendHelper.getTimeTemp(),
                new ResponseListener<TaxiOrder>() {
                    @Override
                    public void onError(TaxiOrder object) {
                        TraceNetLog.log("taxiconfirm click  It's realtime order create error ,errno:"+object.getErrorCode()
                        		+" errmsg:"+object.getErrorMsg() + " oid:" +
								object.getOid());
                        checkResend(object);
                    }

                    @Override
                    public void onFail(TaxiOrder object) {
                        TraceNetLog.log("taxiconfirm click  It's realtime order create failed ,errno:"+object.getErrorCode()
                        		+" errmsg:"+object.getErrorMsg() + " oid:" +
								object.getOid());
                        checkResend(object);
                    }

                    @Override
                    public void onSuccess(TaxiOrder result) {
                        LogUtil.d("taxiOrderId=" + result.getOid());
                        
                        // A non-empty message on a successful create is shown as a short toast
                        // before the order is processed.
                        if (!TextUtil.isEmpty(result.getErrorMsg())) {
                            ToastHelper.showShortCompleted(result.getErrorMsg());
                        }
                        onRealtimeOrderCreated(result);
                        // The first-use car-pool flag is cleared only after a successful realtime
                        // create; setCarPoolType reads it to detect the auto-send case.
                        Preferences.getInstance().setIsFirstUseCarPool(false);
                        TalkingDataAppCpa.onCustEvent3();
                        enableSendConfirmBtn(mConfirmBtn);
                        TraceNetLog.log("taxiconfirm click  It's realtime order create successed ,errno:"+result.getErrorCode()
                        		+" oid:" +
								result.getOid());
                    }
                });
    }

    /**
     * Leaves the trigger as it is for booking orders or when share trip is off. Otherwise it
     * enables the trigger and, for voice input, forces car-pool type 0.
     */
    private void setCarPoolTriggerState(){
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if(taxiOrder != null && taxiOrder.getOrderType() == OrderType.Booking){
            return;
        }
        if(!TaxiPreferences.getInstance().isOpenShareTrip()){
            return;
        }
        CarPoolHelper.enableTrigger(true);
        if (((TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi)).getInputType() == InputType.Voice) {
            CarPoolHelper.setCurrentCarPoolType(0);
        }
    }

    /**
     * Reads the preferences on a new thread, then posts to the UI thread to apply the type. An
     * auto-send order on a first car-pool use forces type 0 and skips the first-use guide; any
     * other case uses the stored type and may show the guide. The two fields carry the choice from
     * the worker thread into the posted Runnable.
     */
    private void setCarPoolType() {
        new Thread(new Runnable() {
            int tripType = 0;
            boolean isAutoSend = false;
            @Override
            public void run() {
                if(!TaxiPreferences.getInstance().isOpenShareTrip()){
                    return;
                }
                if (OrderHelper.getSendable().getCommonAttri().autoSend == 1
                        && Preferences.getInstance().isFirstUseCarPool()) {
                    tripType = 0;
                    LogUtil.d("CarPool", "专车导流，使用不拼车:" + 0);
                    isAutoSend = true;
                } else {
                    tripType = TaxiPreferences.getInstance().getCarPoolType();
                    LogUtil.d("CarPool", "不是专车导流，trip_Type:" +tripType );
                    isAutoSend = false;
                }
                LogUtil.d("carPool", "confirm set carpool type:" + tripType);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAutoSend){
                            showCarPoolFirstGuide();
                        }
                        CarPoolHelper.setCurrentCarPoolType(tripType);
                    }
                });

            }

        }).start();
    }

    /**
     * Sends the shared control panel's confirm clicks to mOnConfirmListener; onResume uses the
     * same listener for auto-send.
     */
    private void setControlPanel() {
        ControlPanelHelper.setOnConfirmClickListener(mOnConfirmListener);
    }

    private void setPalceListener() {
        CarListenerCollection.addPlaceLister(placeListener);
    }

    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    }

    /**
     * The back arrow appears only when isBackEnabled is true, and its click runs the same delayed
     * back() as the hardware back key.
     */
    private void setTitleBar() {
        TitleBarHelper.getTitleBar().setTitle(R.string.confirm_fragment_title_taxi);
        TitleBarHelper.getTitleBar().hideRight();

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
     * Shown at most once: the guide-shown preference is set right after the guide is scheduled. It
     * is skipped for booking orders and when share trip is off.
     */
    private void showCarPoolFirstGuide(){
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if(taxiOrder != null && taxiOrder.getOrderType() == OrderType.Booking){
            return ;
        }
        boolean isShown = Preferences.getInstance().hasCarPoolGuidShown();
        if(isShown){
            return ;
        }
        if(!TaxiPreferences.getInstance().isOpenShareTrip()){
            return ;
        }
        TaxiCarPoolGuideHelper.getInstance().showGuideDelay();
        Preferences.getInstance().setCarPoolGuideShown(true);
    }
    
    /**
     * A single-button dialog that cannot be cancelled. Submit switches the car-pool type to 1, and
     * every other callback does nothing. It is stored in the dialog field so that closeDialog can
     * dismiss it.
     */
    private void showIllegalAddressDialog() {
        dialog = new DialogHelper(getActivity());
        dialog.setIconType(IconType.INFO);
        dialog.setButtonType(ButtonType.ONE);
        dialog.setCancelable(false);
        dialog.setTitleContent("",
                ResourcesHelper.getString(R.string.confirm_illegal_address_dialong_content));
        dialog.setSubmitBtnText(ResourcesHelper
                .getString(R.string.confirm_illegal_address_dialong_button_txt));
        dialog.setListener(new CommonDialogListener() {

            @Override
            public void cancel() {
            }

            @Override
            public void submit() {
                CarPoolHelper.setCurrentCarPoolType(1);
            }

            @Override
            public void submitOnly() {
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

    }

    /**
     * A two-button dialog. Cancel only dismisses it, while submit dismisses it, resets the bottom
     * style to 0 and returns to the home screen.
     */
    private void showRecommandDialog() {
        dialog = new DialogHelper(MainActivity.getActivity());
        dialog.setIconType(IconType.MICRO);
        dialog.setButtonType(ButtonType.TWO);
        dialog.setCancelable(false);
        dialog.setTitleContent("",
                ResourcesHelper.getString(R.string.confirm_voice_recommend_content));
        dialog.setSubmitBtnText(ResourcesHelper
                .getString(R.string.confirm_voice_recommend_confirm_txt));
        dialog.setCancelBtnText(ResourcesHelper
                .getString(R.string.confirm_voice_recommend_cancel_txt));

        dialog.setListener(new CommonDialogListener() {

            @Override
            public void cancel() {
                dialog.dismiss();
            }

            @Override
            public void submit() {
                dialog.dismiss();
                RealTimeCallViewHelper.setBottomStyle(0);
                RedirectEngine.home();
            }

            @Override
            public void submitOnly() {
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
    }

    /**
     * Added in onCreateView and removed in onDestroyView. On each redirect it logs and switches
     * the confirm map view using both indexes.
     */
    private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> from,
                Class<? extends SlideFragment> to, Index index, Index toIndex) {
            TraceLog.addLog("f_switch_to_wanliu_confirm");
            SwitcherMapHelper.switchOnConfirmMapView(index, toIndex);
        }
    };
    
    /**
     * Returning true stops the car-pool trigger: for a voice-input taxi order the recommend dialog
     * is shown instead. Any other input, or no sendable taxi order, returns false and the trigger
     * goes ahead.
     */
    private CarPoolTriggerInterceptedListener carPoolTriggerInterceptedListener
     = new CarPoolTriggerInterceptedListener() {
        
        @Override
        public boolean onCarPoolTriggerIntercepted() {
            TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
            if (taxiOrder != null && taxiOrder.getInputType() == InputType.Voice) {
                showRecommandDialog();
                return true;
            }
            return false;
        }
    };
    
    private void upLoadAddressGeo() {
    
        String source = DepartureHelper.getFSource();
        // Departure sources "5", "9" and "10" skip the upload; any other source logs the order's
        // start place with fixed arguments and its own custom flag.
        if (source.equals("5") || source.equals("9") || source.equals("10")) {
            return;
        }
        
        TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        Address start = order.getStartPlace();
        TaxiRequest.logAddress(start, "", true, true, true, 99, start.isCustom(), "");

    };

    /**
     * Always returns true so the host does not handle back itself; the real navigation happens 500
     * ms later inside back().
     */
    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    /**
     * The intercept listener is registered before the car-pool type is locked and the trigger
     * state is set, so trigger taps from then on go through it. setCarPoolType finishes later on
     * its own thread. The method returns a blank View, since the controls it uses are driven
     * through the helpers set up above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //根据用户之前已有订单看是否需要显示一些内容
        checkBusiness();

        setTitleBar();
        setControlPanel();
        setRedirectListener();
        setPalceListener();

        SwitcherMapHelper.showConfirmMapView(true);

        CarPoolHelper.setTriggerInterceptListener(carPoolTriggerInterceptedListener);
        CarPoolHelper.lockCarPoolType(true, true, true);
        setCarPoolTriggerState();
        setCarPoolType();

        upLoadAddressGeo();
        return new View(getActivity());
    }

    /**
     * Undoes onCreateView's registrations. The resend helper is stopped, and the loading dialog
     * and any stored dialog are removed, so nothing from this screen stays on top after its view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DriversHelper.stopCarAnimationDrivers();

        TaxiOrderResendHelper.stop();

        // 关闭loading
        DialogHelper.removeLoadingDialog();
        
        RedirectEngine.removeRedirectListener(redirectListener);
        CarListenerCollection.removePlaceListener(placeListener);
        
        CarPoolHelper.setTriggerInterceptListener(null);
        closeDialog();
        
        TaxiCarPoolGuideHelper.getInstance().realease();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so it runs after resume finishes. autoSend is reset to 0 before the simulated
        // tap, so a later resume does not send again. The button is left as onClick sets it.
        UiThreadHandler.post(new Runnable() {
            public void run() {
                if (OrderHelper.getSendable() != null
                        && OrderHelper.getSendable().getCommonAttri() != null
                        && OrderHelper.getSendable().getCommonAttri().autoSend == 1) {
                    OrderHelper.getSendable().getCommonAttri().autoSend = 0;
                    // The control panel's confirm text view is passed as the tapped view, so it is
                    // disabled and re-enabled just as after a real tap.
                    mOnConfirmListener.onClick(ControlPanelHelper.getConfirmText());
                }
            }
        });

    }

    /**
     * The DDrive and Topic entries are hidden from the business switcher each time this view is
     * created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        TraceLog.addLog("confirm_show_setEndpoint");
        SwitcherHelper.hideBusiness(Business.DDrive);
        SwitcherHelper.hideBusiness(Business.Topic);
        
    }
    
    /**
     * The search type and the request code are the same value: 2 for the start, 3 for the
     * destination.
     */
    public void redirectToSearch(boolean isStart) {

        int searchType = isStart ? SearchSugView.SEARCH_TYPE_START : SearchSugView.SEARCH_TYPE_END;
        final int requestCode = isStart ? 2 : 3;
        Intent intent = new Intent(MainActivity.getActivity(), SearchActivity.class);
        intent.putExtra("search_extra_type", searchType);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_PREORDER);
        // The city comes from the current sendable order, so a sendable order with common
        // attributes must exist when search is opened.
        intent.putExtra("city", OrderHelper.getSendable().getCommonAttri().city);
        MainActivity.getActivity().startActivityFromFragment(this, intent, requestCode);
    }

}

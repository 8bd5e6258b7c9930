/*
 * Coordinates order recovery across businesses. A lazily created singleton keeps a map from
 * Business to its RecoveryBusiness, which init fills for Car, Taxi, Flier and DDrive. A direct or
 * delayed start asks the server for a RecoveryConfig only while the realtime fragment is showing,
 * no recovery dialog has been shown yet and a token exists. The response selects a business
 * handler; when it carries no order id, a DDrive last-order query supplies one instead. A
 * confirmation dialog offers the recovery, and its submit callbacks call the chosen handler's
 * recovery with the stored context.
 */
package com.didi.frame.recovery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.PopupHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.RecoveryConfig;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.ddrive.managers.OrderRecoveryManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.response.LastOrderResponse;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.map.marker.MarkerController;
import com.didi.taxi.helper.TaxiCarPoolGuideHelper;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;

/**
 * A single shared instance is reached through getInstance, because the constructor is private.
 */
public class RecoveryHelper {

    /**
     * Message code posted by startRecoveryDelayed; mHandler turns it into a doRecovery call.
     */
    private static final int RECOVERY_CHECK = 101;
    private static final int RECOVERY_START = 102;
    private static RecoveryHelper mRecoveryHelper = null;
    /**
     * Holds one handler per Business; a later handler for the same Business replaces the earlier
     * one.
     */
    private HashMap<Business, RecoveryBusiness> mSupportedBusiness;
    /**
     * Set by init. It is used as the dialog context and cast to Activity to hide the MainActivity
     * menu, so init must run before any check or dialog.
     */
    private Context mContext;
    /**
     * Holds the most recent confirm dialog. While it is showing, showConfirmDialog returns without
     * building another.
     */
    private DialogHelper myDialog = null;
    /**
     * Set when a confirm dialog is shown and never cleared in this class. After that, doRecovery
     * returns early until resetInstance creates a fresh instance.
     */
    private boolean isAlreadyShowRecovery = false;

    private RecoveryHelper() {
        mSupportedBusiness = new HashMap<Business, RecoveryBusiness>();
    }

    /**
     * Creates the instance on the first call, with no locking.
     */
    public static RecoveryHelper getInstance() {
        if (mRecoveryHelper == null) {
            mRecoveryHelper = new RecoveryHelper();
        }
        return mRecoveryHelper;
    }

    /**
     * Replaces the instance only when one exists, which discards its handlers, context and shown
     * flag. init must then run on the new instance, or startRecoveryDelayed throws on the empty
     * map.
     */
    public static void resetInstance() {
        if (mRecoveryHelper != null) {
            mRecoveryHelper = new RecoveryHelper();
        }
    }

    /**
     * Null results from the creator are skipped by addRecoveryBusiness, so an unsupported business
     * simply stays out of the map.
     */
    public void init(Context context) {
        mContext = context;

        mRecoveryHelper
                .addRecoveryBusiness(RecoveryBusinessCreator.createRecoveryBusiness(Business.Car));

        mRecoveryHelper
                .addRecoveryBusiness(RecoveryBusinessCreator.createRecoveryBusiness(Business.Taxi));

        mRecoveryHelper
                .addRecoveryBusiness(RecoveryBusinessCreator
                        .createRecoveryBusiness(Business.Flier));

        mRecoveryHelper.addRecoveryBusiness(RecoveryBusinessCreator
                .createRecoveryBusiness(Business.DDrive));
    }

    /**
     * Keys each handler by its own business and ignores null entries.
     */
    public void addRecoveryBusiness(RecoveryBusiness... business) {
        for (RecoveryBusiness b : business) {
            if (b != null) {
                mSupportedBusiness.put(b.getmBusiness(), b);
            }
        }
    }

    /**
     * Returns null for a null business or for a business without a registered handler.
     */
    public RecoveryBusiness getRecoveryBusiness(Business business) {
        if (business == null) {
            return null;
        }
        RecoveryBusiness ret = mSupportedBusiness.get(business);
        if (ret == null) {
            return null;
        }

        return ret;
    }

    /**
     * The Handler binds to the Looper of the thread that creates this instance, so the delayed
     * check runs doRecovery on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECOVERY_CHECK:
                    mRecoveryHelper.doRecovery();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Guard used before scheduling: an empty map means nothing was registered, and it throws
     * NullPointerException.
     */
    private void checkRecoveryBusiness() {
        if (mSupportedBusiness.isEmpty()) {
            throw new NullPointerException("recovery business is empty");
        }
    }

    public void doRecovery() {
        LogUtil.d("RecoveryBusIsAlready=" + isAlreadyShowRecovery);
        // The check is skipped when the realtime fragment is not current, when a dialog was
        // already shown, or when there is no login token.
        if (!FragmentMgr.getInstance().isRealtimeFragment() || isAlreadyShowRecovery || Preferences.getInstance().isEmptyToken() ) {
            return;
        }
        // Only onFinish acts on the response; the other callbacks defer to the default listener
        // behavior.
        CommonRequest.doRecoveryCheck(new ResponseListener<RecoveryConfig>() {
            @Override
            public void onError(RecoveryConfig t) {
                super.onError(t);
            }

            @Override
            public void onFail(RecoveryConfig t) {
                super.onFail(t);
            }

            @Override
            public void onFinish(RecoveryConfig t) {
                recoveryCheck(t);
            }

            @Override
            public void onSuccess(RecoveryConfig t) {
                super.onSuccess(t);
            }

        });
    }

    /**
     * 检查恢复订单
     */
    public void recoveryCheck(RecoveryConfig config) {
        String oid = config.oid;
        LogUtil.d("RecoveryBusIsAlready=" + isAlreadyShowRecovery);
        // Recovery stops here if the oid is unusable (empty or the text "null" in any case) or if
        // a car, taxi or DDrive wait-for-arrival screen is already open. Only the unusable-oid
        // case goes on to query the DDrive last order.
        if (TextUtils.isEmpty(oid) || oid.equalsIgnoreCase("null")
                || FragmentMgr.getInstance().isCarWaitForArrivalFragment()
                || FragmentMgr.getInstance().isTaxiWaitForArrivalFragment()
                || FragmentMgr.getInstance().isDDriveWaitForArrivalFragment()) {
            if(TextUtils.isEmpty(oid) || oid.equalsIgnoreCase("null")) {
                OrderRecoveryManager.getInstance().queryLastOrder(
                        new KDHttpManager.KDHttpListener<LastOrderResponse>() {
                            @Override
                            public void onKDHttpRequestSuccess(
                                    LastOrderResponse lastOrderResponse) {

                                // The DDrive order held by OrderHelper is reused: the last order's
                                // did and oid are written into it, and a fresh DDrive config is
                                // built from that oid.
                                DDriveOrder order = (DDriveOrder) OrderHelper
                                        .getSendableByBusiness(Business.DDrive);

                                order.did = lastOrderResponse.did;
                                order.oid = lastOrderResponse.oid;
                                final RecoveryConfig config = new RecoveryConfig();
                                config.oid = String.valueOf(order.oid);
                                config.business = Business.DDrive;

                                final RecoveryBusiness business = mSupportedBusiness
                                        .get(Business.DDrive);
                                // Nothing is shown if no DDrive handler exists or if, by the time
                                // the response arrives, a wait screen is open, including the
                                // DDrive wait-for-response screen.
                                if (business == null ||
                                        FragmentMgr.getInstance().isCarWaitForArrivalFragment() ||
                                        FragmentMgr.getInstance().isTaxiWaitForArrivalFragment() ||
                                        FragmentMgr.getInstance().isDDriveWaitForArrivalFragment() ||
                                        FragmentMgr.getInstance().isDDriveWaitForResponseFragment())
                                    return;

                                // mContext is cast to Activity, so it must be one; the menu is
                                // hidden only for MainActivity.
                                Activity act = (Activity) mContext;
                                if (act != null && act instanceof MainActivity) {
                                    ((MainActivity) act).hideMenu();
                                }

                                // NEW gives the wait-response dialog, and ACCEPT through
                                // SUBMIT_CHARGE give the responded-order dialog. Any other state
                                // shows nothing.
                                OrderState orderState = OrderState.fromStateCode(
                                        lastOrderResponse.orderState);
                                switch (orderState) {
                                    case NEW:
                                        config.type = RecoveryConfig.TYPE_WAIT_RESPONSE_ORDER;
                                        showConfirmDialog(business, config);
                                        break;
                                    case ACCEPT:
                                    case ARRIVE:
                                    case START_SERVICE:
                                    case END_SERVICE:
                                    case SUBMIT_CHARGE:
                                        config.type = RecoveryConfig.TYPE_RESPONSED_ORDER;
                                        showConfirmDialog(business, config);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onKDHttpRequestFailure(int errno) {

                            }
                        });

            }
            return;
        }
        LogUtil.d("RecoveryBusIsAlready=" + isAlreadyShowRecovery);
        // When an oid is present, the business named in the config selects the handler; an
        // unregistered business is only logged.
        Business business = config.business;
        RecoveryBusiness recoveryBusiness = mSupportedBusiness.get(business);
        if (recoveryBusiness == null) {
            TraceDebugLog.debugLog("recovery: check unkown business: " + business );
            return;
        }
        Activity act = (Activity) mContext;
        if (act != null && act instanceof MainActivity) {
            ((MainActivity) act).hideMenu();
        }
        
        showConfirmDialog(recoveryBusiness, config);
    }

    public void showConfirmDialog(RecoveryBusiness recoveryBusiness, RecoveryConfig config) {
        LogUtil.d("RecoveryBusIsAlready=" + isAlreadyShowRecovery);
        // A dialog already on screen wins, and the new config is dropped.
        if (myDialog != null && myDialog.isShowing()) {
            return;
        }
        LogUtil.d("RecoveryBusmyDialog=" + myDialog);
        myDialog = new DialogHelper(mContext);
        // The wait-response type gets one OK button, and every other type gets confirm and cancel
        // buttons. DDrive uses fixed resource text for the content, while other businesses show
        // config.msg from the server.
        if (config.type == RecoveryConfig.TYPE_WAIT_RESPONSE_ORDER) {
            if(Business.DDrive == config.business) {
                myDialog.setTitleContent(ResourcesHelper.getString(R.string.recovery_title_wait_response_ddrive_title),
                        ResourcesHelper.getString(R.string.recovery_title_wait_response_ddrive_content));
            } else {
                myDialog.setTitleContent(ResourcesHelper.getString(R.string.recovery_title_wait_response), config.msg);
            }
            myDialog.setButtonType(CommonDialog.ButtonType.ONE);
            myDialog.setSubmitBtnText(mContext.getString(R.string.recovery_btn_ok));
            myDialog.setIconType(CommonDialog.IconType.CRASH);
            myDialog.setCancelable(false);
            TraceLog.addLog("order_recover_waitreplay_popup");
        } else {
            if(Business.DDrive == config.business) {
                myDialog.setTitleContent(ResourcesHelper.getString(R.string.recovery_title_wait_arrival),
                        ResourcesHelper.getString(R.string.recovery_title_wait_response_ddrive_content));
            } else {
                myDialog.setTitleContent(ResourcesHelper.getString(R.string.recovery_title_wait_arrival), config.msg);
            }
            myDialog.setButtonType(CommonDialog.ButtonType.TWO);
            myDialog.setSubmitBtnText(mContext.getString(R.string.recovery_btn_wait_arrival_ok));
            myDialog.setCancelBtnText(mContext.getString(R.string.recovery_btn_wait_arrival_cancel));
            myDialog.setIconType(CommonDialog.IconType.CRASH);
            myDialog.setCancelable(false);
            TraceLog.addLog("order_recover_waitincar_popup");
        }
        // The flag is set before show and never reset here, so doRecovery stays blocked even after
        // the dialog is dismissed.
        isAlreadyShowRecovery = true;
        LogUtil.d("RecoveryBusIsAlready=" + isAlreadyShowRecovery);
        myDialog.setListener(getDialogListener(recoveryBusiness, config));
        myDialog.show();

    }

    /**
     * 开始恢复
     */
    public void startRecovery() {
        // Runs the check at once on the calling thread, without the empty-map guard used by
        // startRecoveryDelayed.
        doRecovery();
    }

    /**
     * 延迟startRecovery
     * 
     * @param delay
     *            延迟毫秒
     */
    public void startRecoveryDelayed(long delay) {
        // Pending checks are removed first, so repeated calls keep only the latest delay. For
        // example, calls with 3000 and then 1000 run a single check 1000 ms after the second call.
        mHandler.removeMessages(RECOVERY_CHECK);
        checkRecoveryBusiness();
        mHandler.sendEmptyMessageDelayed(RECOVERY_CHECK, delay);
    }

    /**
     * Both submit callbacks close the popup and the carpool guide, then start recovery through the
     * chosen handler. submitOnly also removes the depart marker unless the business is DDrive, and
     * submit logs the confirm click. cancel closes the popups without recovering, and the three
     * numbered click callbacks do nothing.
     */
    private CommonDialog.CommonDialogListener getDialogListener(final RecoveryBusiness recoveryBusiness,
            final RecoveryConfig config) {
        return new CommonDialog.CommonDialogListener() {

            @Override
            public void thirdClick() {

            }

            @Override
            public void submitOnly() {
                PopupHelper.getDialogHelper(mContext).disMissPopupWindow();
                TaxiCarPoolGuideHelper.getInstance().disMissGuide();

                recoveryBusiness.recovery(mContext, config);
                // A DDrive recovery returns before the depart marker is removed, so that marker
                // stays.
                if (null != config && Business.DDrive == config.business ) {
                    TraceLog.addLog("pdjxhome_06_ck");
                    return;
                }
                MarkerController.removeDepartMarker();
            }

            @Override
            public void submit() {
                PopupHelper.getDialogHelper(mContext).disMissPopupWindow();
                TaxiCarPoolGuideHelper.getInstance().disMissGuide();

                recoveryBusiness.recovery(mContext, config);
                TraceLog.addLog("order_recover_waitincar_confirm_click");
                if (null != config && Business.DDrive == config.business ) {
                    TraceLog.addLog("pdjxhome_06_ck");
                    return;
                }
            }

            @Override
            public void secondClick() {

            }

            @Override
            public void firstClick() {

            }

            @Override
            public void cancel() {
                // Cancelling leaves the shown flag set, so no further recovery prompt appears from
                // doRecovery on this instance.
                PopupHelper.getDialogHelper(mContext).disMissPopupWindow();
                TaxiCarPoolGuideHelper.getInstance().disMissGuide();
                TraceLog.addLog("order_recover_waitincar_cancel_click");
            }
        };
    }

}

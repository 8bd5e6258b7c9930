/*
 * Runs a settings screen with a switch that turns a password-free WX payment agreement on or off.
 * On start it asks the server for the current binding and fills the notice list, then sets the
 * switch, the agreement row and the retry layout to match. Turning the switch on asks for
 * confirmation and then requests bind parameters. CarPayHelper checks the WX app and sends the
 * request, and the callbacks come back here. After the WX side returns, a repeating alarm feeds
 * mHandler, which polls the bind status until the server reports a result or
 * mCarPayParams.pollingTimes is used up. Turning the switch off confirms and then calls the unbind
 * request.
 */
package com.didi.car.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.car.helper.CarPayHelper;
import com.didi.car.model.CarPayParams;
import com.didi.car.model.CarWxAgentRelease;
import com.didi.car.model.CarWxAgentStatus;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.component.CarImageTextItemView;
import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.alarm.CommonAlarmReceiver;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.SwitchBar;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Constant;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信免密
 */
public class CarPayWxAgentFragment extends SlideFragment implements CarPayHelper.CarPayHelperListener {
    /**
     * The what value of the message packed into the alarm intent; obtainAlarmIntent only gives the
     * intent an action when it sees this value.
     */
    private static final int MARK_CHECK_PAY_RESULT = 13;

    private Context mContext;

    private LinearLayout mWxAgentContentLayout;
    private SwitchBar mSwitchBar;
    private Intent mCheckPayResultIntent;
    private LinearLayout mWxAgentLayout;
    private LinearLayout mWxAgentRetryLayout;
    private TextView mTxtViewRetry;
    private LinearLayout mAgreeLayout;
    private String mBindStr = "";
    private String mNoticeStr = "";

    private CarPayHelper mPayHelper;
    private CarPayParams mCarPayParams;
    private boolean mIsWxSdk;
    private static final int STATUS_BIND = 1;
    private static final int STATUS_UNBIND = 0;
    private static final int STATUS_UNKOWN = -1;

    /**
     * Polling attempt counter. It is static, so every instance of this fragment shares it. It
     * counts from 1 and is reset to 1 whenever polling stops.
     */
    private static int times = 1;

    /**
     * Receives each alarm tick once CommonAlarmReceiver has been given this handler. Each tick
     * sends one status query carrying the attempt number, until the count passes pollingTimes.
     * Example: with pollingTimes 3, ticks 1 to 3 query with times 1, 2 and 3, and the fourth tick
     * cancels the alarm and clears the loading dialog. It reads mCarPayParams, so doWxAgent must
     * have stored the params before polling starts.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (times > mCarPayParams.pollingTimes) {
                cancelPayResultCheckAlarm();
                times = 1;
                DialogHelper.removeLoadingDialog();
            } else {
                CarRequest.getWxAgentStatus(2, times, listener);
                times++;
            }
        }
    };

    /**
     * Handles each polling reply. Only status 1 (bound) and status 2 (failed) stop the alarm and
     * remove the loading dialog. Any other status leaves polling running, and so does an error
     * reply, which only resets the switch.
     */
    ResponseListener<CarWxAgentStatus> listener = new ResponseListener<CarWxAgentStatus>() {
        @Override
        public void onFinish(CarWxAgentStatus response) {
            super.onFinish(response);
            if (response.getErrorCode() == 0) {
                if (response.status == 1) {//已绑定
                    mSwitchBar.setChecked(true);
                    cancelPayResultCheckAlarm();

                    // Server notice text holds one line per "&". For example, "A&B" builds two
                    // icon rows.
                    String[] strs=response.wxAgentNotice.split("&");
                    mWxAgentContentLayout.removeAllViews();
                    for (String str : strs) {
                        CarImageTextItemView item = new CarImageTextItemView(mContext);
                        item.setTextStyle();
                        item.fillData(R.drawable.message_icon_weixinpay, str);
                        WindowUtil.resizeRecursively(item);
                        mWxAgentContentLayout.addView(item);
                    }

                    // Once bound, the agreement link row is no longer offered.
                    mAgreeLayout.setVisibility(View.GONE);
                    removeLoadingDialog();
                    showWxAgentOneButton(CommonDialog.IconType.RIGHT, response.wxAgentLayerTitle, response.wxAgentLayerContent);
                    TraceLog.addLog("car_wxagent_set_bind_ok");

                } else if (response.status == 2) {//绑定失败
                    mSwitchBar.setChecked(false);
                    cancelPayResultCheckAlarm();

                    String[] strs=response.wxAgentBindNotice.split("&");
                    mWxAgentContentLayout.removeAllViews();
                    for (String str : strs) {
                        CarImageTextItemView item = new CarImageTextItemView(mContext);
                        item.setTextStyle();
                        item.fillData(R.drawable.message_icon_weixinpay, str);
                        WindowUtil.resizeRecursively(item);
                        mWxAgentContentLayout.addView(item);
                    }

                    removeLoadingDialog();
                    showWxAgentFaild(response.wxAgentLayerTitle, response.wxAgentLayerContent);

                }
            } else {
                mSwitchBar.setChecked(false);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creates and registers the WX API here rather than in onCreateView, so mPayHelper exists
        // before any view callback can start a bind.
        mContext = getActivity();

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constant.WEIXIN_CAR_APP_ID);
        api.registerApp(Constant.WEIXIN_CAR_APP_ID);
        mPayHelper = new CarPayHelper(mContext, api);
        mPayHelper.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_pay_nopwd, null);
        // The title bar is shared, so it is set up on every view creation.
        setTitleBar();
        initViews(v);
        TraceLog.addLog("car_wxagent_set_show");

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Stops the repeating alarm and drops queued ticks, so no poll reply arrives after the
        // views are gone.
        cancelPayResultCheckAlarm();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // doWXPayRequest sets mIsWxSdk just before handing off to the WX app. On the first resume
        // after that, polling starts once. onPay also clears the flag when it starts polling, so
        // whichever of the two runs first starts polling and the later one does nothing.
        if (mIsWxSdk) {
            mIsWxSdk = false;
            initPayResultCheckAlarm();
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentMgr.getInstance().backToPreFragment();
        return true;
    }

    private void initViews(View view) {
        mWxAgentLayout = (LinearLayout) view.findViewById(R.id.bindLayout);
        mWxAgentRetryLayout = (LinearLayout) view.findViewById(R.id.bindRetryLayout);
        mWxAgentContentLayout = (LinearLayout) view.findViewById(R.id.wxagent_content_layout);
        mAgreeLayout = (LinearLayout) view.findViewById(R.id.wxagent_agree_layout);
        // Tapping the agreement row opens the agreement through CarRequest.
        mAgreeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CarRequest.redirectToWxagentAgreement(mContext);
            }
        });

        mTxtViewRetry = (TextView) view.findViewById(R.id.tv_wxagent_retry);
        // The retry link runs the initial status query again. It can only be seen after
        // changedUIByBindStatus(STATUS_UNKOWN).
        mTxtViewRetry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getWxAgentStatus();
            }
        });

        mSwitchBar = (SwitchBar) view.findViewById(R.id.btnPayNoPwd);
        mSwitchBar.setOnChangedListener(switchListener);
        Utils.enlargeHitRect(mSwitchBar, 200);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSwitchBar.setXprefValue(dm.widthPixels, dm.heightPixels);
        // Called last because its callback touches every view found above.
        getWxAgentStatus();
    }

    /**
     * Initial status query. It uses arguments (1, 1), while polling uses (2, times). It saves both
     * notice strings so that cancelWxAgent can later rebuild the unbound list without another
     * request.
     */
    private void getWxAgentStatus() {
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.driver_info_loading_txt), false, null);
        CarRequest.getWxAgentStatus(1, 1, new ResponseListener<CarWxAgentStatus>() {
            @Override
            public void onFinish(CarWxAgentStatus response) {
                super.onFinish(response);
                removeLoadingDialog();
                if (response.getErrorCode() == 0) {
                    boolean isBind = response.bindStatus == 1;
                    mBindStr = response.wxAgentBindNotice;
                    mNoticeStr = response.wxAgentNotice;
                    // The bound state shows wxAgentNotice and the unbound state shows
                    // wxAgentBindNotice. Only bindStatus 1 counts as bound.
                    String[] strs = isBind ? mNoticeStr.split("&") : mBindStr.split("&");

                    mWxAgentContentLayout.removeAllViews();
                    for (String str : strs) {
                        CarImageTextItemView item = new CarImageTextItemView(mContext);
                        item.setTextStyle();
                        item.fillData(R.drawable.message_icon_weixinpay, str);
                        WindowUtil.resizeRecursively(item);
                        mWxAgentContentLayout.addView(item);
                    }

                    changedUIByBindStatus(response.bindStatus);
                } else {
                    // A kicked or invalid token also prompts a login. Every error, token-related
                    // or not, ends on the retry layout.
                    if (response.getErrorCode() == HttpHelper.ERRNO_TOKEN_KICKED
                            || response.getErrorCode() == HttpHelper.ERRNO_TOKEN_INVALID) {
                        UiHelper.promptLoginDialog(response.getErrorMsg(), null);
                    }
                    changedUIByBindStatus(STATUS_UNKOWN);
                }

            }

        });
    }

    private void setTitleBar() {
        TitleBar title = TitleBarHelper.getTitleBar();
        title.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mBackListener);
        title.setTitle(R.string.car_pay_nopwd);
        title.hideRight();
        TitleBarHelper.showTitleBar();
    }

    private OnClickListener mBackListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentMgr.getInstance().backToPreFragment();
        }
    };

    //初始化Alarm 微信免密支付轮询结果
    private void initPayResultCheckAlarm() {
        // The loading dialog stays up while polling runs. It is removed by a final poll result or
        // by running out of attempts.
        showLoadingDialog(R.string.pay_checking_txt);
        Intent intent = obtainAlarmIntent(mHandler.obtainMessage(MARK_CHECK_PAY_RESULT));
        CommonAlarmReceiver.setChkPayResultHandler(mHandler);
        // The repeating alarm is registered only after one pollingFreguency delay, and it then
        // repeats at that same interval. So the first tick comes no sooner than one interval after
        // the WX return.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonAlarmManager.setRepeatingAlarm(intent, mCarPayParams.pollingFreguency);
            }
        }, mCarPayParams.pollingFreguency);

        // Kept so cancelPayResultCheckAlarm can cancel the same intent later.
        mCheckPayResultIntent = intent;
    }

    //生产alarm所需intent
    private Intent obtainAlarmIntent(Message msg) {
        // Any other what value leaves the action null. The Message itself travels as the "msg"
        // extra.
        String action = null;
        if (msg.what == MARK_CHECK_PAY_RESULT) {
            action = "check_pay_result";
        }
        Intent intent = new Intent(mContext, CommonAlarmReceiver.class);
        intent.setAction(action);
        intent.putExtra("msg", msg);

        return intent;
    }

    private void cancelPayResultCheckAlarm() {
        // Does nothing if polling was never started. Otherwise it cancels the alarm and resets the
        // attempt counter so the next round starts at 1.
        if (mCheckPayResultIntent != null) {
            CommonAlarmManager.cancelAlarm(mCheckPayResultIntent);
            times = 1;
        }
    }

    private SwitchBar.OnChangedListener switchListener = new SwitchBar.OnChangedListener() {

        @Override
        public void OnChanged(SwitchBar switchView, boolean checkState) {
            // The switch flip only opens a dialog. The real bind or unbind runs from that dialog's
            // listeners.
            if (checkState) {
                showBindConfirmDialog();
            } else {
                showConfirmDialog();
            }
        }
    };

    /**
     * Requests bind parameters. On success the params are stored for polling, and CarPayHelper
     * reports WX app support through the onWXApp callbacks. Error code 10608 is shown as already
     * bound. Any other error puts the switch back off and offers a retry. The caller shows the
     * loading dialog, and this method removes it in every branch.
     */
    private void doWxAgent() {
        CarRequest.doWxAgentBind(1, new ResponseListener<CarPayParams>() {
            @Override
            public void onFinish(CarPayParams response) {
                super.onFinish(response);
                removeLoadingDialog();
                if (response.getErrorCode() == 0) {
                    mCarPayParams = response;
                    mPayHelper.checkWxSupport(response);
                } else if (response.getErrorCode() == 10608) {
                    changedUIByBindStatus(STATUS_BIND);
                    showWxAgentOneButton(CommonDialog.IconType.RIGHT, null, ResourcesHelper.getString(R.string.wxagent_binded));
                } else {
                    mSwitchBar.setChecked(false);
                    showWxAgentFaild(null, ResourcesHelper.getString(R.string.wxagent_binded_fail));
                }

            }
        });
        TraceLog.addLog("car_wxagent_set_bind");
    }

    /**
     * There are three layouts. Bound shows the switch on with no agreement row, unbound shows the
     * switch off with the agreement row, and any other value shows only the retry layout and
     * leaves the switch as it is.
     */
    private void changedUIByBindStatus(int bindStatus) {
        if (bindStatus == STATUS_BIND) {
            mWxAgentLayout.setVisibility(View.VISIBLE);
            mWxAgentRetryLayout.setVisibility(View.GONE);
            mSwitchBar.setChecked(true);
            mAgreeLayout.setVisibility(View.GONE);
        } else if (bindStatus == STATUS_UNBIND) {
            mWxAgentLayout.setVisibility(View.VISIBLE);
            mWxAgentRetryLayout.setVisibility(View.GONE);
            mSwitchBar.setChecked(false);
            mAgreeLayout.setVisibility(View.VISIBLE);
        } else {
            mWxAgentLayout.setVisibility(View.GONE);
            mWxAgentRetryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unbinds. On success it rebuilds the list from mBindStr, which was saved by getWxAgentStatus,
     * and shows the unbound layout. Every failure branch restores the bound layout, because the
     * switch was already flipped off before this call.
     */
    private void cancelWxAgent() {
        CarRequest.cancelWxAgentBind(new ResponseListener<CarWxAgentRelease>() {
            @Override
            public void onFinish(CarWxAgentRelease response) {
                super.onFinish(response);

                removeLoadingDialog();
                if (response.getErrorCode() == 0) {
                    mSwitchBar.setChecked(false);

                    String[] strs=mBindStr.split("&");
                    mWxAgentContentLayout.removeAllViews();
                    for (String str : strs) {
                        CarImageTextItemView item = new CarImageTextItemView(mContext);
                        item.setTextStyle();
                        item.fillData(R.drawable.message_icon_weixinpay, str);
                        WindowUtil.resizeRecursively(item);
                        mWxAgentContentLayout.addView(item);
                    }
                    changedUIByBindStatus(STATUS_UNBIND);
                    showWxAgentOneButton(CommonDialog.IconType.RIGHT, null, ResourcesHelper.getString(R.string.wxagent_release_success));

                } else if (response.getErrorCode() == 10601) { //10601 在解绑的时候返回这个错误码直接提示文案，不需要去检查微信支付状态
                    changedUIByBindStatus(STATUS_BIND);
                    showWxAgentOneButton(CommonDialog.IconType.INFO, null, response.getErrorMsg());
                } else if (response.getErrorCode() == 1020) { //带标题的错误
                    changedUIByBindStatus(STATUS_BIND);
                    showWxAgentOneButton(CommonDialog.IconType.INFO, response.title, response.content);
                } else {
                    changedUIByBindStatus(STATUS_BIND);
                    showWxAgentOneButton(CommonDialog.IconType.INFO, null, ResourcesHelper.getString(R.string.wxagent_release_fail));
                }

            }
        });
    }

    private void showLoadingDialog(int resId) {
        String msg = ResourcesHelper.getString(resId);
        DialogHelper.loadingDialog(getActivity(), msg, false, null);
    }

    // 显示绑定确认弹窗
    private void showBindConfirmDialog() {
        // Each show replaces mDialogHelper, so removeDialog only dismisses the most recent dialog.
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, TextUtil.ToDBC(ResourcesHelper.getString(R.string.wxagent_pay_bind_tips_content)));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.wxagent_pay_bind_tips_confirm));
        mDialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
        mDialogHelper.setListener(mBindConfirmDialogLis);
        mDialogHelper.show();
        TraceLog.addLog("pgxpaywxag01_sw");
    }

    // 显示解绑弹窗
    private void showConfirmDialog() {
        mDialogHelper = new DialogHelper(getActivity());
        // In this dialog the submit button keeps the binding and the cancel button performs the
        // unbind; see mConfirmDialogLis.
        mDialogHelper.setTitleContent(ResourcesHelper.getString(R.string.wxagent_binded_confirm_title), ResourcesHelper.getString(R.string.wxagent_binded_confirm_content));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.wxagent_binded_confirm_no));
        mDialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.wxagent_binded_confirm_yes));
        mDialogHelper.setListener(mConfirmDialogLis);
        mDialogHelper.show();
    }

    DialogHelper mDialogHelper = null;

    /**
     * submit puts the switch back on because the user kept the binding. cancel starts the unbind
     * with a loading dialog that cancelWxAgent removes.
     */
    private DialogHelper.DialogHelperListener mConfirmDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            mSwitchBar.setChecked(true);
        }

        @Override
        public void cancel() {
            DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.driver_info_loading_txt), false, null);
            cancelWxAgent();
        }
    };


    /**
     * Confirming starts the bind request. Declining undoes the switch flip that opened this
     * dialog.
     */
    private DialogHelper.DialogHelperListener mBindConfirmDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            TraceLog.addLog("pgxpaywxag03_ck");
            DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.driver_info_loading_txt), false, null);
            doWxAgent();
        }

        @Override
        public void cancel() {
            mSwitchBar.setChecked(false);
            TraceLog.addLog("pgxpaywxag02_ck");
        }
    };

    private void removeDialog() {
        if (mDialogHelper != null) {
            mDialogHelper.dismiss();
        }
    }

    private void removeLoadingDialog() {
        DialogHelper.removeLoadingDialog();
    }

    /**
     * The retry button on the failure dialog runs the whole bind request again, including a new
     * loading dialog.
     */
    private DialogHelper.DialogHelperListener wxAgentFaildListener = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            removeDialog();
            DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.driver_info_loading_txt), false, null);
            doWxAgent();
        }

        @Override
        public void cancel() {
            removeDialog();
        }
    };

    private void showWxAgentFaild(String title, String content) {
        // Network callbacks can arrive after the fragment detaches. Without an activity, no dialog
        // is built.
        if (getActivity() == null) {
            return;
        }

        mDialogHelper = new DialogHelper(getActivity());
        // content is split on "&" into separate lines, so it must not be null. The callers pass
        // server notice fields or resource strings.
        mDialogHelper.setTitleContent(title, content.split("&"));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);

        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.wxagent_binded_fail_retry));
        mDialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.pay_close_txt));
        mDialogHelper.setListener(wxAgentFaildListener);

        mDialogHelper.show();
    }

    private DialogHelper.DialogHelperListener dialogHelperListener = new DialogHelper.DialogHelperListener() {

        @Override
        public void submitOnly() {
            removeDialog();
        }
    };

    /**
     * One-button notice dialog with a chosen icon. Its only button dismisses it through
     * dialogHelperListener.
     */
    private void showWxAgentOneButton(CommonDialog.IconType iconType, String title, String content) {
        if (getActivity() == null) {
            return;
        }

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setIconType(iconType);
        mDialogHelper.setTitleContent(title, content.split("&"));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setListener(dialogHelperListener);
        mDialogHelper.show();
    }

    //显示未安装微信弹窗
    private void showWXUnstalledDialog() {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setTitleContent(null, ResourcesHelper.getString(R.string.wexin_uninstall_tip));
        dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        dialogHelper.setListener(null);
        dialogHelper.show();
    }

    /**
     * Result from the WX side. ERR_OK starts polling and clears mIsWxSdk, so onResume does not
     * start a second round. User cancel and every other code do nothing, which leaves the switch
     * as it stands.
     */
    public void onPay(BaseResp resp) {
        TraceDebugLog.debugLog("taxi" + "--onpay result code:" + resp.errCode + " msg:" + resp.errStr);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            mIsWxSdk = false;
            initPayResultCheckAlarm();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            return;
        }
    }

    @Override
    public void onWXAppSupported(CarPayParams pm) {
        doWXPayRequest(pm);
    }

    private void doWXPayRequest(CarPayParams pm) {
        // If the params are null, nothing is sent and mIsWxSdk stays false, so onResume will not
        // start polling.
        if (pm == null) return;

        mIsWxSdk = true;
        mPayHelper.sendWXPayRequest(pm);
    }

    @Override
    public void onWXAppUnInstalled() {
        showWXUnstalledDialog();
    }

    @Override
    public void onWXAppLowVersionInstalled() {
        showWXLowVersionDialog();
    }

    //显示升级弹窗
    private void showWXLowVersionDialog() {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setTitleContent(null, ResourcesHelper.getString(R.string.pay_wexin_low_version_txt));
        dialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialogHelper.setListener(null);
        dialogHelper.show();
    }

}

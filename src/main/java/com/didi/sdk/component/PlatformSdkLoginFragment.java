/*
 * Runs a phone-number and SMS-code login screen: the user types an 11-digit number, requests a
 * code (or a voice call when the server answers with the voice errno), and submits. A passport
 * request turns phone and code into a passport token, and a second common-login request turns that
 * into the session token, user id and phone stored in Preferences. Besides manual entry, an SMS
 * observer can read an incoming code and log in by itself, and the "not received" link asks the
 * server for a message the device sends itself, after which autoLogin retries passport login on a
 * Timer through mHandler. Flags set along these paths (isSendSms, isGetCode, isTakeCode,
 * isLoggedIn, isBack) are read in onResume to choose what runs when the screen comes back. After a
 * successful login, user info and guide flags are loaded, and home and company addresses may be
 * fetched before the activity finishes.
 */
package com.didi.sdk.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.didi.car.model.CarGuideFlag;
import com.didi.car.net.CarRequest;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.VoucherHelper;
import com.didi.common.listener.ListenerHub;
import com.didi.common.model.Address;
import com.didi.common.model.AddressList;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonPassPortToken;
import com.didi.common.model.CommonSMSCode;
import com.didi.common.model.CommonToken;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.PassPortRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.SMSUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.recovery.RecoveryHelper;
import com.didi.soso.location.LocationController;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import x.TextView;

/**
 * The suppression covers the anonymous Handler subclass in mHandler, which holds the fragment; its
 * handleMessage drops messages once the fragment is no longer added.
 */
@SuppressLint("HandlerLeak")
public class PlatformSdkLoginFragment extends SlideFragment {

    /**
     * Server errno meaning the code has to be delivered by voice call; isVoiceVerify checks it on
     * both code requests and shows a confirm dialog instead of the normal result handling.
     */
    private static final int VOICE_VERIFICATION_ERRNO = 1002;

    public static final String FROM_TAG = "from";
    public static final int FROM_SYNC_FRAGMENT = 0;
    public static final int FROM_CONFIRM_FRAGMENT = 1;

    /**
     * Drives the auto-login retry loop; autoLogin cancels it and replaces it with a new Timer on
     * each run, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer myTimer = new Timer();
    private static final int AUTO_LOGIN = 2010; // 自动登录
    private static final int AUTO_LOGIN_RESULT = 2011; // 自动登录请求结果
    private static final int LOGIN = 2006; // 手动登录
    private static final int AUTO_LOGIN_TIP = 2012; // 自动登录提示
    private static final int TAKE_CODE = 2014; // 获取验证码
    private static int countDown = 30;
    private EditText mCode;
    private Preferences mPref;
    private View mPhoneLayout;
    private View mCodeLayout;
    private EditText mPhone;
    private TextView mCheck; // 获取验证码
    private TextView mStart; // 登录按钮
    private TextView tvNotReceived; // 收不到验证码
    /**
     * The resend countdown; null means none is running. phoneWatcher and backToPrePage cancel and
     * null it, and sendListener creates it lazily, so repeated sends to the same number reuse one
     * instance.
     */
    private TimeCount mTimeCount;
    /**
     * Value of the launching intent's function_code extra, 0 when absent. When it is not 3,
     * initData resets Preferences at once; when it is 3, the reset is done in loginListener just
     * before the new session is saved.
     */
    private int mSdkReq;
    private boolean showInputMethod;
    /**
     * Number the last code was sent to; phoneWatcher compares against it so that a different
     * 11-digit number cancels the running countdown.
     */
    private String oldPhone;

    /**
     * Set by mHandler when SMSUtil reports the outgoing message as sending or sent; onResume
     * consumes it to start auto login, and onStop and onDestroy clear it.
     */
    private boolean isSendSms = false;
    SMSUtil smsUtil = null;
    private DialogHelper dialogHelper = null;
    /**
     * Reply from getServerCode holding the target number, the message body and the code; autoLogin
     * fills the field from it and passportLogin may send its code.
     */
    private CommonSMSCode smsCode;
    private CommonToken tokenLogin = null;
    /**
     * True between onResume and onPause; the delayed check in onLogin refreshes addresses only
     * while this is set.
     */
    private boolean isBack;
    int loop = 0;
    /**
     * Set 500 ms after the self-sent SMS is dispatched and cleared on passport success or when the
     * isSendSms path runs; while set, onResume retries login through assistLogin.
     */
    private boolean isTakeCode = false;
    /**
     * Set once an incoming SMS with both app marker texts is seen; it then blocks the "not
     * received" link and, in onResume, replaces the auto-login paths with an address refresh.
     */
    private boolean isGetCode;
    /**
     * Set after common login succeeds, so a later onResume on the SMS-read path refreshes
     * addresses.
     */
    private boolean isLoggedIn;
    private TextView tipLink;

    /**
     * Receives messages from the Timer thread and from SMSUtil and handles them on the thread that
     * created it, which here is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case AUTO_LOGIN://验证码自动登陆
                    TraceDebugLog.debugLog("--sdk-------smscode autologin");
                    // AUTO_LOGIN_RESULT rather than LOGIN makes passportLogin prefer the server's
                    // code and show neither the loading dialog nor the error dialog.
                    passportLogin(AUTO_LOGIN_RESULT);
                    break;
                case AUTO_LOGIN_TIP://自动登陆出错
                    if(dialogHelper==null){
                        dialogHelper = new DialogHelper(getActivity());
                    }

                    // Uses the stored error text when there is one, otherwise a generic retry
                    // message.
                    if (tokenLogin != null && !TextUtil.isEmpty(tokenLogin.getErrorMsg())) {
                        dialogHelper.setTitleContent(null, tokenLogin.getErrorMsg());
                        dialogHelper.setListener(null);
                        dialogHelper.show();
                    } else {
                        dialogHelper.setTitleContent(null, getString(R.string.check_failed_try_again));
                        dialogHelper.setListener(null);
                        dialogHelper.show();
                    }

                    // Stops any remaining retries; the timer task also cancels the timer after
                    // posting this message.
                    if (myTimer != null) {
                        myTimer.cancel();
                        myTimer.purge();
                    }
                    break;
                case TAKE_CODE: // 按验证码
                    isTakeCode = true;
                    break;
                case SMSUtil.SMS_SUCCESSED:
                case SMSUtil.SMS_SENDING:
                    TraceDebugLog.debugLog("--sdk-------smscode CommonLogin SMS_SUCCESSED");
                    isSendSms = true;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Callbacks for the manual-login error dialog opened by showDialog; only submitOnly does
     * anything, clearing and refocusing the code field 300 ms later when showInputMethod is set.
     */
    private CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {
        @Override
        public void submit() {
        }

        @Override
        public void submitOnly() {
            if (showInputMethod) {
                showInputMethod = false;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCode.setText(null);
                        mCode.requestFocus();
                        Utils.showInputMethod(BaseApplication.getAppContext(), mCode);
                    }
                }, 300);
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void secondClick() {

        }

        @Override
        public void firstClick() {

        }

        @Override
        public void thirdClick() {
            // 不做任何处理
        }
    };


    /**
     * Handles the "not received" link: after checking the number it asks the server for a message
     * the device should send itself.
     */
    View.OnClickListener codeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TraceDebugLog.debugLog("--sdksdk--------------smscode click isGetCode:" + isGetCode);
            // Set before any check, so even a rejected click makes mSmsListener ignore later
            // messages.
            isCodeClick = true;
            // Once an incoming code has been recognised, the link does nothing.
            if (isGetCode) {
                return;
            }

            // Stops watching the inbox so this path and the SMS observer cannot both start a
            // login.
            smsUtil.unregisterSmsObserver();

            String numberString = mPhone.getText().toString().trim();
            TraceDebugLog.debugLog("--sdk--------------smscode click numberString:" + numberString);

            // Length is checked before format so each case gets its own toast; a 10-digit entry
            // stops here.
            if (numberString.length() != 11) {
                ToastHelper.showShortInfo(R.string.phone_number_count);
                return;
            }

            if (!Utils.checkPhoneNumber(numberString)) {
                ToastHelper.showShortInfo(R.string.phone_type_error);
                return;
            }

            // Not cancellable; autoLogin, a voice dialog button, a failed passport login or onStop
            // removes it.
            DialogHelper.loadingDialog(getActivity(), BaseApplication.getAppContext()
                    .getString(R.string.getting_code_please_wait), false, null);
            TraceLog.addLog("l_vcode_not_received_sdk");

            getServerCode();
            TraceDebugLog.debugLog("--sdk--------------smscode click getServerCode");
        }
    };


    /**
     * Enables submit only for a 4-digit numeric code together with an 11-digit number; "123" keeps
     * it disabled, "1234" enables it when the phone is complete.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            final String code = mCode.getText().toString();
            String phone = mPhone.getText().toString();
            // A non-numeric code disables submit and explains why with a toast, then skips the
            // length checks.
            if (!Utils.isNum(code)) {
                mStart.setTextColor(getColorResources(R.color.light_gray));
                mStart.setEnabled(false);
                ToastHelper.showLongInfo(R.string.correct_code);
                return;
            }
            // A non-numeric phone leaves the button as it is; phoneWatcher reacts to that case.
            if (!Utils.isNum(phone)) {
                return;
            }
            if (code.length() == 4 && phone.length() == 11) {
                mStart.setEnabled(true);
                mStart.setTextColor(getColorResources(R.color.text_color_white));
            } else {
                mStart.setEnabled(false);
                mStart.setTextColor(getColorResources(R.color.light_gray));
            }
        }
    };


    /**
     * Highlights the phone frame, resets the code frame and opens the keyboard on focus;
     * codeFocusChangeListener mirrors this for the code field.
     */
    private View.OnFocusChangeListener phoneFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);
                mCodeLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
                Utils.showInputMethod(getActivity(), mPhone);
            } else {
                mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
            }
        }
    };

    private View.OnFocusChangeListener codeFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mCodeLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);
                mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
                Utils.showInputMethod(getActivity(), mCode);
            } else {
                mCodeLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
            }
        }
    };

    /**
     * Keeps the send and submit buttons in line with the phone text and resets the resend
     * countdown when the number changes.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String code = mCode.getText().toString();
            String phone = mPhone.getText().toString();
            if (!Utils.isNum(phone)) {
                mCheck.setEnabled(false);
                mStart.setEnabled(false);
                ToastHelper.showLongInfo(R.string.phone_number_count);
            }
            if (phone.length() == 11) {
                // A different 11-digit number cancels a running countdown and restores the label
                // so a code can be sent at once; the same number keeps its countdown.
                if (!phone.equals(oldPhone)) {

                    if (mTimeCount != null) {
                        mTimeCount.cancel();
                        mTimeCount = null;
                        mCheck.setText(R.string.check);
                    }
                    TraceLog.addLog("l_phone_sdk");
                }
                mCheck.setEnabled(true); // 发送短信按钮启用
            } else {
                mCheck.setEnabled(false);
                mStart.setEnabled(false);
            }
            if (!Utils.isNum(code)) {
                return;
            }

            // Submit is enabled only when both fields are complete; e.g. an 11-digit phone with a
            // 3-digit code keeps it disabled.
            if (code.length() == 4 && phone.length() == 11) {
                TraceLog.addLog("l_vcode_sdk");
                mStart.setEnabled(true);
            } else {
                mStart.setEnabled(false);
            }
        }
    };

    /**
     * 发送短信验证码
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {

        // Requests an SMS code for the typed number, first watching the inbox when READ_SMS is
        // granted so the code can be filled in and submitted by mSmsListener.
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            String phone = mPhone.getText().toString().trim();
            if (!Utils.checkPhoneNumber(phone)) {
                ToastHelper.showShortError(R.string.phone_type_error);
                return;
            }

            // Without READ_SMS no observer is registered and the user has to type the code.
            if (Utils.checkUserPermission("android.permission.READ_SMS")) {
                smsUtil.registerSmsObserver(mSmsListener);
            }
            oldPhone = phone;
            mCode.requestFocus();
            TraceLog.addLog("l_verify_sdk");
            // This path passes 0; the voice path in verification() passes 1.
            PassPortRequest.getCode(phone, 0, new ResponseListener<BaseObject>() {
                @Override
                public void onError(BaseObject baseObject) {
                    super.onError(baseObject);
                    HttpHelper.validate(baseObject);
                }

                @Override
                public void onFail(BaseObject baseObject) {
                    super.onFail(baseObject);
                    HttpHelper.validateHttpState(baseObject.errno, null, false);
                }

                @Override
                public void onFinish(BaseObject baseObject) {
                    DialogHelper.removeLoadingDialog();
                    // A voice-verification reply opens the confirm dialog and skips the countdown
                    // and toast.
                    if (isVoiceVerify(baseObject)) {
                        return;
                    }
                    if (baseObject.errno == 0) {
                        // 30 * 1000 ms with 1000 ms ticks gives about 30 one-second steps before
                        // the send button returns.
                        if (mTimeCount == null) {
                            mTimeCount = new TimeCount(30 * 1000, 1000);
                        }

                        ToastHelper.showShortCompleted(R.string.code_chk_tip);
                        mTimeCount.start();
                    }
                }

                @Override
                public void onSuccess(BaseObject obj) {
                }
            });
        }
    };

    /**
     * 判断语音验证
     */
    private boolean isVoiceVerify(BaseObject obj) {
        // Returns true and opens the voice dialog when the errno matches; an empty server message
        // is replaced by a local default in the same object, so later readers of that object see
        // the default.
        if (obj.errno == VOICE_VERIFICATION_ERRNO) {
            if (TextUtil.isEmpty(obj.errmsg)) {
                obj.errmsg = ResourcesHelper.getString(R.string.didi_voice_check);
            }

            voiceDialog(obj.errmsg);
            return true;
        }
        return false;
    }

    /**
     * 语音弹出框
     */
    private void voiceDialog(String errMsg) {
        // A local DialogHelper keeps the field's dialog untouched; the confirm button reaches
        // verification() through voiceListener.
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        dialogHelper.setSubmitBtnText(R.string.confirm_btn);
        dialogHelper.setTitleContent(null, errMsg);
        dialogHelper.setListener(voiceListener);
        dialogHelper.show();
    }

    /**
     * 语音弹出框监听
     */
    private DialogHelper.DialogHelperListener voiceListener = new DialogHelper.DialogHelperListener() {
        // Both buttons remove the loading dialog left from the code request; only submit goes on
        // to request the voice code.
        @Override
        public void cancel() {
            super.cancel();
            DialogHelper.removeLoadingDialog();
        }

        @Override
        public void submit() {
            super.submit();
            DialogHelper.removeLoadingDialog();
            verification();
        }
    };

    /**
     * 验证
     */
    private void verification() {
        // Requests the code by voice call after the user confirmed the dialog, re-checking the
        // number first.
        TraceLog.addLog("l_voice_verify_sdk");
        String phone = mPhone.getText().toString().trim();

        if (!Utils.checkPhoneNumber(phone)) {
            ToastHelper.showShortError(R.string.phone_type_error);
            return;
        }

        PassPortRequest.getCode(phone, 1, new ResponseListener<BaseObject>() {
            @Override
            public void onError(BaseObject baseObject) {
                super.onError(baseObject);
                HttpHelper.validate(baseObject);
            }

            @Override
            public void onFail(BaseObject baseObject) {
                super.onFail(baseObject);
                HttpHelper.validateHttpState(baseObject.errno, null, false);
            }

            @Override
            public void onFinish(BaseObject baseObject) {
                DialogHelper.removeLoadingDialog();
            }

            @Override
            public void onSuccess(BaseObject baseObject) {
                LogUtil.d("-------------------getcode obj:" + baseObject.toString());
                // An empty message shows the local call tip, "ok" in any case is silent, anything
                // else is shown as is; "OK" returns without a toast.
                if(TextUtil.isEmpty(baseObject.getErrorMsg())){
                     ToastHelper.showLongCompleteMessage(R.string.didi_call_tip);
                     return;
                }
                // 错误信息为ok时不提示
                if("ok".equals(baseObject.getErrorMsg().toLowerCase())){
                     return;
                }
                ToastHelper.showShortCompleted(baseObject.getErrorMsg());
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews sets the view fields that setListeners attaches to, and
        // initData reads the activity's intent.
        View view = inflater.inflate(R.layout.login, null);

        initViews(view);
        setListeners();
        initData();

        return view;
    }

    private void initViews(View view) {
        UiHelper.shieldTouchEvent(view.findViewById(R.id.login_layout));

        smsUtil = new SMSUtil();
        mPref = Preferences.getInstance();
        /** 电话号码 */
        mPhone = (EditText) view.findViewById(R.id.phone_number);
        mPhoneLayout = view.findViewById(R.id.phone_number_layout);
        mCodeLayout = view.findViewById(R.id.code_layout);

        // Prefills the last saved phone and marks its frame as filled when it is not empty.
        String phone = Preferences.getInstance().getPhone();
        mPhone.setText(phone);
        if (!TextUtil.isEmpty(phone)) {
            mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);
        } else {
            mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
        }
        /** 验证码 */
        mCode = (EditText) view.findViewById(R.id.code);
        mCheck = (TextView) view.findViewById(R.id.check);
        // The send button starts enabled only for a saved numeric 11-digit number.
        if (!TextUtil.isEmpty(phone) && Utils.isNum(phone) && phone.length() == 11) {
            mCheck.setEnabled(true);
        } else {
            mCheck.setEnabled(false);
        }
        tvNotReceived = (TextView) view.findViewById(R.id.tv_not_received);
        tvNotReceived.setGravity(Gravity.CENTER);
        // Stays hidden until the countdown reaches 20 seconds.
        tvNotReceived.setVisibility(View.GONE);

        mStart = (TextView) view.findViewById(R.id.submit);

        // Submit starts disabled until the watchers see a complete number and code.
        mStart.setEnabled(false);

        tipLink = (TextView) view.findViewById(R.id.tv_login_tip_link);


    }

    private void setListeners() {
        tvNotReceived.setOnClickListener(codeOnClickListener);

        mPhone.addTextChangedListener(phoneWatcher);
        mCode.addTextChangedListener(codeWatcher);

        mPhone.setOnFocusChangeListener(phoneFocusChangeListener);
        mCode.setOnFocusChangeListener(codeFocusChangeListener);

        mCheck.setOnClickListener(sendListener);
        mStart.setOnClickListener(confirmListener);
        tipLink.setOnClickListener(tipLinkListener);
    }

    private void initData() {
        if (getActivity() != null) {
            Utils.showInputMethod(getActivity(), mCode);
        }
        dialogHelper = new DialogHelper(getActivity());
        // A missing function_code gives 0, which leads to the reset below.
        mSdkReq = getActivity().getIntent().getIntExtra("function_code", 0);
        if (mSdkReq != 3) {
            Preferences.getInstance().reset();
        }
    }

    /**
     * Set by the "not received" link and not cleared anywhere in this class; from then on
     * mSmsListener ignores incoming messages.
     */
    private boolean isCodeClick;

    /**
     * 获取验证码
     */
    private void getServerCode() {
        // Asks the server for a number and message body; on errno 0 the device sends that SMS
        // itself through SMSUtil, which reports progress to mHandler.
        CommonRequest.getServiceCodeChannel(mPhone.getText().toString(), new ResponseListener<CommonSMSCode>() {
            @Override
            public void onSuccess(CommonSMSCode obj) {

            }

            @Override
            public void onError(CommonSMSCode obj) {
                TraceDebugLog.debugLog("--sdk--------------smscode getServerCode onError:" + obj.toString());
                super.onError(obj);

                HttpHelper.validate(obj);
            }

            @Override
            public void onFail(CommonSMSCode obj) {
                TraceDebugLog.debugLog("--sdk--------------smscode getServerCode onFail:" + obj.toString());
                super.onFail(obj);

                HttpHelper.validateHttpState(obj.errno, null, false);
            }

            @Override
            public void onFinish(CommonSMSCode obj) {
                TraceDebugLog.debugLog("--sdk--------------smscode getServerCode onFinish:" + obj.toString());
                if (isVoiceVerify(obj)) {
                    return;
                }
                // A non-zero errno that is not voice verification stops here; onError or onFail
                // has already reported it.
                if (obj.errno != 0) {
                    return;
                }

                smsCode = obj;

                // SMSUtil posts the send status to mHandler, which sets isSendSms for onResume.
                smsUtil.sendSms(getActivity(), smsCode.phoneNumber, smsCode.content, mHandler);

                // 回填验证码
                mHandler.sendEmptyMessageDelayed(TAKE_CODE, 500);
            }
        });
    }

    /**
     * Opens the service terms page in WebActivity, passing title and URL in a WebViewModel under
     * the data_model extra.
     */
    private View.OnClickListener tipLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewModel model = new WebViewModel();
            model.title = ResourcesHelper.getString(R.string.service_term);
            model.url = Constant.TAXI_SERVICE_TERM_WEB_URL;
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("data_model", model);
            startActivity(intent);
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Disabled at once to block double taps; login() or the request callbacks turn it back
            // on.
            mStart.setEnabled(false);
            login();
        }
    };


    /**
     * 登录
     */
    private void login() {
        DidiApp.getInstance().playSound(R.raw.sfx_click);
        TraceLog.addLog("l_login_confirm_sdk");

        String phone = mPhone.getText().toString();
        // Only emptiness and digits are checked here, not length; the button is re-enabled so the
        // user can correct the number.
        if (TextUtil.isEmpty(phone) || !Utils.isNum(phone)) {
            ToastHelper.showLongInfo(R.string.phone_number_count);
            mStart.setEnabled(true);
            return;
        }
        passportLogin(LOGIN);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled; backToPrePage finishes the activity.
        backToPrePage();
        return true;
    }

    /** 返回到前一个页面 */
    private void backToPrePage() {
        // Cancelling stops ticks from updating views after the screen closes.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }

        if (getActivity() != null) {
            Utils.hideInputMethod(getActivity(), mCode);

            getActivity().finish();
        }
    }

    /**
     * 验证码倒计时
     */
    private class TimeCount extends CountDownTimer {

        /**
         * Counts down the resend wait; sendListener builds it with 30 s and 1 s ticks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the send button's colour, state and label when time runs out.
            if (mCheck != null) {
                mCheck.setTextColor(getColorResources(R.color.text_color_white));
                mCheck.setEnabled(true);
                mCheck.setText(R.string.check);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mCheck != null) {
                mCheck.setEnabled(false);
                mCheck.setTextColor(getColorResources(R.color.light_ssss_gray));
                if (getActivity() != null) {
                    // Whole seconds left, truncated: 20999 ms shows 20 and reveals the "not
                    // received" link, which stays visible afterwards.
                    int second = (int) (millisUntilFinished / 1000);
                    if (second <= 20) {
                        tvNotReceived.setVisibility(View.VISIBLE);
                    }
                    mCheck.setText(second + getActivity().getString(R.string.second));
                }
            }
        }
    }

    /**
     * Returns 0 instead of reading resources once the fragment is detached.
     */
    private int getColorResources(int id) {
        if (!isDetached()) {
            return ResourcesHelper.getColor(id);
        }

        return 0;
    }

    /**
     * 通行证登录
     *
     * @param loginType LOGIN 为手动登录，其他为自动登录
     */
    private void passportLogin(int loginType) {

        String phone = mPhone.getText().toString();
        String code = mCode.getText().toString();
        TraceDebugLog.debugLog("--sdk---------smscode passprt:" + code);
        // Manual login disables submit; auto login instead sends smsCode.code when it is longer
        // than 4 characters, so a 6-character server code replaces the 4 digits in the field.
        if (loginType == LOGIN) {
            mStart.setEnabled(false);
        } else {
            if (smsCode != null && smsCode.code.length() > 4) {
                code = smsCode.code;
            }
        }
        TraceDebugLog.debugLog("--sdk---------smscode passprt2:" + code + " type:" + loginType);

        // Location is read now and passed on to common login together with the passport token.
        final String lat = LocationController.getInstance().getLatString();
        final String lon = LocationController.getInstance().getLngString();

        final int type = loginType;
        final String finalPhone = phone;


        PassPortRequest.passportLogin(loginType, phone, code, new ResponseListener<CommonPassPortToken>() {

            // Keeps the login type so the callbacks can tell manual from auto attempts.
            private int reuqestType = type;

            @Override
            public void onSuccess(CommonPassPortToken obj) {
                // Clearing isTakeCode stops onResume from retrying after passport login succeeded.
                isTakeCode = false;
                TraceDebugLog.debugLog("--sdk---------smscode success:" + obj.toString());
                TalkingDataAppCpa.onLogin(MD5.toMD5(mPhone.getText().toString()));
                TalkingDataAppCpa.onRegister(MD5.toMD5(mPhone.getText().toString()));

                // Second step: the passport token is exchanged for the session through
                // loginListener.
                commonLogin(finalPhone, obj.getToken(), lon, lat, loginListener);

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("channel", MarketChannelHelper.getChannelID() + "");
                TCAgent.onEvent(getActivity(), "onRegister", "Channel", map);

                TCAgent.onEvent(getActivity(), (reuqestType == LOGIN) ? "l_login_ok_sdk" : "l_login_ok_auto_sdk");
                // A successful auto attempt stops its retry timer.
                if (reuqestType != LOGIN) {
                    myTimer.cancel();
                }

            }

            @Override
            public void onError(CommonPassPortToken obj) {
                DialogHelper.removeLoadingDialog();
                mStart.setEnabled(true);
                TraceDebugLog.debugLog("--sdk---------smscode error:" + obj.toString());
                // Only manual attempts show an error dialog; failed auto attempts stay silent
                // while the timer keeps retrying.
                if (reuqestType == LOGIN) {
                    showDialog(obj);
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("error_info", obj.getErrorCode());
                TCAgent.onEvent(MainActivity.getActivity(), "l_login_fail_sdk", "", map);
                TraceLog.addLog("l_login_fail_sdk");
            }

            @Override
            public void onFail(CommonPassPortToken obj) {
                DialogHelper.removeLoadingDialog();
                mStart.setEnabled(true);
                TraceDebugLog.debugLog("--sdk---------smscode fail:" + obj.toString());
                if (reuqestType == LOGIN) {
                    showDialog(obj);
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("error_info", obj.getErrorCode());
                TCAgent.onEvent(MainActivity.getActivity(), "l_login_fail_sdk", "", map);
                TraceLog.addLog("l_login_fail_sdk");

            }

            @Override
            public void onFinish(CommonPassPortToken obj) {
                TraceDebugLog.debugLog("--sdk---------smscode finish:" + obj.toString());
            }
        });

        // Only manual login shows a cancellable loading dialog here; the auto path already shows
        // one from autoLogin.
        if (loginType == LOGIN) {
            DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.wait_logining), true, null);
        }
    }

    /**
     * Forwards to CommonRequest.commonLogin, which takes latitude before longitude.
     */
    private void commonLogin(String phone, String token, String lon, String lat, ResponseListener<CommonToken> listener) {
        CommonRequest.commonLogin(phone, token, lat, lon, listener);
    }

    ResponseListener<CommonToken> loginListener = new ResponseListener<CommonToken>() {
        @Override
        public void onSuccess(CommonToken obj) {
            super.onSuccess(obj);

            // For function_code 3 stored data is reset here, just before the new token, user id
            // and phone are saved.
            if (mSdkReq == 3) {
                Preferences.getInstance().reset();
            }
            Preferences.getInstance().setToken(obj.getToken());
            Preferences.getInstance().setPsngrId(obj.getUid());

            Preferences.getInstance().setPhone(mPhone.getText().toString());
            // 立即提交数据
            commitPreferenceImmdiately();
            // Lets onResume refresh addresses when the SMS-read path brings the screen back.
            isLoggedIn = true;
            getGuideFlag();
            onLogin(obj);
        }

        @Override
        public void onError(CommonToken obj) {
            DialogHelper.removeLoadingDialog();
            showErrorMsg(obj == null ? null : obj.getErrorMsg());
        }

        @Override
        public void onFail(CommonToken obj) {
            DialogHelper.removeLoadingDialog();

            showErrorMsg(obj == null ? null : obj.getErrorMsg());
        }

        @Override
        public void onFinish(CommonToken obj) {
            super.onFinish(obj);
            // Re-enables submit after every result so a failed login can be retried.
            mStart.setEnabled(true);

        }
    };


    /**
     * 登录状态
     */
    private void onLogin(CommonToken token) {
        LogUtil.d("onLogin： token");
        UserInfoHelper.loadUserInfo();

        // 通知登录成功
        String newPhoneNum = mPhone.getText().toString();
        // Reads the saved phone before the field value overwrites it below.
        ListenerHub.notifyLogin(0, Preferences.getInstance().getPhone(), newPhoneNum);
        TraceDebugLog.debugLog("--sdk--------smscode onLogin newPhone:" + newPhoneNum + " isback:" + isBack);
        Preferences.getInstance().setPhone(newPhoneNum);

        // Voucher and recovery work run only while the main activity is valid; recovery starts
        // after 4000 ms.
        if (!MainActivity.isInvalid()) {
            VoucherHelper.getVoucherRedPointSupportFromServer();
            RecoveryHelper.getInstance().startRecoveryDelayed(1000 * 4);
        }

        // 查询是否有新消息
        CommonRequest.doQueryHasNewMsg(null);
        // 重新上传CID
        TaxiRequest.uploadCid();

        // After one second addresses are refreshed only if the screen is still resumed; otherwise
        // onResume may do it when isGetCode and isLoggedIn are both set.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          if (isBack) {
                                              updateAddr();
                                          }
                                      }
                                  }
                , 1000);
    }

    /**
     * 显示错误提示
     */
    private void showErrorMsg(String msg) {
        // Null or empty text falls back to the generic login error.
        msg = TextUtil.isEmpty(msg) ? ResourcesHelper.getString(R.string.login_error) : msg;
        ToastHelper.showLongError(msg);
    }

    /**
     * 显示错误提示
     */
    private void showDialog(CommonPassPortToken result) {
        if (getActivity() == null) {
            return;
        }

        // Replaces the field dialog so onStop dismisses this latest one.
        dialogHelper = new DialogHelper(getActivity());
        if (TextUtil.isEmpty(result.getErrorMsg())) {
            dialogHelper.setTitleContent(null, ResourcesHelper.getString(R.string.login_error));
        } else {
            dialogHelper.setTitleContent(null, result.getErrorMsg());
        }
        dialogHelper.setListener(listener);
        dialogHelper.show();
    }


    /**
     * 立即提交更改去数据
     */
    private void commitPreferenceImmdiately() {
        // Forces pending preference edits to be written at once; the callback does nothing.
        PreferenceEditorProxy.getInstance().commitImmediately(new PreferenceEditorProxy.PerferenceListener() {
            @Override
            public void onCommit() {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }


    /**
     * Fetches addresses only when home or company is missing; when both are set nothing happens
     * and the screen stays open.
     */
    private void updateAddr() {
        if (TextUtil.isEmpty(mPref.getHomeAddr())
                || TextUtil.isEmpty(mPref.getCompanyAddr())) {
            CommonRequest.getAddrLists(new ResponseListener<AddressList>() {
                @Override
                public void onFinish(AddressList obj) {
                    // 获取用户的家和公司地址信息
                    onGetAddressList(obj);
                    TraceDebugLog.debugLog("--sdk--------smscode updateAddr onFinish list:" + obj);
                }

                @Override
                public void onError(AddressList obj) {
                    DialogHelper.removeLoadingDialog();
                    super.onError(obj);
                }

                @Override
                public void onFail(AddressList obj) {
                    DialogHelper.removeLoadingDialog();
                    super.onFail(obj);
                }
            });
        }
    }

    private void onGetAddressList(AddressList obj) {

        // The success toast comes before validation, so it appears even when the address reply is
        // rejected.
        ToastHelper.showShortCompleted(R.string.login_success);

        // An invalid reply still closes the screen.
        if (!HttpHelper.validate(obj)) {
            DialogHelper.removeLoadingDialog();
            backToPrePage();
            return;
        }

        if (obj != null) {
            ArrayList<Address> adrsList = obj.getList();
            if (!CollectionUtil.isEmpty(adrsList)) {
                // Each entry overwrites the home or company slot, so with duplicates the last one
                // wins; entries of neither kind are ignored.
                for (Address address : adrsList) {
                    if (address.isHome()) {
                        mPref.setHomeAddr(address.getAddress());
                        mPref.setHomeName(address.getDisplayName());
                        mPref.setHomeLongitude(address.lng);
                        mPref.setHomeLatitude(address.lat);
                    } else if (address.isCompany()) {
                        mPref.setCompanyAddr(address.getAddress());
                        mPref.setCompanyName(address.getDisplayName());
                        mPref.setCompanyLongitude(address.lng);
                        mPref.setCompanyLatitude(address.lat);
                    }
                }
            }
        }

        // The screen closes once the list has been handled.
        DialogHelper.removeLoadingDialog();
        backToPrePage();
    }

    @Override
    public void onResume() {
        TraceDebugLog.debugLog("--sdk--------smscode resume----issendsms:" + isSendSms + " isGetCode:" + isGetCode + " isTakeCode:" + isTakeCode);
        isBack = true;
        // The order of the checks decides the path. An SMS send reported through 9000/9001 wins
        // and triggers auto login. Otherwise a code already read from an inbox SMS refreshes
        // addresses after a successful login. Otherwise a code requested through the "not received" link retries auto
        // login.
        if (isSendSms) {
            isSendSms = false;
            isTakeCode = false;
            autoLogin();
        } else if (isGetCode) {
            if (isLoggedIn) {
                updateAddr();
            }
        } else if (isTakeCode) {
            assistLogin();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the delayed check in onLogin skips the address refresh while paused.
        isBack=false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending send status and closes dialogs so none stay up after the screen is
        // stopped.
        isSendSms = false;
        if(dialogHelper!=null){
            dialogHelper.dismiss();
        }
        DialogHelper.removeLoadingDialog();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.addLog("l_page_sdk");
    }

    /**
     * 辅助登录
     */
    private void assistLogin() {
        // Runs the same steps as autoLogin for the path where the code came through the link.
        autoLogin();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        String phone = mPhone.getText().toString();
        if (TextUtil.isEmpty(phone) || !Utils.isNum(phone)) {
            ToastHelper.showLongInfo(R.string.phone_number_count);
            return;
        }

        TraceDebugLog.debugLog("--sdk------------------smscode  autoLogin():" + smsCode);
        // Without a server reply there is no code to try, so only the loading dialog is removed.
        if (smsCode != null) {
            // Showing the server's code in the field also runs codeWatcher, which updates the
            // submit button.
            mCode.setText(smsCode.code);
            DialogHelper.removeLoadingDialog();
            DialogHelper.loadingDialog(getActivity(), getString(R.string.checking_please_wait), false, null);
            // The old timer is cancelled and replaced so only one retry loop runs at a time.
            myTimer.cancel();
            countDown = 30;
            myTimer = new Timer();
            myTimer.scheduleAtFixedRate(myTask(), 300, 1000);
        } else {
            DialogHelper.removeLoadingDialog();
        }
    }


    /**
     * Builds a fresh task on each call because a TimerTask can be scheduled only once.
     */
    private TimerTask myTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // countDown is static, and autoLogin restores it to 30 before every run. The
                // timer starts 300 ms after scheduling and
                // ticks every 1000 ms. From 30, the decrement yields 29, 28 and so on, and
                // AUTO_LOGIN fires at 27, 24, … 3, which is nine attempts about three seconds
                // apart. At 0, AUTO_LOGIN_TIP fires and the timer stops.
                countDown--;
                // 每三秒尝试一次自动登录
                if (countDown >= 3 && (countDown % 3) == 0) {
                    mHandler.sendEmptyMessage(AUTO_LOGIN);
                }
                if (countDown <= 0) {
                    DialogHelper.removeLoadingDialog();
                    mHandler.sendEmptyMessage(AUTO_LOGIN_TIP);
                    myTimer.cancel();
                }
            }
        };
        return task;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSendSms = false;
        // Stops retries so no AUTO_LOGIN messages are posted after destruction, then unregisters
        // the SMS observer if it was created.
        myTimer.cancel();
        if(smsUtil!=null){
            smsUtil.unregisterSmsObserver();
        }
        TraceDebugLog.debugLog("--sdk--------smscode onDestroy----issendsms:" + isSendSms + " isGetCode:" + isGetCode);
    }


    private SMSUtil.SmsListener mSmsListener = new SMSUtil.SmsListener() {
        @Override
        public void onSmsChanged(Cursor cursor) {

            // SMSUtil passes a cursor on the changed message; it is closed here right after
            // reading type and body, so it must not be used afterwards.
            int smsType = cursor.getInt(cursor.getColumnIndex("type"));
            String sms = cursor.getString(cursor.getColumnIndex("body"));
            cursor.close();
            if (TextUtil.isEmpty(sms)) {
                return;
            }

            // Once the link path has been used, incoming messages are left to that path.
            if (isCodeClick) {
                return;
            }

            // Type 1 in the Android SMS provider is a received message; sent and draft messages
            // are skipped.
            if (smsType != 1) {
                return;
            }
            if (TextUtil.isEmpty(sms)) {
                return;
            }
            // Both app marker texts must appear; isGetCode is then set even if no code can be cut
            // out.
            if (sms.contains(BaseApplication.getAppContext().getString(R.string.didi_name_txt))
                    && (sms.contains(BaseApplication.getAppContext().getString(R.string.didi_name_verify_txt)))) {
                isGetCode = true;

                // The code is the text between the first "(" and the first ")": "code(4821) ..."
                // gives "4821"; a missing or misplaced bracket ends here.
                int startpos = sms.indexOf("(");
                int endpos = sms.indexOf(")");
                if (startpos < 0 || endpos <= startpos) {
                    return;
                }
                String code = sms.substring(startpos + 1, endpos);
                // Logs in only for a numeric code that differs from the field, unregistering first
                // so the same message cannot start a second login.
                if (Utils.isNum(code) && !code.equals(mCode.getText().toString())) {
                    smsUtil.unregisterSmsObserver();
                    mCode.setText(code);
                    login();
                }
            }
        }
    };


    /**
     * 获取拉新接口
     */
    private void getGuideFlag() {

        // Stores the city guide flag and activity settings after login: open 1 saves the activity
        // id and title, -1 switches it off, any other value leaves the stored setting.
        CarRequest.getGuideFlag(new ResponseListener<CarGuideFlag>() {

            @Override
            public void onSuccess(CarGuideFlag guideFlag) {

                // get pull graft flag from server, save
                CityListHelper.addCityGuideFlag(guideFlag);
                // Notifies city listeners with an empty first argument and the current city id
                // after the new flag is stored.
                LocationHelper.notifyCityChange("", LocationHelper.getCurrentCityId());
                Preferences.getInstance().setWxAgentFlag(guideFlag.isShowWxAgent);

                if (guideFlag.open == 1) {
                    Preferences.getInstance().setOpenActivity(true);
                    Preferences.getInstance().setActivityId(guideFlag.project_id);
                    Preferences.getInstance().setActivityName(guideFlag.title);
                } else if (guideFlag.open == -1) {
                    Preferences.getInstance().setOpenActivity(false);
                }

            }

            @Override
            public void onFail(CarGuideFlag guideFlag) {
                super.onFail(guideFlag);
            }

        });
    }

}

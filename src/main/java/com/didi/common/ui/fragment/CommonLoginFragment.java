/*
 * Runs a phone-number and verification-code login screen with two ways to get a code. In the
 * first, the send button requests a code by SMS, starts a 30-second countdown, and may register an
 * SMS observer that fills in the code and logs in. In the second, the "not received" link fetches
 * a message from the server, the device sends it, and Handler messages raise isSendSms or
 * isTakeCode so that onResume starts autoLogin. autoLogin retries the passport login on a timer. A
 * passport token goes to commonLogin, and the resulting app token and uid are saved to
 * Preferences. onLogin then notifies listeners, and updateAddr stores home and company addresses,
 * navigates back and may launch a web page, game or other activity named in the arguments.
 */
package com.didi.common.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.didi.car.model.CarGuideFlag;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.fragment.CarBookingFragment;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.GThirdTokenManager;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.VoucherHelper;
import com.didi.common.listener.ListenerHub;
import com.didi.common.listener.ThirdTokenListener;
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
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.recovery.RecoveryHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.game.activity.FoundWebActivity;
import com.didi.game.activity.GameActivity;
import com.didi.game.activity.GameEngineRuntimeActivity;
import com.didi.game.common.utils.O2OUtils;
import com.didi.game.model.H5game;
import com.didi.soso.location.LocationController;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.fragment.TaxiBookingFragment;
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
 * 登录页面
 *
 */
@SuppressLint("HandlerLeak")
public class CommonLoginFragment extends SlideFragment {
    /**
     * Argument key whose int value backToPrePage compares with FragmentMgr.FROM_SYNC_CALL to
     * choose the taxi realtime screen as the return target.
     */
    public static final String FROM_TAG = "from";
    public static final int FROM_SYNC_FRAGMENT = 0;
    public static final int FROM_CONFIRM_FRAGMENT = 1;

    /**
     * Posted 500 ms after the server-provided SMS is handed to SMSUtil; the handler then sets
     * isTakeCode, so the next onResume runs assistLogin.
     */
    private static final int TAKE_CODE = 2014;// 收到验证码
    /**
     * Static, so one value serves every instance of this fragment; autoLogin resets it to 30 and
     * each timer run lowers it by one.
     */
    private static int countDown = 30;
    /**
     * java.util.Timer runs its tasks on its own background thread; autoLogin replaces it, and
     * AUTO_LOGIN_TIP, passportLogin success and onDestroy cancel it.
     */
    private Timer myTimer = new Timer();
    private TextView tvNotReceived;
    private Preferences mPref;
    private EditText mPhone;
    private TextView mCheck;
    private EditText mCode;
    private TextView mStart;
    private TextView tipLink;
    /**
     * True only between onResume and onPause; the delayed runnable in onLogin fetches addresses
     * only while the page is in the foreground.
     */
    private boolean isBack;
    private boolean showInputMethod = false;
    /**
     * Raised by mHandler when SMSUtil reports the fallback SMS as sending or sent; onResume uses
     * it once to start autoLogin, and onStop and onDestroy clear it.
     */
    private boolean isSendSms = false;
    /**
     * Raised by the TAKE_CODE message and cleared on a passport login success or when onResume
     * takes the isSendSms branch.
     */
    private boolean isTakeCode = false;

    SMSUtil smsUtil = null;
    /**
     * Server reply from getServerCode holding the number to text, the message body and the code;
     * autoLogin and passportLogin read its code.
     */
    private CommonSMSCode smsCode;
    /**
     * Read by the AUTO_LOGIN_TIP message to pick the error text; while it is null or carries no
     * message, the generic retry text is shown.
     */
    private CommonToken tokenLogin = null;
    private DialogHelper dialogHelper = null;
    int loop = 0;

    private View mPhoneLayout;
    private View mCodeLayout;
    /**
     * Posted by the timer task once the countdown reaches zero, to show a failure dialog and stop
     * polling.
     */
    private static final int AUTO_LOGIN_TIP = 2012;
    private TimeCount mTimeCount;
    /**
     * Posted by the timer task on every third tick to send one passport login attempt of type
     * AUTO_LOGIN_RESULT.
     */
    private static final int AUTO_LOGIN = 2010;
    /**
     * Passport login type for a code the user typed; only this type shows error dialogs and the
     * blocking loading dialog.
     */
    private static final int LOGIN = 2006;
    private static final int AUTO_LOGIN_RESULT = 2011;
    /**
     * errno from a code request meaning the server wants the caller to offer voice verification
     * instead of SMS.
     */
    private static final int VOICE_VERIFICATION_ERRNO = 1002;

    /**
     * Set by the SMS observer once it accepts a message; it makes the "not received" link do
     * nothing and lets onResume run updateAddr after login.
     */
    private boolean isGetCode;
    /**
     * Set as soon as the "not received" link is tapped; from then on the SMS observer ignores
     * incoming messages.
     */
    private boolean isCodeClick;
    /**
     * Number for which a code was last requested; phoneWatcher compares it with new input to
     * decide whether to stop the running countdown.
     */
    private String oldPhone;
    /**
     * Phone stored in Preferences before loginListener overwrote it, passed to ListenerHub
     * together with the new number.
     */
    private String prevPhone;
    /**
     * Set by onLogin; onResume uses it with isGetCode to decide whether to fetch addresses.
     */
    private boolean isLoggedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Setup order matters: views must exist before listeners attach, and initData focuses the
        // keyboard on mCode, which initViews has just looked up.
        View mainView = inflater.inflate(R.layout.login, null);

        setTitlebar();
        initViews(mainView);
        setListeners();
        initData();

        return mainView;
    }

    /**
     * Reuses the shared title bar, pointing its back arrow at backListener and hiding the right
     * button.
     */
    private void setTitlebar() {
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector,
                backListener);
        titleBar.setTitle(R.string.login_title);
        titleBar.hideRight();
        TitleBarHelper.showTitleBar();
    }

    /**
     * Prefills the phone from Preferences and sets the initial enabled state of both buttons
     * before any watcher runs.
     */
    private void initViews(View mainView) {
        // 防止被底层View击穿
        UiHelper.shieldTouchEvent(mainView.findViewById(R.id.login_layout));

        smsUtil = new SMSUtil();
        mPref = Preferences.getInstance();

        mPhone = (EditText) mainView.findViewById(R.id.phone_number);
        mPhoneLayout = mainView.findViewById(R.id.phone_number_layout);
        mCodeLayout = mainView.findViewById(R.id.code_layout);

        String phoneNum = Preferences.getInstance().getPhone();
        mPhone.setText(phoneNum);
        // A prefilled number shows the phone box in its pressed style, the same look the focus
        // listener gives it.
        if (!TextUtil.isEmpty(phoneNum)) {
            mPhoneLayout
                    .setBackgroundResource(R.drawable.common_bg_input_pressed);
        } else {
            mPhoneLayout
                    .setBackgroundResource(R.drawable.common_bg_input_normal);
        }

        mCode = (EditText) mainView.findViewById(R.id.code);
        mCheck = (TextView) mainView.findViewById(R.id.check);
        // Send is enabled only for a stored value that is numeric and exactly 11 characters long;
        // an empty or 10-digit value leaves it disabled until phoneWatcher sees 11 digits.
        if (!TextUtil.isEmpty(phoneNum) && Utils.isNum(phoneNum) && phoneNum.length() == 11) {
            mCheck.setEnabled(true);
        } else {
            mCheck.setEnabled(false);
        }
        tvNotReceived = (TextView) mainView.findViewById(R.id.tv_not_received);
        tvNotReceived.setGravity(Gravity.CENTER);
        // The "not received" link stays hidden until TimeCount.onTick reaches 20 seconds or fewer.
        tvNotReceived.setVisibility(View.GONE);
        mStart = (TextView) mainView.findViewById(R.id.submit);
        // Submit starts disabled; codeWatcher and phoneWatcher enable it only for a 4-digit code
        // with an 11-digit phone.
        mStart.setEnabled(false);

        tipLink = (TextView) mainView.findViewById(R.id.tv_login_tip_link);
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

    /**
     * Fallback path when no SMS arrives: it stops SMS observation, validates the number, shows a
     * loading dialog and asks the server for a message that the device itself sends.
     */
    View.OnClickListener codeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	TraceDebugLog.debugLog("----------------smscode click isGetCode:"+isGetCode);
        	// Set before the isGetCode check, so even a tap that returns early stops the observer
        	// from auto-filling later messages.
        	isCodeClick = true;
        	
        	if(isGetCode){
        		return;
        	}
        	
        	smsUtil.unregisterSmsObserver();
        	
        	String numberString = mPhone.getText().toString().trim();
        	TraceDebugLog.debugLog("----------------smscode click numberString:"+numberString);
            // The length check runs before the format check, so a 10-digit entry gets the
            // digit-count toast and not the format error.
            if (numberString.length() != 11) {
                ToastHelper.showShortInfo(R.string.phone_number_count);
                return;
            }
            if (!Utils.checkPhoneNumber(numberString)) {
                ToastHelper.showShortInfo(R.string.phone_type_error);
                return;
            }

            DialogHelper.loadingDialog(getActivity(), BaseApplication
                    .getAppContext().getString(R.string.getting_code_please_wait), false,null);

            TraceLog.addLog("l_vcode_not_received");
            getServerCode();
            TraceDebugLog.debugLog("----------------smscode click getServerCode");
        }
    };

    /**
     * Keeps submit enabled exactly when the code is 4 numeric characters and the phone is 11
     * numeric characters; "123" or "12345" disables it.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = mCode.getText().toString();
            String phone = mPhone.getText().toString();
            // A non-numeric code disables submit, shows a toast and returns before the length
            // check below.
            if (!Utils.isNum(code)) {
            	mStart.setTextColor(getColorResources(R.color.light_gray));
                mStart.setEnabled(false);
                ToastHelper.showLongInfo(R.string.correct_code);
                return;
            }
            // A non-numeric phone returns without touching submit, leaving whatever state
            // phoneWatcher last set.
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
     * The two focus listeners keep at most one input box in the pressed style and open the
     * keyboard on the field that gained focus.
     */
    private View.OnFocusChangeListener phoneFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus) {
                mPhoneLayout
                        .setBackgroundResource(R.drawable.common_bg_input_pressed);
                mCodeLayout
                        .setBackgroundResource(R.drawable.common_bg_input_normal);
                Utils.showInputMethod(getActivity(), mPhone);
            } else {
                mPhoneLayout
                        .setBackgroundResource(R.drawable.common_bg_input_normal);
            }
        }
    };

    private View.OnFocusChangeListener codeFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus) {
                mCodeLayout
                        .setBackgroundResource(R.drawable.common_bg_input_pressed);
                mPhoneLayout
                        .setBackgroundResource(R.drawable.common_bg_input_normal);
                Utils.showInputMethod(getActivity(), mCode);
            } else {
                mCodeLayout
                        .setBackgroundResource(R.drawable.common_bg_input_normal);
            }
        }
    };

    /**
     * Recomputes both buttons on every phone edit; the numeric check toasts but does not return,
     * so the length rules below still run.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = mCode.getText().toString();
            String phone = mPhone.getText().toString();
            if (!Utils.isNum(phone)) {
                mCheck.setEnabled(false);
                mStart.setEnabled(false);
                ToastHelper.showLongInfo(R.string.phone_number_count);
            }
            // When an 11-character number differs from oldPhone, a running countdown is cancelled
            // and the send label restored, so a code can be requested for the new number at once.
            if (phone.length() == 11) {
            	// 判断是否修改号码。
                if (!phone.equals(oldPhone)) {
                	if(mTimeCount!= null){
                		mTimeCount.cancel();
                		mTimeCount = null;
                         mCheck.setText(R.string.check);
                	}
                    TraceLog.addLog("l_phone");

                }

                // Send is enabled for any 11-character entry; the number's format is checked later
                // in getSms.
                mCheck.setEnabled(true);
            } else {
                mCheck.setEnabled(false);
                mStart.setEnabled(false);
            }
            // A non-numeric code returns here, leaving submit as the length branch above set it.
            if (!Utils.isNum(code)) {
                return;
            }
            // Logs "l_vcode" on every edit that leaves both lengths valid, not only on the first.
            if (code.length() == 4 && phone.length() == 11) {
                TraceLog.addLog("l_vcode");
                mStart.setEnabled(true);
            } else {
                mStart.setEnabled(false);
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a second tap that Utils.isFastDoubleClick flags, so one press cannot
            // navigate back twice.
            if(Utils.isFastDoubleClick()){
               return;
            }
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            backToPrePage();
        }
    };

    /**
     * Stops the resend countdown, then picks a return target: the sync-call origin goes to the
     * taxi realtime screen, otherwise the fragment FragmentMgr reports for index 1 decides.
     */
    private void backToPrePage() { 
    	if(mTimeCount!= null){
    		mTimeCount.cancel();
    		mTimeCount = null;
    	}
        Bundle data = getArguments();
        if(data != null){
            int from = data.getInt(FROM_TAG);
            // This branch returns before the keyboard is hidden at the end of the method.
            if(from == FragmentMgr.FROM_SYNC_CALL){
                FragmentMgr.getInstance().showTaxiRealtimeFragmentFromAddr(data.getInt("item"));
                return;
            }
        }
		if (FragmentMgr.getInstance() != null) {
			SlideFragment fragment = FragmentMgr.getInstance().peekFragment(1);
			// With nothing reported at index 1, the method returns without navigating or hiding
			// the keyboard.
			if (fragment == null) {
				return;
			}
			// Booking screens are reached through RedirectEngine.booking with
			// Constant.isBookingSendable cleared; setup or splash screens go to home; any other
			// screen is simply popped.
			if (fragment instanceof TaxiBookingFragment
					|| fragment instanceof CarBookingFragment) {
				Constant.isBookingSendable = false;
				RedirectEngine.booking();
			} else if (fragment instanceof SetupFragment
					|| fragment instanceof SplashFragment) {
				RedirectEngine.home();
			} else {
				FragmentMgr.getInstance().backToPreFragment();
			}
		}
		if (getActivity() != null) {
			Utils.hideInputMethod(getActivity(), mCode);
		}
	}

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// On Constant.isPreRom the user is asked first whether SMS may be read; either answer
        	// still leads to getSms.
        	if(Constant.isPreRom){
        		showSMSDialog();
        	}else{
        		getSms();
        	}

            DidiApp.getInstance().playSound(R.raw.sfx_click);
        }
    };

    /**
     * Validates the number, optionally watches incoming SMS, and requests a code of type 0; the
     * type 1 request in verification is the voice path.
     */
    private void getSms() {
        String phone = mPhone.getText().toString().trim();
        if (!Utils.checkPhoneNumber(phone)) {
            ToastHelper.showShortError(R.string.phone_type_error);
            return;
        }
        // The observer is registered only if READ_SMS is granted and the user chose "allow" in
        // showSMSDialog; otherwise the code must be typed.
        if (Utils.checkUserPermission("android.permission.READ_SMS") && readSms) {
            smsUtil.registerSmsObserver(mSmsListener);
        }
        // Recorded before the request, so phoneWatcher treats any later change of the number as a
        // new target.
        oldPhone = phone;
        mCode.requestFocus();
        TraceLog.addLog("l_verify");

        PassPortRequest.getCode(phone, 0, new ResponseListener<BaseObject>() {

            @Override
            public void onError(BaseObject obj) {
                super.onError(obj);
                HttpHelper.validate(obj);
            }

            @Override
            public void onFail(BaseObject obj) {
                super.onFail(obj);
                HttpHelper.validateHttpState(obj.errno, null, false);
            }

            // onFinish does all result handling: it removes the loading dialog, gives errno 1002
            // to the voice dialog, and starts the 30-second countdown only for errno 0.
            @Override
            public void onFinish(BaseObject obj) {
                DialogHelper.removeLoadingDialog();
                if (isVoiceVerify(obj)) {
                    return;
                }
                if (obj.errno == 0) {
                    if (mTimeCount == null) {
                        // 30000 ms with a 1000 ms interval gives roughly thirty onTick calls; the
                        // same instance is reused on later successes.
                        mTimeCount = new TimeCount(30000, 1000);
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
    
    /**
     * Two-button dialog asking whether SMS may be read; smsListener turns the answer into readSms
     * before calling getSms.
     */
    private void showSMSDialog(){
    	if(getActivity() == null){
    		return;
    	}
    	DialogHelper dialog = new DialogHelper(getActivity());
		dialog.setIconType(CommonDialog.IconType.INFO);
		dialog.setTitleContent(null, "需要短信验证码进行登录，是否允许读取您的短信数据？");
		dialog.setButtonType(CommonDialog.ButtonType.TWO);
		dialog.setListener(smsListener);
		dialog.setCancelBtnText("拒绝");
		dialog.setSubmitBtnText("允许");
		dialog.show();
    }
    
    /*****************读短信权限收紧处理----start***********/
    private boolean readSms = false;
    /**
     * Both buttons continue to getSms; the only difference is whether readSms lets getSms register
     * the SMS observer.
     */
    private DialogHelper.DialogHelperListener smsListener = new DialogHelper.DialogHelperListener() {
		
		@Override
		public void cancel() {
			readSms = false;
			getSms();
		}
		
		@Override
		public void submit() {
			readSms = true;
			getSms();
		}
	};
    /*****************读短信权限收紧处理----end***********/

    private boolean isVoiceVerify(BaseObject obj) {
        // errno 1002 fills in the default voice-check text when errmsg is empty, opens the voice
        // dialog and returns true so callers stop handling the response.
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
     * Shows the server's message with two buttons; voiceListener handles the choice.
     */
    private void voiceDialog(String msg) {
        DialogHelper dialog = new DialogHelper(getActivity());
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(R.string.confirm_btn);
        dialog.setTitleContent(null, msg);
        dialog.setListener(voiceListener);
        dialog.show();
    }

    /**
     * Both buttons clear the loading dialog; only confirming starts the voice code request.
     */
    private DialogHelper.DialogHelperListener voiceListener = new DialogHelper.DialogHelperListener() {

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
     * Requests a code of type 1 for the typed number after the same format check getSms uses.
     */
    private void verification() {
        TraceLog.addLog("l_voice_verify");
        String phone = mPhone.getText().toString().trim();
        if (!Utils.checkPhoneNumber(phone)) {
            ToastHelper.showShortError(R.string.phone_type_error);
            return;
        }
        PassPortRequest.getCode(phone, 1, new ResponseListener<BaseObject>() {
            @Override
            public void onError(BaseObject obj) {
                super.onError(obj);
                HttpHelper.validate(obj);
            }

            @Override
            public void onFail(BaseObject obj) {
                super.onFail(obj);
                HttpHelper.validateHttpState(obj.errno, null, false);
            }

            @Override
            public void onFinish(BaseObject obj) {
                DialogHelper.removeLoadingDialog();
            }

            // An empty message shows the standard call tip, "ok" in any case (such as "OK") shows
            // nothing, and any other text is shown as a completion toast.
            @Override
            public void onSuccess(BaseObject obj) {
                LogUtil.d("-------------------getcode obj:" + obj.toString());
                if (TextUtil.isEmpty(obj.getErrorMsg())) {
                    ToastHelper
                            .showLongCompleteMessage(R.string.didi_call_tip);
                    return;
                }
                if ("ok".equals(obj.getErrorMsg().toLowerCase())) {
                    return;
                }
                ToastHelper.showShortCompleted(obj.getErrorMsg());
            }
        });
    }

    /**
     * Submit is disabled before login so repeated taps cannot start parallel requests; error, fail
     * and finish callbacks enable it again.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mStart.setEnabled(false);
            login();
        }
    };

    /**
     * Shared by the submit button and the SMS observer; only emptiness and digits are checked
     * here, and the code itself is checked by the server.
     */
    private void login() {
        DidiApp.getInstance().playSound(R.raw.sfx_click);
        TraceLog.addLog("l_login_confirm");
        if (TextUtil.isEmpty(mPhone.getText().toString())
                || !Utils.isNum(mPhone.getText().toString())) {
            ToastHelper.showLongInfo(R.string.phone_number_count);
            mStart.setEnabled(true);
            return;
        }
        passportLogin(LOGIN);
    }

    /**
     * Second login step: exchanges the passport token, phone and location for the app token
     * delivered to the given listener.
     */
    private void commonLogin(String phone, String token, String initLng,
            String initLat, ResponseListener<CommonToken> listener) {
        CommonRequest
                .commonLogin(phone, token, initLat, initLng, listener);
    }

    /**
     * Handles the app-token reply: on success it saves the session and runs the post-login work,
     * and on error or failure it clears the loading dialog and shows a toast.
     */
    ResponseListener<CommonToken> loginListener = new ResponseListener<CommonToken>() {

        @Override
        public void onSuccess(CommonToken obj) {
            super.onSuccess(obj);
            Preferences.getInstance().setToken(obj.getToken());
            Preferences.getInstance().setPsngrId(obj.getUid());
            // Must run before setPhone below, or prevPhone would already hold the new number.
            prevPhone = Preferences.getInstance().getPhone();
            Preferences.getInstance().setPhone(mPhone.getText().toString());
            // Commits the token, uid and phone right away through PreferenceEditorProxy before
            // later steps read them.
            commitPreferenceImmdiately();
            getGuideFlag();
            onLogin(obj);

            // The drive account is logged in only after the third-party token refreshes; a failed
            // refresh is ignored.
            GThirdTokenManager.refreshGThirdToken(true, new ThirdTokenListener() {
                @Override
                public void getNewThirdTokenSuccess(String newThirdToken) {
                    DriveAccountManager.getInstance().login(mPhone.getText().toString());
                }

                @Override
                public void getNewThirdTokenFail() {
                }
            });

        }

        @Override
        public void onError(CommonToken obj) {
            DialogHelper.removeLoadingDialog();
            // A null reply or empty message makes showErrorMsg fall back to the generic login
            // error text.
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
            // Runs after the other callbacks, so submit is enabled again whether the login
            // succeeded or not.
            mStart.setEnabled(true);
        }
    };

    /**
     * Post-login fan-out: loads user info, notifies listeners, saves the phone, starts background
     * requests and schedules the address update.
     */
    private void onLogin(CommonToken obj) {
        LogUtil.d("onLogin： token");
        UserInfoHelper.loadUserInfo();
        String newPhone = mPhone.getText().toString();
        isLoggedIn = true;
        // The stored phone was kept in prevPhone before loginListener overwrote it, so listeners
        // get both the previous and the new number.
        ListenerHub.notifyLogin(0, prevPhone, newPhone);
        TraceDebugLog.debugLog("----------smscode onLogin newPhone:"+newPhone+" isback:"+isBack);
        Preferences.getInstance().setPhone(newPhone);
        Utils.startTraceService(newPhone);
        // 红点提示
        VoucherHelper.getVoucherRedPointSupportFromServer();
        // 重启后恢复登录信息
        RecoveryHelper.getInstance().startRecoveryDelayed(4000);
        CommonRequest.doQueryHasNewMsg(null);
        TaxiRequest.uploadCid();
        // After 1000 ms addresses are fetched only if the page is still resumed; later, onResume
        // fetches them only when the code came from the SMS observer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isBack){
                    updateAddr();
                }
            }
        }, 1000);
    }

    /**
     * Fetches saved addresses only when the home or company address is missing; with both stored
     * nothing happens here, so no toast or back navigation follows.
     */
    private void updateAddr() {
        if (TextUtil.isEmpty(mPref.getHomeAddr())
                || TextUtil.isEmpty(mPref.getCompanyAddr())) {
            CommonRequest.getAddrLists(new ResponseListener<AddressList>() {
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

                // onGetAddressList runs from onFinish and validates the list itself, so storing is
                // skipped for a bad reply while navigation still happens.
                @Override
                public void onFinish(AddressList obj) {
                    onGetAddressList(obj);
                    TraceDebugLog.debugLog("----------smscode updateAddr onFinish list:"+obj);
                }
            });
        }
    }

    /**
     * Stores home and company entries, leaves the page, then uses the arguments to open the screen
     * that originally required login.
     */
    private void onGetAddressList(AddressList list) {
    	ToastHelper.showShortCompleted(R.string.login_success);
        // An invalid reply skips only the storing; the toast, dialog removal and navigation below
        // still run.
        if (HttpHelper.validate(list)) {
            ArrayList<Address> addrList = list.getList();
            if (!CollectionUtil.isEmpty(addrList)) {
                for (Address address : addrList) {
                    // Each entry is checked as home first, then company; when two entries have the
                    // same role, the later one overwrites the earlier.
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
        DialogHelper.removeLoadingDialog();
        // Navigation back happens before any new activity starts, so the new activity opens over
        // the previous screen.
        backToPrePage();
        Bundle data = getArguments();
        if (data != null) {
            if (data.getBoolean("isFromO2O")) {
                WebViewModel webModel = new WebViewModel();
                webModel.source = "found";
                webModel.url = data.getString("O2Ourl");
                webModel.customparams = O2OUtils.getBizParams(0, 100);
                Intent intent = new Intent(getActivity(),
                        FoundWebActivity.class);
                intent.putExtra("data_model", webModel);
                startActivity(intent);

            } else if (data.getBoolean("isFromGame", false)) {
                H5game game = (H5game) data.getSerializable("game");
                // A game with a plugin name opens in the engine runtime activity; one with an
                // empty name opens in the plain game activity.
                if (!TextUtils.isEmpty(game.getPluginName())) {
                    GameEngineRuntimeActivity.startActivity(getActivity(), game);
                } else {
                    GameActivity.startActivity(getActivity(), game);
                }

                // Clearing the arguments keeps a later call of this method from launching the same
                // game again.
                data.clear();
            }  else {
                WebViewModel webModel = (WebViewModel) data.getSerializable("data_model");
                if (webModel != null) {
                    try {
                        // The target activity is loaded by class name; if the class is missing the
                        // trace is printed and nothing is launched.
                        Class clazz = Class.forName(webModel.redirectClassName);
                        Intent intent = new Intent(getActivity(), clazz);
                        intent.putExtra("data_model", webModel);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                data.clear();
            }

        }


    }

    /**
     * Opens the keyboard on the code field and prepares the dialog helper used for the auto-login
     * failure tip.
     */
    private void initData() {
        if (getActivity() != null) {
            Utils.showInputMethod(getActivity(), mCode);
        }
        dialogHelper = new DialogHelper(getActivity());
        Preferences.getInstance().reset();
    }

    /**
     * Marks the page as foreground and then picks one branch by priority: a sent fallback SMS
     * starts autoLogin, a code from the SMS observer after login fetches addresses, and a queued
     * TAKE_CODE starts assistLogin.
     */
    @Override
    public void onResume() {
    	TraceDebugLog.debugLog("----------smscode resume----issendsms:"+isSendSms+" isGetCode:"+isGetCode+" isTakeCode:"+isTakeCode);
        isBack = true;
        if(isSendSms){
            isSendSms = false;
            // Both flags are cleared before autoLogin, so this resume starts polling only once.
            isTakeCode = false;
            autoLogin();
        }else if(isGetCode) {
            if(isLoggedIn){
                updateAddr();
            }
        }else if(isTakeCode){
            assistLogin();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isBack stops the delayed runnable in onLogin from fetching addresses while the
        // page is hidden.
        isBack = false;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the host does no default back handling after this custom
        // navigation.
        backToPrePage();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.addLog("l_page");
    }
    
    /**
     * 从服务端获取验证码短信内容，并由本机发送该短信。
     */
    private void getServerCode() {    	
        // Asks the server for a message to send on the user's behalf; on success the device sends
        // it and TAKE_CODE follows 500 ms later.
        CommonRequest.getServiceCodeChannel(mPhone.getText().toString(),
                new ResponseListener<CommonSMSCode>() {

                    @Override
					public void onSuccess(CommonSMSCode obj) {
                    }

                    @Override
                    public void onError(CommonSMSCode obj) {
                    	TraceDebugLog.debugLog("----------------smscode getServerCode onError:"+obj.toString());
                        super.onError(obj);
                        HttpHelper.validate(obj);
                    }

                    @Override
                    public void onFail(CommonSMSCode obj) {
                    	TraceDebugLog.debugLog("----------------smscode getServerCode onFail:"+obj.toString());
                        super.onFail(obj);
                        HttpHelper.validateHttpState(obj.errno, null, false);
                    }

                    @Override
                    public void onFinish(CommonSMSCode obj) {
                    	TraceDebugLog.debugLog("----------------smscode getServerCode onFinish:"+obj.toString());
                        // A voice-verification reply takes precedence and stops the SMS path.
                        if (isVoiceVerify(obj)) {
                            return;
                        }
                        if (obj.errno == 0) {
                            smsCode = obj;
                            // mHandler receives SMSUtil's sending and success messages, which
                            // raise isSendSms.
                            smsUtil.sendSms(getActivity(), smsCode.phoneNumber,
                            		smsCode.content, mHandler);          
                            mHandler.sendEmptyMessageDelayed(TAKE_CODE, 500); 
                        }
                    }
                });
    }
    
    /**
     * Returns 0, an ARGB value that is fully transparent, when the fragment is detached instead of
     * looking up the color.
     */
    private int getColorResources(int resId){
    	if(!isDetached()){
    		return ResourcesHelper.getColor(resId);
    	}
    	return 0;
    }
    
    
    
    /**
     * Created with the fragment, so messages from the timer thread and SMSUtil are handled on the
     * thread that built it; they are dropped when the fragment is not added.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!isAdded()){
            	return;
            }
            switch (msg.what) {
                case AUTO_LOGIN:
                    TraceDebugLog.debugLog("---------smscode autologin");
                    passportLogin(AUTO_LOGIN_RESULT);
                    break;
                case AUTO_LOGIN_TIP:
                    // The helper from initData is reused; a new one is made only if it is missing.
                    if(dialogHelper == null){
                        dialogHelper = new DialogHelper(getActivity());
                    }
                    if(tokenLogin != null && !TextUtil.isEmpty(tokenLogin.getErrorMsg())){
                        dialogHelper.setTitleContent(null, tokenLogin.getErrorMsg());
                        dialogHelper.setListener(null);
                        dialogHelper.show();
                    }else{
                        dialogHelper.setTitleContent(null, getString(R.string.check_failed_try_again));
                        dialogHelper.setListener(null);
                        dialogHelper.show();
                    }
                    // Both cancel and purge stop further polling once the failure tip is shown.
                    if(myTimer != null){
                        myTimer.cancel();
                        myTimer.purge();
                    }
                    break;
                // Sending and sent are treated the same: either one makes the next onResume start
                // autoLogin.
                case SMSUtil.SMS_SUCCESSED:
                case SMSUtil.SMS_SENDING:
                	TraceDebugLog.debugLog("---------smscode CommonLogin SMS_SUCCESSED");
                    isSendSms = true;
                    break;
                case TAKE_CODE:    
                	isTakeCode = true;
                	break;
            }
        }
    };

    /**
     * Puts the server's code into the field and starts a timer that retries the passport login
     * every third second for about 30 seconds.
     */
    private void autoLogin() {
        if (TextUtil.isEmpty(mPhone.getText().toString()) || !Utils.isNum(mPhone.getText().toString())){
            ToastHelper.showLongInfo(R.string.phone_number_count);
            return;
        }
        TraceDebugLog.debugLog("--------------------smscode  autoLogin():"+smsCode);
        // Without a server reply there is no code to try, so the loading dialog is cleared and
        // polling never starts.
        if (smsCode != null) {
            // Setting the text runs codeWatcher, which enables submit when the code is 4 digits.
            mCode.setText(smsCode.code);
        } else {
            DialogHelper.removeLoadingDialog();
            return;
        }

        DialogHelper.removeLoadingDialog();
        DialogHelper.loadingDialog(getActivity(),getString(R.string.checking_please_wait),false,null);
        if(myTimer != null){
            myTimer.cancel();
        }
        // The first run comes after 300 ms and the rest every 1000 ms; countDown falls 29, 28, 27,
        // so attempts fire at 27, 24, down to 3 (nine tries) and the tip at 0, about 29.3 s in.
        countDown = 30;
        myTimer = new Timer();
        myTimer.scheduleAtFixedRate(myTask(), 300, 1000);
    }
    
    /**
     * Used by onResume's TAKE_CODE branch; it behaves exactly like autoLogin.
     */
    private void assistLogin(){
        autoLogin();
    }
    //倒计时Timer
    private TimerTask myTask() {
        // The task runs on the Timer thread and reaches login code only through mHandler messages.
        TimerTask taskThird = new TimerTask() {
            @Override
            public void run() {
                countDown--;
                // For example, at countDown 24 an attempt is posted, at 23 and 22 nothing, and at
                // 21 the next one.
                if (countDown >= 3 && countDown % 3 == 0) {
                    mHandler.sendEmptyMessage(AUTO_LOGIN);
                }
                if (countDown <= 0) {
                    DialogHelper.removeLoadingDialog();
                    mHandler.sendEmptyMessage(AUTO_LOGIN_TIP);
                    // Cancels whatever timer the field holds, which is the one autoLogin created
                    // for this task.
                    myTimer.cancel();
                }
            }
        };
        return taskThird;
    }


    /**
     * Sends the phone and code to the passport service; LOGIN uses the typed code, while auto
     * types prefer the server's code when it is longer than 4 characters.
     */
    private void passportLogin(final int type) {
        final String username = mPhone.getText().toString();
        String code = mCode.getText().toString();
        TraceDebugLog.debugLog("-----------smscode passprt:"+code);
        if(type == LOGIN){
        	mStart.setEnabled(false);
        }else{
        	// For example, a server code "123456" replaces the field text, while a 4-character
        	// server code keeps the field, which autoLogin already set to the same value.
        	if(smsCode != null && smsCode.code.length()>4){
        		code = smsCode.code;
        	}
        }
        
        TraceDebugLog.debugLog("-----------smscode passprt2:"+code+" type:"+type);
        final String initLat = LocationController.getInstance().getLatString();
        final String initLng = LocationController.getInstance().getLngString();
        PassPortRequest.passportLogin(type, username, code,
                new ResponseListener<CommonPassPortToken>() {
            // 重写方法，当获取失败后，向用户提示失败信息
            private int reuqestType = type;

            // On success this clears isTakeCode, reports analytics with an MD5 of the phone, and
            // always continues to commonLogin, whether the login was typed or automatic.
            @Override
            public void onSuccess(CommonPassPortToken obj) {
            	isTakeCode = false;
            	TraceDebugLog.debugLog("-----------smscode success:"+obj.toString());
                TalkingDataAppCpa.onLogin(MD5.toMD5(mPhone.getText().toString()));
                TalkingDataAppCpa.onRegister(MD5.toMD5(mPhone.getText().toString()));
                //两种登录方式，都走这个。不只是非自动登录方式走这个
                commonLogin(username, obj.getToken(), initLng, initLat,loginListener);

                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("channel", MarketChannelHelper.getChannelID() + "");
                TCAgent.onEvent(getActivity(), "onRegister", "Channel",
                        eventMap);
                TCAgent.onEvent(getActivity(),type==LOGIN?"l_login_ok":"l_login_ok_auto");

                // A successful auto attempt stops the retry timer so no further requests are
                // posted.
                if (reuqestType != LOGIN) {
                    myTimer.cancel();
                }
            }

            @Override
            public void onError(CommonPassPortToken obj) {
            	DialogHelper.removeLoadingDialog();
                mStart.setEnabled(true); 
                TraceDebugLog.debugLog("-----------smscode error:"+obj.toString());
                // Only a manual submit shows an error dialog; failed auto attempts stay silent so
                // the timer can try again.
                if (reuqestType == LOGIN) {
                    showDialog(obj);
                }
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("error_info", String.valueOf(obj.getErrorCode()));
                TCAgent.onEvent(MainActivity.getActivity(), "l_login_fail",
                        "", eventMap);
                TraceLog.addLog("l_login_fail");
            }

            @Override
            public void onFail(CommonPassPortToken obj) {
            	DialogHelper.removeLoadingDialog();
                mStart.setEnabled(true);
                TraceDebugLog.debugLog("-----------smscode fail:"+obj.toString());
                if (reuqestType == LOGIN) {
                    showDialog(obj);
                }
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("error_info", String.valueOf(obj.getErrorCode()));
                TCAgent.onEvent(MainActivity.getActivity(), "l_login_fail",
                        "", eventMap);
                TraceLog.addLog("l_login_fail");

            }

            @Override
            public void onFinish(CommonPassPortToken obj) {
            	TraceDebugLog.debugLog("-----------smscode finish:"+obj.toString());                
            }
        });
        // The loading dialog is shown after the request is queued and only for a manual submit;
        // auto attempts rely on autoLogin's dialog.
        if (type == LOGIN) {
            DialogHelper.loadingDialog(getActivity(),ResourcesHelper.getString(R.string.wait_logining),true,null);
        }
    }

    /**
     * Shows the server message when present, otherwise the generic login error text.
     */
    private void showErrorMsg(String msg) {
        String text = ResourcesHelper.getString(R.string.login_error);
        if (!TextUtil.isEmpty(msg)) {
            text = msg;
        }
        ToastHelper.showLongError(text);
    }

    /**
     * 倒计时
     */
    private class TimeCount extends CountDownTimer {
        /**
         * TimeCount drives the send button's countdown label and shows the "not received" link
         * near its end.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the send button is re-enabled in white with its original label
         * so a new code can be requested.
         */
        @Override
        public void onFinish() {
        	if(mCheck != null){
        		mCheck.setTextColor(getColorResources(R.color.text_color_white));
                mCheck.setEnabled(true);
                mCheck.setText(R.string.check);
        	}
        }

        /**
         * Each tick disables send and shows the remaining seconds; millisUntilFinished 20500 gives
         * countLeft 20, which makes the "not received" link visible.
         */
        @Override
		public void onTick(long millisUntilFinished) {
        	if(mCheck != null){
        		mCheck.setEnabled(false);
                mCheck.setTextColor(getColorResources(R.color.light_ssss_gray));
        		if(getActivity() != null){
        			int countLeft = (int) (millisUntilFinished / 1000);
        			if (countLeft <= 20) {
						tvNotReceived.setVisibility(View.VISIBLE);
					}
                    mCheck.setText(countLeft + getActivity().getString(R.string.second));
        		}
        	}
        }
    }

    /**
     * Listener for passport error dialogs: only submitOnly acts, and only while showInputMethod is
     * true, clearing the code and reopening the keyboard after 300 ms.
     */
    private CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {
        @Override
        public void thirdClick() {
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
    };


    /**
     * Builds a new helper each time and stores it in dialogHelper, so onStop dismisses the most
     * recent error dialog.
     */
    private void showDialog(final CommonPassPortToken obj) {
        if(getActivity() == null){
        	return;
        }
        dialogHelper = new DialogHelper(getActivity());
        if (TextUtil.isEmpty(obj.getErrorMsg())) {
            dialogHelper.setTitleContent(null,ResourcesHelper.getString(R.string.login_error));
        } else {
            dialogHelper.setTitleContent(null,obj.getErrorMsg());
        }
        dialogHelper.setListener(listener);
        dialogHelper.show();
    }

    @Override
    public void onDestroy() {
        // Stops the retry timer and the SMS observer so neither outlives the fragment.
        super.onDestroy();
        isSendSms = false;
        if(myTimer != null){
            myTimer.cancel();
        }
        if(smsUtil != null){
        	smsUtil.unregisterSmsObserver();
        }
        TraceDebugLog.debugLog("----------smscode onDestroy----issendsms:"+isSendSms+" isGetCode:"+isGetCode);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing isSendSms here means a resume after a stop does not start autoLogin from an
        // earlier send.
        isSendSms = false;
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        DialogHelper.removeLoadingDialog();
    }

    /**
     * Forces the pending preference edits to be written at once; the completion callback does
     * nothing.
     */
    private void commitPreferenceImmdiately() {
        PreferenceEditorProxy.getInstance().commitImmediately( new PreferenceEditorProxy.PerferenceListener() {
			@Override
			public void onCommit() {
			}
		});
    }

    /**
     * Fetches car guide settings after login and stores them: open == 1 saves the activity id and
     * name, open == -1 turns the activity off, and any other value leaves those preferences
     * unchanged.
     */
    private void getGuideFlag() {
        CarRequest.getGuideFlag(
                new ResponseListener<CarGuideFlag>() {
                    @Override
                    public void onSuccess(CarGuideFlag obj) {
                        CityListHelper.addCityGuideFlag(obj);
                        // Re-announces the current city with an empty first argument so city
                        // listeners pick up the new guide flag.
                        LocationHelper.notifyCityChange("", LocationHelper.getCurrentCityId());
                        Preferences.getInstance()
								.setWxAgentFlag(obj.isShowWxAgent);
                        if (obj.open == 1) {
                            Preferences.getInstance().setOpenActivity(true);
                            Preferences.getInstance().setActivityId(obj.project_id);
                            Preferences.getInstance().setActivityName(obj.title);
                        } else if (obj.open == -1) {
                            Preferences.getInstance().setOpenActivity(false);
                        }
                    }

                    @Override
                    public void onFail(CarGuideFlag obj) {
                        super.onFail(obj);
                    }
                });
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 按窗口尺寸调整布局大小
        super.onViewCreated(view, savedInstanceState);
        // Scales the whole view tree to the window size after the base class has finished its own
        // setup.
        WindowUtil.resizeRecursively(view);
    }

    /**
     * Reads the newest SMS the observer reports and, when it looks like this service's code
     * message, fills in the code and logs in.
     */
    private SMSUtil.SmsListener mSmsListener = new SMSUtil.SmsListener() {

		@Override
		public void onSmsChanged(Cursor cur) {
			// In the Android SMS provider, type 1 marks a received (inbox) message; sent or draft
			// messages are skipped below.
			int type = cur.getInt(cur.getColumnIndex("type"));
			final String sb = cur.getString(cur.getColumnIndex("body"));
    		cur.close();
    		// Messages are ignored if the body is empty, if the user took the "not received" path,
    		// if the message was not received, or if the body lacks either of the two expected
    		// marker strings.
    		if(TextUtil.isEmpty(sb) || 
    				isCodeClick || 
					type != 1 ||
    				TextUtil.isEmpty(sb) ||
    				!sb.contains(BaseApplication.getAppContext().getString(R.string.didi_name_txt)) || 
    				!sb.contains(BaseApplication.getAppContext().getString(R.string.didi_name_verify_txt))){
    			return;
    		}
    		isGetCode = true;
    		// The code is the text between the first "(" and the first ")"; for example, a body
    		// containing "(4821)" yields "4821".
    		String code = sb.substring(sb.indexOf("(")+1,sb.indexOf(")"));
    		// Only a numeric code different from the field triggers login, so a repeated
    		// notification for the same message does not log in twice.
    		if(Utils.isNum(code) && !code.equals(mCode.getText().toString())){
    			smsUtil.unregisterSmsObserver();
    			mCode.setText(code);                
    			login();
    		}

		}
	};
	
	/**
	 * Opens the service terms page in WebActivity, with the title taken from resources.
	 */
	private View.OnClickListener tipLinkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			WebViewModel webViewModel = new WebViewModel();
			webViewModel.title = ResourcesHelper
					.getString(R.string.law_web_title);
			webViewModel.url = Constant.TAXI_SERVICE_TERM_WEB_URL;
			Intent intent = new Intent(MainActivity.getActivity(),
					WebActivity.class);
			intent.putExtra("data_model", webViewModel);
			startActivity(intent);
		}
	};

}

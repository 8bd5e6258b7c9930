/*
 * Runs phone-number login by verification code. The user can get the code by text message, by
 * voice call, or through the not-received link, where the server returns a code plus a message
 * that the device sends itself. A typed or captured code goes through passportLogin for a passport
 * token, then through commonLogin and loginListener for a session token, and onLogin saves the
 * login and starts follow-up loads. The activity finishes only when the role-info load and the
 * address step have both reported to backToPrePage. Flags set by callbacks and Handler messages
 * (isSendSms, isGetCode, isTakeCode) decide which automatic step onResume runs next.
 */
package com.didi.beatles.business.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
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

// 登录界面
@SuppressLint("HandlerLeak")
public class BtsLoginActivity extends BtsBaseAc{

    private BtsTitleBar mTitleBar;
    private EditText mPhone, mCode;
    private View mPhoneLayout;
    private View mCodeLayout;
    private TextView mCheck;
    private TextView mStart;
    private TextView tvNotReceived;
    private Preferences mPref;
    /**
     * Read by the AUTO_LOGIN_TIP case for its error text; when it is null or has no message, that
     * case shows the generic check-failed text instead.
     */
    private CommonToken tokenLogin = null;
    /**
     * Checked and cleared by listener.submitOnly; only while it is true does closing the error
     * dialog clear and refocus the code box.
     */
    private boolean showInputMethod = false;
    /**
     * Set by mHandler when SMSUtil reports the outgoing message as sending or sent. onResume
     * consumes it to start autoLogin, and onStop and onDestroy clear it.
     */
    private boolean isSendSms = false;
    /**
     * Set by the SMS observer once an incoming message matches the verification text. It turns the
     * not-received click into a no-op and makes onResume go to updateAddr.
     */
    private boolean isGetCode;// 是否已经成功获取验证码
    /**
     * Once the not-received link is tapped, the SMS observer ignores every later message.
     */
    private boolean isCodeClick;// 验证码是否被点击
    SMSUtil smsUtil = null;//短信广播接受者
    private DialogHelper dialogHelper = null;
    /**
     * Number the last code request was sent for. phoneWatcher compares against it and resets the
     * countdown when a different 11-character number is typed.
     */
    private String oldPhone;// 旧的电话号码
    /**
     * Created on the first successful code request and reused after that; phoneWatcher cancels and
     * nulls it when the number changes.
     */
    private TimeCount mTimeCount;
    /**
     * Set only when getServerCode gets errno 0. While it is null, autoLogin does nothing but
     * remove the loading dialog.
     */
    private CommonSMSCode smsCode;// 服务器获取验证码
    /**
     * Codes for mHandler. AUTO_LOGIN is posted from the timer thread on every third tick,
     * AUTO_LOGIN_RESULT is the auth type for those automatic attempts, and AUTO_LOGIN_TIP reports
     * that the polling window ran out.
     */
    private static final int AUTO_LOGIN = 2010;
    private static final int AUTO_LOGIN_RESULT = 2011;
    private static final int AUTO_LOGIN_TIP = 2012;
    /**
     * isVoiceVerify checks every code response against this value.
     */
    private static final int VOICE_VERIFICATION_ERRNO = 1002;//语音验证错误码
    /**
     * Auth type for a manual submit. passportLogin uses it to decide whether to disable the
     * button, show the blocking dialog and show failure dialogs.
     */
    private static final int LOGIN = 2006;
    /**
     * Ticks left in the automatic-login window. It is static, so all instances of this activity
     * share it, and autoLogin resets it to 30 before each new timer.
     */
    private static int countDown = 30;
    /**
     * A cancelled java.util.Timer accepts no new tasks, which is why autoLogin replaces this
     * object instead of rescheduling it. onDestroy cancels it.
     */
    private Timer myTimer = new Timer();
    /**
     * True between onResume and onPause; onLogin's delayed address load runs only while this is
     * true.
     */
    private boolean isBack;
    /**
     * Posted 500 ms after the outgoing message is handed to SMSUtil. It sets isTakeCode so the
     * next onResume can run assistLogin.
     */
    private static final int TAKE_CODE = 2014;

    public static final String FROM_TAG = "from";

    public static final int FROM_SYNC_FRAGMENT = 0;

    public static final int FROM_CONFIRM_FRAGMENT = 1;

    /**
     * Built on the main thread when the activity is constructed, so messages sent from the Timer
     * thread and from SMSUtil are handled on the UI thread, where views and dialogs may be
     * touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 短信发送成功
                case SMSUtil.SMS_SUCCESSED:
                // Both the sending and the sent status set isSendSms. The automatic login itself
                // starts only in the next onResume.
                case SMSUtil.SMS_SENDING:
                    TraceDebugLog.debugLog("---------smscode CommonLogin SMS_SUCCESSED");
                    isSendSms = true;
                    break;
                case AUTO_LOGIN:
                    TraceDebugLog.debugLog("---------smscode autologin");
                    // A non-LOGIN auth type makes passportLogin skip the button and dialog
                    // handling and report failures only to the logs.
                    passportLogin(AUTO_LOGIN_RESULT);
                    break;
                case AUTO_LOGIN_TIP:
                    if (dialogHelper == null) {
                        dialogHelper = new DialogHelper(BtsLoginActivity.this);
                    }
                    if (tokenLogin != null
                            && !TextUtil.isEmpty(tokenLogin.getErrorMsg())) {
                        dialogHelper.setTitleContent(null, tokenLogin.getErrorMsg());
                        dialogHelper.setListener(null);
                        dialogHelper.show();
                    } else {
                        dialogHelper.setTitleContent(null, getString(R.string.check_failed_try_again));
                        dialogHelper.setListener(null);
                        dialogHelper.show();
                    }

                    break;
                case TAKE_CODE:
                    // Consumed by onResume, which runs assistLogin when neither isSendSms nor
                    // isGetCode is set.
                    isTakeCode = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passed to the login error dialogs that showDialog builds; submitOnly is the only callback
     * here with any effect.
     */
    private CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {

        @Override
        public void cancel() {
        }

        @Override
        public void thirdClick() {
        }

        @Override
        public void submitOnly() {
            if (showInputMethod) {
                showInputMethod = false;
                // Runs 300 ms later instead of inline, so the code box is cleared, refocused and
                // given the keyboard after the dialog has had time to close.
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
        public void submit() {
        }

        @Override
        public void secondClick() {
        }

        @Override
        public void firstClick() {
        }
    };
    private View.OnFocusChangeListener codeFocusChangeListener;
    private View.OnClickListener backListener;
    private TextView tipLink;
    private TextView.OnClickListener tipLinkListener;

    /**
     * Finishes without setting a result, so a caller that used startActivityForResult gets the
     * default cancelled result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: setTitlebar and setListeners use listener fields the constructor
        // assigned, and setListeners needs the views that initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_login_activity);
        setTitlebar();
        initViews();
        setListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSendSms = false;
        // smsUtil was created in initViews. Unregistering here stops SMS callbacks, and cancelling
        // the timer ends any pending automatic-login polls.
        smsUtil.unregisterSmsObserver();
        myTimer.cancel();
        TraceDebugLog.debugLog("----------smscode onDestroy----issendsms:" + isSendSms + " isGetCode:" + isGetCode);
    }

    @Override
    public void onResume() {
        TraceDebugLog.debugLog("----------smscode resume----issendsms:" + isSendSms + " isGetCode:" + isGetCode + " isTakeCode:" + isTakeCode);
        isBack = true;
        // At most one follow-up runs per resume, in this priority: a sent message starts the
        // polling login, a captured code goes on to the address step, and a pending assisted code
        // retries the assisted login.
        if (isSendSms) {
            isSendSms = false;
            // Clearing isTakeCode here keeps a later resume from starting the same polling a
            // second time.
            isTakeCode = false;
            autoLogin();
        } else if (isGetCode) {
            updateAddr();
        } else if (isTakeCode) {
            assistLogin();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isBack = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Because the flag is dropped here, the next resume starts autoLogin only if an SMS status
        // arrives after this stop.
        isSendSms = false;
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        DialogHelper.removeLoadingDialog();
    }


    private void initViews() {
        UiHelper.shieldTouchEvent(findViewById(R.id.login_layout));
        smsUtil = new SMSUtil();
        mPref = Preferences.getInstance();

        mPhone = (EditText) findViewById(R.id.phone_number);
        mPhoneLayout = findViewById(R.id.phone_number_layout);
        mCodeLayout = findViewById(R.id.code_layout);

        // Prefills the last stored number and highlights its box when it is not empty.
        String phomeNumber = Preferences.getInstance().getPhone();
        mPhone.setText(phomeNumber);
        if (!TextUtil.isEmpty(phomeNumber)) {
            mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);
        } else {
            mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
        }

        mCode = (EditText) findViewById(R.id.code);
        mCheck = (TextView) findViewById(R.id.check);
        // The send button starts enabled only for an 11-character all-digit value, the same length
        // rule phoneWatcher applies.
        if (!TextUtil.isEmpty(phomeNumber) && Utils.isNum(phomeNumber) && phomeNumber.length() == 11) {
            mCheck.setEnabled(true);
        } else {
            mCheck.setEnabled(false);
        }

        tvNotReceived = (TextView) findViewById(R.id.tv_not_received);
        tvNotReceived.setGravity(Gravity.CENTER);
        // Stays hidden until TimeCount shows 20 seconds or less.
        tvNotReceived.setVisibility(View.GONE);

        mStart = (TextView) findViewById(R.id.submit);
        // Submit stays disabled until a watcher sees a 4-character code and an 11-character
        // number.
        mStart.setEnabled(false);


        tipLink = (TextView) findViewById(R.id.tv_login_tip_link);
    }

    private void setTitlebar() {
        mTitleBar = (BtsTitleBar) findViewById(R.id.login_title_bar);
        // backListener is already non-null because the constructor assigns it before onCreate
        // runs.
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
        mTitleBar.setTitle(R.string.login_title);
        mTitleBar.hideRight();
    }

    private void initData() {
        Utils.showInputMethod(BtsLoginActivity.this, mCode);
        dialogHelper = new DialogHelper(BtsLoginActivity.this);
        Preferences.getInstance().reset();
    }

    /**
     * 辅助登录
     */
    private void assistLogin() {
        // Runs the same polling as the sent-message path; the server-issued code in smsCode is
        // what gets submitted.
        autoLogin();
    }

    private void autoLogin() {
        // Shows the code from smsCode and polls passportLogin from a fresh timer. Worked example:
        // countDown starts at 30 and the first tick comes after 300 ms, then one tick per second
        // (29, 28, 27 and so on). Polls fire at 27, 24 and so on down to 3, nine in all. At 0,
        // about 29.3 s in, the tip dialog shows. Without a number that is non-empty and numeric,
        // only a toast appears.
        if (!TextUtil.isEmpty(mPhone.getText().toString()) && Utils.isNum(mPhone.getText().toString())) {// 电话号码不为空
            TraceDebugLog.debugLog("--------------------smscode  autoLogin():" + smsCode);
            if (smsCode != null) {
                mCode.setText(smsCode.code);
                DialogHelper.removeLoadingDialog();
                DialogHelper.loadingDialog(this, getString(com.garvidor.didi.psnger.R.string.checking_please_wait), false, null);
                // The old timer is cancelled first so two tasks never decrement the shared
                // countDown at the same time.
                myTimer.cancel();
                countDown = 30;
                myTimer = new Timer();
                myTimer.scheduleAtFixedRate(myTask(), 300, 1000);
            } else {
                DialogHelper.removeLoadingDialog();
            }
        } else {
            ToastHelper.showLongInfo(R.string.phone_number_count);
        }
    }

    private TimerTask myTask() {
        // Runs on the Timer's own thread, so it touches no views and only posts to mHandler.
        return new TimerTask() {

            @Override
            public void run() {
                countDown--;
                // Every third remaining tick, from 27 down to 3, triggers one automatic login
                // attempt.
                if (countDown >= 3 && countDown % 3 == 0) {
                    mHandler.sendEmptyMessage(AUTO_LOGIN);
                }

                // Reaching zero ends the window: the loading dialog goes, the tip is posted, and
                // the timer is cancelled so countDown stays at 0.
                if (countDown <= 0) {
                    DialogHelper.removeLoadingDialog();
                    mHandler.sendEmptyMessage(AUTO_LOGIN_TIP);
                    myTimer.cancel();
                }
            }
        };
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
     * Not-received link: asks the server for a code together with a message the device should send
     * itself.
     */
    View.OnClickListener codeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TraceDebugLog.debugLog("----------------smscode click isGetCode:" + isGetCode);
            // Set before the early return, so the SMS observer ignores incoming messages from now
            // on even when a code was already captured.
            isCodeClick = true;
            if (isGetCode) {
                return;
            }
            // Stops watching incoming messages before switching to the assisted path.
            smsUtil.unregisterSmsObserver();
            String numberString = mPhone.getText().toString().trim();
            TraceDebugLog.debugLog("----------------smscode click numberString:" + numberString);
            // Length is checked first, then the format through Utils.checkPhoneNumber, each
            // failure with its own toast.
            if (numberString.length() != 11) {
                ToastHelper.showShortInfo(R.string.phone_number_count);
                return;
            }

            if (!Utils.checkPhoneNumber(numberString)) {
                ToastHelper.showShortInfo(R.string.phone_type_error);

                return;
            }

            // getServerCode never removes this dialog. autoLogin replaces it, and onStop removes
            // it.
            DialogHelper.loadingDialog(BtsLoginActivity.this, BaseApplication
                            .getAppContext().getString(R.string.getting_code_please_wait),
                    false, null);
            TraceLog.addLog("l_vcode_not_received");
            getServerCode();
            TraceDebugLog.debugLog("----------------smscode click getServerCode");
        }
    };

    // 服务器获取验证码
    private void getServerCode() {
        // The response's errno picks the path. 1002 switches to the voice dialog. 0 stores the
        // code and has SMSUtil send the returned content to the returned number. Any other value
        // does nothing in onFinish.
        CommonRequest.getServiceCodeChannel(mPhone.getText().toString(), new ResponseListener<CommonSMSCode>() {
            @Override
            public void onFinish(CommonSMSCode obj) {
                TraceDebugLog.debugLog("----------------smscode getServerCode onFinish:" + obj.toString());
                if (isVoiceVerify(obj)) {
                    return;
                }
                if (obj.errno == 0) {

                    smsCode = obj;

                    // mHandler receives SMSUtil's send-status messages, which set isSendSms.
                    smsUtil.sendSms(BtsLoginActivity.this, smsCode.phoneNumber, smsCode.content, mHandler);
                    // TAKE_CODE arrives half a second later whatever the send status is, so a
                    // resume can still run the assisted login when no status message comes.
                    mHandler.sendEmptyMessageDelayed(TAKE_CODE, 500);
                }
            }

            @Override
            public void onSuccess(CommonSMSCode obj) {
            }

            @Override
            public void onError(CommonSMSCode obj) {
                TraceDebugLog.debugLog("----------------smscode getServerCode onError:" + obj.toString());
                super.onError(obj);
                HttpHelper.validate(obj);
            }

            @Override
            public void onFail(CommonSMSCode obj) {
                TraceDebugLog.debugLog("----------------smscode getServerCode onFail:" + obj.toString());
                super.onFail(obj);

                HttpHelper.validateHttpState(obj.errno, null, false);
            }
        });

    }

    /**
     * Enables submit for exactly 4 code characters plus 11 number characters. For example, a code
     * of 1234 with an 11-digit number enables it, and 123 disables it.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String codeString = mCode.getText().toString();

            String numberString = mPhone.getText().toString();

            // A non-numeric code disables submit and shows a toast on every edit.
            if (!Utils.isNum(codeString)) {
                mStart.setTextColor(getColorResources(R.color.light_gray));
                mStart.setEnabled(false);
                ToastHelper.showLongInfo(R.string.correct_code);
            }

            // A non-numeric number returns early and leaves submit in whatever state it already
            // had.
            if (!Utils.isNum(numberString)) {
                return;
            }

            if (codeString.length() == 4 && numberString.length() == 11) {
                mStart.setEnabled(true);
                mStart.setTextColor(getColorResources(R.color.text_color_white));
            } else {
                mStart.setEnabled(false);
                mStart.setTextColor(getColorResources(R.color.light_gray));
            }

        }
    };


    /**
     * Highlights whichever input has focus and opens the keyboard for it; the code box's listener
     * in the constructor mirrors this.
     */
    private View.OnFocusChangeListener phoneFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);
                mCodeLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
                Utils.showInputMethod(BtsLoginActivity.this, mPhone);
            } else {
                mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
            }
        }
    };

    private void onLogin(CommonToken token) {
        LogUtil.d("onLogin： token");
        // Both completion flags are cleared before the role-info load starts. Its listener sets
        // one flag and the address step sets the other, and backToPrePage needs both.
        isGetAddressFinish = false;
        isGetRoleInfoFinish = false;
        UserInfoHelper.loadUserInfo();
        // 加载角色信息
        BtsLoadRoleInfoHelper.loadRoleInfo(mBtsUserInfoListener);

        String newPhone = mPhone.getText().toString();
        ListenerHub.notifyLogin(0, Preferences
                .getInstance().getPhone(), newPhone);

        TraceDebugLog.debugLog("----------smscode onLogin newPhone:" + newPhone + " isback:" + isBack);
        Preferences.getInstance().setPhone(newPhone);
        Utils.startTraceService(newPhone);
        VoucherHelper.getVoucherRedPointSupportFromServer();
        RecoveryHelper.getInstance().startRecoveryDelayed(4000);

        // 从服务器查询是否有新消息
        CommonRequest.doQueryHasNewMsg(null);
        // 上传cid
        TaxiRequest.uploadCid();

        // 延迟一秒加载地址信息
        Handler handler = new Handler();
        // The address step waits one second and runs only if the activity is resumed at that
        // moment. Otherwise it waits for an onResume path that calls updateAddr.
        Runnable r = new Runnable() {
            public void run() {
                if (isBack) {
                    updateAddr();
                }
            }
        };
        handler.postDelayed(r, 1000);
    }

    private BtsLoadRoleInfoHelper.BtsRoleInfoListener mBtsUserInfoListener = new BtsLoadRoleInfoHelper.BtsRoleInfoListener() {

        @Override
        public void onGetInfo() {
            // Role info is done; backToPrePage finishes only if the address step is done too.
            isGetRoleInfoFinish = true;
            backToPrePage();
        }
    };

    /**
     * backToPrePage finishes the activity only when this flag and isGetRoleInfoFinish are both
     * true; onLogin clears both at the start of each login.
     */
    private boolean isGetAddressFinish = false;

    private boolean isGetRoleInfoFinish = false;

    private void updateAddr() {
        // Fetches the saved addresses only when the home or company address is missing locally;
        // when both are stored, the address step counts as done at once. On error or failure only
        // the loading dialog is removed and isGetAddressFinish stays false, so the activity does
        // not finish by itself.
        if (TextUtil.isEmpty(mPref.getHomeAddr()) || TextUtil.isEmpty(mPref.getCompanyAddr())) {
            CommonRequest.getAddrLists(new ResponseListener<AddressList>() {

                @Override
                public void onFinish(AddressList obj) {
                    isGetAddressFinish = true;
                    onGetAddressList(obj);
                    TraceDebugLog.debugLog("----------smscode updateAddr onFinish list:" + obj);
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
        } else {
            isGetAddressFinish = true;
            backToPrePage();
        }
    }

    private void onGetAddressList(AddressList respObj) {
        // 校验共通信息
        if (HttpHelper.validate(respObj)) {
            // 业务处理
            ArrayList<Address> mList = respObj.getList();
            if (!CollectionUtil.isEmpty(mList)) {
                // A later entry of the same kind overwrites an earlier one, so the last home and
                // the last company in the list win.
                for (Address addr : mList) {
                    // 家
                    if (addr.isHome()) {
                        mPref.setHomeAddr(addr.getAddress());
                        mPref.setHomeName(addr.getDisplayName());
                        mPref.setHomeLongitude(addr.lng);
                        mPref.setHomeLatitude(addr.lat);
                    } else if (addr.isCompany()) {
                        // 公司
                        mPref.setCompanyAddr(addr.getAddress());
                        mPref.setCompanyName(addr.getDisplayName());
                        mPref.setCompanyLongitude(addr.lng);
                        mPref.setCompanyLatitude(addr.lat);
                    }
                }
            }
        }
        DialogHelper.removeLoadingDialog();
        // This may finish the activity; the redirect below is still started from it afterwards.
        backToPrePage();

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            WebViewModel model = (WebViewModel) bundle.getSerializable("data_model");
            if (null != model) {
                Intent intent;
                try {
                    // The target class comes from the model's redirectClassName. An unknown name
                    // only prints the stack trace, and no page opens.
                    intent = new Intent(this, Class.forName(model.redirectClassName));
                    intent.putExtra("data_model", model);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void backToPrePage() {
        // Called from both the role-info callback and the address step; whichever completes second
        // shows the success toast and finishes the activity.
        if (isGetAddressFinish && isGetRoleInfoFinish) {
            ToastHelper.showShortCompleted(R.string.login_success);
            DialogHelper.removeLoadingDialog();

            finish();
        }
    }

    /**
     * Handles the session-token response that commonLogin requests with the passport token.
     */
    ResponseListener<CommonToken> loginListener = new ResponseListener<CommonToken>() {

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
            // Re-enables submit when the request finishes.
            mStart.setEnabled(true);
        }

        @Override
        public void onSuccess(CommonToken obj) {
            super.onSuccess(obj);
            // The token, user id and phone are written and committed before getGuideFlag and
            // onLogin run.
            Preferences.getInstance().setToken(obj.getToken());
            Preferences.getInstance().setPsngrId(obj.getUid());
            Preferences.getInstance().setPhone(mPhone.getText().toString());
            commitPreferenceImmdiately();
            getGuideFlag();
            onLogin(obj);
        }

    };
    int loop = 0;
    private boolean isTakeCode = false;

    private int getColorResources(final int cid) {

        // Returns 0 once the activity is finishing, without reading the resource; callers pass
        // that value straight to setTextColor.
        if (!isFinishing()) {
            return ResourcesHelper.getColor(cid);
        }

        return 0;
    }

    /**
     * Drives the send button's resend countdown; sendListener creates it with 30000 ms in total
     * and 1000 ms steps.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            if (mCheck != null) {
                // When the count ends, the send button gets its label and color back and is
                // enabled for a new request.
                mCheck.setTextColor(getColorResources(R.color.text_color_white));
                mCheck.setEnabled(true);
                mCheck.setText(R.string.check);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            if (mCheck != null) {
                mCheck.setEnabled(false);
                mCheck.setTextColor(getColorResources(R.color.light_ssss_gray));
                if (this != null) {
                    // Whole seconds left, truncated. For example, 20999 ms gives 20, which reveals
                    // the not-received link about ten seconds after the request.
                    int checkTime = (int) (millisUntilFinished / 1000);
                    if (checkTime <= 20) {
                        tvNotReceived.setVisibility(View.VISIBLE);
                    }
                    mCheck.setText(checkTime + getString(R.string.second));
                }
            }
        }

    }


    /**
     * Keeps the send button enabled only at 11 characters, and resets a running countdown when the
     * number differs from the one last requested.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String codeString = mCode.getText().toString();

            String numberString = mPhone.getText().toString();

            if (!Utils.isNum(numberString)) {
                mCheck.setEnabled(false);
                mStart.setEnabled(false);
                ToastHelper.showLongInfo(R.string.phone_number_count);
            }
            if (numberString.length() == 11) {
                // For example, after a request for one number, typing a different 11-character
                // number cancels mTimeCount, nulls it and restores the label, so the next request
                // starts a fresh 30-second count.
                if (!numberString.equals(oldPhone)) {
                    if (mTimeCount != null) {
                        mTimeCount.cancel();
                        mTimeCount = null;
                        mCheck.setText(R.string.check);
                    }
                    TraceLog.addLog("l_phone");
                }
                mCheck.setEnabled(true);
            } else {
                mCheck.setEnabled(false);
                mStart.setEnabled(false);
            }

            // From here on this matches codeWatcher's rule, and the first enable is also logged to
            // TraceLog.
            if (!Utils.isNum(codeString)) {
                return;
            }
            if (codeString.length() == 4 && numberString.length() == 11) {
                TraceLog.addLog("l_vcode");
                mStart.setEnabled(true);
            } else {
                mStart.setEnabled(false);
            }

        }
    };

    private void showDialog(final CommonPassPortToken obj) {
        if (null != BtsLoginActivity.this) {
            // Replaces dialogHelper with a new dialog that shows the server's text, or the generic
            // login error when that text is empty; nothing is shown while the activity is
            // finishing.
            if (!BtsLoginActivity.this.isFinishing()) {
                dialogHelper = new DialogHelper(BtsLoginActivity.this);
                if (TextUtil.isEmpty(obj.getErrorMsg())) {
                    dialogHelper.setTitleContent(null, ResourcesHelper.getString(R.string.login_error));
                } else {
                    dialogHelper.setTitleContent(null, obj.getErrorMsg());
                }

                dialogHelper.setListener(listener);
                dialogHelper.show();
            }
        }
    }

    private void showErrorMsg(String errorMsg) {
        String tip = ResourcesHelper.getString(R.string.login_error);
        // Falls back to the generic login error when the message is null or empty.
        if (!TextUtil.isEmpty(errorMsg)) {
            tip = errorMsg;
        }

        ToastHelper.showLongError(tip);
    }


    // 通行证登录
    private void passportLogin(int authType) {
        // Exchanges the phone and code for a passport token, then chains into commonLogin on
        // success. A LOGIN call disables submit and shows a loading dialog. Other types are silent
        // polls that keep the dialog autoLogin opened and cancel the timer when they succeed.
        String number = mPhone.getText().toString();
        String codeString = mCode.getText().toString();
        TraceDebugLog.debugLog("-----------smscode passprt:" + codeString);
        if (authType == LOGIN) {// 手动登录
            mStart.setEnabled(false);
        } else {
            // For automatic attempts, a server-issued code longer than four characters replaces
            // the content of the box.
            if (smsCode != null && smsCode.code.length() > 4) {
                codeString = smsCode.code;
            }
        }
        TraceDebugLog.debugLog("-----------smscode passprt2:" + codeString + " type:" + authType);
        String lat = LocationController.getInstance().getLatString();
        String lng = LocationController.getInstance().getLngString();

        PassPortRequest.passportLogin(authType, number, codeString,
                new ResponseListener<CommonPassPortToken>() {
                    private int reuqestType = authType;

                    @Override
                    public void onFinish(CommonPassPortToken obj) {
                        TraceDebugLog.debugLog("-----------smscode finish:" + obj.toString());

                    }

                    @Override
                    public void onSuccess(CommonPassPortToken obj) {
                        // 统计提交注册
                        isTakeCode = false;
                        TraceDebugLog.debugLog("-----------smscode success:" + obj.toString());

                        // The analytics calls receive only an MD5 hash of the phone number.
                        TalkingDataAppCpa.onLogin(MD5.toMD5(mPhone.getText().toString()));
                        TalkingDataAppCpa.onRegister(MD5.toMD5(mPhone.getText().toString()));
                        // The passport token becomes the input of the session-level login that
                        // loginListener handles.
                        commonLogin(number, obj.getToken(), lng, lat, loginListener);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("channel", MarketChannelHelper.getChannelID() + "");
                        TCAgent.onEvent(BtsLoginActivity.this, "onRegister", "Channel", map);
                        TCAgent.onEvent(BtsLoginActivity.this,
                                reuqestType == LOGIN ? "l_login_ok" : "l_login_ok_auto");

                        // Only automatic attempts own the polling timer, so only they cancel it.
                        if (reuqestType != LOGIN) {
                            myTimer.cancel();// 取消计时
                        }
                    }

                    @Override
                    public void onError(CommonPassPortToken obj) {
                        DialogHelper.removeLoadingDialog();
                        mStart.setEnabled(true);
                        TraceDebugLog.debugLog("-----------smscode error:" + obj.toString());
                        // Automatic attempts that fail only log, and the timer keeps polling until
                        // one succeeds or countDown reaches zero.
                        if (reuqestType == LOGIN) {
                            showDialog(obj);

                        }

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("error_info", String.valueOf(obj.getErrorCode()));
                        TCAgent.onEvent(BtsLoginActivity.this, "l_login_fail", "", map);
                        TraceLog.addLog("l_login_fail");
                    }

                    @Override
                    public void onFail(CommonPassPortToken obj) {
                        DialogHelper.removeLoadingDialog();
                        mStart.setEnabled(true);

                        TraceDebugLog.debugLog("-----------smscode fail:" + obj.toString());
                        if (reuqestType == LOGIN) {
                            showDialog(obj);
                        }

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("error_info", String.valueOf(obj.getErrorCode()));
                        TCAgent.onEvent(BtsLoginActivity.this, "l_login_fail", "", map);
                        TraceLog.addLog("l_login_fail");
                    }

                });

        // The loading dialog appears after the request is issued; automatic attempts rely on the
        // one autoLogin opened.
        if (authType == LOGIN) {
            DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.wait_logining), false, null);
        }

    }


    // 登录接口
    private void commonLogin(String phoneNum, String token, String lng, String lat, ResponseListener<CommonToken> listener) {
        // The parameters take lng before lat, but the call passes lat before lng to
        // CommonRequest.commonLogin; passportLogin supplies them as lng, lat.
        CommonRequest.commonLogin(phoneNum, token, lat, lng, listener);
    }

    // 立即提交配置
    private void commitPreferenceImmdiately() {
        PreferenceEditorProxy.getInstance().commitImmediately(new PreferenceEditorProxy.PerferenceListener() {
            @Override
            public void onCommit() {
            }
        });
    }

    // 获取引导标识，失败时重试
    private void getGuideFlag() {
        // On failure, the failure callback issues the same request again at once.
        CarRequest.getGuideFlag(new ResponseListener<CarGuideFlag>() {
            @Override
            public void onFail(CarGuideFlag obj) {
                getGuideFlag();
                super.onFail(obj);
            }

            @Override
            public void onSuccess(CarGuideFlag obj) {
                CityListHelper.addCityGuideFlag(obj);
                LocationHelper.notifyCityChange("", LocationHelper.getCurrentCityId());
                Preferences.getInstance().setWxAgentFlag(obj.isShowWxAgent);
                // open of 1 turns the activity flag on and stores its id and name, -1 turns it
                // off, and any other value leaves the stored flag unchanged.
                if (obj.open == 1) {
                    Preferences.getInstance().setOpenActivity(true);
                    Preferences.getInstance().setActivityId(obj.project_id);
                    Preferences.getInstance().setActivityName(obj.title);
                } else if (obj.open == -1) {
                    Preferences.getInstance().setOpenActivity(false);
                }
            }
        });
    }

    /**
     * Requests a text-message code (type 0) for a valid number, watches incoming messages when
     * READ_SMS is granted, and starts the resend countdown on success.
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);//点击声音
            String numberString = mPhone.getText().toString().trim();
            if (!Utils.checkPhoneNumber(numberString)) {
                ToastHelper.showShortError(R.string.phone_type_error);
                return;
            }

            // Without READ_SMS no observer is registered, and the code must be typed or fetched
            // through the other paths.
            if (Utils.checkUserPermission("android.permission.READ_SMS")) {
                smsUtil.registerSmsObserver(mSmsListener);
            }

            // Remembered so phoneWatcher can tell whether the number changed after this request.
            oldPhone = numberString;
            mCode.requestFocus();
            TraceLog.addLog("l_verify");

            PassPortRequest.getCode(numberString, 0,
                    new ResponseListener<BaseObject>() {
                        @Override
                        public void onSuccess(BaseObject obj) {

                        }

                        /**
                         * 网络访问出错
                         */
                        @Override
                        public void onError(BaseObject obj) {
                            super.onError(obj);
                            HttpHelper.validate(obj);
                        }

                        /**
                         * http请求失败
                         */
                        @Override
                        public void onFail(BaseObject obj) {
                            super.onFail(obj);
                            HttpHelper.validateHttpState(obj.errno, null, false);
                        }

                        @Override
                        public void onFinish(BaseObject obj) {
                            DialogHelper.removeLoadingDialog();
                            if (isVoiceVerify(obj)) {
                                return;
                            }
                            if (obj.errno == 0) {
                                // Later successful requests reuse the same TimeCount.
                                if (mTimeCount == null) {
                                    mTimeCount = new TimeCount(30000, 1000);
                                }
                                ToastHelper.showShortCompleted(R.string.code_chk_tip);
                                mTimeCount.start();
                            }
                        }
                    });

        }
    };

    private boolean isVoiceVerify(BaseObject baseObj) {
        // Returns true and opens the voice dialog when errno is 1002, filling in a default message
        // when the server sent none; callers stop processing on true.
        if (baseObj.errno == VOICE_VERIFICATION_ERRNO) {
            if (TextUtil.isEmpty(baseObj.errmsg)) {
                baseObj.errmsg = ResourcesHelper.getString(R.string.didi_voice_check);
            }
            voiceDialog(baseObj.errmsg);
            return true;
        }
        return false;
    }

    /**
     * Confirm requests the voice call through verification; cancel only removes the loading
     * dialog.
     */
    private DialogHelper.DialogHelperListener voiceListener = new DialogHelper.DialogHelperListener() {
        public void cancel() {
            super.cancel();
            DialogHelper.removeLoadingDialog();

        }

        public void submit() {
            super.submit();
            DialogHelper.removeLoadingDialog();
            verification();
        }
    };

    private void verification() {
        // Requests the code by voice call (type 1) after the same format check that sendListener
        // applies.
        TraceLog.addLog("l_voice_verify");
        String numberString = mPhone.getText().toString().trim();
        if (!Utils.checkPhoneNumber(numberString)) {
            ToastHelper.showShortError(R.string.phone_type_error);
            return;
        }
        PassPortRequest.getCode(numberString, 1,
                new ResponseListener<BaseObject>() {
                    @Override
                    public void onSuccess(BaseObject obj) {
                        LogUtil.d("-------------------getcode obj:" + obj.toString());
                        // An empty message shows the incoming-call tip, a message of ok in any
                        // letter case shows nothing, and any other text is shown as it is.
                        if (TextUtil.isEmpty(obj.getErrorMsg())) {
                            ToastHelper.showLongCompleteMessage(R.string.didi_call_tip);
                        } else if (!"ok".equals(obj.getErrorMsg().toLowerCase())) {
                            ToastHelper.showShortCompleted(obj.getErrorMsg());
                        }
                    }

                    /**
                     * 网络访问出错
                     */
                    @Override
                    public void onError(BaseObject obj) {
                        super.onError(obj);
                        HttpHelper.validate(obj);
                    }

                    /**
                     * http请求失败
                     */
                    @Override
                    public void onFail(BaseObject obj) {
                        super.onFail(obj);
                        HttpHelper.validateHttpState(obj.errno, null, false);
                    }

                    @Override
                    public void onFinish(BaseObject obj) {
                        DialogHelper.removeLoadingDialog();

                    }
                });

    }

    // 语音提示
    private void voiceDialog(String str) {
        // Builds a new two-button DialogHelper on each call and leaves the dialogHelper field
        // untouched.
        DialogHelper dialog = new DialogHelper(BtsLoginActivity.this);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(R.string.confirm_btn);
        dialog.setTitleContent(null, str);
        dialog.setListener(voiceListener);
        dialog.show();
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submit is disabled before login starts, so a second tap cannot send another request
            // while the first one runs.
            Utils.hideInputMethod(BtsLoginActivity.this, mCode);
            mStart.setEnabled(false);
            login();
        }
    };

    // 确定
    private void login() {
        // 播放声音
        DidiApp.getInstance().playSound(R.raw.sfx_click);

        // 统计
        TraceLog.addLog("l_login_confirm");

        // 电话号码
        if (!TextUtil.isEmpty(mPhone.getText().toString())
                && Utils.isNum(mPhone.getText().toString())) {// 电话号码不为空

            // Only emptiness and digits are checked here; passportLogin reads the code straight
            // from the box.
            passportLogin(LOGIN);

        } else {
            ToastHelper.showLongInfo(R.string.phone_number_count);
            // Re-enabled because confirmListener disabled it before calling login.
            mStart.setEnabled(true);
        }
    }

    public BtsLoginActivity() {
        // Assigns listeners that onCreate wires up, so they already exist when setTitlebar and
        // setListeners run.
        super();
        backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                //点击声音
                DidiApp.getInstance().playSound(R.raw.sfx_click);
                finish();
            }
        };
        mSmsListener = new SMSUtil.SmsListener() {
            @Override
            public void onSmsChanged(Cursor cursor) {
                // Reads the newest message's type and body and closes the cursor right after.
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                cursor.close();
                if (!TextUtil.isEmpty(body) && !isCodeClick) {
                    // Type 1 is an incoming message in the Android SMS provider; sent or draft
                    // messages are ignored.
                    if (type == 1) {
                        if (!TextUtil.isEmpty(body)) {
                            // Both app text strings must appear in the body before any code is
                            // taken from it.
                            if (body.contains(BaseApplication.getAppContext().getString(R.string.didi_name_txt)) && body.contains(BaseApplication.getAppContext().getString(R.string.didi_name_verify_txt))) {
                                isGetCode = true;
                                // The code is the text between the first opening and the first
                                // closing bracket. For example, a body containing (4821) yields
                                // 4821; if the closing bracket comes first, nothing is taken.
                                int start = body.indexOf("(");
                                int end = body.indexOf(")");
                                if (start >= 0 && end > start) {
                                    String s = body.substring(start + 1, end);
                                    // A code equal to the current box content is skipped. The
                                    // observer is removed before login, so one message triggers at
                                    // most one automatic submit.
                                    if (Utils.isNum(s) && !s.equals(mCode.getText().toString())) {
                                        smsUtil.unregisterSmsObserver();
                                        mCode.setText(s);
                                        login();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        /**
         * 监听验证码边框焦点变化
         */
        codeFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCodeLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);
                    mPhoneLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
                    Utils.showInputMethod(BtsLoginActivity.this, mCode);
                } else {
                    mCodeLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
                }
            }
        };
        // Opens the service terms page in WebActivity, passing the model under the same data_model
        // key that onGetAddressList reads.
        tipLinkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewModel model = new WebViewModel();
                model.title = ResourcesHelper.getString(R.string.service_term);
                model.url = Constant.TAXI_SERVICE_TERM_WEB_URL;
                Intent intent = new Intent(BtsLoginActivity.this, WebActivity.class);
                intent.putExtra("data_model", model);
                startActivity(intent);
            }
        };
    }

    /**
     * Assigned in the constructor; sendListener registers it with smsUtil.
     */
    private SMSUtil.SmsListener mSmsListener;

    public static void startActivity(Context context) {
        // Sets NEW_TASK because the given context may not be an activity; no result comes back,
        // and a launch failure is only printed.
        Intent intent = new Intent(context, BtsLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivity(Activity activity) {
        // Chosen for Activity arguments; starts the login for a result under
        // BTS_LOGIN_ACTIVITY_REQUEST_CODE, and a launch failure is only printed.
        Intent intent = new Intent(activity, BtsLoginActivity.class);
        try {
            activity.startActivityForResult(intent, BtsCommonDefine.BTS_LOGIN_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

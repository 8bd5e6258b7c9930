/*
 * Hosts the app's main screen and acts as the hub that routes every incoming intent to a business
 * flow. onCreate either runs initData directly or only after the user accepts a location and
 * network consent dialog. initData builds the fragments and the drawer, then feeds the launch
 * intent through onNewIntent. Lifecycle callbacks record saved, paused and stopped state in static
 * flags that other code reads through static queries. External order data passes through the
 * Handler and a second delay before it reaches the registered CallFragmentListener callbacks, and
 * the title bar's menu icon is switched between normal and red-dot variants.
 */
package com.didi.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.ShareSDK;

import com.didi.async.task.ActivityController;
import com.didi.beatles.common.utils.BtsSaveInstanceStateUtil;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.notification.BtsNotificationUtils;
import com.didi.beatles.notification.BtsNotifyMgr;
import com.didi.beatles.notification.Redirect;
import com.didi.beatles.push.BtsPushController;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.beatles.ui.activity.driver.BtsDriverHoldOrderActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerBookingActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerOrderDetailActivity;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.net.CarRequest;
import com.didi.car.price.CarPriceAdapter;
import com.didi.car.ui.fragment.CarRealtimeFragment;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.crash.CrashHandler;
import com.didi.common.database.CityListHelper;
import com.didi.common.download.UpdateHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.AppWatcherHelper;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ExitHelper;
import com.didi.common.helper.GThirdTokenManager;
import com.didi.common.helper.HomeKeyHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.helper.VoucherHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.ExternalData;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.PassPortRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.notification.CommonNotification;
import com.didi.common.notification.CommonRedirectModel;
import com.didi.common.receiver.NetReceiver;
import com.didi.common.service.DaemonService;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.fragment.CommonHistoryOrdersFragment;
import com.didi.common.ui.fragment.MenuFragment;
import com.didi.common.ui.fragment.SetupFragment;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.slidingmenu.DDDrawerLayout;
import com.didi.common.ui.userinfo.UserInfoFragment;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LocUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.ddrive.helper.DriveAbilityHelper;
import com.didi.ddrive.managers.AbsManager;
import com.didi.ddrive.managers.DDriveAlertManager;
import com.didi.flier.ui.fragment.FlierRealtimeFragment;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.tcp.DDriveTcpService;
import com.didi.ddrive.util.DDriveH5Util;
import com.didi.frame.business.Business;
import com.didi.im.net.IMRequest;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.carmodel.CarModelAdapter;
import com.didi.frame.common.helper.HomeBackHelper;
import com.didi.frame.log.helper.HomeBackAppHelper;
import com.didi.frame.push.PushHelper;
import com.didi.frame.recovery.RecoveryHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.im.helper.IMPushHelper;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.didi.taxi.helper.TaxiAdCarViewHelper;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.price.TaxiPriceAdapter;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.wait.TaxiWaitAdapter;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.garvidor.didi.psnger.R;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import thread.Job;

/**
 * A single live instance is reachable through the static sActivityRef, which stays null until
 * initData runs, so every static query treats a missing activity as invalid.
 */
public class MainActivity extends FragmentActivity {
    private DDDrawerLayout mDrawerLayout;
    private View mViewDrawLeft;
    /**
     * Assigned only in initData, not in onCreate. While the consent dialog is still open,
     * getActivity() returns null and isInvalid() reports true.
     */
    private static MainActivity sActivityRef;
    /**
     * Set by onSaveInstanceState and cleared by onResume and onRestoreInstanceState. Callers read
     * it through hasCalledSaveInstance(), which also answers true whenever there is no live
     * activity.
     */
    private static boolean hasCalledSaveInstance = false;
    private DialogHelper mDialogHelper;
    private MenuFragment mMenuFragment;
    private NetReceiver mNetReceiver;
    private HomeKeyHelper.HomeKeyReceiver mHomeKeyReceiver;
    /**
     * True from initData until the first checkStatus call, so only the first resume after setup
     * delays the network status check.
     */
    private boolean isCreate;
    /**
     * Set to true once a marketing bundle has been parsed. Nothing in this class sets it back to
     * false.
     */
    public static boolean isFromHtml = false;
    /**
     * testLng and testLat are filled only in debug mode, from entries 6 and 7 of the debug URL
     * file, and only when that file has at least 8 entries.
     */
    public static String testLng;
    public static String testLat;
    public static boolean isShowNotify = false;
    /**
     * Kept so that onPause can cancel an update check that is still pending.
     */
    private Job checkUpdateJob;

    public static final String INTENT_NOTIFICATION = "notification_data";
    /**
     * Static map of callbacks keyed by each listener's hashCode and held through soft references.
     * Two listeners with equal hash codes replace each other, and a listener the garbage collector
     * reclaims is skipped when callbacks are sent.
     */
    private static HashMap<Integer, SoftReference<CallFragmentListener>> callFragmentListeners = new HashMap<>();
    public static final String ACTION_BOOK_ORDER_HINT_DIALOG = "hint_type_dialog";
    public static final String ACTION_BOOK_ORDER_HINT_HISTORY = "hint_type_history";

    /**
     * isStopped and isPaused mirror onStart/onStop and onResume/onPause. Their accessors return
     * true when no valid activity exists.
     */
    private static boolean isStopped = false;
    private static boolean isPaused = false;

    /**
     * Extra key under which startActivityFromH5 stores the deep-link Uri that parseH5Intent later
     * reads.
     */
    private static final String EXTRA_DATA = "extra_data";

    /**
     * Receives the delayed message that getExternalIntent posts with what 1001. Every message is
     * treated as carrying ExternalData in obj, whatever its what value.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            redirectToConfirmFragment((ExternalData) msg.obj);
        }
    };

    /**
     * Reports true when the activity is missing or finishing, so callers behave as if state were
     * already saved.
     */
    public static boolean hasCalledSaveInstance() {
        if (isInvalid()) {
            return true;
        }
        return hasCalledSaveInstance;
    }

    /**
     * Invalid means either that initData has not yet stored the static reference or that the
     * stored activity is finishing.
     */
    public static boolean isInvalid() {

        MainActivity activity = getActivity();

        if (activity == null) {
            return true;
        }

        return activity.isFinishing();
    }

    /**
     * Same fallback as the other state queries: true when there is no valid activity.
     */
    public static boolean isStopped() {
        if (isInvalid()) {
            return true;
        }
        return isStopped;
    }

    /**
     * Same fallback: returns true when there is no valid activity, otherwise the flag set in
     * onResume/onPause.
     */
    public static boolean isPaused() {
        if (isInvalid()) {
            return true;
        }
        return isPaused;
    }

    /**
     * Implemented by order screens. redirectToConfirmFragment passes a Bundle whose "message" key
     * holds the ExternalData.
     */
    public interface CallFragmentListener {
        public void onRedirect(Bundle data);
    }

    /**
     * May return null before initData runs, and may still return an instance that has finished.
     */
    public static MainActivity getActivity() {
        return sActivityRef;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityController before any other setup. onDestroy later asks that
        // controller whether to exit the app.
        ActivityController.getInstance().addAcitivty(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        LogUtil.d("Preferences.getInstance().isSmoothOpen() :" + Preferences.getInstance().isSmoothOpen());
        // Car move animations follow the stored smooth-animation preference on each creation.
        CarMoveAnimationHelper.setMoveAnimationEnable(Preferences.getInstance().isSmoothOpen());
        // With the preinstalled-ROM flag set, and the launch neither from the extension nor
        // already checked, all initialisation waits for the consent dialog. In every other case it
        // runs immediately.
        if(Constant.isPreRom && !Constant.isComeFromExtend && !Constant.isCheck) {
            showLocationDialog(this);
        } else {
            initData();
        }
    }

    /**
     * Builds its own local DialogHelper; the mDialogHelper field is left unchanged. The prompt
     * asks permission to use GPS, cell, Wi-Fi and data network location, with reject and allow
     * buttons.
     */
    private void showLocationDialog(Context context) {
        DialogHelper mDialogHelper = new DialogHelper(context);
        mDialogHelper.setIconType(CommonDialog.IconType.INFO);
        mDialogHelper.setTitleContent(null,
                "滴滴打车需要获取GPS、基站定位信息、WIFI及数据网络以方便您叫到周边司机，是否允许获取定位及网络？");
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setListener(locationListener);
        mDialogHelper.setCancelBtnText("拒绝");
        mDialogHelper.setSubmitBtnText("允许");
        mDialogHelper.show();
    }

    /**
     * The allow button runs initData. The reject button exits the app, so the activity is never
     * set up.
     */
    private DialogHelper.DialogHelperListener locationListener = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            initData();
        }

        @Override
        public void cancel() {
            ExitHelper.exit();
        }
    };

    /**
     * The order of these steps matters. initMenu must run before onNewIntent(getIntent()), because
     * onNewIntent calls hideMenu, which uses mDrawerLayout. The launch intent is handled before
     * init registers push, receivers and the event bus.
     */
    private void initData() {
        LocationController.getInstance().startLocation(this);
        TCAgent.init(this);
        ShareSDK.initSDK(getApplicationContext());
        TCAgent.setReportUncaughtExceptions(true);
        CrashHandler.getInstance();
        // Stored before the fragments are shown and the launch intent is routed, so the static
        // accessors find this instance from here on.
        sActivityRef = this;
        isCreate = true;
        showFragments();
        initMenu();
        setLocationView();

        // Runs the update check without forcing it. The returned job is kept so onPause can cancel
        // it.
        checkUpdateJob = UpdateHelper.update(this, false, mUpdateListener, true);

        urlDebug();
        // The launch intent goes through the same routing that later intents get through
        // onNewIntent.
        onNewIntent(getIntent());
        TalkingDataAppCpa.init(this, Constant.TD_CPA_KEY, MarketChannelHelper.getChannelID());
        RedirectEngine.init();

        init();
        BtsPushController.regiseterBtsOrderStatusPush();
    }

    /**
     * Debug builds only. Reads a URL list from the file "url" under the didi path and overrides
     * service endpoints. Fewer than 6 entries leaves everything unchanged, and spaces are stripped
     * from every entry. Later entries apply only when the list is long enough. For example, a
     * 12-entry list sets the first six URLs, the test coordinates, the account and mall URLs and
     * the found test URL, but no push or drive values. Entry 8 is never read.
     */
    private void urlDebug() {
        if (LogUtil.isDebugMode()) {
            String[] urls = FileUtil.getUrlFromTxt(Utils.getDidiPath() + "url");
            if (urls == null || urls.length < 6) {
                return;
            }
            PassPortRequest.BASE_PASSPORT_URL = urls[0].replaceAll(" ", "");
            CommonRequest.BASE_COMMON_URL     = urls[1].replaceAll(" ", "");
            // Derived from the common base URL, so it must be set after BASE_COMMON_URL.
            Constant.NOTICE_QUERYHASNEWMSG    = CommonRequest.BASE_COMMON_URL + "notice/hasnewmsg";
            TaxiRequest.BASE_URL              = urls[2].replaceAll(" ", "");
            TaxiRequest.BASE_PAY_URL          = urls[3].replaceAll(" ", "");
            CarRequest.BASE_URL               = urls[4].replaceAll(" ", "");
            CarRequest.BASE_PAY_URL           = urls[5].replaceAll(" ", "");
            // Built from the pay base URL assigned just above, with a %s placeholder left for the
            // token.
            CarRequest.CAR_INVOICE_URL        = CarRequest.BASE_PAY_URL + "webapp/pInvoice?token=%s";

            if (urls.length > 7) {
                testLng   = urls[6].replaceAll(" ", "");
                testLat   = urls[7].replaceAll(" ", "");
            }

            if (urls.length >= 11) {
                Constant.MY_ACCOUNT_WEB_URL   = urls[9].replaceAll(" ", "");
                Constant.MY_MALL_WEB_URL_RELEASE   = urls[10].replaceAll(" ", "");
            }
            if (urls.length >= 12) {
                Constant.FOUND_TEST_URL = urls[11].replaceAll(" ", "");
            }

            if (urls.length >= 13) {
            	Constant.PUSH_TEST_URL = urls[12].replaceAll(" ", "");
            }
            
            if (urls.length >= 14) {
            	Constant.PUSH_TEST_PORT = urls[13].replaceAll(" ", "");
            }

            // Entries 14–16 are applied together. Entry 16 is parsed as an int, so a non-numeric
            // value there throws NumberFormatException out of initData.
            if (urls.length >= 17) {
                KDHttpManager.BASE_URL      = urls[14].replaceAll(" ", "");
                DDriveTcpService.TCP_HOST   = urls[15].replaceAll(" ", "");
                DDriveTcpService.TCP_PORT   = Integer.parseInt(urls[16].replaceAll(" ", ""));
            }

            if (urls.length >= 18) {
                IMRequest.BASE_URL = urls[17].replaceAll(" ", "");
            }

            if (urls.length >= 19) {
                DDriveH5Util.BASE_H5_URL = urls[18].replaceAll(" ", "");
            }

            // Entry 19 sets the same static host in both Constant and CarRequest.
            if (urls.length >= 20) {
                Constant.setStaticHost(urls[19].replaceAll(" ", ""));
                CarRequest.setStaticHost(urls[19].replaceAll(" ", ""));
            }
        }
    }

    /**
     * Wires the drawer and looks up the menu fragment by the tag "mentFragment". That lookup can
     * return null, which switchLeftView checks for.
     */
    private void initMenu() {
        mDrawerLayout = (DDDrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout
                .setDrawerLayoutListener(new DDDrawerLayout.DDDrawerLayoutListener() {

                    @Override
                    public void onDrawerOpened(View drawerView) {
                    }

                    // Closing the drawer refreshes the menu icon's red-dot state, except when the
                    // current fragment is the setup, history orders or user info screen.
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        SlideFragment fragment = FragmentMgr
                                .getInstance()
                                .getCurrentFragment();

                        if (!(fragment instanceof SetupFragment)
                                && !(fragment instanceof CommonHistoryOrdersFragment)
                                && !(fragment instanceof UserInfoFragment)) {
                            setUserLogo();
                        }
                    }
                });
        mViewDrawLeft = findViewById(R.id.drawer_left);
        mMenuFragment = (MenuFragment) getSupportFragmentManager()
                .findFragmentByTag("mentFragment");

    }

    /**
     * Requires initMenu to have run; mDrawerLayout is null before then.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mViewDrawLeft);
    }

    /**
     * Before the drawer exists, this reports true, so callers treat the drawer as busy.
     */
    public boolean isDragging() {
        if (mDrawerLayout != null) {
            return mDrawerLayout.isDragging();
        }
        return true;
    }

    /**
     * Saves the last location point, then commits preferences at once rather than lazily, because
     * it is called from onDestroy. The commit callback does nothing.
     */
    private void saveLastLocation() {
        LogUtil.d("latlng= onDestroy");
        LocationHelper.saveCurrentPoint();
        PreferenceEditorProxy.getInstance().commitImmediately(new PreferenceEditorProxy.PerferenceListener() {

            @Override
            public void onCommit() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes what init registered (event bus, push listeners, UUID watching), then persists
        // location and removes receivers before the fragments and image cache are released.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BtsNotifyMgr.getInstance().unregisterBTSPushOrderChangeListener();
        BtsNotifyMgr.getInstance().unregisterBTSPushNewOrderListener();
        SUUIDHelper.stopUUIDWatching();

        saveLastLocation();
        unregisterReceiver();

        DaemonService.stop(getApplicationContext());

        FragmentMgr.destory();
        DidiApp.getInstance().releaseImageFetcher();
        CommonNotification.cancelNotification();
        // When ActivityController still holds other activities, the whole app is exited together
        // with this one.
        if (!ActivityController.getInstance().isClear()) {
            ExitHelper.exit();
        }
        AbsManager.releaseAll();
        DDriveAlertManager.getInstance().unregister();
    }

    /**
     * Picks the red menu icon if any of five sources signals news: voucher flag 1, an invite red
     * point with the invite switch on, IM unread, a new message with message notification enabled,
     * or a game red point while the menu business entry is hidden. For example, a new message with
     * notification turned off and nothing else pending gives hasNewMessage 0, so the normal icon
     * is used.
     */
    public void setUserLogo() {
        int flagRedPoint = VoucherHelper
                .getVoucherRedPointFromNative();
        boolean hasunread = Preferences.getInstance()
                .getIMUnreadFlag();

        int hasNewMessage = (Preferences.getInstance()
                .getMessageHasNew() && Preferences.getInstance()
                .isNoticationMessage()) ? 1 : 0;
        boolean inviteRedPoint = Preferences.getInstance().isInviteRedPoint()&& Preferences.getInstance().isInviteSwitch();
        
		boolean gameHasNew = Preferences.getInstance().isMenuGameRedPoint()
				&& !Preferences.getInstance().isShowMenuBiz();

        LogUtil.d("---MainActivity Menu flagRedPoint:"
                + flagRedPoint + " inviteredpoint:" + inviteRedPoint + " gameHasNew:"+gameHasNew+" hasunread:" + hasunread);

        if (flagRedPoint == 1 || inviteRedPoint  || hasunread || hasNewMessage != 0 || gameHasNew ) {
            LogUtil.d("---MainActivity Menu RedPoint");
            MainActivity.setTitleBar(mSwitchLeftClickListener,
                    R.drawable.common_title_bar_btn_menu_red_selector);
        } else {
            MainActivity.setTitleBar(mSwitchLeftClickListener,
                    R.drawable.common_title_bar_btn_menu_selector);
        }
    }

    /**
     * Creates the four price, wait and car model adapter singletons first, then registers
     * listeners. The event bus registration made here is what onDestroy undoes.
     */
    private void init() {
        TaxiPriceAdapter.getInstance();
        TaxiWaitAdapter.getInstance();
        CarPriceAdapter.getInstance();
        CarModelAdapter.getInstance();

        EventBus.getDefault().register(this);
        PushHelper.initPush();
        PushHelper.registerLoginListener();
        IMPushHelper.registerIMNotificationMessageListener();
        IMPushHelper.registerIMUnreadTotalChangeListener(mIMUnreadTotalChangeLis);

        SUUIDHelper.startUUIDWatching();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetReceiver = new NetReceiver();
        // Listens for connectivity changes. unregisterReceiver removes this receiver in onDestroy.
        this.registerReceiver(mNetReceiver, filter);

        // Any exception from the voucher or IM checks is swallowed, so the rest of init still
        // runs.
        try {
            checkSendVoucherSupportRequest();
            checkIMUnread();
        } catch (Exception e) {
        }
        // The recovery helper is reset before init so that state from an earlier instance is
        // dropped.
        RecoveryHelper.resetInstance();
        RecoveryHelper.getInstance().init(this);
        UserInfoHelper.loadUserInfo();
        initIgxin();
        initMiPayload();
        createLogDirs();
        startAppWatcher();
        DDriveAlertManager.getInstance().register(this);
        initTraceSdk();
    }

    /**
     * Initialises the push SDK and sets a single tag. The result code is only logged.
     */
    private void initIgxin() {
        //加入标签
        PushManager pushManager = PushManager.getInstance();
        pushManager.initialize(getApplicationContext());
        Tag t = new Tag();
        t.setName("tag_nold_compatible");
        Tag[] tags = new Tag[1];
        tags[0] = t;
        int sResult = pushManager.setTag(this, tags);
        LogUtil.d("mainactivitysettag", "settag result:" + sResult);
    }

    /**
     * The trace and net log directories are always created. The debug log directory on the SD card
     * is created only in debug mode.
     */
    private void createLogDirs() {
        FileUtil.mkDir(Utils.getPrivatePath() + Constant.TRACE_LOG_DIR);
        FileUtil.mkDir(Utils.getPrivatePath() + Constant.NET_LOG_DIR);
        if (LogUtil.isDebugMode()) {
            FileUtil.mkDir(Utils.getSDCardPath() + Constant.DEBUG_LOG_DIR);
        }
    }

    private void setLocationView() {
        LocationViewHelper.setLocationView((LocationView) this
                .findViewById(R.id.located_icon));
    }

    /**
     * Resets FragmentMgr and then shows the switcher, title bar and map fragments in that order.
     * homeself is posted with zero delay, so it runs after the current initData pass, including
     * the launch-intent routing, has returned.
     */
    private void showFragments() {
        FragmentMgr.reset();
        FragmentMgr.getInstance().showSwitcherFragment();
        FragmentMgr.getInstance().showTitleBarFragment();
        FragmentMgr.getInstance().showMapFragment();

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RedirectEngine.homeself();
                // Resets the taxi order type to -1 once the home view has been shown.
                Constant.TaxiOrderType = -1;
            }
        }, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        hasCalledSaveInstance = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a restore the saved flag is cleared and the UI is sent back to the home view
        // instead of restoring the previous screen.
        super.onRestoreInstanceState(savedInstanceState);
        hasCalledSaveInstance = false;
        RedirectEngine.home();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onResume() {
        // The home-key receiver is registered on every resume and removed in onPause. Both state
        // flags are cleared before super.onResume.
        HomeKeyHelper.registerHomeReceiver(this);
        isPaused = false;
        hasCalledSaveInstance = false;
        super.onResume();
        Utils.Superscript(0);
        TCAgent.onResume(this);
        // Checks network status, with a delay only on the first resume after setup.
        checkStatus();
        // Gives the current fragment its doInBack hook each time the activity comes back to the
        // foreground.
        if (FragmentMgr.getInstance().getCurrentFragment() != null) {
            FragmentMgr.getInstance().getCurrentFragment().doInBack();
        }

        HomeBackHelper.stopHomeAlarm();
        // The home-return alarm and daemon service are stopped while the activity is in front.
        // onDestroy stops the daemon again.
        DaemonService.stop(this);

        TraceLog.addLog("phome_resume");
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TraceDebugLog.debugLog("-------------------huawei intent:" + intent);
        if (intent != null) {
            hideMenu();
            //支付 微信启动时 走此逻辑
            boolean webToActivity = intent.getBooleanExtra("webToActivity", false);
            if (webToActivity) {
                // The payment flag is cleared on the intent itself, so the same intent is not
                // treated as a payment return again.
                intent.putExtra("webToActivity", false);
                // For taxi, a payment return stops all further handling. For other businesses it
                // falls through to normal routing unless saved carpool params restart the booking
                // screen.
                if (OrderHelper.getBusiness() == Business.Taxi) {
                    return;
                } else {
                    //拼车支付 要返回booking/booking页
                    if (BtsSaveInstanceStateUtil.getInstance().ismIsCheckWeixin() && BtsSaveInstanceStateUtil.getInstance().getBtsOrderParams() != null) {
                        //启动booking/booking
                        BtsPassengerBookingActivity.startActivity(this, BtsSaveInstanceStateUtil.getInstance().getBtsOrderParams(), BtsCommonDefine.BTS_PASSENGER_OLD_ORDER_FROM_MAIN);
                        return;
                    }
                }
            }
            // External order data consumes the intent whenever the extra is present, including
            // when it is rejected.
            if (getExternalIntent(intent)) {
                return;
            }
            // The marketing bundle and the H5 deep link are both checked, so one intent may
            // trigger both.
            parseCommonMarketingIntent(intent);
            parseH5Intent(intent);
            boolean fromIntro = intent.hasExtra("from_intro");
            if (fromIntro) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_BOOK_ORDER_HINT_DIALOG.equals(action)) {
                onHintDialogIntent(intent);
            } else if (ACTION_BOOK_ORDER_HINT_HISTORY.equals(action)) {
                onHintHistoryIntent(intent);
            } else {
                getPushMsg(intent);
            }
        }
    }
    
	/**
	 * Handles the "externaldata" extra. A voice path inside the app's own data directory is
	 * dropped, so it is never read, copied or deleted. For order type 0 with a voice file, files
	 * of 2048 bytes or less are rejected as incomplete and files over 27648 bytes as too large.
	 * Otherwise the voice time is clamped, the file is copied, and the data is posted to mHandler.
	 */
	private boolean getExternalIntent(Intent intent) {

		if (null != intent.getSerializableExtra("externaldata")) {
			ExternalData externalData = (ExternalData) intent.getSerializableExtra("externaldata");
			if (externalData != null && !TextUtil.isEmpty(externalData.voicePath)
					&& isInAppDataDir(externalData.voicePath)) {
				externalData.voicePath = null;
			}
			
	        if (externalData != null && externalData.orderType == 0) {
	            if (!TextUtil.isEmpty(externalData.voicePath)) {
	                long fileSize = FileUtil.getFileSize(externalData.voicePath);
	                TraceNetLog.log("---extend--data---"+ externalData.toString()+" size:"+fileSize);
	                LogUtil.d("---extend--data---"+ externalData.toString());
					if (fileSize <= 2048) {
						ToastHelper
								.showLongError("叫车失败!\n音频文件不完整，请选择文本叫车\n");
						deleAll(externalData.voicePath);
						return true;
					} else if (fileSize > 27648) {
						ToastHelper
								.showLongError("叫车失败!\n音频文件过大，请选择文本叫车\n");
						deleAll(externalData.voicePath);
						return true;
					} else {
						// An out-of-range duration becomes 10. For example, 15 or 0 becomes 10,
						// while 5 is kept.
						if (externalData.voiceTime <= 0 || externalData.voiceTime >= 12) {
							externalData.voiceTime = 10;
						}

	                    String newPath =  getFilesDir().getAbsolutePath() + File.separator + "record.amr";

	                    // A successful copy into files/record.amr deletes the source file. A
	                    // failed copy clears voicePath, so the order continues without voice.
	                    if (FileUtil.copyFile(externalData.voicePath,newPath))
	                    {
	                    	 deleAll(externalData.voicePath);
	                    } else {
	                    	externalData.voicePath = null;
	                    }
					}
	            }
	        }

			/* 只要有当前未结束订单 不进行外跳 */
			if (!Utils.isValidCall()) {
				TraceDebugLog
						.debugLog("-------------------huawei isValidCall:"+Utils.isValidCall());
				ToastHelper.showLongInfo("请结束当前订单！");
				deleAll(externalData.voicePath);
				return true;
			}
			TraceDebugLog.debugLog("-------------------huawei externalData:"+externalData.toString());
			Message msg = mHandler.obtainMessage();
			msg.obj = externalData; msg.what = 1001;
			// Clears any message that is still pending, so several intents arriving within 1.5 s
			// deliver only the last one.
			mHandler.removeMessages(1001);
			mHandler.sendMessageDelayed(msg, 1500);
			return true;
		}
		return false;
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. Appending the separator
	 * keeps a sibling such as "/base2" from matching the base "/base". An IOException counts as
	 * inside, so getExternalIntent drops that path and deleAll refuses to delete it.
	 */
	private boolean isInAppDataDir(String path) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Deletes only non-empty paths that contain a slash and lie outside the app data directory.
	 * The record.amr copy inside the files directory is therefore never removed here.
	 */
	private void deleAll(String path) {
		if (TextUtil.isEmpty(path) || path.lastIndexOf("/") < 0) {
			return;
		}
		if (isInAppDataDir(path)) {
			return;
		}
		File file = new File(path);

		FileUtil.deleteFile(file);
	}

	/**
	 * Runs from mHandler 1.5 s after the intent. It ensures the home view, switches to taxi if the
	 * taxi realtime screen is not current, shows a loading dialog, and after another 1.5 s passes
	 * the bundle to the listeners and closes the dialog.
	 */
	private void redirectToConfirmFragment(ExternalData msg) {
		if (!RedirectEngine.isHomeShown()) {
			RedirectEngine.home();
		}

		// Create-order style 1 stops every external order here, whatever its type, with a message
		// that voice calling is not open in this city, and deletes the voice file.
		if (Preferences.getInstance().getCreateOrderStyle() == 1) {
			ToastHelper.showLongInfo("该城市未开通语音叫车业务，请选择文本叫车");
			deleAll(msg.voicePath);
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putSerializable("message", msg);

        if (!FragmentMgr.getInstance().isTaxiRealtimeFragment()) {
            SwitcherHelper.switchTo(Business.Taxi);
            OrderHelper.switchTo(Business.Taxi);
        }

		// 显示等待动画
		if (null != msg
				&& ((msg.orderType==0 && !TextUtil.isEmpty(msg.voicePath) )
						|| msg.orderType==2|| msg.orderType==3)) {
			DialogHelper.loadingDialog(this,
					ResourcesHelper.getString(R.string.redirecting),
					false, null);
		} else {
			DialogHelper.loadingDialog(this,
					ResourcesHelper.getString(R.string.locating),
					false, null);
		}

		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.notifyCarAvailabelChange(bundle);
				DialogHelper.removeLoadingDialog();
			}
		}, 1500);

	}

    
    /**
     * Reads the "common_marketing" bundle and switches business on the UI thread, but only if home
     * is shown when the runnable runs. The string "business" is parsed as an int, so a missing or
     * non-numeric value throws NumberFormatException inside the runnable.
     */
    private void parseCommonMarketingIntent(Intent intent) {
        final Bundle bundle = intent.getBundleExtra("common_marketing");

        if (bundle == null)
            return;

        isFromHtml = true;

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {

                if(RedirectEngine.isHomeShown()) {


                    int type = Integer.parseInt(bundle.getString("business"));
                    // Codes 0 and 1 always switch, to taxi and car. Codes 2 to 6 switch only when
                    // the matching feature is enabled. Any other value does nothing.
                    switch (type){
                        case 0:
                            RedirectEngine.switchForOut(Business.Taxi, Business.Taxi);
                            break;
                        case 1:
                            RedirectEngine.switchForOut(Business.Taxi, Business.Car);
                            break;
                        case 2:
                            if(Preferences.getInstance().isFlierAbility()) {
                                RedirectEngine.switchForOut(Business.Taxi, Business.Flier);
                            }
                            break;
                        case 3:
                            if(BtsSharedPrefsMgr.getInstance().isOpenBeatles()) {
                                RedirectEngine.switchForOut(Business.Taxi, Business.Beatles);
                            }
                            break;
                        case 4:
                            if(DriveAbilityHelper.isDriveSupport()) {
                                RedirectEngine.switchForOut(Business.Taxi, Business.DDrive);
                            }
                            break;
                        case 5:
                            if(Preferences.getInstance().isTopicOpen()) {
                                RedirectEngine.switchForOut(Business.Taxi, Business.Topic);
                            }
                            break;
                        case 6:
                            if(CityListHelper.isOpenActivity()) {
                                RedirectEngine.switchForOut(Business.Taxi, Business.Activity);
                            }
                            break;
                        default:break;
                    }
                }
            }
        });
    }

    /**
     * Handles only deep links whose productid is "259". The two order detail paths open the driver
     * or passenger screen, and any other path is ignored.
     */
    private void parseH5Intent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getParcelableExtra(EXTRA_DATA);
        if (uri == null) {
            return;
        }
        String productId = uri.getQueryParameter("productid");
        if (!TextUtils.equals(productId, "259")) {
            return;
        }
        String path = uri.getPath();
        if (TextUtils.equals(path, "/beatles_driver_orderdetail")) {
            String orderId = uri.getQueryParameter("orderid");
            // The routeid query value is passed as the passenger id argument.
            String passengerId = uri.getQueryParameter("routeid");
            BtsDriverHoldOrderActivity.startActivity(this, BtsRequest.SOURCE_FROM_MATCH, orderId, passengerId);
        } else if (TextUtils.equals(path, "/beatles_passenger_orderdetail")) {
            String orderId = uri.getQueryParameter("orderid");
            BtsPassengerOrderDetailActivity.startActivity(this, orderId);
        }
    }


    /**
     * Starts this activity in a new task with the Uri stored under EXTRA_DATA, where parseH5Intent
     * picks it up.
     */
    public static void startActivityFromH5(Activity context, Uri datas) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_DATA, datas);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        // A non-forced token refresh runs on every start.
        GThirdTokenManager.refreshGThirdToken(false, null);
    }

    @Override
    protected void onPause() {
        // Unregisters the home-key receiver registered in onResume, and sets isPaused before
        // super.onPause.
        HomeKeyHelper.unregisterHomeReceiver(this);

        HomeBackAppHelper.start();

        isPaused = true;
        super.onPause();
        // Removes any loading dialog, including one still waiting for redirectToConfirmFragment's
        // delayed removal.
        DialogHelper.removeLoadingDialog();

        if (checkUpdateJob != null) {
            checkUpdateJob.cancel();
        }

        TraceNetLog.saveLog();
        if (LogUtil.isDebugMode()) {
            TraceDebugLog.saveDebugLog();
        }

        // Saving and uploading the trace log runs on a new thread, keeping file and network work
        // off the UI thread during pause.
        new Thread() {
            @Override
            public void run() {
                TraceLog.saveLog();
                uploadTraceLog();
            }
        }.start();

        TCAgent.onPause(this);
    }

    /**
     * Once the update check completes, the app version is checked again.
     */
    private UpdateHelper.UpdatedListener mUpdateListener = new UpdateHelper.UpdatedListener() {

        @Override
        public void callback() {
            LogUtil.d("appVersion4=");
            DidiApp.checkAppVersion();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (FragmentMgr.getInstance().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (FragmentMgr.getInstance().onBackPressed()) {
            return;
        }
        if (mDrawerLayout.isDrawerOpen(mViewDrawLeft)) {
            mDrawerLayout.closeDrawer(mViewDrawLeft);
        } else {
            ExitHelper.checkExit();
        }
    }

    /**
     * Calls every listener that is still reachable. Cleared soft references and null entries are
     * skipped. The map is static, so listeners registered through another instance are called too.
     */
    public void notifyCarAvailabelChange(Bundle bundle) {
        for (SoftReference<CallFragmentListener> r : callFragmentListeners.values()) {
            if (r != null) {
                CallFragmentListener listener = r.get();
                if (listener != null) {
                    LogUtil.d("notifyCarAvailabelChange : ");
                    listener.onRedirect(bundle);
                }
            }
        }
    }

    private IMPushHelper.IMUnreadTotalChangeListener mIMUnreadTotalChangeLis = new IMPushHelper.IMUnreadTotalChangeListener() {

        @Override
        public void onIMUnreadTotalChanged() {
            refreshIMUnread();
        }
    };

    /**
     * Marks IM unread as set, lets the menu fragment refresh its own badge, and switches the menu
     * icon to red only when a realtime fragment is current.
     */
    private void refreshIMUnread() {
        Preferences pre = Preferences.getInstance();
        if (pre != null) {
            pre.setIMUnreadFlag(true);
        }

        FragmentMgr mgr = FragmentMgr.getInstance();
        MenuFragment menuFragment = null;

        if (mgr != null) {
            menuFragment = (MenuFragment) mgr.getFragment(MenuFragment.class);
        }

        if (menuFragment != null) {
            menuFragment.checkIMUnread();
        }

        if (mgr != null && mgr.isRealtimeFragment()) {
            MainActivity.setTitleBar(mSwitchLeftClickListener,
                    R.drawable.common_title_bar_btn_menu_red_selector);
        }
    }

    /**
     * Confirming opens the order list; cancelling does nothing.
     */
    private DialogHelper.DialogHelperListener mHintDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            FragmentMgr.getInstance().showMyOrdersFragment();
            cancel();
        }

        @Override
        public void cancel() {

        }
    };

    /**
     * Tapping the title bar's left button opens the drawer menu through showMenu.
     */
    private View.OnClickListener mSwitchLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showMenu();
        }
    };

    /**
     * Does nothing when no title bar exists. Otherwise it restores the default icon, adjusts the
     * right side, and installs the given icon and click listener on the left.
     */
    public static void setTitleBar(View.OnClickListener listener, int resId) {
        if (TitleBarHelper.getTitleBar() == null) {
            return;
        }
        TitleBarHelper.getTitleBar().showDefaultTitleIcon();
        setTitleRight();
        TitleBarHelper.getTitleBar().setLeftDrawable(resId,
                listener);
    }

    /**
     * Hides the right area unless the fragment from peekFragment(0) is one of the taxi, car or
     * flier realtime fragments, or is null. The right button is hidden in every case once
     * FragmentMgr exists.
     */
    private static void setTitleRight() {
        if (FragmentMgr.getInstance() == null) {
            return;
        }
        SlideFragment f = FragmentMgr.getInstance().peekFragment(0);

        if (f != null
                && !(f instanceof TaxiRealtimeFragment)
                && !(f instanceof CarRealtimeFragment)
                && !(f instanceof FlierRealtimeFragment)) {
            TitleBarHelper.getTitleBar().hideRight();
        }
        TitleBarHelper.getTitleBar().hideBtnRight();
    }

    /**
     * Runs on the background thread started in onPause, and only when a phone number is stored.
     * Zips traceLog.log and stops if the zip result is empty or has size 0 or less. A successful
     * upload deletes the whole trace log directory, including the zip.
     */
    private void uploadTraceLog() {
        if (TextUtil.isEmpty(Preferences.getInstance().getPhone())) {
            return;
        }
        String zipFilePath = Utils.getPrivatePath() + Constant.TRACE_LOG_DIR
                + File.separator + "traceLog.zip";
        String path = Utils.getPrivatePath() + Constant.TRACE_LOG_DIR
                + File.separator + "traceLog.log";
        String zipResult = FileUtil.zipFile(path, zipFilePath);
        if (TextUtils.isEmpty(zipResult)) {
            return;
        }
        if (FileUtil.getFileSize(zipResult) <= 0) {
            return;
        }
        CommonRequest.sendTracelog(zipFilePath,
                new ResponseListener<BaseObject>() {
                    @Override
                    public void onSuccess(BaseObject response) {
                        File file = new File(Utils.getPrivatePath()
                                + Constant.TRACE_LOG_DIR);
                        FileUtil.deleteDir(file);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode, data);
    }

    private void startAppWatcher() {
        // The stored delay is in seconds. For example, 5 gives a 5000 ms post before the watcher
        // starts.
        final int delayTime = Preferences.getInstance().getAppWatcherDelayTime();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppWatcherHelper.startAppWatcherIfNeed();
            }
        }, delayTime * 1000);
    }

    /**
     * The first check after setup waits 4000 ms; every later resume checks immediately.
     */
    private void checkStatus() {
        if (isCreate) {
            isCreate = false;
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocUtil.getInstance().checkNetStatus();
                }
            }, 4 * 1000);
        } else {
            LocUtil.getInstance().checkNetStatus();
        }
    }

    /**
     * Ignores null. Adding the same listener again only replaces its soft reference, because the
     * key is the hash code.
     */
    public void addCallFragmentListener(CallFragmentListener listener) {
        if(listener == null) {
            return;
        }
        LogUtil.d("addCarAvailabelListener : " + listener);
        callFragmentListeners
                .put(listener.hashCode(),
                        new SoftReference<CallFragmentListener>(listener));
    }

    /**
     * Removes by hash code, so any listener that shares that hash code is removed too.
     */
    public void removeCallFragmentListener(CallFragmentListener listener) {
        if(listener == null) {
            return;
        }
        callFragmentListeners.remove(listener.hashCode());
    }

    /**
     * Shows the booking hint unless the user is already on a taxi or car waiting screen for the
     * same order. For example, if the intent and current order both carry id "A", the taxi waiting
     * screen suppresses the dialog, but any other current screen shows it.
     */
    private void onHintDialogIntent(Intent intent) {
        FragmentMgr mgr = FragmentMgr.getInstance();
        Sendable order = OrderHelper.getSendable();

        CommonAttributes commAttrs = null;
        if (order != null) {
            commAttrs = order.getCommonAttri();
        }

        String targetOrderId = intent
                .getStringExtra("order_id");
        String orderId = null;
        // The current order id is used only when the current order has common attributes.
        // Otherwise the orders never match.
        if (commAttrs != null) {
            orderId = OrderHelper.getOid();
        }
        boolean isSameOrder = (orderId != null && orderId
                .equals(targetOrderId));

        boolean isWaitingFrag = mgr.isCarWaitForArrivalFragment()
                || mgr.isTaxiWaitForArrivalFragment();

        if (!isWaitingFrag || !isSameOrder) {
            showBookOrderHintDialog();
        }
    }

    /**
     * Opens the order list whatever the intent carries.
     */
    private void onHintHistoryIntent(Intent intent) {
        FragmentMgr mgr = FragmentMgr.getInstance();
        mgr.showMyOrdersFragment();
    }

    /**
     * Only ever switches the icon to red. Clearing it is left to setUserLogo.
     */
    public void checkIMUnread() {
        boolean hasunread = Preferences.getInstance().getIMUnreadFlag();
        if (hasunread) {
            MainActivity.setTitleBar(mSwitchLeftClickListener,
                    R.drawable.common_title_bar_btn_menu_red_selector);
        }
    }

    /**
     * A notification Redirect under INTENT_NOTIFICATION wins. Otherwise push content is needed:
     * without a redirect JSON it is shown as a dialog, and with one the link type decides.
     */
    private void getPushMsg(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(INTENT_NOTIFICATION)) {
                Redirect redirect = (Redirect) bundle
                        .getSerializable(INTENT_NOTIFICATION);
                LogUtil.d("BtsGetui=" + redirect);
                BtsNotificationUtils.processExtraData(this, redirect);
            } else {
                String title = intent.getExtras().getString(
                        "push_title");
                String content = intent.getExtras().getString(
                        "push_content");
                if (!TextUtil.isEmpty(content)) {
                    String jsonobject = intent.getExtras().getString(
                            "push_redirectjsonobject");
                    if (!TextUtil.isEmpty(jsonobject)) {
                        try {
                            CommonRedirectModel model = new CommonRedirectModel(
                                    new JSONObject(jsonobject));
                            if (model.linkType == 0) {//直接显示
                                showPushMessageDialog(title, content);
                            } else if (model.linkType == 1 //url操作：推送可由别的应用伪造，只打开可信域名内的地址
                                    && WebActivity.isInTrustedDomain(model.mWebRedirect.url)) {
                                WebViewModel mWebViewModel = new WebViewModel();
                                mWebViewModel.url = model.mWebRedirect.url;
                                Intent webIntent = new Intent(this,
                                        WebActivity.class);
                                webIntent.putExtra("data_model", mWebViewModel);
                                startActivity(webIntent);
                            } else if (model.linkType == 2) {//native操作
                                // Among native redirects, only type 1 has an effect here: it marks
                                // that the car should be opened from the push.
                                if (model.mNativeRedirect.type != -1) {
                                    if (1 == model.mNativeRedirect.type) {
                                        LocationHelper.setOnPushOpenCar(true);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showPushMessageDialog(title, content);
                    }
                }
            }
        }
    }

    /**
     * Receives events posted with the "order_status" tag, which requires the register call in
     * init.
     */
    @Subscriber(tag = "order_status")
    public void pushEvent(BtsPushOrderStatus orderStatus) {
        BtsNotificationUtils.showPushNotice(this, orderStatus);
    }

    /**
     * Replaces mDialogHelper with a single-button dialog built on the static activity reference.
     */
    private void showPushMessageDialog(String title, String content) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(title, content);
        mDialogHelper.setSubmitBtnText(ResourcesHelper
                .getString(R.string.me_known));
        mDialogHelper.show();
    }

    /**
     * Two-button dialog whose confirm button opens the order list through mHintDialogLis.
     */
    private void showBookOrderHintDialog() {
        mDialogHelper = new DialogHelper(this);
        mDialogHelper.setTitleContent(
                ResourcesHelper.getString(R.string.book_order_notice),
                ResourcesHelper.getString(R.string.book_order_half_hour));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper
                .setSubmitBtnText(ResourcesHelper.getString(R.string.confirm_txt));
        mDialogHelper
                .setCancelBtnText(ResourcesHelper.getString(R.string.cancel_txt));
        mDialogHelper.setListener(mHintDialogLis);
        mDialogHelper.show();
    }

    public void showMenu() {
        // Ignores rapid repeat taps, and opens the drawer only for a logged-in user.
        if(!Utils.isFastDoubleClick()) {
            TraceLog.addLog("o_home_menu_bt_click");
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            if (UserHelper.checkLogin()) {
                TaxiAdCarViewHelper.removePoupView();
                MainActivity.getActivity().switchLeftView(0);
            }
        }

    }

    public void hideMenu() {
        mDrawerLayout.closeDrawer(mViewDrawLeft);
    }

    /**
     * Toggles the drawer. Closing is posted to the UI thread and refreshes the menu icon when from
     * is 0. Opening resets the menu fragment's views only if that fragment exists and is attached.
     */
    public void switchLeftView(final int from) {
        if (mDrawerLayout.isDrawerOpen(mViewDrawLeft)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawer(mViewDrawLeft);
                    LogUtil.d("----MainActivity from:" + from);
                    if(from == 0) {
                        setUserLogo();
                    }
                }
            });
        } else {
            mDrawerLayout.openDrawer(mViewDrawLeft);
            if (mMenuFragment == null || mMenuFragment.isDetached()) {
                return;
            }
            mMenuFragment.resetViews();
           mDrawerLayout.postInvalidate();
        }
    }

    /**
     * Exceptions are swallowed, so a receiver that is not registered does not interrupt onDestroy.
     */
    public void unregisterReceiver() {
        if (mNetReceiver != null) {
            try {
                unregisterReceiver(mNetReceiver);
            } catch (Exception e) {
            }
        }
        if (mHomeKeyReceiver != null) {
            try {
                unregisterReceiver(mHomeKeyReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks the server for voucher red-point support only when a login token is stored.
     */
    private void checkSendVoucherSupportRequest() {
        if (!TextUtil.isEmpty(Preferences.getInstance().getToken())) {
            VoucherHelper.getVoucherRedPointSupportFromServer();
        }
    }

    /**
     * 检测预装包
     *      判断当前是否是华为渠道包
     *      判断引导页，是否完成
     */
    private boolean checkPreassembledPkg(){
        // Only the configured channel is checked; every other channel passes.
        String channel = MarketChannelHelper.getChannelID();
        if(Constant.HUAWEI_CHANNEL.equals(channel)){
            Intent intent=getIntent();
            boolean enterTemp=false;
            if(intent!=null){
                enterTemp=intent.getBooleanExtra("enter_temp", false);
            }

            // When the preassign screen has not yet been shown and no "enter_temp" extra is
            // present, that screen is started, this activity finishes, and the check returns
            // false.
            if(!Preferences.getInstance().isShowedPreassign() && (intent==null ||!enterTemp)){
                startActivity(new Intent(this,PreassembleActivity.class));
                finish();
                return false;
            }else{
                return true;
            }
        }
        return true;
    }
	
    /**
     * Reads a push message from the launch intent's "key_message" extra, converts its content to a
     * Redirect, marks it as push type 2 and hands it on. A payload that does not convert is
     * ignored.
     */
    private void initMiPayload() {
        if (getIntent() != null) {
            MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
            if (message != null) {
                Redirect redirect = Redirect.payloadToRedirect(message.getContent());
                if (redirect != null) {
                    redirect.pushType = 2;
                    BtsNotificationUtils.processExtraData(this, redirect);
                }
            }
        }
    }

    /**
     * The trace service starts only when a phone number is stored, and uses it as the identifier.
     */
    private void initTraceSdk() {
        if (!TextUtils.isEmpty(Preferences.getInstance().getPhone())){
            Utils.startTraceService(Preferences.getInstance().getPhone());
        }
    }
}

/*
 * Runs a passenger booking screen: it collects a start address, an end address and a departure
 * time into one shared BtsOrderParams, and re-requests a price estimate whenever any of them
 * changes. The static starters launch it with either prefilled order params or an old order id.
 * onCreate must run parseIntent before initView, because initView branches on what parseIntent
 * stored. Search and remark screens report back through onActivityResult. On submit,
 * checkOrderInfo validates the input, the login token and the WeChat state, and creatBtsOrder
 * sends the order with a CRC32 check value. Success records the order and moves to the waiting
 * page; error codes open WeChat-pay or pending-order dialogs.
 */
package com.didi.beatles.ui.activity.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.didi.beatles.business.login.BtsLoginActivity;
import com.didi.beatles.business.login.BtsWeixinLoginActivity;
import com.didi.beatles.business.order.BtsPassengerPendingOrderActivity;
import com.didi.beatles.common.utils.BtsSaveInstanceStateUtil;
import com.didi.beatles.database.BtsOrderWaitingTable;
import com.didi.beatles.helper.BtsPayHelper;
import com.didi.beatles.helper.BtsPermissionUtils;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.beatles.model.order.BtsOrderParams;
import com.didi.beatles.model.order.BtsOrderPassenger;
import com.didi.beatles.model.order.BtsOrderPrice;
import com.didi.beatles.model.pay.wx.BtsPrePayParam;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.net.BtsUrls;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.beatles.utils.Spanny;
import com.didi.common.base.DateTime;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.search.SearchSugView;
import com.garvidor.didi.psnger.R;

import java.sql.Date;
import java.text.ParseException;
import java.util.Calendar;
import java.util.zip.CRC32;

public class BtsPassengerBookingActivity extends BtsBaseAc implements BtsBookingView.BtsBookingListener {
    private BtsBookingView mBookingView;

    /**
     * Display name of the end address, copied from the params or from a search result; not read
     * again in this class.
     */
    private String to;
    private String from;
    /**
     * Stays null until parseIntent takes it from the intent, or until initView creates a fresh
     * one. Every later handler mutates this single instance.
     */
    private BtsOrderParams btsOrderParams = null;
    private boolean isCalculate = false;
    private BtsOrderPassenger mBtsOrderPassenger;
    /**
     * True only when the intent carried a non-empty old order id; onSubmitClicked uses it to pick
     * which trace event to log.
     */
    private boolean mIsResendOrder;
    /**
     * Request code for the remark screen, chosen so it cannot clash with 2 and 3 used for address
     * search.
     */
    private final static int REQUEST_CODE_MODIFY_REMARK = 10002;

    // 是否为历史订单重新发起, 是的话为原历史订单ID
    private String oidStr = null;
    // 进入页面的时间(秒), 参与订单校验值计算
    private long mEnterTimestamp = System.currentTimeMillis() / 1000;
    /**
     * Stays OTHER unless parseIntent finds an old order id together with a recognised origin code.
     */
    private OldOrderFrom oldOrderFrom = OldOrderFrom.OTHER;

    /**
     * Returns true only when both address texts are non-empty and a booking time is set. As a side
     * effect it copies the view's time text into the params, so the estimate always uses what the
     * view shows.
     */
    private boolean calculateCheck() {
        if (!Utils.isEmpty(mBookingView.getFromText())
                && !Utils.isEmpty(mBookingView.getToText())
                && 0 != mBookingView.getBookingTime()) {
            btsOrderParams.setSetupTime(mBookingView.getTimeTxt());
            return true;
        } else {
            return false;
        }
    }

    /**
     * The CRC32 covers all five arguments plus mEnterTimestamp. For timestamp 1000, from
     * "30.1","120.2", to "30.5","120.6" and an entry time of 900, the formatted string is
     * "1000_30.1,120.2_30.5,120.6_900".
     */
    private long calculateCrc32(long timestamp, String fromLat, String fromLng,
                                String toLat, String toLng) {
        String queryParam = String.format("%s_%s,%s_%s,%s_%s", timestamp, fromLat, fromLng, toLat, toLng, mEnterTimestamp);
        // getBytes uses the platform default charset, so the checksum depends on that charset for
        // non-ASCII input.
        byte[] by = queryParam.getBytes();
        CRC32 c = new CRC32();
        c.update(by);
        // getValue returns the unsigned 32-bit checksum held in a long, so the result is never
        // negative.
        return c.getValue();
    }

    /**
     * Launches with prefilled params under request code 112; any exception while building or
     * starting the intent is printed and otherwise ignored.
     */
    public static void startActivity(Activity activity, BtsOrderParams params, int orderFrom) {
        try {
            Intent intent = new Intent(activity, BtsPassengerBookingActivity.class);
            intent.putExtra("from_params", params);
            intent.putExtra("oldOrderFrom", orderFrom);
            activity.startActivityForResult(intent, 112);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches a re-send of an old order. parseIntent reads the id back with getCharSequenceExtra,
     * which works because a String is a CharSequence.
     */
    public static void startActivity(Activity activity, String oldOrderId, int orderFrom) {
        try {
            Intent intent = new Intent(activity, BtsPassengerBookingActivity.class);
            intent.putExtra("oldOrderId", oldOrderId);
            intent.putExtra("oldOrderFrom", orderFrom);
            activity.startActivityForResult(intent, 112);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the pricing help page in a WebActivity, passing the current city id as area_id; rapid
     * repeat taps are ignored.
     */
    View.OnClickListener valuationOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utils.isFastDoubleClick())
                return;
            WebViewModel webViewModel = new WebViewModel();
            webViewModel.title = getResources().getString(R.string.bts_passenger_book_valuation);
            webViewModel.url = BtsUrls.H5_HOST + "lift/hybrid/pages/help/help-passengerValuation.html?"
                    + "area_id=" + BtsConfig.getInstance().cityid;
            Intent intent = new Intent(BtsPassengerBookingActivity.this, WebActivity.class);
            intent.putExtra("data_model", webViewModel);
            startActivity(intent);
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure: empty addresses, then identical
     * addresses (compared case-insensitively), then an unset time, then a missing login token. The
     * failing check either shows a toast or opens the login screen.
     */
    private boolean checkOrderInfo() {
        String from = mBookingView.getFromText();
        String to = mBookingView.getToText();
        if (TextUtil.isEmpty(from) || TextUtil.isEmpty(to)) {
            ToastHelper.showShortInfo(getString(R.string.async_call_data_failed));
            return false;
        } else if (from.equalsIgnoreCase(to)) {
            ToastHelper.showShortInfo(getString(R.string.async_call_pos_failed));
            return false;
        } else if (mBookingView.getBookingTime() == 0) {
            ToastHelper.showShortInfo(R.string.async_call_time_failed);
            return false;
        }

        if (TextUtil.isEmpty(Preferences.getInstance().getToken())) {
            BtsLoginActivity.startActivity(this);
            return false;
        }

        // The setup time is refreshed from the view before the WeChat check, so the order is built
        // from the time currently shown.
        btsOrderParams.setSetupTime(mBookingView.getTimeTxt());
        BtsPayHelper btsPayHelper = new BtsPayHelper(this, "YOUR_WX_APP_ID");
        // Uninstalled or outdated WeChat is reported through weixinCheckListener, which shows the
        // matching dialog.
        btsPayHelper.setListener(weixinCheckListener);
        boolean isRet = btsPayHelper.checkWxSupport();

        // When checkWxSupport returns false, the order may proceed only if the role info's
        // base_state is set; otherwise the WeChat login screen is opened instead.
        if (!isRet) {
            if (BtsRoleInfo.getInstance().getCommonInfo().base_state) {
                return true;
            } else {
                BtsWeixinLoginActivity.startActivity(BtsPassengerBookingActivity.this);
                return false;
            }

        }

        return false;
    }

    /**
     * 微信支付校验
     */
    private void checkWexinPay(BtsOrderPassenger mBtsOrderPassenger) {
        DialogHelper helper = new DialogHelper(this);
        helper.setTitleContent(null, mBtsOrderPassenger.getFullErrorMsg());
        helper.setIconType(CommonDialog.IconType.PAY);
        helper.setButtonType(CommonDialog.ButtonType.TWO);
        helper.setSubmitBtnText(ResourcesHelper.getString(R.string.go_check));
        helper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
        helper.setListener(goCheckListener);
        helper.show();
    }

    private final CommonDialog.CommonDialogListener goCheckListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void submitOnly() {
        }

        @Override
        public void submit() {
            // The flag and the params, including the time text backed up from the view, are parked
            // in the shared singleton before leaving the screen. onCreate's resetSaveInstance
            // clears them again.
            BtsSaveInstanceStateUtil.getInstance().setmIsCheckWeixin(true);
            btsOrderParams.setSetupTimeBackup(mBookingView.getViewTimeTxt());
            BtsSaveInstanceStateUtil.getInstance().setBtsOrderParams(btsOrderParams);
            Utils.weixinPayCheck(BtsPassengerBookingActivity.this);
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

        @Override
        public void cancel() {
        }
    };

    /**
     * Id of the latest estimate request. getEstimatePrice pre-increments it for each request, and
     * responses carrying an older id are dropped.
     */
    private long mCalPriceReqId = 0;

    private void getEstimatePrice() {
        if (calculateCheck()) {
            DialogHelper.loadingDialog(this, getString(R.string.booking_get_estimate_price), true, null);

            // If requests 1 and 2 are both in flight, the counter is already 2 when reply 1
            // arrives, so reply 1 returns early. The loading dialog stays up until reply 2 removes
            // it.
            BtsRequest.calculateCost(btsOrderParams, new BtsResponseListener<BtsOrderPrice>() {
                @Override
                public void onFinish(BtsOrderPrice btsOrderPrice) {
                    super.onFinish(btsOrderPrice);
                    if (mCalPriceReqId != btsOrderPrice.mReqId) {
                        return;
                    }
                    DialogHelper.removeLoadingDialog();
                    if (btsOrderPrice.isAvailable()) {
                        // Builds the text "预计<payStr>元" and enlarges the price text inside it via
                        // findAndSpan.
                        final Spanny spanny = new Spanny("预计" + btsOrderPrice.payStr + "元");
                        spanny.findAndSpan(btsOrderPrice.price, new Spanny.GetSpan() {
                            @Override
                            public Object getSpan() {
                                return new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.bts_font_size_x_large1));
                            }
                        });

                        mBookingView.getExtraInfoTextView().setText(btsOrderPrice.extra_info);
                        mBookingView.getPriceTextView().setText(spanny);
                    } else {
                        ToastHelper.showLongError(btsOrderPrice.getFullErrorMsg());
                    }
                }
            }, ++mCalPriceReqId);
        }
    }

    private void creatBtsOrder() {
        // Without location permission the method returns at once, and the permission prompt is
        // left to BtsPermissionUtils.
        if (!BtsPermissionUtils.checkAndShowLocationPermission(this, getString(R.string.bts_open_location_alert_create))) {
            return;
        }
        long crc32 = 0;
        try {
            // The setup time string is parsed to milliseconds and divided by 1000 to get seconds.
            // If parsing throws, crc32 stays 0 and the request is still sent with "0".
            crc32 = calculateCrc32(Utils.stringToLong(btsOrderParams.getSetupTime()) / 1000, btsOrderParams.getFromLat(), btsOrderParams.getFromLng()
                    , btsOrderParams.getToLat(), btsOrderParams.getToLng());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The creation time is taken before the request is sent; the row is stored only after a
        // successful response.
        final BtsOrderWaitingTable.TABLE_MODEL tableModel = new BtsOrderWaitingTable.TABLE_MODEL();
        tableModel.mCreateTime = System.currentTimeMillis();

        DialogHelper.loadingDialog(this, getString(R.string.booking_create_order), true, null);

        BtsRequest.createBookingOrder(btsOrderParams, crc32 + "", new BtsResponseListener<BtsOrderPassenger>() {
            @Override
            public void onSuccess(BtsOrderPassenger btsOrderPassenger) {
                super.onSuccess(btsOrderPassenger);
                mBtsOrderPassenger = btsOrderPassenger;
                DialogHelper.removeLoadingDialog();
                if (btsOrderPassenger.isAvailable()) {
                    tableModel.mOrderId = btsOrderPassenger.order_id;
                    // The timeout is the server's remaining minutes less 5, in milliseconds. For
                    // example, 30 minutes gives 25 * 60 * 1000 = 1,500,000 ms, and any value below
                    // 5 gives a negative timeout.
                    tableModel.mTimeOut = (btsOrderPassenger.left_minutes - 5) * 60 * 1000L;
                    tableModel.mStatus = 1;
                    BtsOrderWaitingTable.insertOrUpdateItem(BtsPassengerBookingActivity.this, tableModel);

                    // 刷新订单列表和主页
                    Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
                    // 跳转到待成功页
                    BtsPassengerWaitingForCarActivity.startActivity(BtsPassengerBookingActivity.this, btsOrderPassenger.order_id);
                    // Finishing here means the booking screen is not returned to after a
                    // successful order.
                    finish();
                }
            }

            @Override
            public void onFail(BtsOrderPassenger btsOrderPassenger) {
                super.onFail(btsOrderPassenger);
                // The response is kept in mBtsOrderPassenger on every path, because
                // orderCheckListener reads it later.
                mBtsOrderPassenger = btsOrderPassenger;
                DialogHelper.removeLoadingDialog();
                ToastHelper.showLongError(btsOrderPassenger.getFullErrorMsg());
            }

            @Override
            public void onError(BtsOrderPassenger btsOrderPassenger) {
                super.onError(btsOrderPassenger);
                mBtsOrderPassenger = btsOrderPassenger;
                orderCreateFail(btsOrderPassenger);
            }
        });
    }

    /**
     * Builds the view and wires the title bar. It then fills the fields either from incoming
     * params or from the current location, and finally requests a first estimate. That estimate
     * only goes out when calculateCheck passes.
     */
    private void initView() {
        mBookingView = new BtsBookingView(this);
        mBookingView.setListener(this);

        // 本地保存估价信息
        String valuation_txt = BtsSharedPrefsMgr.getInstance().getCreationTxt();
        mBookingView.getValuation().setText(valuation_txt);
        mBookingView.getTitleBar().setTitle(R.string.bts_passenger_book_car);
        mBookingView.getTitleBar().setRightText(R.string.bts_passenger_book_valuation, valuationOnClick);
        mBookingView.getTitleBar().setLeftDrawableListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A prefilled time is restored only if it is more than 20 minutes in the future; otherwise
        // the time stays unset and the user must pick again.
        if (btsOrderParams != null) {
            String setupTime = validateSetupTime(btsOrderParams.getSetupTime());
            if (isTimeAvailable(Utils.getTimeMillis(setupTime))) {
                mBookingView.setTimeTxt(setupTime);
                mBookingView.setBookingTime();
            }

            from = btsOrderParams.getFromName();
            to = btsOrderParams.getToName();
            mBookingView.setFromText(btsOrderParams.getStartAddress(), ResourcesHelper.getColor(R.color.text_color_yellow));
            mBookingView.setToText(btsOrderParams.getEndAddress(), ResourcesHelper.getColor(R.color.text_color_yellow));
        } else {
            // New params start with the current location as the start address, when a current
            // address exists.
            btsOrderParams = new BtsOrderParams();
            if (LocationHelper.getCurrentAddress() != null) {
                from = LocationHelper.getCurrentAddress().getDisplayName();
                btsOrderParams.setStartAddress(LocationHelper.getCurrentAddress());
                mBookingView.setFromText(LocationHelper.getCurrentAddress(), ResourcesHelper.getColor(R.color.text_color_yellow));
            }
        }
        // An old order id from the intent is used only when the params do not already carry one.
        if (Utils.isEmpty(btsOrderParams.old_oid)) {
            btsOrderParams.old_oid = oidStr;
        }
        getEstimatePrice();
    }

    /**
     * Only the uninstalled and low-version callbacks act. Each shows a dialog with a single
     * confirm button.
     */
    private final BtsPayHelper.BtsPayHelperListener weixinCheckListener = new BtsPayHelper.BtsPayHelperListener() {

        @Override
        public void onWXAppUnInstalled() {
            showWXUnstalledDialog();
        }

        @Override
        public void onWXAppSupported(BtsPayHelper btsPayHelper, BtsPrePayParam data) {

        }

        @Override
        public void onWXAppLowVersionInstalled() {
            showWXLowVersionDialog();
        }

        @Override
        public void beginCheckWXState() {

        }

        @Override
        public void endCheckWXState() {

        }
    };

    /**
     * 显示微信未安装弹窗
     */
    private void showWXUnstalledDialog() {
        TraceLog.addLog("wanliu_confirm_uninstall_weixin_show");
        DialogHelper helper = new DialogHelper(this);
        helper.setTitleContent(null, ResourcesHelper.getString(R.string.wexin_uninstall_tip));
        helper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        helper.setListener(null);
        helper.show();
    }

    /**
     * 显示微信版本过低弹窗
     */
    private void showWXLowVersionDialog() {
        DialogHelper helper = new DialogHelper(this);
        helper.setTitleContent(null, ResourcesHelper.getString(R.string.pay_wexin_low_version_txt));
        helper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        helper.setListener(null);
        helper.show();
    }

    @Override
    public void onSwitchAdress(Address startAddress, Address endAddress) {
        btsOrderParams.setStartAddress(startAddress);
        btsOrderParams.setEndAddress(endAddress);
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();

        initView();
        setContentView(mBookingView);
        // The saved-state singleton is cleared after the view is built, so a later screen never
        // sees a stale flag or params from this visit.
        resetSaveInstance();
    }

    private void resetSaveInstance() {
        BtsSaveInstanceStateUtil.getInstance().setmIsCheckWeixin(false);
        BtsSaveInstanceStateUtil.getInstance().setBtsOrderParams(null);
    }

    /**
     * Reads the extras in this order: prefilled params, then the old order id, then that order's
     * origin. The origin code is mapped to OldOrderFrom only when an old order id is present.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            mIsResendOrder = false;
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("from_params")) {
            btsOrderParams = (BtsOrderParams) intent.getSerializableExtra("from_params");
            isCalculate = true;
        }

        oidStr = (String) intent.getCharSequenceExtra("oldOrderId");
        if (!Utils.isEmpty(oidStr)) {
            mIsResendOrder = true;
            int orderFrom = intent.getIntExtra("oldOrderFrom", 0);
            if (orderFrom == BtsCommonDefine.BTS_PASSENGER_OLD_ORDER_FROM_WAIT) {
                oldOrderFrom = OldOrderFrom.WAIT;
            } else if (orderFrom == BtsCommonDefine.BTS_PASSENGER_OLD_ORDER_FROM_LIST) {
                oldOrderFrom = OldOrderFrom.LIST;
            } else {
                oldOrderFrom = OldOrderFrom.OTHER;
            }

        } else {
            mIsResendOrder = false;
        }
    }

    @Override
    public void onFromSelected() {
        redirectToSearch(true);
    }

    @Override
    public void onToSelected() {
        redirectToSearch(false);
    }

    @Override
    public void onGetOrderTime(long unixTime) {
        if (btsOrderParams != null) {
            btsOrderParams.setSetupTime(unixTime);
            getEstimatePrice();
        }
    }

    // 显示备注dialog
    @Override
    public void onPriceSelected() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        TraceLog.addLog("pbp1orderpage03_ck");
        Intent intent = new Intent(BtsPassengerBookingActivity.this, BtsRemarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("remark", btsOrderParams.getExtraInfo());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_REMARK);

    }

    private void redirectToSearch(boolean isFrom) {
        int type = isFrom ? SearchSugView.SEARCH_TYPE_START : SearchSugView.SEARCH_TYPE_END;
        // Request codes 2 (start) and 3 (end) are matched in onActivityResult to tell the two
        // searches apart.
        int requestCode = isFrom ? 2 : 3;

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_extra_type", type);
        intent.putExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_PREORDER);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without data or extras, are ignored for every request
        // code.
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
            return;
        Address address = null;
        switch (requestCode) {
            case 2:// 地图选点-出发地
                address = (Address) data.getExtras().get("search_extra_result");
                // The chosen address is also stored globally in LocationHelper before the params
                // and view are updated.
                LocationHelper.setStartAddress(address);
                onStartAddressSelected(address);
                break;
            case 3:// 地图选点-目的地
                address = (Address) data.getExtras().get("search_extra_result");
                LocationHelper.setEndAddress(address);
                onEndAddressSelected(address);
                break;
            case REQUEST_CODE_MODIFY_REMARK:// 修改备注
                String remark = data.getExtras().getString("bts_remark_content");
                // An empty remark is not written into the params, but the view is still told about
                // it through changeRemarkState.
                if (!TextUtil.isEmpty(remark) && btsOrderParams != null) {
                    btsOrderParams.setExtraInfo(remark);
                }
                mBookingView.changeRemarkState(remark);
                break;
        }
    }

    /**
     * Returns true only when the given time is strictly later than now plus 20 minutes. For
     * example, a departure 15 minutes from now returns false.
     */
    private boolean isTimeAvailable(Long timeMillis) {
        DateTime dtime = new DateTime();
        dtime.addMinute(20);
        Calendar c = Calendar.getInstance();
        Date date = new Date(timeMillis);
        c.setTime(date);
        DateTime d = new DateTime(c);
        if (d.isAfter(dtime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null address is ignored. Otherwise the view and params are updated, and a fresh estimate
     * is requested.
     */
    private void onStartAddressSelected(Address address) {
        if (address != null) {
            mBookingView.setFromText(address, ResourcesHelper.getColor(R.color.text_color_yellow));
            btsOrderParams.setStartAddress(address);

            getEstimatePrice();
        }
    }

    private void onEndAddressSelected(Address address) {
        if (address != null) {
            mBookingView.setToText(address, ResourcesHelper.getColor(R.color.text_color_yellow));
            btsOrderParams.setEndAddress(address);
            getEstimatePrice();
        }
    }

    /**
     * Where a re-sent order was started from; it only selects which trace event onSubmitClicked
     * logs.
     */
    public enum OldOrderFrom {
        WAIT, LIST, OTHER
    }

    /**
     * 兼容历史遗留的时间显示形式
     *
     * @param setupTime 出发时间文本
     * @return 兼容后的时间
     */
    private String validateSetupTime(String setupTime) {
        // setupTime must be non-null. Text starting with the localized "today" or "tomorrow" label
        // keeps the stored setup time; any other text falls back to the backup time.
        if (setupTime.startsWith(getString(R.string.date_time_today))
                || setupTime.startsWith(getString(R.string.date_time_tomorrow))) {
            return btsOrderParams.getSetupTime();
        }

        return btsOrderParams.getSetupTimeBackup();
    }

    // 打开说明页
    View.OnClickListener descOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            WebViewModel webViewModel = new WebViewModel();
            webViewModel.title = ResourcesHelper.getString(R.string.guide_beatles);
            webViewModel.url = BtsUrls.H5_HOST + "lift/hybrid/pages/help/help-homePage.html";
            webViewModel.isShowCloseView = false;
            webViewModel.isPostBaseParams = false;
            Intent intent = new Intent(BtsPassengerBookingActivity.this, WebActivity.class);
            intent.putExtra("data_model", webViewModel);
            startActivity(intent);
        }
    };


    private final CommonDialog.CommonDialogListener orderCheckListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void submitOnly() {
        }

        @Override
        public void submit() {
            if (null == mBtsOrderPassenger.btsOrderCheck) {
                return;
            }

            // Without a detail flag the user is sent to the pending-order list; with one, the
            // matching order's waiting page opens only if the server gave an order id.
            if (!mBtsOrderPassenger.btsOrderCheck.is_show_detail) {
                BtsPassengerPendingOrderActivity.startActivity(BtsPassengerBookingActivity.this);
                return;
            }
            String order_check_id = mBtsOrderPassenger.btsOrderCheck.order_check_id;
            if (!TextUtil.isEmpty(order_check_id)) {
                BtsPassengerWaitingForDriverActivity.startActivity(BtsPassengerBookingActivity.this, order_check_id);
            }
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

        @Override
        public void cancel() {
        }
    };

    private void checkOrderStatus(BtsOrderPassenger btsOrderPassenger) {
        DialogHelper helper = new DialogHelper(this);
        // The server-provided message and button texts are used only when all three are non-empty;
        // otherwise the local defaults are shown.
        if (btsOrderPassenger.btsOrderCheck == null
                || TextUtil.isEmpty(btsOrderPassenger.btsOrderCheck.order_check_msg)
                || TextUtil.isEmpty(btsOrderPassenger.btsOrderCheck.order_check_cancel)
                || TextUtil.isEmpty(btsOrderPassenger.btsOrderCheck.order_check_confirm)) {
            helper.setTitleContent(null, ResourcesHelper.getString(R.string.bts_order_check_content_msg));
            helper.setSubmitBtnText(ResourcesHelper.getString(R.string.go_check));
            helper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
        } else {
            helper.setTitleContent(null, btsOrderPassenger.btsOrderCheck.order_check_msg);
            helper.setSubmitBtnText(btsOrderPassenger.btsOrderCheck.order_check_confirm);
            helper.setCancelBtnText(btsOrderPassenger.btsOrderCheck.order_check_cancel);
        }

        helper.setButtonType(CommonDialog.ButtonType.TWO);
        helper.setListener(orderCheckListener);
        helper.show();
    }


    /**
     * Two specific error codes get dialogs (90001 the WeChat pay check, 97000 the order-status
     * check), and every other error falls back to a toast.
     */
    private void orderCreateFail(BtsOrderPassenger btsOrderPassenger) {
        DialogHelper.removeLoadingDialog();
        if (btsOrderPassenger.errno == 90001) {
            checkWexinPay(btsOrderPassenger);
            return;
        } else if (btsOrderPassenger.errno == 97000) {
            checkOrderStatus(btsOrderPassenger);
            return;
        }

        ToastHelper.showLongError(btsOrderPassenger.getFullErrorMsg());
    }

    @Override
    public void onSubmitClicked() {
        if (checkOrderInfo()) {
            if (mIsResendOrder) {
                switch (oldOrderFrom) {
                    case WAIT:
                        TraceLog.addLog("pbp1nfr02_sw");
                        break;
                    case LIST:
                        TraceLog.addLog("pbpxwhorder06_sw");
                        break;
                }

            } else {
                TraceLog.addLog("pbp1orderpage01_ck");
            }
            creatBtsOrder();
        }
    }

}

/*
 * Singleton that holds the payment state of one order and runs the payment steps as HTTP requests
 * whose results come back as EventManager events. The usual order is: init with the order,
 * queryOrderBill, setPayChannel from the bill's channels, queryPaymentSign, then pay with the
 * cached signature. Each query stores its response in a field before posting its event, so
 * subscribers can read it through the getters. init with a different order id calls reset, which
 * drops every cached response and the chosen channel.
 */
package com.didi.ddrive.payment;

import android.app.Activity;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.KDPayResultEvent;
import com.didi.ddrive.eventbus.event.OrderBillEvent;
import com.didi.ddrive.eventbus.event.PaySignEvent;
import com.didi.ddrive.eventbus.event.PayedDetailEvent;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.OrderBillRequest;
import com.didi.ddrive.net.http.request.PaySignRequest;
import com.didi.ddrive.net.http.request.PayedDetailRequest;
import com.didi.ddrive.net.http.response.OrderBill;
import com.didi.ddrive.net.http.response.PaySign;
import com.didi.ddrive.net.http.response.PayedDetail;
import com.garvidor.didi.psnger.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 代驾支付：账单、已支付明细、支付签名和调起支付。一次只服务一个订单，init 换订单时清掉缓存。
 */
public class PaymentManager {

    private static final String TAG = "PaymentManager";

    /**
     * 支付渠道
     */
    public static final int CHANNEL_WX = 2;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PaymentManager sInstance;

    /**
     * 0 after reset. Requests sent before init carry oid 0.
     */
    private long mOrderId;
    private long mPid;
    private OrderBill mOrderBill;
    private PayedDetail mPayedDetail;
    private PaySign mPaySign;
    /**
     * Chosen by the UI. Its type goes into the signature request and the failure events, and 0
     * stands in when none is chosen.
     */
    private OrderBill.PayChannelItem mPayChannel;

    private PaymentManager() {
    }

    public static synchronized PaymentManager getInstance() {
        if (sInstance == null) {
            sInstance = new PaymentManager();
        }
        return sInstance;
    }

    /**
     * Calling init again with the same oid keeps the cached bill, detail, signature and channel.
     * For example, init(100, p) followed by init(100, p) keeps the bill, while init(200, p) clears
     * it first. The pid is replaced on every call.
     */
    public void init(long oid, long pid) {
        if (oid != mOrderId) {
            reset();
        }
        mOrderId = oid;
        mPid = pid;
    }

    /**
     * mPid is left as it is, so only init changes the account.
     */
    public void reset() {
        mOrderId = 0;
        mOrderBill = null;
        mPayedDetail = null;
        mPaySign = null;
        mPayChannel = null;
    }

    public long getOrderId() {
        return mOrderId;
    }

    public OrderBill getOrderBill() {
        return mOrderBill;
    }

    public PayedDetail getPayedDetail() {
        return mPayedDetail;
    }

    public void setPayChannel(OrderBill.PayChannelItem channel) {
        mPayChannel = channel;
    }

    public void queryOrderBill() {
        queryOrderBill(null);
    }

    /**
     * The tag comes back in the OrderBillEvent, so callers can tell their queries apart.
     */
    public void queryOrderBill(final String tag) {
        // Uses whatever order and account init last set.
        OrderBillRequest request = new OrderBillRequest();
        request.oid = mOrderId;
        request.pid = mPid;
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<OrderBill>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "queryOrderBill : error " + errorNo);
                        // A failure leaves the previously cached bill in place.
                        EventManager.getDefault().post(new OrderBillEvent(false, tag));
                    }

                    @Override
                    public void onKDHttpRequestSuccess(OrderBill bill) {
                        // Stored before the event is posted, so a subscriber calling getOrderBill
                        // sees this bill.
                        mOrderBill = bill;
                        EventManager.getDefault().post(new OrderBillEvent(true, tag));
                    }
                }, OrderBill.class);
    }

    public void queryPayedDetail() {
        PayedDetailRequest request = new PayedDetailRequest();
        request.oid = mOrderId;
        request.pid = mPid;
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<PayedDetail>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "queryPayedDetail : error " + errorNo);
                        // A failed query keeps any older detail.
                        EventManager.getDefault().post(new PayedDetailEvent(false));
                    }

                    @Override
                    public void onKDHttpRequestSuccess(PayedDetail detail) {
                        // Stored before posting, for the same reason as the bill.
                        mPayedDetail = detail;
                        EventManager.getDefault().post(new PayedDetailEvent(true));
                    }
                }, PayedDetail.class);
    }

    /**
     * 按选择的渠道和抵用券取支付签名。失败时另发一个支付失败的结果，提示用户。
     */
    public void queryPaymentSign() {
        PaySignRequest request = new PaySignRequest();
        request.oid = mOrderId;
        request.pid = mPid;
        // Channel and voucher are only filled when known. Otherwise those request fields keep
        // their defaults.
        if (mPayChannel != null) {
            request.channel = mPayChannel.type;
        }
        if (mOrderBill != null) {
            // Passes the bill's voucher choice unchanged: -1 means none usable, 0 means none
            // chosen, and a positive value is the chosen voucher.
            request.voucherId = mOrderBill.voucherId;
        }
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<PaySign>() {
                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        LogUtil.d(TAG, "queryPaymentSign : error " + errorNo);
                        // Drops any older signature, so that pay cannot use one from an earlier
                        // attempt.
                        mPaySign = null;
                        EventManager.getDefault().post(new PaySignEvent(false));
                        // Subscribers get both PaySignEvent(false) and a failed KDPayResultEvent
                        // carrying the sign-failure message.
                        postPayFailed(R.string.ddrive_pay_sign_failed);
                    }

                    @Override
                    public void onKDHttpRequestSuccess(PaySign sign) {
                        mPaySign = sign;
                        EventManager.getDefault().post(new PaySignEvent(true));
                    }
                }, PaySign.class);
    }

    /**
     * 调起选择的支付渠道。微信支付交给微信客户端，结果由 WXPayEntryActivity 通知；其他渠道本应用不能支付。
     */
    public void pay(Activity activity) {
        // Without a signature, only a failed result event is posted.
        if (mPaySign == null) {
            postPayFailed(R.string.ddrive_pay_sign_failed);
            return;
        }
        // 0 when no channel is chosen. It never equals CHANNEL_WX, so that case also ends as
        // unsupported.
        int channel = mPayChannel == null ? 0 : mPayChannel.type;
        LogUtil.d(TAG, "pay channel : " + channel);
        if (channel != CHANNEL_WX) {
            postPayFailed(R.string.ddrive_pay_channel_unsupported);
            return;
        }
        // The app id comes from the server signature. It is used both to create the API object and
        // to register it with WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, mPaySign.appid);
        api.registerApp(mPaySign.appid);
        // Checked before building the request, so a missing WeChat app gives its own failure
        // message.
        if (!api.isWXAppInstalled()) {
            postPayFailed(R.string.ddrive_pay_wx_not_installed);
            return;
        }
        PayReq request = new PayReq();
        request.appId = mPaySign.appid;
        request.partnerId = mPaySign.partnerid;
        request.prepayId = mPaySign.prepayId;
        request.nonceStr = mPaySign.nonceStr;
        request.timeStamp = mPaySign.timestamp;
        request.packageValue = mPaySign.packageStr;
        // Every field is copied as the server sent it. The sign covers these values, so they must
        // not be changed here.
        request.sign = mPaySign.sign;
        // false means the request could not be handed to WeChat. true only means WeChat got the
        // request, not that payment finished.
        if (!api.sendReq(request)) {
            postPayFailed(R.string.ddrive_pay_wx_failed);
        }
    }

    /**
     * Posts a failed pay result with the pay icon, the current channel type (0 if none) and the
     * given message resolved to text.
     */
    private void postPayFailed(int msgId) {
        KDPayResultEvent event = new KDPayResultEvent();
        event.success = false;
        event.type = mPayChannel == null ? 0 : mPayChannel.type;
        event.icon = CommonDialog.IconType.PAY;
        event.msg = ResourcesHelper.getString(msgId);
        EventManager.getDefault().post(event);
    }
}

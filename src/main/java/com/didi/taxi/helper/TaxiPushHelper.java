/*
 * Bridges the push channel and the taxi order screens: one method reports the passenger's current
 * position upstream, and the rest register callbacks for incoming push message types and turn the
 * decoded payloads into app models for listeners. An outgoing location goes through two layers of
 * encoding: a CollectSvrCoordinateReq is serialized into the payload of a BinaryMsg, which Push
 * then sends. Each incoming handler parses its bytes with Wire and drops messages that cannot be
 * parsed. Handlers tied to an order also drop messages whose order id differs from the one
 * captured at registration, and then post the listener callback to the UI thread. The shared
 * static mInnerCostDetailListener lets both cost-detail paths hand a bill to an inner consumer
 * before the caller's listener. Each register call has a matching unregister that is keyed only by
 * message type.
 */
package com.didi.taxi.helper;

import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.notification.CommonNotification;
import com.didi.common.util.LogUtil;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.protobuffer.BinaryMsg;
import com.didi.frame.protobuffer.CdntSvrDownReq;
import com.didi.frame.protobuffer.CollectSvrCoordinateReq;
import com.didi.frame.protobuffer.CollectSvrMessageType;
import com.didi.frame.protobuffer.Coordinate;
import com.didi.frame.protobuffer.CoordinateType;
import com.didi.frame.protobuffer.MsgType;
import com.didi.frame.protobuffer.PassengerState;
import com.didi.frame.protobuffer.PeerCoordinateInfo;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TaxiDriverHasGetCashReq;
import com.didi.frame.protobuffer.TaxiDriverLetPayReq;
import com.didi.frame.protobuffer.TaxiDriverLetPayReq.Item;
import com.didi.frame.protobuffer.TaxiDriverShareTripLetPayReq;
import com.didi.frame.protobuffer.TaxiPassengerBussinessCallbackReq;
import com.didi.frame.protobuffer.TaxiPassengerTerminateOrderNoticeTripFriendReq;
import com.didi.frame.protobuffer.TimelyRemindReq;
import com.didi.frame.protobuffer.TypeTaxiPassengerChargeReq;
import com.didi.frame.push.Push;
import com.didi.frame.push.Push.OnPushMessageReceivedListener;
import com.didi.soso.location.LocationController;
import com.didi.taxi.model.TaxiFeeDetail;
import com.didi.taxi.model.TaxiOrderState;
import com.didi.taxi.model.TaxiPosition;
import com.didi.taxi.model.TaxiServiceMessage;
import com.garvidor.didi.psnger.R;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Push Helper Class
 */
public class TaxiPushHelper {

    /**
     * Convenience overload that reports the position with the PassengerStateNormal state, for
     * callers that have no specific passenger state to send.
     */
    public static void sendLocation(boolean isPullPeer) {
        sendLocation(isPullPeer, PassengerState.PassengerStateNormal.getValue());
    }

    /**
     * Builds one coordinate report from the latest location fix and the passenger state, then
     * sends it through Push without expecting a reply; passengerState is the raw int value of a
     * PassengerState constant.
     */
    public static void sendLocation(boolean isPullPeer, int passengerState) {
        // 最近一次的卫星经纬度
        double tLatDouble = 0;
        double tLngDouble = 0;
        // Latitude and longitude arrive as strings, so parsing is the gate for the whole send: a
        // null or non-numeric string throws here and the method returns before anything is built.
        try {

            String tLatitude = LocationHelper.getCurrentLatitudeString();
            String tLongitude = LocationHelper.getCurrentLongitudeString();

            // Double.valueOf accepts forms such as "39.9" or "1e2" but throws
            // NumberFormatException on an empty string, which the catch turns into a silent
            // no-send.
            tLatDouble = Double.valueOf(tLatitude);
            tLngDouble = Double.valueOf(tLongitude);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // tType is the inner message type written into the BinaryMsg envelope; it differs from
        // msgType further down, which Push uses to route the outer frame.
        int tType = CollectSvrMessageType.kCollectSvrMessageTypeCollectSvrCoordinateReq.getValue();

        final CollectSvrCoordinateReq.Builder tRequestPB = new CollectSvrCoordinateReq.Builder();
        final String tPhone = Preferences.getInstance().getPhone();
        tRequestPB.phone(tPhone);
        tRequestPB.lat(tLatDouble);
        tRequestPB.lng(tLngDouble);
        // The coordinates are tagged as GCJ_02 so the receiver reads lat and lng in that system
        // rather than as raw satellite values.
        final CoordinateType tCoordinateType = CoordinateType.GCJ_02;
        tRequestPB.type(tCoordinateType);
        // pull_peer is passed through from the caller unchanged; nothing in this method depends on
        // it.
        tRequestPB.pull_peer(isPullPeer);
        tRequestPB.state(passengerState);

        // 上报精度、定位来源、速度和方向
        tRequestPB.accuracy((double) LocationController.getInstance()
                .getAccuracy());
        // Accuracy, provider, speed and bearing are read from LocationController at send time, so
        // they can come from a newer fix than the latitude and longitude strings read above; the
        // numeric ones are cast to double for the builder.
        tRequestPB.gps_source(LocationController.getInstance()
                .getProvider());
        tRequestPB.speed((double) LocationController.getInstance()
                .getSpeed());
        tRequestPB.direction((double) LocationController.getInstance()
                .getBearing());
        //使用出发点时，上报订单起点坐标
        if (DepartureHelper.isUseDepart()
                && (OrderHelper.getSendable() != null)) {
            // The order's start point is attached only when the departure feature is on and a
            // sendable order exists; otherwise pre_lng and pre_lat are left unset in the message.
            tRequestPB.pre_lng(OrderHelper.getSendable().getStartLngDouble());
            tRequestPB.pre_lat(OrderHelper.getSendable().getStartLatDouble());
        }

        // The request is built once and reused for both the debug log and the byte encoding, so
        // the log shows exactly what is serialized.
        final CollectSvrCoordinateReq tMsg = tRequestPB.build();
        LogUtil.d("sending----- " + tMsg);
        // The outer frame type marks this as a request that gets no response, which is why the
        // method returns nothing and registers no reply listener.
        int msgType = MsgType.kMsgTypeCollectSvrNoRspReq.getValue();
        byte[] arrayOfByte = tMsg.toByteArray();
        BinaryMsg.Builder messageBuilder = new BinaryMsg.Builder();

        messageBuilder.type(tType);
        // The serialized coordinate request becomes the envelope payload; offset 0 and the full
        // length wrap the whole array.
        messageBuilder.payload(ByteString.of(arrayOfByte, 0, arrayOfByte.length));

        // If the Push singleton is not available, the report is dropped without retry or error.
        final Push push = Push.getInstance();
        if (push != null) {
            push.doSendPushMessage(msgType, messageBuilder.build().toByteArray());
        }
    }

    // ========乘客下单定位订单流程=====================================
    public interface OnDriverPositionReceivedListener {
        /**
         * Receives the state built from one location push: arrival flag, wait time, rounded
         * distance and coordinates for the matched order.
         */
        void onDriverPostionReceived(TaxiOrderState taxiOrderState);
    }

    /**
     * 注册司机位置侦听器
     */
    public static void registerPositionPushListener(
            final OnDriverPositionReceivedListener p_OnDriverPositionReceivedListener,
            final String orderId) {


        // The orderId is captured by the anonymous listener, so every later location push is
        // matched against the id given at registration time.
        Push.registerPushMessageReveiveListener(
                MsgType.kMsgTypeCdntSvrDownReq.getValue(),
                new OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int service, int msgId,
                                                      byte[] data) {
                        onReceiveLocateMsg(data, p_OnDriverPositionReceivedListener, orderId);
                    }
                });
    }

    /**
     * 反注册司机位置侦听器
     */
    public static void unregisterPostionPushListener() {
        // Removal uses only the message type, so whichever location callback was registered for
        // that type is detached.
        Push.unregisterPushMessageReceiveListener(MsgType.kMsgTypeCdntSvrDownReq
                .getValue());
    }

    /**
     * Decodes a location push, finds the entry for orderId among the peer coordinate entries, and
     * posts a TaxiOrderState to the listener on the UI thread.
     */
    public static void onReceiveLocateMsg(byte[] data, final OnDriverPositionReceivedListener p_OnDriverPositionReceivedListener, String orderId) {
        Wire wire = new Wire();
        CdntSvrDownReq cdntSvrDownReq = null;

        try {
            // An IOException leaves cdntSvrDownReq null, and the null check below then skips the
            // callback entirely.
            cdntSvrDownReq = wire.parseFrom(data, CdntSvrDownReq.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        TaxiOrderState taxiOrderState;
        if (cdntSvrDownReq != null) {
            // The state object is created before any match is found, so an empty orderId or an
            // unmatched id still delivers a state whose position is null and whose arrival flag
            // keeps its default.
            taxiOrderState = new TaxiOrderState();
            //与当前订单id匹配
            if (!TextUtil.isEmpty(orderId)) {

                // Wire.get swaps in the default list when the field is absent, so the loop runs
                // zero times instead of throwing.
                List<PeerCoordinateInfo> peerCoordinateInfos = Wire.get(cdntSvrDownReq.peer_coordinate_infos, CdntSvrDownReq.DEFAULT_PEER_COORDINATE_INFOS);
                for (PeerCoordinateInfo peerCoordinateInfo : peerCoordinateInfos) {

                    // Only the first entry whose local_id equals orderId is used; an absent
                    // local_id becomes "" and never matches a non-empty orderId.
                    if (orderId.equals(Wire.get(peerCoordinateInfo.local_id, ""))) {
                        // isArrieved takes is_arrived_limited, falling back to the Wire default
                        // when the field is missing.
                        taxiOrderState.isArrieved = Wire.get(peerCoordinateInfo.is_arrived_limited, PeerCoordinateInfo.DEFAULT_IS_ARRIVED_LIMITED);
                        TaxiPosition position = new TaxiPosition();
                        taxiOrderState.position = position;
                        // wait_time is copied as-is into arrivedTime; no unit conversion is done
                        // here.
                        position.arrivedTime = Wire.get(peerCoordinateInfo.wait_time, PeerCoordinateInfo.DEFAULT_WAIT_TIME);

                        int rawDistance = Wire.get(peerCoordinateInfo.distance, PeerCoordinateInfo.DEFAULT_DISTANCE);
                        BigDecimal rawDistanceDecimal = new BigDecimal(rawDistance);
                        // Dividing an integer by 1000 always gives a terminating decimal, so
                        // BigDecimal.divide without a rounding mode cannot throw here; for example
                        // 1234 becomes 1.234.
                        BigDecimal distanceKm = rawDistanceDecimal.divide(new BigDecimal(1000));
                        // HALF_UP to one decimal place: 1234 gives 1.2, 1250 gives 1.3, and 0
                        // gives 0.0, which is then stored as the string "0.0".
                        float distance = distanceKm.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                        position.distance = String.valueOf(distance);
                        // A missing coordinate leaves lat and lng unset but still keeps the
                        // distance and wait time already filled in.
                        Coordinate coordinate = Wire.get(peerCoordinateInfo.coordinate, null);
                        if (coordinate != null) {
                            //经纬度
                            position.lat = String.valueOf(Wire.get(coordinate.y, Coordinate.DEFAULT_Y));
                            position.lng = String.valueOf(Wire.get(coordinate.x, Coordinate.DEFAULT_X));
                        }
                        // Stops at the first match, so duplicate entries for the same order are
                        // ignored.
                        break;
                    }
                }


            }
            // A null listener makes the whole decode a no-op, apart from the parse itself.
            if (p_OnDriverPositionReceivedListener != null) {
                // The local is copied into a final variable so the anonymous Runnable can capture
                // it.
                final TaxiOrderState finalTaxiOrderState = taxiOrderState;
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        p_OnDriverPositionReceivedListener.onDriverPostionReceived(finalTaxiOrderState);
                    }
                });
            }
        }
    }

    //司机对乘客的到账推送通知--实时结算到账
    public interface BusinessPaySuccessListener {
        /**
         * Called with the redirect URL carried by a business-payment push; no order id is checked
         * on this path.
         */
        public void onBusinessPayReceived(String url);
    }

    //司机对乘客的到账推送通知--周结、流水到账
    public interface PaySuccessListener {
        /**
         * Called once the driver-side payment push for the registered order arrives; isVip is true
         * only when the push carries the string "1".
         */
        public void onDriverPayReceived(boolean isVip);
    }

    /**
     * 注册
     */
    public static void registerBusinessPaySuccessListener(final BusinessPaySuccessListener businessPaySuccessListener) {
        // Unlike the other registrations, no orderId is captured here, so every business callback
        // push reaches the listener.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTaxiPassengerBussinessCallbackReq.getValue(),
                new OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int p_service, int p_msgId, byte[] p_data) {
                        onBusinessPaySucceed(businessPaySuccessListener, p_data);
                    }
                });
    }

    public static void unregisterBusinessPaySuccessListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTaxiPassengerBussinessCallbackReq.getValue());
    }

    /**
     * Parses the business callback and forwards its redirect_url on the UI thread; a message that
     * cannot be parsed is dropped.
     */
    public static void onBusinessPaySucceed(final BusinessPaySuccessListener businessPaySuccessListener, byte[] data) {
        Wire wire = new Wire();
        TaxiPassengerBussinessCallbackReq taxiPassengerBussinessCallbackReq = null;
        try {
            taxiPassengerBussinessCallbackReq = wire.parseFrom(data, TaxiPassengerBussinessCallbackReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException leaves the request null, so the method returns without calling the
        // listener.
        if (taxiPassengerBussinessCallbackReq == null) {
            return;
        }

        final TaxiPassengerBussinessCallbackReq finalTaxiPassengerBussinessCallbackReq = taxiPassengerBussinessCallbackReq;
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // redirect_url is passed without Wire.get, so when the field is absent the
                // listener receives null rather than "".
                businessPaySuccessListener.onBusinessPayReceived(finalTaxiPassengerBussinessCallbackReq.redirect_url);
            }
        });
    }

    /**
     * 注册
     */
    public static void registerPaySuccessListener(final PaySuccessListener paySuccessListener, final String orderId) {
        // The orderId is captured, and onPaySucceed later uses it to ignore payment pushes for
        // other orders.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTaxiDriverHasGetCashReq.getValue(),
                new OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int p_service, int p_msgId, byte[] p_data) {
                        onPaySucceed(paySuccessListener, orderId, p_data);
                    }
                });
    }

    public static void unregisterPaySuccessListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTaxiDriverHasGetCashReq.getValue());
    }

    /**
     * 支付回调
     */
    public static void onPaySucceed(final PaySuccessListener paySuccessListener, final String orderId, byte[] data) {
        // Decodes a payment push and reports it only when its order_id equals the captured
        // orderId.
        Wire wire = new Wire();
        TaxiDriverHasGetCashReq taxiDriverHasGetCashReq = null;
        try {
            taxiDriverHasGetCashReq = wire.parseFrom(data, TaxiDriverHasGetCashReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (taxiDriverHasGetCashReq == null) {
            return;
        }

        // A missing order_id becomes "", which never equals a real order id, so such pushes are
        // dropped.
        if (!orderId.equals(Wire.get(taxiDriverHasGetCashReq.order_id, ""))) {
            return;
        }

        final TaxiDriverHasGetCashReq finalTaxiDriverHasGetCashReq = taxiDriverHasGetCashReq;
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // is_vip is compared as text: "1" gives true, while "0", any other value, or an
                // absent field (read as "") gives false.
                paySuccessListener.onDriverPayReceived(Wire.get(finalTaxiDriverHasGetCashReq.is_vip, "").equals("1"));
            }
        });
    }

    // ========费用详情=====================================
    public interface CostDetailListener {
        /**
         * isShowDialog tells the receiver whether it should present the bill itself; it is false
         * when a notification or the inner listener already handled it.
         */
        public void onCostDetailReceived(TaxiFeeDetail taxiFeeDetail, boolean isShowDialog);
    }

    /**
     * 注册费用详情侦听器
     */
    public static void registerCostDetailListener(
            final CostDetailListener p_CostDetailListener,
            final String orderId) {
        // The orderId is captured for filtering in onCostDetailReceived.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTaxiDriverLetPayReq.getValue(),
                new OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int p_service, int p_msgId, byte[] p_data) {
                        onCostDetailReceived(p_CostDetailListener, orderId, p_data);
                    }
                });
    }

    /**
     * 反注册费用详情侦听器
     */
    public static void unregisterCostDetailListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTaxiDriverLetPayReq.getValue());
    }

    /**
     * 费用详情回调
     */
    public static void onCostDetailReceived(final CostDetailListener p_CostDetailListener, final String orderId, byte[] data) {
        // Converts a fee push for the registered order into a TaxiFeeDetail, then decides on the
        // UI thread who shows it.
        Wire wire = new Wire();
        TaxiDriverLetPayReq taxiDriverLetPayReq = null;
        try {
            taxiDriverLetPayReq = wire.parseFrom(data, TaxiDriverLetPayReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == taxiDriverLetPayReq) {
            return;
        }
        // 匹配到正确的订单
        if (!orderId.equals(Wire.get(taxiDriverLetPayReq.order_id, ""))) {
            return;
        }

        final TaxiFeeDetail finalTaxiFeeDetail = new TaxiFeeDetail();
        // The total is cut to an int through floatValue, truncating toward zero: 12.7 becomes 12
        // and -0.5 becomes 0.
        finalTaxiFeeDetail.mTotal = (int) Wire.get(taxiDriverLetPayReq.total, TaxiDriverLetPayReq.DEFAULT_TOTAL)
                .floatValue();
        // The toast content doubles as the notification body when the app is in the background.
        finalTaxiFeeDetail.mToastContent = Wire.get(taxiDriverLetPayReq.toast_content, "");
        finalTaxiFeeDetail.mIsUpdate = Wire.get(taxiDriverLetPayReq.is_update,
                TaxiDriverLetPayReq.DEFAULT_IS_UPDATE);
        // A new list per message means each callback gets its own item collection rather than one
        // shared across pushes.
        finalTaxiFeeDetail.mTaxiFeeItems = new ArrayList<TaxiFeeDetail.TaxiFeeDetailItem>();
        List<Item> itemList = Wire.get(taxiDriverLetPayReq.detail, TaxiDriverLetPayReq.DEFAULT_DETAIL);
        TaxiFeeDetail.TaxiFeeDetailItem item;
        for (Item i : itemList) {
            // TaxiFeeDetailItem is an inner class, so each item must be created through the owning
            // TaxiFeeDetail instance.
            item = finalTaxiFeeDetail.new TaxiFeeDetailItem();
            item.feeItemName = Wire.get(i.name, "");
            item.feeItemValue = (int) Wire.get(i.item_value, Item.DEFAULT_ITEM_VALUE)
                    .floatValue();
            // Items are kept only if their truncated value is nonzero, so an item of 0.4 becomes 0
            // and is left out of the list.
            if (item.feeItemValue != 0) {
                finalTaxiFeeDetail.mTaxiFeeItems.add(item);
            }
        }

        // Which consumer sees the bill depends on foreground state, which is checked on the UI
        // thread when the Runnable runs, not when the push arrived.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean userStatus = true;

                // In the background a system notification opening MainActivity is posted, and the
                // caller is told not to show its own dialog.
                if (!Utils.isAppFront(DidiApp.getAppContext())) {
                    CommonNotification.sendNotification(ResourcesHelper.getString(R.string.app_name), finalTaxiFeeDetail.mToastContent, MainActivity.class);
                    userStatus = false;

                } else if (null != mInnerCostDetailListener) {
                    // In the foreground with an inner listener set, that listener is asked to show
                    // the dialog, and the caller gets false.
                    mInnerCostDetailListener.onCostDetailReceived(finalTaxiFeeDetail, true);
                    userStatus = false;
                }
                // The caller's listener is invoked in every case; it gets true only when the app
                // is in front and no inner listener is registered.
                p_CostDetailListener.onCostDetailReceived(finalTaxiFeeDetail, userStatus);
            }
        });
    }

    // ========实时计价=====================================

    public static CostDetailListener mInnerCostDetailListener;

    /**
     * 注册内部费用详情侦听器
     */
    public static void registerInnerCostDetailListener(
            final CostDetailListener p_CostDetailListener) {
        // Stores the listener in the shared static field read by both cost-detail handlers; a
        // second registration replaces the first.
        mInnerCostDetailListener = p_CostDetailListener;
    }

    /**
     * 反注册内部费用详情侦听器
     */
    public static void unregisterInnerCostDetailListener() {
        // Clearing the field sends later bills back to the caller's listener with isShowDialog
        // true while the app is in front.
        mInnerCostDetailListener = null;
    }

    public interface OnCurrentCostChangedListener {
        /**
         * fee carries the running price as a float, and desc is the accompanying text, which is ""
         * when absent.
         */
        void onCurrentCostChanged(float fee, String desc);
    }

    /**
     * 注册费用改变侦听器
     */
    public static void registerOnCurrentCostChangedListener(
            final OnCurrentCostChangedListener p_OnCurrentCostChangedListener,
            final String orderId) {
        // The orderId is captured, and onCurrentCostChanged uses it to ignore pricing pushes for
        // other orders.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTaxiPassengerChargeReq.getValue(),

                new OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int p_service, int p_msgId, byte[] p_data) {
                        onCurrentCostChanged(p_data, p_OnCurrentCostChangedListener, orderId);
                    }
                });
    }

    /**
     * 反注册实时计价侦听器
     */
    public static void unregisterOnCurrentCostChangedListener() {
        // Removal is by message type only, matching how the callback was registered.
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTaxiPassengerChargeReq.getValue());
    }

    /**
     * 实时计价侦听器回调
     */
    protected static void onCurrentCostChanged(byte[] data, final OnCurrentCostChangedListener p_OnCurrentCostChangedListener, final String orderId) {
        // Decodes a live-pricing push and forwards the price and description for the matching
        // order on the UI thread.
        Wire wire = new Wire();
        TypeTaxiPassengerChargeReq typeTaxiPassengerChargeReq = null;
        try {
            typeTaxiPassengerChargeReq = wire.parseFrom(data, TypeTaxiPassengerChargeReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //匹配到正确的订单
        if (null == typeTaxiPassengerChargeReq) {
            return;
        }
        // This message names its order field oid; a missing oid becomes "" and never matches a
        // real order id.
        if (!orderId.equals(Wire.get(typeTaxiPassengerChargeReq.oid, ""))) {
            return;
        }
        // The price falls back to the Wire default when absent and is narrowed to float before
        // being handed to the listener.
        final float price = Wire.get(typeTaxiPassengerChargeReq.price, TypeTaxiPassengerChargeReq.DEFAULT_PRICE).floatValue();
        final String desc = Wire.get(typeTaxiPassengerChargeReq.desc, "");
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                p_OnCurrentCostChangedListener.onCurrentCostChanged(price, desc);
            }
        });
    }

    //=================================== 分享行程==========

    /**
     * 及时提醒推送消息回调
     */
    private static void onTimelyRemindReceived(final TimelyRemindListener listener, byte[] data){
        // Decodes a timely-remind push into a TaxiServiceMessage; there is no order check here, so
        // every such push reaches the listener.
        TraceDebugLog.debugLog("onTimelyRemindReceived ");
        Wire wire = new Wire();
        TimelyRemindReq timelyRemindReq = null;
        try {
            timelyRemindReq = wire.parseFrom(data, TimelyRemindReq.class);
        } catch (IOException e) {
            // Unlike the other handlers, this one returns directly from the catch instead of
            // testing for null afterwards.
            e.printStackTrace();
            return;
        }

        final TaxiServiceMessage taxiServiceMessage = new TaxiServiceMessage();
        // Numeric fields fall back to the message defaults and text fields to "", so the model
        // never holds nulls from an absent field.
        taxiServiceMessage.setMsgId(Wire.get(timelyRemindReq.msg_id, TimelyRemindReq.DEFAULT_MSG_ID));
        taxiServiceMessage.setMsgType(Wire.get(timelyRemindReq.msg_type, TimelyRemindReq.DEFAULT_MSG_TYPE));
        taxiServiceMessage.setMsgValue(Wire.get(timelyRemindReq.msg_value, ""));
        taxiServiceMessage.setOrderId(Wire.get(timelyRemindReq.order_id, ""));
        taxiServiceMessage.setTitle(Wire.get(timelyRemindReq.title, ""));
        taxiServiceMessage.setContent(Wire.get(timelyRemindReq.content, ""));
        taxiServiceMessage.setConfirmBtnText(Wire.get(timelyRemindReq.confirm_btn_text, ""));
        taxiServiceMessage.setCancelBtnText(Wire.get(timelyRemindReq.cancel_btn_text, ""));

        // Only the listener call runs on the UI thread; the model is fully built before posting.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTimelyRemindReceived(taxiServiceMessage);
            }
        });

    }

    //分享行程----------------------------------------------------start--------------------------------------------
    //分享行程--取消通知
    public interface TimelyRemindListener {
        /**
         * Receives the remind push already converted to a TaxiServiceMessage rather than the raw
         * protobuf.
         */
        void onTimelyRemindReceived(TaxiServiceMessage timelyRemindReq);
    }

    public static void unregisterTimelyRemindListener() {
        // Detaches the timely-remind callback by message type.
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTimelyRemindReq.getValue());
    }

    public static void registerTimelyRemindListener(final TimelyRemindListener p_listener) {
        // No order id is captured, since the remind handler does not filter by order.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTimelyRemindReq.getValue(),
                new OnPushMessageReceivedListener() {

                    @Override
                    public void onPushMessageReceived(int p_service, int p_msgId, byte[] data) {
                        onTimelyRemindReceived(p_listener, data);
                    }
                });
    }
    //分享行程----------------------------------------------------end--------------------------------------------

    //行程分享乘客推送终止订单通知
    public interface OnTerminateOrderNoiceListener {
        /**
         * Receives the content text of a terminate-order notice for the registered order.
         */
        public void onTerminateOrderNoticed(String content);
    }

    /**
     * The orderId is captured for filtering in onTerminateOrderNoticed.
     */
    public static void registerTerminateOrderNoticeListener(final OnTerminateOrderNoiceListener terminateOrderNoiceListener, final String orderId) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTaxiPassengerTerminateOrderNoticeTripFriendReq.getValue(),
                new OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int p_service, int p_msgId, byte[] p_data) {
                        onTerminateOrderNoticed(p_data, terminateOrderNoiceListener, orderId);
                    }
                });
    }

    /**
     * Parses a terminate-order notice, drops it if it cannot be parsed or belongs to another
     * order, and posts its content to the UI thread.
     */
    protected static void onTerminateOrderNoticed(byte[] data, final OnTerminateOrderNoiceListener terminateOrderNoiceListener, final String orderId) {
        Wire wire = new Wire();
        TaxiPassengerTerminateOrderNoticeTripFriendReq taxiPassengerTerminateOrderNoticeTripFriendReq = null;
        try {
            taxiPassengerTerminateOrderNoticeTripFriendReq = wire.parseFrom(data, TaxiPassengerTerminateOrderNoticeTripFriendReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (taxiPassengerTerminateOrderNoticeTripFriendReq == null) {
            return;
        }

        // A missing order_id is read as "" and never matches, so such notices are ignored.
        if (!orderId.equals(Wire.get(taxiPassengerTerminateOrderNoticeTripFriendReq.order_id, ""))) {
            return;
        }
        // The content defaults to "" so the listener never receives null.
        final String content = Wire.get(taxiPassengerTerminateOrderNoticeTripFriendReq.content, "");
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                terminateOrderNoiceListener.onTerminateOrderNoticed(content);
            }
        });
    }

    /**
     * Detaches the terminate-notice callback by message type.
     */
    public static void unregisterTerminateOrderNoticeListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTaxiPassengerTerminateOrderNoticeTripFriendReq.getValue());
    }

    //分享行程费用详情Push
    public interface ShareTripCostDetailListener {
        /**
         * Same contract as CostDetailListener: isShowDialog is true only when the caller should
         * present the shared-trip bill itself.
         */
        public void onShareTripCostDetailReceived(TaxiFeeDetail taxiFeeDetail, boolean isShowDialog);
    }

    /**
     * 注册
     */
    public static void registerShareTripCostDetailListener(final ShareTripCostDetailListener shareTripCostDetailListener, final String orderId) {
        // The orderId is captured, and the handler uses it to drop shared-trip bills for other
        // orders.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTaxiDriverShareTripLetPayReq.getValue(),
                new OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int p_service, int p_msgId, byte[] p_data) {
                        onShareTripCostDetailReceived(shareTripCostDetailListener, orderId, p_data);
                    }
                });
    }

    /**
     * 反注册
     */
    public static void unregisterShareTripCostDetailListener() {
        // Detaches the shared-trip bill callback by message type.
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTaxiDriverShareTripLetPayReq.getValue());
    }

    /**
     * 分享行程费用详情回调
     */
    public static void onShareTripCostDetailReceived(final ShareTripCostDetailListener shareTripCostDetailListener, final String orderId, byte[] data) {
        // Builds a TaxiFeeDetail whose rows are a heading for the passenger's own fare, its items,
        // a heading for the shared fare, its items, then tip and other fees, each heading added
        // only when its amount is above zero.
        Wire wire = new Wire();
        TaxiDriverShareTripLetPayReq taxiDriverShareTripLetPayReq = null;
        try {
            taxiDriverShareTripLetPayReq = wire.parseFrom(data, TaxiDriverShareTripLetPayReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == taxiDriverShareTripLetPayReq) {
            return;
        }
        // 匹配到正确的订单
        if (!orderId.equals(Wire.get(taxiDriverShareTripLetPayReq.order_id, ""))) {
            return;
        }

        final TaxiFeeDetail finalTaxiFeeDetail = new TaxiFeeDetail();
        // trip_total is taken with intValue, so the amount is used as an integer in the same unit
        // it arrives in.
        finalTaxiFeeDetail.mTotal = Wire.get(taxiDriverShareTripLetPayReq.trip_total, TaxiDriverShareTripLetPayReq.DEFAULT_TRIP_TOTAL).intValue();
        // The toast text is formatted from the total after NumberUtil.changeF2Y, and it is also
        // the notification body used when the app is in the background.
        String toast = ResourcesHelper.getString(R.string.pay_detail_hint_txt, NumberUtil.changeF2Y(finalTaxiFeeDetail.mTotal));
        finalTaxiFeeDetail.mToastContent = toast;
        // Shared-trip bills always go out with mIsUpdate false, since the message carries no such
        // field.
        finalTaxiFeeDetail.mIsUpdate = false;
        finalTaxiFeeDetail.mTaxiFeeItems = new ArrayList<TaxiFeeDetail.TaxiFeeDetailItem>();

        TaxiFeeDetail.TaxiFeeDetailItem item;

        //设置本人行程总价
        Integer selfTotalFee = Wire.get(taxiDriverShareTripLetPayReq.self_trip_total, TaxiDriverShareTripLetPayReq.DEFAULT_SELF_TRIP_TOTAL);
        // A heading row with isTitle 1 is added only for a positive total; a zero or negative self
        // total adds no heading, but its items below are still listed.
        if (selfTotalFee > 0) {
            item = finalTaxiFeeDetail.new TaxiFeeDetailItem();
            item.isTitle = 1;
            item.feeItemName = ResourcesHelper.getString(R.string.taxi_cost_detail_self_total);
            // The field is read a second time through Wire.get, giving the same value as
            // selfTotalFee.
            item.feeItemValue = Wire.get(taxiDriverShareTripLetPayReq.self_trip_total, TaxiDriverShareTripLetPayReq.DEFAULT_SELF_TRIP_TOTAL);
            finalTaxiFeeDetail.mTaxiFeeItems.add(item);
        }

        List<TaxiDriverShareTripLetPayReq.Item> selfItemList = Wire.get(taxiDriverShareTripLetPayReq.self_trip_items, TaxiDriverShareTripLetPayReq.DEFAULT_SELF_TRIP_ITEMS);
        // The passenger's own items are added in message order, and those with a zero value are
        // dropped.
        for (TaxiDriverShareTripLetPayReq.Item i : selfItemList) {
            item = finalTaxiFeeDetail.new TaxiFeeDetailItem();
            item.feeItemName = Wire.get(i.name, "");
            item.feeItemValue = Wire.get(i.item_value, TaxiDriverShareTripLetPayReq.Item.DEFAULT_ITEM_VALUE)
                    .intValue();
            if (item.feeItemValue != 0) {
                finalTaxiFeeDetail.mTaxiFeeItems.add(item);
            }
        }

        //设置共同行程总价
        Integer commonTotalFee = Wire.get(taxiDriverShareTripLetPayReq.common_trip_total, TaxiDriverShareTripLetPayReq.DEFAULT_COMMON_TRIP_TOTAL);
        // Same rule for the shared part of the trip: a heading row only when the total is above
        // zero.
        if (commonTotalFee > 0) {
            item = finalTaxiFeeDetail.new TaxiFeeDetailItem();
            item.isTitle = 1;
            item.feeItemName = ResourcesHelper.getString(R.string.taxi_cost_detail_common_total);
            item.feeItemValue = Wire.get(taxiDriverShareTripLetPayReq.common_trip_total, TaxiDriverShareTripLetPayReq.DEFAULT_COMMON_TRIP_TOTAL);
            finalTaxiFeeDetail.mTaxiFeeItems.add(item);
        }
        // Shared items follow their heading, with zero-valued items dropped as before.
        List<TaxiDriverShareTripLetPayReq.Item> commonItemList = Wire.get(taxiDriverShareTripLetPayReq.common_trip_items, TaxiDriverShareTripLetPayReq.DEFAULT_COMMON_TRIP_ITEMS);
        for (TaxiDriverShareTripLetPayReq.Item i : commonItemList) {
            item = finalTaxiFeeDetail.new TaxiFeeDetailItem();
            item.feeItemName = Wire.get(i.name, "");
            item.feeItemValue = Wire.get(i.item_value, TaxiDriverShareTripLetPayReq.Item.DEFAULT_ITEM_VALUE)
                    .intValue();
            if (item.feeItemValue != 0) {
                finalTaxiFeeDetail.mTaxiFeeItems.add(item);
            }
        }

        //设置小费
        Integer tip = Wire.get(taxiDriverShareTripLetPayReq.tip, TaxiDriverShareTripLetPayReq.DEFAULT_TIP);
        // The tip is shown as a single heading row with no sub-items, and only when it is
        // positive.
        if (tip > 0) {
            item = finalTaxiFeeDetail.new TaxiFeeDetailItem();
            item.isTitle = 1;
            item.feeItemName = ResourcesHelper.getString(R.string.taxi_cost_detail_tip);
            item.feeItemValue = Wire.get(taxiDriverShareTripLetPayReq.tip, TaxiDriverShareTripLetPayReq.DEFAULT_TIP);
            finalTaxiFeeDetail.mTaxiFeeItems.add(item);
        }

        // Other fees follow the tip, using the same positive-only rule; for example, tip 0 and
        // other 300 give one row, for the other fees.
        Integer otherFee = Wire.get(taxiDriverShareTripLetPayReq.other_fee, TaxiDriverShareTripLetPayReq.DEFAULT_OTHER_FEE);
        if (otherFee > 0) {
            item = finalTaxiFeeDetail.new TaxiFeeDetailItem();
            item.isTitle = 1;
            item.feeItemName = ResourcesHelper.getString(R.string.taxi_cost_detail_other);
            item.feeItemValue = Wire.get(taxiDriverShareTripLetPayReq.other_fee, TaxiDriverShareTripLetPayReq.DEFAULT_OTHER_FEE);
            finalTaxiFeeDetail.mTaxiFeeItems.add(item);
        }

        // The display decision mirrors onCostDetailReceived, and the inner listener used here is
        // the same CostDetailListener field.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean userStatus = true;

                if (!Utils.isAppFront(DidiApp.getAppContext())) {
                    CommonNotification.sendNotification(ResourcesHelper.getString(R.string.app_name), finalTaxiFeeDetail.mToastContent, MainActivity.class);
                    userStatus = false;

                } else if (null != mInnerCostDetailListener) {
                    mInnerCostDetailListener.onCostDetailReceived(finalTaxiFeeDetail, true);
                    userStatus = false;
                }
                // The shared-trip listener is called on every path, with userStatus false whenever
                // a notification or the inner listener already took the bill.
                shareTripCostDetailListener.onShareTripCostDetailReceived(finalTaxiFeeDetail, userStatus);
            }
        });
    }
}

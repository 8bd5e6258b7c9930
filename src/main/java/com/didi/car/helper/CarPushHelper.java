/*
 * Decodes the passenger app's binary push messages into car-order model objects and sends location
 * and order requests back through the same push channel. The register methods bind a listener to
 * one push type in Push. When bytes for that type arrive, the matching private handler decodes
 * them with Wire, fills app models (using defaults for missing fields), and posts the listener
 * call to the UI thread through UiThreadHandler. The send methods work in the other direction:
 * they build a request, wrap it in a BinaryMsg with an inner type, and hand it with an outer
 * MsgType to the Push singleton. Static state links the two directions: sNearDriversProduct is
 * written when near drivers are requested and read when the replies arrive, and CAR_FIRST_TIP
 * holds the last parsed first-grab tip.
 */
package com.didi.car.helper;

import android.text.TextUtils;

import com.didi.car.listener.CarFirstTipListenerHelper;
import com.didi.car.model.CarConsultInfo;
import com.didi.car.model.CarDriver;
import com.didi.car.model.CarFeeDetail;
import com.didi.car.model.CarFeeItemInfo;
import com.didi.car.model.CarFirstTip;
import com.didi.car.model.CarNewFeeDetail;
import com.didi.car.model.CarOpreratActInfo;
import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.car.model.CarOrderState;
import com.didi.car.model.CarPayResult;
import com.didi.car.model.CarPayment;
import com.didi.car.model.CarPosition;
import com.didi.car.model.CarRefund;
import com.didi.car.model.CarServiceMessage;
import com.didi.car.model.CarShareCouponInfo;
import com.didi.car.model.CarVoucherInfo;
import com.didi.car.model.CarWxAgent;
import com.didi.car.model.FeeDetail;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.Driver;
import com.didi.common.model.LocationInfo;
import com.didi.common.model.NearDrivers;
import com.didi.common.util.LogUtil;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.protobuffer.BinaryMsg;
import com.didi.frame.protobuffer.CdntSvrDownReq;
import com.didi.frame.protobuffer.CollectSvrCoordinateReq;
import com.didi.frame.protobuffer.CollectSvrMessageType;
import com.didi.frame.protobuffer.CommonMsgReq;
import com.didi.frame.protobuffer.ConsultInfo;
import com.didi.frame.protobuffer.Coordinate;
import com.didi.frame.protobuffer.CoordinateType;
import com.didi.frame.protobuffer.DispatchMessageType;
import com.didi.frame.protobuffer.DriverInfo;
import com.didi.frame.protobuffer.DriverLocationInfo;
import com.didi.frame.protobuffer.DriverPos;
import com.didi.frame.protobuffer.DrivingFeeInfo;
import com.didi.frame.protobuffer.FeeInfoItem;
import com.didi.frame.protobuffer.GulfstreamPassengerDriverLocReq;
import com.didi.frame.protobuffer.MsgType;
import com.didi.frame.protobuffer.OperationActivityReq;
import com.didi.frame.protobuffer.OrderPaySuccReq;
import com.didi.frame.protobuffer.OrderRealtimeCountReq;
import com.didi.frame.protobuffer.OrderRealtimeFeeReq;
import com.didi.frame.protobuffer.OrderStat;
import com.didi.frame.protobuffer.OrderTotalCountReq;
import com.didi.frame.protobuffer.OrderTotalFeeReq;
import com.didi.frame.protobuffer.PassengerDiverLocGetByIdReq;
import com.didi.frame.protobuffer.PassengerDiverLocGetReq;
import com.didi.frame.protobuffer.PassengerOrderGetReq;
import com.didi.frame.protobuffer.PassengerOrderStatusReq;
import com.didi.frame.protobuffer.PassengerPayStatusReq;
import com.didi.frame.protobuffer.PassengerState;
import com.didi.frame.protobuffer.Payments;
import com.didi.frame.protobuffer.PeerCoordinateInfo;
import com.didi.frame.protobuffer.Product;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.RefundInfoReq;
import com.didi.frame.protobuffer.Role;
import com.didi.frame.protobuffer.TimelyRemindReq;
import com.didi.frame.protobuffer.WxAgentReq;
import com.didi.frame.push.Push;
import com.didi.frame.push.PushOptionRecord;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class CarPushHelper {
    /**
     * Holds the last tip parsed by getCommonMessageForFirstGrabOrder. It is set to a fresh
     * CarFirstTip before parsing and reset to null if reading or parsing "msgnew" throws
     * JSONException, so it holds either a parsed tip or null. Input that is not valid JSON leaves
     * the earlier value unchanged.
     */
    public static CarFirstTip CAR_FIRST_TIP = null;

    public static String HIT_MESSAGE;

    /**
     * Expects a JSON object string with a "msgnew" object. On success the new tip is stored in
     * CAR_FIRST_TIP first and CarFirstTipListenerHelper.notifyShow runs afterwards, so anything
     * reading the field from that notification sees the new tip. Text that is not a JSON object
     * returns at the first catch without touching the field or notifying. A missing or non-object
     * "msgnew" clears the field and skips the notification.
     */
    public static void getCommonMessageForFirstGrabOrder(String frecommendMsg) {
        JSONObject mCommonMessage = null;
        try {
            mCommonMessage = new JSONObject(frecommendMsg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (mCommonMessage != null) {
            try {
                JSONObject msgnew = mCommonMessage.getJSONObject("msgnew");
                CAR_FIRST_TIP = new CarFirstTip();
                CAR_FIRST_TIP.parse(msgnew);
                CarFirstTipListenerHelper.notifyShow();
            } catch (JSONException e) {
                CAR_FIRST_TIP = null;
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Treats a yuan amount string as present when its value in fen is non-zero: the float is
     * multiplied by 100 and truncated toward zero by the int cast. "12.5" gives 1250 and true, "0"
     * gives 0 and false, "0.004" gives 0.4, which truncates to 0 and gives false, and "-3" gives
     * -300, which counts as valid. Amounts whose fen value is beyond int range saturate in the
     * cast instead of wrapping.
     */
    private static boolean isValidNew(String fee) {
        int priceFen = (int) (NumberUtil.strToFloat(fee).floatValue() * 100);
        if (priceFen == 0) {
            return false;
        }
        return true;
    }

    /**
     * Decodes a CommonMsgReq whose recommond_msg carries JSON text. It extracts a type code, a
     * display message and type-specific arguments, then delivers them on the UI thread. A Wire
     * decode failure or JSON that is not an object returns silently, so such a push never reaches
     * the listener, whatever its type.
     */
    private static void onCommonMessageReceived(final CommonMesssageListener listener, byte[] payload) {
        final Wire wire = new Wire();
        CommonMsgReq msg = null;
        try {
            msg = wire.parseFrom(payload, CommonMsgReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        JSONObject jsonobj = null;

        try {
            // Wire.get substitutes "" for a missing recommond_msg, and new JSONObject("") throws,
            // so a message without recommond_msg is dropped here.
            jsonobj = new JSONObject(Wire.get(msg.recommond_msg, ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        int frecommendType = 0;
        String frecommendMsg = null;
        Object[] fargs = null;

        if (msg != null) {
            // A missing recommond_type falls back to CommonMsgReq.DEFAULT_RECOMMOND_TYPE.
            // optString returns "" for an absent "msg" key instead of throwing, which is what lets
            // the empty-message filter below test it.
            frecommendType = Wire.get(msg.recommond_type, CommonMsgReq.DEFAULT_RECOMMOND_TYPE).intValue();
            frecommendMsg = jsonobj.optString("msg");
        }

        // Drops messages with no display text, except the first-grab tip type. That type passes
        // even with an empty "msg" because its delivered text is replaced further down by the
        // whole JSON.
        if (CarWaitForArrivalFragment.COMMON_MESSAGE_TYPE_FIRST_GRAB_TIP != frecommendType && TextUtil.isEmpty(frecommendMsg)) {
            return;
        }

        TraceDebugLog.debugLog("onCommonMessageReceived  recommendType --> " + frecommendType);
        // A change-driver result carries three positional args: [0] is true only when is_success
        // equals 1, [1] is a CarDriver parsed from driver_info, and [2] is a CarPosition parsed
        // from driver_pos. Slot 1 or 2 stays null when its key is absent, so listeners must
        // null-check them. A key present with a non-object value hands null to parse.
        if (frecommendType == CarWaitForArrivalFragment.COMMON_MESSAGE_TYPE_CHANGE_DRIVER_RESULT) {
            // args: is_success, driver info, driver position
            fargs = new Object[3];
            fargs[0] = (jsonobj.optInt("is_success") == 1);
            if (jsonobj.has("driver_info")) {
                JSONObject jsonDrv = jsonobj.optJSONObject("driver_info");
                CarDriver info = new CarDriver();
                info.parse(jsonDrv);
                fargs[1] = info;
            }
            if (jsonobj.has("driver_pos")) {
                JSONObject jsonPos = jsonobj.optJSONObject("driver_pos");
                CarPosition driverPos = new CarPosition();
                driverPos.parse(jsonPos);
                fargs[2] = driverPos;
            }
        }

        // The two type checks are independent ifs rather than else-if. For any type other than
        // change-driver or start-billing, fargs stays null and the listener receives null varargs.
        if (frecommendType == CarWaitForArrivalFragment.COMMON_MESSAGE_TYPE_START_BILLING) {
            // args: start fee
            fargs = new Object[1];
            // optDouble returns NaN for a missing or non-numeric start_fee, and the float cast
            // keeps NaN. The single argument can therefore be Float.NaN rather than 0, and a NaN
            // check is needed before doing arithmetic with it.
            fargs[0] = (float) jsonobj.optDouble("start_fee");
        }

        // For the first-grab tip the listener receives the raw recommond_msg JSON text, not the
        // extracted "msg" field. This is the kind of JSON object string
        // getCommonMessageForFirstGrabOrder parses.
        if (CarWaitForArrivalFragment.COMMON_MESSAGE_TYPE_FIRST_GRAB_TIP == frecommendType) {
            frecommendMsg = Wire.get(msg.recommond_msg, "");
        }

        // The anonymous Runnable can only capture effectively final locals, so the results are
        // copied here. All parsing has already happened on the calling thread, and only the
        // listener call runs on the UI thread.
        final int frecommendType1 = frecommendType;
        final String frecommendMsg1 = frecommendMsg;
        final Object[] fargs1 = fargs;

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("------------push message--------- \n common message received: frecommendType->"
                        + frecommendType1 + " | frecommendMsg->" + frecommendMsg1);
                // The listener captured at registration is called without a null check, so
                // registering a null listener fails at delivery time on the UI thread, not when
                // registering.
                listener.onMessageReceived(frecommendType1, frecommendMsg1, fargs1);
            }
        });
    }

    /**
     * 处理指定订单的司机位置推送
     * 
     * @param oid
     * @param listener
     * @param data
     */
    protected static void onDriverPositionReceived(final String oid, final DriverPositionListener listener,
            final byte[] data) {
        TraceDebugLog.debugLog("onDriverPositionReceived ");

        // Decodes a coordinate-server down message and reports the driver for order oid only.
        // Peers with another local_id are ignored, and the first match wins if several share the
        // id. If nothing matches, no callback is posted.
        Wire wire = new Wire();
        CdntSvrDownReq msg = null;
        try {
            msg = wire.parseFrom(data, CdntSvrDownReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        List<PeerCoordinateInfo> peerCoordinateInfos = Wire.get(msg.peer_coordinate_infos,
                CdntSvrDownReq.DEFAULT_PEER_COORDINATE_INFOS);
        PeerCoordinateInfo firstPeerCor = null;
        for (PeerCoordinateInfo peerCoordinateInfo : peerCoordinateInfos) {
            // only oid equal we handle the driver info come from push
            if (!oid.equals(Wire.get(peerCoordinateInfo.local_id, ""))) {
                continue;
            }
            firstPeerCor = peerCoordinateInfo;
            break;
        }
        if (firstPeerCor == null) {
            return;
        }

        // If the matched peer has no coordinate, a CarPosition with its default field values is
        // still delivered. The listener therefore gets a callback even when no location arrived.
        final CarPosition pos = new CarPosition();
        Coordinate coordinate = Wire.get(firstPeerCor.coordinate, null);
        if (coordinate != null) {
            pos.lng = String.valueOf(Wire.get(coordinate.x, Coordinate.DEFAULT_X));
            pos.lat = String.valueOf(Wire.get(coordinate.y, Coordinate.DEFAULT_Y));
            // The integer distance is divided by 1000.0f, so the float divisor avoids integer
            // division: 2350 becomes "2.35" and 0 becomes "0.0". wait_time is copied to
            // arrivedTime unchanged.
            pos.distance = String.valueOf(Wire.get(firstPeerCor.distance, PeerCoordinateInfo.DEFAULT_DISTANCE)
                    .intValue() / 1000.0f);
            pos.arrivedTime = Wire.get(firstPeerCor.wait_time, PeerCoordinateInfo.DEFAULT_WAIT_TIME).intValue();
        }

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("------------push message--------- \n driver position received: " + pos.toString());
                listener.onDriverPositionReceived(pos);
            }
        });
    }

    /**
     * Builds a NearDrivers from a location-by-ids reply: the overall eta, eta_distance and
     * eta_str, then one Driver per DriverLocationInfo with its coordinate trail in message order.
     * This decoder catches every Exception from parseFrom, not only IOException, so any decode
     * failure drops the push without a callback.
     */
    protected static void onDriversLocationReceived(final DriversLocationGetListener listener, byte[] data) {
        TraceDebugLog.debugLog("onDriversLocationReceived ");
        LogUtil.d("onDriversLocationReceived");
        Wire wire = new Wire();
        GulfstreamPassengerDriverLocReq msg = null;
        try {
            msg = wire.parseFrom(data, GulfstreamPassengerDriverLocReq.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final NearDrivers nearDrivers = new NearDrivers();
        nearDrivers.eta = Wire.get(msg.eta, GulfstreamPassengerDriverLocReq.DEFAULT_ETA).intValue();
        nearDrivers.etaDistance = Wire.get(msg.eta_distance, GulfstreamPassengerDriverLocReq.DEFAULT_ETA_DISTANCE)
                .intValue();
        nearDrivers.etaStr = Wire.get(msg.eta_str, "");

        List<DriverLocationInfo> driverLocationInfos = Wire.get(msg.loc, GulfstreamPassengerDriverLocReq.DEFAULT_LOC);
        for (DriverLocationInfo driverLocationInfo : driverLocationInfos) {
            Driver driver = new Driver();
            // Concatenating with "" turns the numeric driver id into its decimal string, which is
            // then the map key. A repeated id later in the list replaces the earlier Driver.
            driver.did = Wire.get(driverLocationInfo.dirverId, DriverLocationInfo.DEFAULT_DIRVERID) + "";
            List<Coordinate> coords = Wire.get(driverLocationInfo.coords, DriverLocationInfo.DEFAULT_COORDS);
            // The initial capacity of 0 only sizes the backing array; the list grows as points are
            // added. A driver with no coords still gets an empty, non-null list.
            driver.locationInfo = new ArrayList<LocationInfo>(0);
            for (Coordinate coord : coords) {
                LocationInfo info = new LocationInfo();
                info.x = Wire.get(coord.x, Coordinate.DEFAULT_X).doubleValue();
                info.y = Wire.get(coord.y, Coordinate.DEFAULT_Y).doubleValue();
                info.direction = Wire.get(coord.angle, Coordinate.DEFAULT_ANGLE).intValue();
                info.timestamp = Wire.get(coord.timestamp, Coordinate.DEFAULT_TIMESTAMP).intValue();
                driver.locationInfo.add(info);
            }
            LogUtil.d("onDriversLocationReceived Driver id-> " + driver.toString());
            // Insertion into nearDrivers.drivers happens once per DriverLocationInfo, after its
            // trail is complete, so a stored Driver is never only partly filled.
            nearDrivers.drivers.put(driver.did, driver);
        }

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDriversLocationReceived(nearDrivers);
            }
        });
    }

    /**
     * nproductId is the product the last near-driver request asked for (the answer doesn't name
     * it).
     */
    protected static void onNearDriversReceived(final int nproductId, final NearDriversGetListener listener,
            final byte[] data) {
        // Decodes the nearby-drivers reply the same way as onDriversLocationReceived, with two
        // differences: eta_distance is not read, and each Driver also gets its type. The product
        // id parameter is passed through unchanged to the listener.
        TraceDebugLog.debugLog("onNearDriversReceived ");
        LogUtil.d("onNearDriversReceived");
        Wire wire = new Wire();
        GulfstreamPassengerDriverLocReq msg = null;
        try {
            msg = wire.parseFrom(data, GulfstreamPassengerDriverLocReq.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final NearDrivers nearDrivers = new NearDrivers();
        nearDrivers.eta = Wire.get(msg.eta, GulfstreamPassengerDriverLocReq.DEFAULT_ETA).intValue();
        nearDrivers.etaStr = Wire.get(msg.eta_str, "");

        List<DriverLocationInfo> driverLocationInfos = Wire.get(msg.loc, GulfstreamPassengerDriverLocReq.DEFAULT_LOC);
        for (DriverLocationInfo driverLocationInfo : driverLocationInfos) {
            Driver driver = new Driver();
            driver.did = Wire.get(driverLocationInfo.dirverId, DriverLocationInfo.DEFAULT_DIRVERID) + "";
            driver.type = Wire.get(driverLocationInfo.type, DriverLocationInfo.DEFAULT_TYPE).intValue();
            List<Coordinate> coords = Wire.get(driverLocationInfo.coords, DriverLocationInfo.DEFAULT_COORDS);
            // As in the by-ids decoder, each driver owns a new list, so drivers never share a
            // trail even when their coords lists are empty.
            driver.locationInfo = new ArrayList<LocationInfo>(0);

            for (Coordinate coord : coords) {
                LocationInfo info = new LocationInfo();
                info.x = Wire.get(coord.x, Coordinate.DEFAULT_X).doubleValue();
                info.y = Wire.get(coord.y, Coordinate.DEFAULT_Y).doubleValue();
                info.direction = Wire.get(coord.angle, Coordinate.DEFAULT_ANGLE).intValue();
                info.timestamp = Wire.get(coord.timestamp, Coordinate.DEFAULT_TIMESTAMP).intValue();
                driver.locationInfo.add(info);
            }
            LogUtil.d("onNearDriversReceived Driver id-> " + driver.toString());

            nearDrivers.drivers.put(driver.did, driver);
        }
        // Only eta is logged here. etaDistance keeps whatever NearDrivers initializes, because
        // this reply's eta_distance is never copied.
        LogUtil.d("onNearDriversReceived's eta-> " + String.valueOf(nearDrivers.eta));
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNearDriversMsgReceived(nproductId, nearDrivers);
            }
        });
    }

    /**
     * Decodes the newer realtime fee push into CarOrderNewRealtimeCount: the order id, a total fee
     * parsed from text, the itemized fee lines and the driving track. Items and track points are
     * appended in message order to lists belonging to the new object, and the object is then
     * posted to the listener.
     */
    private static void onOrderNewRealtimeCountReceived(final OrderNewRealtimeCountListener listener,
            final byte[] data) {
        TraceDebugLog.debugLog("OrderNewRealtimeCountListener ");
        LogUtil.d("------------push message--------- \n");
        CarOrderNewRealtimeCount frealtimeCount = null;
        Wire wire = new Wire();
        OrderRealtimeFeeReq msg = null;
        try {
            msg = wire.parseFrom(data, OrderRealtimeFeeReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (msg != null) {
            frealtimeCount = new CarOrderNewRealtimeCount();
            frealtimeCount.oid = Wire.get(msg.oid, "");
            // total_fee travels as text. It goes through NumberUtil.strToFloat and then
            // NumberUtil.roundByDownMode with 1, the same treatment the older handler gives
            // dynamic_price_msg. A missing field enters as "".
            frealtimeCount.totalFee = NumberUtil.roundByDownMode(NumberUtil.strToFloat(Wire.get(msg.total_fee, "")), 1);
            List<FeeInfoItem> feeInfos = Wire.get(msg.fee_info, OrderRealtimeFeeReq.DEFAULT_FEE_INFO);
            // Each FeeInfoItem becomes one CarFeeItemInfo, with text fields defaulting to "" and
            // fee_type and fee_cust falling back to the FeeInfoItem defaults. No fee type gets
            // special treatment here, unlike in the settlement handler.
            for (FeeInfoItem item : feeInfos) {
                CarFeeItemInfo info = new CarFeeItemInfo();
                info.feeId = Wire.get(item.fee_id, "");
                info.feeType = Wire.get(item.fee_type, FeeInfoItem.DEFAULT_FEE_TYPE).intValue();
                info.feeLabel = Wire.get(item.fee_label, "");
                info.feeValue = Wire.get(item.fee_value, "");
                info.feeCust = Wire.get(item.fee_cust, FeeInfoItem.DEFAULT_FEE_CUST).intValue();
                info.feeColor = Wire.get(item.fee_color, "");

                frealtimeCount.feeItemInfos.add(info);
                LogUtil.d("\t basic fee info: " + info.toString() + "\n");
            }
            List<com.didi.frame.protobuffer.LocationInfo> trackinfo = Wire.get(msg.driving_track,
                    OrderRealtimeFeeReq.DEFAULT_DRIVING_TRACK);
            // The fully qualified protobuf LocationInfo is needed because the simple name
            // LocationInfo refers to the imported app model from com.didi.common.model. Each
            // protobuf point is copied field by field into a new app LocationInfo.
            for (com.didi.frame.protobuffer.LocationInfo info : trackinfo) {
                LocationInfo loc = new LocationInfo();
                loc.x = Wire.get(info.x, com.didi.frame.protobuffer.LocationInfo.DEFAULT_X).doubleValue();
                loc.y = Wire.get(info.y, com.didi.frame.protobuffer.LocationInfo.DEFAULT_Y).doubleValue();
                loc.type = info.type.getValue();
                loc.accuracy = Wire.get(info.accuracy, com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCURACY)
                        .doubleValue();
                loc.direction = Wire.get(info.direction, com.didi.frame.protobuffer.LocationInfo.DEFAULT_DIRECTION)
                        .doubleValue();
                loc.speed = Wire.get(info.speed, com.didi.frame.protobuffer.LocationInfo.DEFAULT_SPEED).doubleValue();
                // The acceleration and angle readings are narrowed to float, while position,
                // accuracy, direction and speed stay double, matching the app model's field types.
                loc.accSpeedX = Wire.get(info.acceleratedSpeedX,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCELERATEDSPEEDX).floatValue();
                loc.accSpeedY = Wire.get(info.acceleratedSpeedY,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCELERATEDSPEEDY).floatValue();
                loc.accSpeedZ = Wire.get(info.acceleratedSpeedZ,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCELERATEDSPEEDZ).floatValue();
                loc.angleYaw = Wire.get(info.includedAngleYaw,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_INCLUDEDANGLEYAW).floatValue();
                loc.angleRoll = Wire.get(info.includedAngleRoll,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_INCLUDEDANGLEROLL).floatValue();
                loc.anglePitch = Wire.get(info.includedAnglePitch,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_INCLUDEDANGLEPITCH).floatValue();
                loc.timestamp = Wire.get(info.timestamp, com.didi.frame.protobuffer.LocationInfo.DEFAULT_TIMESTAMP)
                        .intValue();
                frealtimeCount.track.add(loc);
            }
        }

        final CarOrderNewRealtimeCount frealtimeCount1 = frealtimeCount;

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(" new realtime message received: " + frealtimeCount1.toString());
                listener.onOrderRealtimeCountReceived(frealtimeCount1);
            }
        });
    }

    /**
     * Decodes the newer settlement push into CarNewFeeDetail: headings and totals for the basic
     * and discount sections, their item lists, optional refund data and the payment methods. The
     * listener is called with isNew true. onOrderTotalCountReceived passes false through the same
     * FeeDetail signature.
     */
    private static void onOrderNewTotalCountReceived(final OrderNewTotalCountListener listener, final byte[] data) {
        TraceDebugLog.debugLog("onOrderNewTotalCountReceived");
        LogUtil.d("------------push message--------- \n");
        CarNewFeeDetail ftotalCount = null;
        Wire wire = new Wire();
        OrderTotalFeeReq msg = null;
        try {
            msg = wire.parseFrom(data, OrderTotalFeeReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (msg != null) {
            ftotalCount = new CarNewFeeDetail();

            ftotalCount.oid = Wire.get(msg.oid, "");
            ftotalCount.payTitle = Wire.get(msg.pay_title, "");
            // 支付按钮标题
            ftotalCount.payButtonTitle = Wire.get(msg.pay_button_title, "");
            // 支付按钮标题label
            ftotalCount.payButtonTitleLabel = Wire.get(msg.pay_button_title_label, "");
            // 是否显示抹分币
            ftotalCount.pennyFlag = Wire.get(msg.penny_flag, OrderTotalFeeReq.DEFAULT_PENNY_FLAG).intValue();

            // 支付方式
            ftotalCount.payType = Wire.get(msg.pay_type, OrderTotalFeeReq.DEFAULT_PAY_TYPE).intValue();
            // 附加信息
            ftotalCount.extraMsg = Wire.get(msg.ext_msg, "");

            // 基本费用标题和合计
            ftotalCount.basicFeeTitle = Wire.get(msg.carfee_title, "");
            ftotalCount.basicFeeValue = Wire.get(msg.carfee_total, "");

            // 优惠标题和合计
            ftotalCount.favourFeeTitle = Wire.get(msg.favour_title, "");
            ftotalCount.favourFeeValue = Wire.get(msg.favour_total, "");

            // 基本费用明细
            List<FeeInfoItem> feeInfoItemList = msg.basicFeeInfoList;
            for (FeeInfoItem item : feeInfoItemList) {
                CarFeeItemInfo info = new CarFeeItemInfo();
                info.feeId = Wire.get(item.fee_id, "");
                info.feeType = Wire.get(item.fee_type, FeeInfoItem.DEFAULT_FEE_TYPE).intValue();
                info.feeLabel = Wire.get(item.fee_label, "");
                info.feeValue = Wire.get(item.fee_value, "");
                info.feeCust = Wire.get(item.fee_cust, FeeInfoItem.DEFAULT_FEE_CUST).intValue();
                info.feeColor = Wire.get(item.fee_color, "");
                ftotalCount.basicFeeItemInfos.add(info);
                LogUtil.d("\t basic fee info: " + info.toString() + "\n");
            }
            // 优惠明细
            List<FeeInfoItem> favourFreeInfoList = msg.favourFeeInfoList;
            for (FeeInfoItem item : favourFreeInfoList) {
                CarFeeItemInfo info = new CarFeeItemInfo();
                info.feeId = Wire.get(item.fee_id, "");
                info.feeType = Wire.get(item.fee_type, FeeInfoItem.DEFAULT_FEE_TYPE).intValue();
                info.feeLabel = Wire.get(item.fee_label, "");
                info.feeValue = Wire.get(item.fee_value, "");
                info.feeCust = Wire.get(item.fee_cust, FeeInfoItem.DEFAULT_FEE_CUST).intValue();
                info.feeColor = Wire.get(item.fee_color, "");
                info.feeUrl = Wire.get(item.fee_url, "");
                // A discount item of type 1005 also sets the default voucher: its fee_id becomes
                // the voucher ticket id and its fee_url becomes voucherUrl. The item stays in the
                // discount list, because only type 1008 is diverted.
                if (info.feeType == 1005) {
                    CarVoucherInfo voucher = new CarVoucherInfo();
                    voucher.ticketId = info.feeId;
                    ftotalCount.defaultVoucherInfo = voucher;
                    ftotalCount.voucherUrl = info.feeUrl;
                }

                LogUtil.d("\t favour fee info: " + info.toString() + "\n");

                // A type 1008 item is removed from the discount list and turned into
                // balancePayment with paymentMode 1, the item label as its name and the item value
                // as its extra message. If several 1008 items arrive, each replaces
                // balancePayment, so only the last one remains.
                if (info.feeType == 1008) {
                    LogUtil.d("-----------updateBalancePayType---info.feeType == 1008----");
                    ftotalCount.balancePayment = new CarPayment();
                    ftotalCount.balancePayment.paymentMode = 1;
                    ftotalCount.balancePayment.paymentName = info.feeLabel;
                    ftotalCount.balancePayment.paymentExtMsg = info.feeValue;
                } else {
                    ftotalCount.favourFeeItemInfos.add(info);
                }
            }

            // carRefund is created only when refund_info is present. A refund with missing fields
            // gets DEFAULT_REFUND_STATUS and "" texts rather than null.
            RefundInfoReq refundInfo = Wire.get(msg.refund_info, null);
            if (refundInfo != null) {
                ftotalCount.carRefund = new CarRefund();

                ftotalCount.carRefund.refundStatus = Wire.get(refundInfo.refund_status,
                        RefundInfoReq.DEFAULT_REFUND_STATUS).intValue();
                ftotalCount.carRefund.refundTitle = Wire.get(refundInfo.refund_title, "");
                ftotalCount.carRefund.refundLink = Wire.get(refundInfo.refund_link, "");
                ftotalCount.carRefund.refundTip = Wire.get(refundInfo.refund_tip, "");
            }

            // carPayments is replaced by a new list before filling, so only payment methods from
            // this message remain. Each mode is appended after a "|", and the replaceFirst after
            // the loop strips the first "|". Starting from an empty carPaymentStr, modes 2 and 21
            // give "|2|21" and then "2|21".
            ftotalCount.carPayments = new ArrayList<CarPayment>();
            List<Payments> payments = Wire.get(msg.payments, OrderTotalFeeReq.DEFAULT_PAYMENTS);
            CarPayment fpayment = null;
            for (Payments payment : payments) {
                fpayment = new CarPayment();
                fpayment.paymentMode = Wire.get(payment.payment_mode, Payments.DEFAULT_PAYMENT_MODE).intValue();
                fpayment.paymentName = Wire.get(payment.payment_name, "");
                fpayment.paymentIconUrl = Wire.get(payment.icon_url, "");
                fpayment.paymentActUrl = Wire.get(payment.act_url, "");
                fpayment.paymentExtMsg = Wire.get(payment.extra_msg, "");

                LogUtil.d(fpayment.toString());

                ftotalCount.carPaymentStr = ftotalCount.carPaymentStr + "|" + fpayment.paymentMode;
                ftotalCount.carPayments.add(fpayment);
            }
            // replaceFirst takes a regex, so the bar is escaped; an unescaped "|" would be an
            // empty alternation that matches at position 0 and removes nothing.
            ftotalCount.carPaymentStr = ftotalCount.carPaymentStr.replaceFirst("\\|", "");
        }

        final CarNewFeeDetail ftotalCount1 = ftotalCount;

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(" new totalcount message received: " + ftotalCount1.toString());
                listener.onOrderTotalCountReceived(ftotalCount1, true);
            }
        });
    }

    /**
     * Decodes the older realtime fee push. Each money component from DrivingFeeInfo goes through
     * NumberUtil.roundByDownMode with 1, distances and slow time are copied as they are, and fee
     * is the sum of the six money parts. When fee_info is missing, the method returns before
     * posting, so no callback happens even if a track was sent.
     */
    private static void onOrderRealtimeCountReceived(final OrderRealtimeCountListener listener, byte[] data) {
        TraceDebugLog.debugLog("onOrderRealtimeCountReceived ");
        LogUtil.d("------------push message--------- \n");
        CarOrderRealtimeCount frealtimeCount = null;
        Wire wire = new Wire();
        OrderRealtimeCountReq msg = null;
        try {
            msg = wire.parseFrom(data, OrderRealtimeCountReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (msg != null) {
            DrivingFeeInfo feeInfo = Wire.get(msg.fee_info, null);
            if (feeInfo != null) {
                frealtimeCount = new CarOrderRealtimeCount();

                frealtimeCount.oid = Wire.get(msg.oid, "");

                frealtimeCount.startFee = NumberUtil.roundByDownMode(
                        Wire.get(feeInfo.start_fee, DrivingFeeInfo.DEFAULT_START_FEE).floatValue(), 1);

                // slow_time is copied as a count with no rounding. Only the money values below go
                // through roundByDownMode.
                frealtimeCount.slow = Wire.get(feeInfo.slow_time, DrivingFeeInfo.DEFAULT_SLOW_TIME).intValue();
                frealtimeCount.speedSlowFee = NumberUtil.roundByDownMode(
                        Wire.get(feeInfo.slow_fee, DrivingFeeInfo.DEFAULT_SLOW_FEE).floatValue(), 1);

                frealtimeCount.distance = Wire.get(feeInfo.normal_distance, DrivingFeeInfo.DEFAULT_NORMAL_DISTANCE)
                        .floatValue();
                frealtimeCount.drivingFee = NumberUtil.roundByDownMode(
                        Wire.get(feeInfo.normal_fee, DrivingFeeInfo.DEFAULT_NORMAL_FEE).floatValue(), 1);

                frealtimeCount.emptyFee = NumberUtil.roundByDownMode(
                        Wire.get(feeInfo.empty_fee, DrivingFeeInfo.DEFAULT_EMPTY_FEE).floatValue(), 1);
                frealtimeCount.emptyDistance = Wire.get(feeInfo.empty_distance, DrivingFeeInfo.DEFAULT_EMPTY_DISTANCE)
                        .floatValue();

                frealtimeCount.nightFee = NumberUtil.roundByDownMode(
                        Wire.get(feeInfo.night_fee, DrivingFeeInfo.DEFAULT_NIGHT_FEE).floatValue(), 1);
                frealtimeCount.nightDistance = Wire.get(feeInfo.night_distance, DrivingFeeInfo.DEFAULT_NIGHT_DISTANCE)
                        .floatValue();
                frealtimeCount.dynamicPriceTitle = Wire.get(feeInfo.dynamic_price_title,"");
                frealtimeCount.dynamicPriceValue = NumberUtil.roundByDownMode(
                        NumberUtil.strToFloat(Wire.get(feeInfo.dynamic_price_msg, "")), 1);
                // fee adds the start, driving, slow-speed, empty, night and dynamic parts after
                // each was processed by roundByDownMode. For example 10.0 + 5.3 + 1.2 + 0.0 + 0.0
                // + 2.0 gives 18.5. Distances are not part of the sum, and float addition of
                // tenths can leave a small binary residue.
                frealtimeCount.fee = frealtimeCount.startFee + frealtimeCount.drivingFee + frealtimeCount.speedSlowFee
                        + frealtimeCount.emptyFee + frealtimeCount.nightFee+frealtimeCount.dynamicPriceValue;
            }

            // The track is gathered into a local list and assigned only when non-empty. A message
            // with no track points therefore leaves CarOrderRealtimeCount's own initial track in
            // place instead of an empty list.
            List<com.didi.common.model.LocationInfo> track = new ArrayList<com.didi.common.model.LocationInfo>();
            List<com.didi.frame.protobuffer.LocationInfo> trackinfo = Wire.get(msg.driving_track,
                    OrderRealtimeCountReq.DEFAULT_DRIVING_TRACK);
            for (com.didi.frame.protobuffer.LocationInfo info : trackinfo) {
                LocationInfo loc = new LocationInfo();
                loc.x = Wire.get(info.x, com.didi.frame.protobuffer.LocationInfo.DEFAULT_X).doubleValue();
                loc.y = Wire.get(info.y, com.didi.frame.protobuffer.LocationInfo.DEFAULT_Y).doubleValue();
                loc.type = info.type.getValue();
                loc.accuracy = Wire.get(info.accuracy, com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCURACY)
                        .doubleValue();
                loc.direction = Wire.get(info.direction, com.didi.frame.protobuffer.LocationInfo.DEFAULT_DIRECTION)
                        .doubleValue();
                loc.speed = Wire.get(info.speed, com.didi.frame.protobuffer.LocationInfo.DEFAULT_SPEED).doubleValue();
                loc.accSpeedX = Wire.get(info.acceleratedSpeedX,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCELERATEDSPEEDX).floatValue();
                loc.accSpeedY = Wire.get(info.acceleratedSpeedY,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCELERATEDSPEEDY).floatValue();
                loc.accSpeedZ = Wire.get(info.acceleratedSpeedZ,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_ACCELERATEDSPEEDZ).floatValue();
                loc.angleYaw = Wire.get(info.includedAngleYaw,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_INCLUDEDANGLEYAW).floatValue();
                loc.angleRoll = Wire.get(info.includedAngleRoll,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_INCLUDEDANGLEROLL).floatValue();
                loc.anglePitch = Wire.get(info.includedAnglePitch,
                        com.didi.frame.protobuffer.LocationInfo.DEFAULT_INCLUDEDANGLEPITCH).floatValue();
                loc.timestamp = Wire.get(info.timestamp, com.didi.frame.protobuffer.LocationInfo.DEFAULT_TIMESTAMP)
                        .intValue();
                track.add(loc);
            }
            if (frealtimeCount == null) {
                return;
            }
            if (track != null && track.size() > 0) {
                frealtimeCount.track = track;
            }
        }

        final CarOrderRealtimeCount frealtimeCount1 = frealtimeCount;
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(" old realtime message received: " + frealtimeCount1.toString());
                listener.onOrderRealtimeCountReceived(frealtimeCount1);
            }
        });

    }

    /**
     * Decodes an order-status push into CarOrderState, including the optional driver position,
     * driver profile and consultation info, and posts it to the listener together with the order
     * id. The order-level time_out and is_arrived flags become booleans that are true for any
     * non-zero value, so 2 also counts as timed out.
     */
    private static void onOrderStatusMessageReceived(final OrderStatusPushListener listener, final byte[] data) {
        TraceDebugLog.debugLog("onOrderStatusMessageReceived ");
        Wire wire = new Wire();
        CarOrderState fOrderState = null;
        String foid = null;
        PassengerOrderStatusReq msg = null;
        try {
            msg = wire.parseFrom(data, PassengerOrderStatusReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (msg != null) {

            String oid = Wire.get(msg.oid, "");
            int status = Wire.get(msg.status, PassengerOrderStatusReq.DEFAULT_STATUS).intValue();
            int driver_num = Wire.get(msg.driver_num, PassengerOrderStatusReq.DEFAULT_DRIVER_NUM).intValue();
            int time_out = Wire.get(msg.time_out, PassengerOrderStatusReq.DEFAULT_TIME_OUT).intValue();
            int is_Arrived = Wire.get(msg.is_arrived, PassengerOrderStatusReq.DEFAULT_IS_ARRIVED).intValue();
            int consult_status = Wire.get(msg.consult_status, PassengerOrderStatusReq.DEFAULT_CONSULT_STATUS)
                    .intValue();
            int sub_status = Wire.get(msg.sub_status, PassengerOrderStatusReq.DEFAULT_SUB_STATUS).intValue();
            int pkDrivernums = Wire.get(msg.strive_order_driver_num,
                    PassengerOrderStatusReq.DEFAULT_STRIVE_ORDER_DRIVER_NUM).intValue();
            int wait_time = Wire.get(msg.count_down_time, PassengerOrderStatusReq.DEFAULT_COUNT_DOWN_TIME).intValue();
            // push_passenger_msg becomes pkMsg. Together with strive_order_driver_num and
            // count_down_time it fills the pk fields, all falling back to "" or the message
            // defaults.
            String pk_msg = Wire.get(msg.push_passenger_msg, "");

            final DriverInfo driverinfo = Wire.get(msg.driver_info, null);
            final DriverPos driverPos = Wire.get(msg.driver_pos, null);
            final ConsultInfo consultInfo = Wire.get(msg.consult_info, null);

            final CarOrderState orderState = new CarOrderState();
            orderState.status = status;
            orderState.driverCount = driver_num;
            orderState.isTimeout = (time_out != 0);
            orderState.isArrieved = (is_Arrived != 0);
            orderState.consultStatus = consult_status;
            orderState.subStatus = sub_status;
            orderState.pkDriverNums = pkDrivernums;
            orderState.pkWaitTime = wait_time;
            orderState.pkMsg = pk_msg;

            if (driverPos != null) {
                CarPosition position = new CarPosition();

                position.arrivedTime = Wire.get(driverPos.arrived_time, DriverPos.DEFAULT_ARRIVED_TIME).intValue();
                // The distance is converted to a string exactly as delivered, with no division by
                // 1000 as in onDriverPositionReceived. The value in CarPosition.distance therefore
                // depends on which of the two paths filled it.
                position.distance = String.valueOf(Wire.get(driverPos.distance, DriverPos.DEFAULT_DISTANCE));
                position.distanceEnabled = Wire.get(driverPos.distance_enabled, DriverPos.DEFAULT_DISTANCE_ENABLED)
                        .intValue();
                Coordinate pos = Wire.get(driverPos.pos, null);
                if (pos != null) {
                    // y is stored as latitude and x as longitude, the same mapping used for
                    // coordinate-server positions. A missing pos leaves lat and lng at the
                    // CarPosition defaults while the arrival time and distance are still set.
                    position.lat = String.valueOf(Wire.get(pos.y, Coordinate.DEFAULT_Y));
                    position.lng = String.valueOf(Wire.get(pos.x, Coordinate.DEFAULT_X));
                }

                orderState.position = position;
            }

            if (driverinfo != null) {
                CarDriver carDriver = new CarDriver();
                carDriver.carType = Wire.get(driverinfo.car_type, "");
                carDriver.card = Wire.get(driverinfo.driver_card, "");
                carDriver.company = Wire.get(driverinfo.driver_company, "");
                carDriver.did = String.valueOf(Wire.get(driverinfo.driver_id, DriverInfo.DEFAULT_DRIVER_ID));
                carDriver.goodOrderCount = Wire.get(driverinfo.cnt_positive, DriverInfo.DEFAULT_CNT_POSITIVE)
                        .intValue();
                carDriver.level = Wire.get(driverinfo.level_new, DriverInfo.DEFAULT_LEVEL_NEW).floatValue();
                carDriver.name = Wire.get(driverinfo.driver_name, "");
                carDriver.orderCount = Wire.get(driverinfo.cnt_order, DriverInfo.DEFAULT_CNT_ORDER).intValue();
                carDriver.phone = Wire.get(driverinfo.driver_phone, "");
                carDriver.avatarUrl = Wire.get(driverinfo.driver_headPic, "");
                carDriver.protectStatus = Wire.get(driverinfo.is_protect, DriverInfo.DEFAULT_IS_PROTECT).intValue();
                // The driver timeout counts only when is_timeout is exactly 1, unlike the
                // order-level time_out above, where any non-zero value counts.
                carDriver.timeout = (Wire.get(driverinfo.is_timeout, DriverInfo.DEFAULT_IS_TIMEOUT).intValue() == 1);
                orderState.driver = carDriver;
            }

            if (consultInfo != null) {
                CarConsultInfo carConsultInfo = new CarConsultInfo();
                carConsultInfo.consultMin = Wire.get(consultInfo.consult_min, "");
                carConsultInfo.driverTips = Wire.get(consultInfo.driver_tips, "");
                carConsultInfo.systemTips = Wire.get(consultInfo.system_tips, "");
                orderState.consultInfo = carConsultInfo;
            }

            // The order state and oid are only published through these outer variables after every
            // optional part is attached, so the Runnable always sees a complete object.
            fOrderState = orderState;
            foid = oid;
        }
        final CarOrderState fOrderState1 = fOrderState;
        final String foid1 = foid;
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("------------push message--------- \n order status received: " + fOrderState1.toString());
                listener.onOrderStatusReceived(foid1, fOrderState1);
            }
        });
    }

    /**
     * Decodes the older settlement push into CarFeeDetail, copying each fee as text, and posts it
     * with isNew false. Compared with the newer format it adds a balance payment derived from
     * balance_pay_tip, a default voucher from coupon_id with its amount, and the list of operation
     * activities.
     */
    private static void onOrderTotalCountReceived(final OrderTotalCountListener listener, final byte[] data) {
        TraceDebugLog.debugLog("onOrderTotalCountReceived");
        LogUtil.d("------------push message--------- \n");
        CarFeeDetail ftotalCount = null;
        Wire wire = new Wire();
        OrderTotalCountReq msg = null;
        try {
            msg = wire.parseFrom(data, OrderTotalCountReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (msg != null) {
            ftotalCount = new CarFeeDetail();

            ftotalCount.oid = Wire.get(msg.oid, "");
            ftotalCount.payTitle = Wire.get(msg.pay_title, "");
            ftotalCount.startFee = Wire.get(msg.start_fee, "");
            ftotalCount.drivingFee = Wire.get(msg.driving_fee, "");
            ftotalCount.drivingDistance = Wire.get(msg.driving_distance, "");
            ftotalCount.slowSpeedFee = Wire.get(msg.slow_speed_fee, "");
            ftotalCount.lowSpeedTime = Wire.get(msg.slow_speed_time, "");
            ftotalCount.highwayFee = Wire.get(msg.highway_fee, "");
            ftotalCount.parkFee = Wire.get(msg.park_fee, "");
            ftotalCount.extraFee = Wire.get(msg.extra_fee, "");
            ftotalCount.otherFee = Wire.get(msg.other_fee, "");
            ftotalCount.reparationFee = Wire.get(msg.reparation_fee, "");
            ftotalCount.cancelReparationFee = Wire.get(msg.cancle_reparation_fee, "");
            ftotalCount.wxPayTip = Wire.get(msg.wx_pay_tip, "");
            ftotalCount.balancePayTip = Wire.get(msg.balance_pay_tip, "");
            // A balance_pay_tip that is non-zero in fen becomes balancePayment with mode 1, the
            // localized detail_deduction_balance_yuan label as its name and the tip as its extra
            // message. balancePayTip is then set to "0", so the amount is held only in
            // balancePayment. A tip of "0" keeps its text and creates no payment.
            if (isValidNew(ftotalCount.balancePayTip)) {
                // 通过balance_pay_tip, 判断是否有余额支付
                ftotalCount.balancePayment = new CarPayment();
                ftotalCount.balancePayment.paymentMode = 1;
                ftotalCount.balancePayment.paymentName = ResourcesHelper.getString(R.string.detail_deduction_balance_yuan);
                ftotalCount.balancePayment.paymentExtMsg = ftotalCount.balancePayTip;
                ftotalCount.balancePayTip = "0";
            }

            // These strings are copied without parsing, so amounts stay exactly as the server
            // formatted them, unlike the realtime handlers, which turn amounts into floats.
            ftotalCount.fixedPriceTip = Wire.get(msg.fixed_price_tip, "");
            ftotalCount.couponTip = Wire.get(msg.coupon_tip, "");
            ftotalCount.couponFee = Wire.get(msg.coupon_fee, "");
            ftotalCount.payButtonTitle = Wire.get(msg.pay_button_title, "");
            ftotalCount.emptyDistance = Wire.get(msg.empty_distance, "");
            ftotalCount.emptyFee = Wire.get(msg.empty_fee, "");
            ftotalCount.nightDistance = Wire.get(msg.night_distance, "");
            ftotalCount.nightFee = Wire.get(msg.night_fee, "");
            ftotalCount.bridgeFee = Wire.get(msg.bridge_fee, "");
            ftotalCount.voucherCnt = Wire.get(msg.voucher_cnt, OrderTotalCountReq.DEFAULT_VOUCHER_CNT).intValue();
            ftotalCount.voucherUrl = Wire.get(msg.voucher_url, "");
            ftotalCount.voucherDesc = Wire.get(msg.voucher_desc, "");
            ftotalCount.pennyFlag = Wire.get(msg.penny_flag, OrderTotalCountReq.DEFAULT_PENNY_FLAG).intValue();

            // 支付方式
            ftotalCount.payType = Wire.get(msg.pay_type, OrderTotalCountReq.DEFAULT_PAY_TYPE).intValue();
            // 附加信息
            ftotalCount.extraMsg = Wire.get(msg.ext_msg, "");
            ftotalCount.specialTitle = Wire.get(msg.sp_title, "");
            ftotalCount.specialValue = Wire.get(msg.sp_msg, "");

            // 动态调价标题和金额
            ftotalCount.dynamicPriceTitle = Wire.get(msg.dynamic_price_title, "");
            ftotalCount.dynamicPriceValue= Wire.get(msg.dynamic_price_msg, "");

            // 基本费用标题和合计
            ftotalCount.basicFeeTitle = Wire.get(msg.carfee_title, "");
            ftotalCount.basicFeeValue = Wire.get(msg.carfee_total, "");

            // 优惠标题和合计
            ftotalCount.favourFeeTitle = Wire.get(msg.favour_title, "");
            ftotalCount.favourFeeValue = Wire.get(msg.favour_total, "");

            /**
             * 退款信息
             */
            RefundInfoReq refundInfo = Wire.get(msg.refund_info, null);
            if (refundInfo != null) {
                ftotalCount.carRefund = new CarRefund();
                ftotalCount.carRefund.refundStatus = Wire.get(refundInfo.refund_status,
                        RefundInfoReq.DEFAULT_REFUND_STATUS).intValue();
                ftotalCount.carRefund.refundTitle = Wire.get(refundInfo.refund_title, "");
                ftotalCount.carRefund.refundLink = Wire.get(refundInfo.refund_link, "");
                ftotalCount.carRefund.refundTip = Wire.get(refundInfo.refund_tip, "");
            }

            /**
             * 默认选中优惠券
             */
            String defaultTicketId = Wire.get(msg.coupon_id, "");
            // A default voucher exists only for a non-empty coupon_id. Its amount comes from
            // coupon_money and is "" when that field is absent.
            if (!TextUtils.isEmpty(defaultTicketId)) {
                CarVoucherInfo voucher = new CarVoucherInfo();
                voucher.ticketId = Wire.get(msg.coupon_id, "");
                voucher.ticketAmount = Wire.get(msg.coupon_money, "");
                ftotalCount.defaultVoucherInfo = voucher;
            }

            /** 享受的优惠活动信息 */
            List<OperationActivityReq> acts_list = Wire.get(msg.opera_act, OrderTotalCountReq.DEFAULT_OPERA_ACT);
            // Each operation activity becomes a CarOpreratActInfo built from its doc text and
            // deduction text, with "" for missing values, and is appended to mCouponInfos in
            // message order.
            for (OperationActivityReq oarq : acts_list) {
                CarOpreratActInfo actInfo = new CarOpreratActInfo(Wire.get(oarq.activity_doc, ""), Wire.get(
                        oarq.activity_ded, ""));
                ftotalCount.mCouponInfos.add(actInfo);
            }

            // The mode string is built the same way as in onOrderNewTotalCountReceived: the
            // payment list is replaced, each mode is appended after "|", and the first bar is
            // stripped afterwards.
            ftotalCount.carPayments = new ArrayList<CarPayment>();
            List<Payments> payments = Wire.get(msg.payments, OrderTotalCountReq.DEFAULT_PAYMENTS);
            CarPayment fpayment = null;
            for (Payments payment : payments) {
                fpayment = new CarPayment();
                fpayment.paymentMode = Wire.get(payment.payment_mode, Payments.DEFAULT_PAYMENT_MODE).intValue();
                fpayment.paymentName = Wire.get(payment.payment_name, "");
                fpayment.paymentIconUrl = Wire.get(payment.icon_url, "");
                fpayment.paymentActUrl = Wire.get(payment.act_url, "");
                fpayment.paymentExtMsg = Wire.get(payment.extra_msg, "");

                LogUtil.d(fpayment.toString());

                ftotalCount.carPaymentStr = ftotalCount.carPaymentStr + "|" + fpayment.paymentMode;
                ftotalCount.carPayments.add(fpayment);
            }
            ftotalCount.carPaymentStr = ftotalCount.carPaymentStr.replaceFirst("\\|", "");
        }

        final CarFeeDetail ftotalCount1 = ftotalCount;

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(" old totalcount message received: " + ftotalCount1.toString());
                listener.onOrderTotalCountReceived(ftotalCount1, false);
            }
        });

    }

    /**
     * Decodes a payment-success push into CarPayResult. share_coupon holds JSON text. If it is
     * absent or not a JSON object, the JSONObject constructor throws, the error is only printed,
     * and couponInfo is left unset, but the result is still delivered.
     */
    protected static void onPayResultReceived(final PayResultListener listener, byte[] data) {
        TraceDebugLog.debugLog("onPayResultReceived ");
        Wire wire = new Wire();
        OrderPaySuccReq msg = null;
        try {
            msg = wire.parseFrom(data, OrderPaySuccReq.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final CarPayResult payResult = new CarPayResult();

        payResult.payOrderTitle = Wire.get(msg.pay_order_title, "");
        payResult.payOrderSubTitle = Wire.get(msg.pay_order_subtitle, "");
        payResult.payInfo = Wire.get(msg.pay_info, "");
        payResult.oid = Wire.get(msg.oid, "");
        // trade_status falls back to OrderPaySuccReq.DEFAULT_TRADE_STATUS when absent. The same
        // kind of status value goes out through sendGetPayResultMessage.
        payResult.tradeStatus = Wire.get(msg.trade_status, OrderPaySuccReq.DEFAULT_TRADE_STATUS).intValue();
        String coupon = Wire.get(msg.share_coupon, "");

        CarShareCouponInfo shareCouponInfo = new CarShareCouponInfo();
        try {
            JSONObject jex = new JSONObject(coupon);
            shareCouponInfo.parse(jex);
            payResult.couponInfo = shareCouponInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("------------push message--------- \n pay result received: payResult->" + payResult.toString());
                listener.onPayResultReceived(payResult);
            }
        });
    }

    /**
     * Copies a timely-remind push field by field into CarServiceMessage, using "" or the message
     * defaults for missing values, and posts it to the listener. A Wire decode error returns with
     * no callback.
     */
    private static void onTimelyRemindReceived(final TimelyRemindListener listener, byte[] data) {
        TraceDebugLog.debugLog("onTimelyRemindReceived ");
        Wire wire = new Wire();
        TimelyRemindReq msg = null;
        try {
            msg = wire.parseFrom(data, TimelyRemindReq.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        final CarServiceMessage fcarServiceMsg = new CarServiceMessage();
        fcarServiceMsg.msgId = Wire.get(msg.msg_id, TimelyRemindReq.DEFAULT_MSG_ID).intValue();
        fcarServiceMsg.msgType = Wire.get(msg.msg_type, TimelyRemindReq.DEFAULT_MSG_TYPE).intValue();
        fcarServiceMsg.msgValue = Wire.get(msg.msg_value, "");
        fcarServiceMsg.orderId = Wire.get(msg.order_id, "");
        fcarServiceMsg.title = Wire.get(msg.title, "");
        fcarServiceMsg.content = Wire.get(msg.content, "");
        fcarServiceMsg.confirmBtnText = Wire.get(msg.confirm_btn_text, "");
        fcarServiceMsg.cancelBtnText = Wire.get(msg.cancel_btn_text, "");
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("------------push message--------- \n onTimelyRemindReceived result received: fcarServiceMsg->"
                        + fcarServiceMsg.toString());
                listener.onTimelyRemindReceived(fcarServiceMsg);
            }
        });
    }

    /**
     * Copies a WeChat agent push into CarWxAgent: bind_title, bind_subject and bind_msg become
     * title, subTitle and Content, and the two button labels are copied as well. Like the location
     * decoders, it catches any Exception from parseFrom.
     */
    protected static void onWxAgentReceived(final WxAgentListener listener, byte[] data) {
        TraceDebugLog.debugLog("onWxAgentReceived ");
        Wire wire = new Wire();
        WxAgentReq msg = null;
        try {
            msg = wire.parseFrom(data, WxAgentReq.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final CarWxAgent wxAgentResult = new CarWxAgent();

        wxAgentResult.type = Wire.get(msg.type, WxAgentReq.DEFAULT_TYPE).intValue();
        wxAgentResult.title = Wire.get(msg.bind_title, "");
        wxAgentResult.subTitle = Wire.get(msg.bind_subject, "");
        wxAgentResult.Content = Wire.get(msg.bind_msg, "");
        wxAgentResult.confirmLabel = Wire.get(msg.button_confirm, "");
        wxAgentResult.cancelLabel = Wire.get(msg.button_cancel, "");

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWxAgentMsgReceived(wxAgentResult);
            }
        });
    }

    /**
     * Push reports msgtype and subtype with every delivery, but both are ignored here because
     * registration already fixes the type. Only the payload reaches the decoder.
     */
    public static void registerCommonMesssageListener(final CommonMesssageListener listener) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeCommonMsgReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        onCommonMessageReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册司机位置
     * 
     * @param oid
     * @param listener
     */
    public static void registerDriverPositionListener(final String oid, final DriverPositionListener listener) {
        // The key is MsgType.kMsgTypeCdntSvrDownReq rather than a PushMessageType value, and
        // unregisterDriverPositionListener uses the same key. The oid is captured when
        // registering, so following a different order means registering again with the new id.
        Push.registerPushMessageReveiveListener(MsgType.kMsgTypeCdntSvrDownReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        onDriverPositionReceived(oid, listener, payload);
                    }
                });
    }

    public static void registerDriversLocationMessageListener(final DriversLocationGetListener driversLocationGetListener) {
        // The key is the by-ids location type, distinct from the near-drivers type, so replies to
        // sendMsgCallDriverLocation and to sendLocationCallNearDrivers reach different listeners.
        Push.registerPushMessageReveiveListener(
                PushMessageType.kPushMessageTypeGulfstreamPassengerDriverLocByIdsReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        onDriversLocationReceived(driversLocationGetListener, payload);
                    }
                });
    }

    public static void registerNearDriversMessageListener(final NearDriversGetListener nearDriversGetListener) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeGulfstreamPassengerDriverLocReq
                .getValue(), new Push.OnPushMessageReceivedListener() {
            @Override
            public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                // sNearDriversProduct is read as each reply arrives, not at registration. The
                // product reported is therefore whatever the latest sendLocationCallNearDrivers
                // stored, even if the reply answers an earlier request.
                onNearDriversReceived(sNearDriversProduct, nearDriversGetListener, payload);
            }
        });
    }

    public static void registerOrderHitMessageListener(CommonMesssageListener listener) {
        // Registers under the same common-message type key as registerCommonMesssageListener, so
        // hit messages are decoded by onCommonMessageReceived like any other common message.
        registerCommonMesssageListener(listener);
    }

    /**
     * 注册新订单计价接口
     * 
     * @param listener
     */
    public static void registerOrderNewRealtimeCountListener(final OrderNewRealtimeCountListener listener) {
        // Pairs with onOrderNewRealtimeCountReceived. registerOrderRealtimeCountListener covers
        // the older realtime format under a different type key.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeOrderRealtimeFeeReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        CarPushHelper.onOrderNewRealtimeCountReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册新结算费用接口
     * 
     * @param listener
     */
    public static void registerOrderNewTotalCount(final OrderNewTotalCountListener listener) {
        // Pairs with onOrderNewTotalCountReceived, which reports isNew true.
        // registerOrderTotalCount handles the older settlement format and reports false.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeOrderTotalFeeReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        CarPushHelper.onOrderNewTotalCountReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册费用信息
     * 
     * @param listener
     */
    public static void registerOrderRealtimeCountListener(final OrderRealtimeCountListener listener) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeOrderRealtimeCountReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        CarPushHelper.onOrderRealtimeCountReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册订单状态
     * 
     * @param listener
     */
    public static void registerOrderStatusListener(final OrderStatusPushListener listener) {
        // Status pushes for any order reach this listener, because the decoder does no oid
        // filtering. The listener receives the oid and must compare it itself.
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypePassengerOrderStatusReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        onOrderStatusMessageReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册结算费用
     * 
     * @param listener
     */
    public static void registerOrderTotalCount(final OrderTotalCountListener listener) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeOrderTotalCountReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        CarPushHelper.onOrderTotalCountReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册支付状态通知
     * 
     * @param listener
     */
    public static void registerPayResultMessageListener(final PayResultListener listener) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeOrderPaySuccReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        CarPushHelper.onPayResultReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册Push提醒
     * 
     * @param listener
     */
    public static void registerTimelyRemindListener(final TimelyRemindListener listener) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeTimelyRemindReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        CarPushHelper.onTimelyRemindReceived(listener, payload);
                    }
                });
    }

    /**
     * 注册微信相关通知
     * 
     * @param wxAgentListener
     */
    public static void registerWxAgentMessageListener(final WxAgentListener wxAgentListener) {
        Push.registerPushMessageReveiveListener(PushMessageType.kPushMessageTypeWxAgentReq.getValue(),
                new Push.OnPushMessageReceivedListener() {
                    @Override
                    public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                        onWxAgentReceived(wxAgentListener, payload);
                    }
                });
    }

    /**
     * Asks the dispatch server about the payment status of order oid, sending the stored token
     * with the request. The PassengerPayStatusReq is wrapped as a BinaryMsg payload under the
     * dispatch pay-status type, with kMsgTypeDispatchSvrNoRspReq as the outer type. If
     * Push.getInstance() returns null, nothing is sent and the callback is never invoked.
     */
    public static void sendGetPayResultMessage(String oid, int tradeStatus,
            PushOptionRecord.PushOptionCallback callback) {
        String token = Preferences.getInstance().getToken();

        PassengerPayStatusReq.Builder builder = new PassengerPayStatusReq.Builder();
        builder.oid(oid);
        builder.trade_status(tradeStatus);
        builder.token(token);

        int type = DispatchMessageType.kDispatchMessageTypePassengerPayStatusReq.getValue();
        byte[] byBuilder = builder.build().toByteArray();
        BinaryMsg.Builder binarybuild = new BinaryMsg.Builder();
        binarybuild.type(type);
        // ByteString.of with offset 0 and the full length wraps the entire serialized request as
        // the BinaryMsg payload.
        binarybuild.payload(ByteString.of(byBuilder, 0, byBuilder.length));
        int gmtMsgType = MsgType.kMsgTypeDispatchSvrNoRspReq.getValue();

        Push push = Push.getInstance();
        if (push != null) {
            push.doSendPushMessage(new Object[] { gmtMsgType, binarybuild.build().toByteArray() }, callback);
        }
    }

    /**
     * Reports the current position to the collect server. The coordinates come as strings from
     * LocationHelper. Failing to read or parse them ends the method with nothing sent; this
     * includes a null string, for which Double.valueOf throws. isfirstpass goes to pull_peer and
     * passstate to state, along with accuracy and provider from LocationController.
     */
    public static void sendLocation(boolean isfirstpass, int passstate) {
        String frontPositionX = null;
        String frontPositionY = null;
        try {
            frontPositionX = LocationHelper.getCurrentLatitudeString();
            frontPositionY = LocationHelper.getCurrentLongitudeString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        double lat = 0;
        double lng = 0;
        try {
            lat = Double.valueOf(frontPositionX);
            lng = Double.valueOf(frontPositionY);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        int type = CollectSvrMessageType.kCollectSvrMessageTypeCollectSvrCoordinateReq.getValue();
        CollectSvrCoordinateReq.Builder builder = new CollectSvrCoordinateReq.Builder();
        builder.phone(Preferences.getInstance().getPhone());
        builder.lat(lat);
        builder.lng(lng);
        // The coordinates are labeled GCJ_02 as they are sent. No conversion is done here, so they
        // must already be in that system.
        builder.type(CoordinateType.GCJ_02);

        builder.pull_peer(isfirstpass);
        builder.state(passstate);
        builder.accuracy((double) LocationController.getInstance().getAccuracy());
        builder.gps_source(LocationController.getInstance().getProvider());
        // When a departure point is in use and OrderHelper has a sendable order, that order's
        // start coordinates are sent as pre_lng and pre_lat. Otherwise those fields stay unset.
        if (DepartureHelper.isUseDepart() && null != OrderHelper.getSendable()) {
            builder.pre_lng(OrderHelper.getSendable().getStartLngDouble());
            builder.pre_lat(OrderHelper.getSendable().getStartLatDouble());
        }
        CollectSvrCoordinateReq collectSvrCoordinateReq = builder.build();

        LogUtil.d("sending----- " + collectSvrCoordinateReq);
        int msgType = MsgType.kMsgTypeCollectSvrNoRspReq.getValue();
        BinaryMsg.Builder binarybuild = new BinaryMsg.Builder();
        // The outer type is the collect-server no-response type, and the inner BinaryMsg type is
        // the coordinate request type. This send is the only one here that uses the
        // doSendPushMessage overload without a callback argument.
        binarybuild.type(type);
        byte[] payload = collectSvrCoordinateReq.toByteArray();
        binarybuild.payload(ByteString.of(payload, 0, payload.length));

        Push push = Push.getInstance();
        if (push != null) {
            push.doSendPushMessage(new Object[] { msgType, binarybuild.build().toByteArray() });
        }

    }

    /**
     * The product channel of the most recent near-drivers request. It is written just before the
     * request is sent and read by the near-drivers push handler, and it is 0 until the first
     * request.
     */
    private static int sNearDriversProduct;

    /**
     * Asks for drivers within radius 5000 of the departure point when one is in use, otherwise of
     * the current LocationController fix. Either coordinate being exactly 0 counts as no location,
     * so the method returns without sending or updating sNearDriversProduct.
     */
    public static void sendLocationCallNearDrivers(Business mbusiness, int type, OrderStat orderStat) {
        double lat = 0;
        double lng = 0;
        if (DepartureHelper.isUseDepart()) {
            lat = NumberUtil.strToDouble(DepartureHelper.getLatString());
            lng = NumberUtil.strToDouble(DepartureHelper.getLngString());
        } else {
            lat = LocationController.getInstance().getLat();
            lng = LocationController.getInstance().getLng();
        }

        if (lat == 0 || lng == 0) {
            return;
        }

        LogUtil.d("sendLocationCallNearDrivers DepartureHelper.isUseDepart(): " + DepartureHelper.isUseDepart()
                + " lat:" + lat + " lng: " + lng + " map's zoom: ");
        String phoneNum = Preferences.getInstance().getPhone();
        PassengerDiverLocGetReq.Builder builder = new PassengerDiverLocGetReq.Builder();

        builder.phone_num(phoneNum);
        builder.role(Role.Passenger.getValue());
        builder.lat(lat);
        builder.lng(lng);
        builder.radius((double) 5000);

        // Maps the Business to the wire product: Taxi to ProductTaxi, Flier to ProductFast, and
        // any other value, including null, to ProductPrivate.
        int channel = Product.ProductPrivate.getValue();
        if (mbusiness == Business.Taxi) {
            channel = Product.ProductTaxi.getValue();
        } else if (mbusiness == Business.Flier) {
            channel = Product.ProductFast.getValue();
        }
        builder.channel(channel);
        // The channel is stored before the request is built and sent, so a reply cannot arrive
        // before the field holds this request's product.
        sNearDriversProduct = channel;

        builder.type(type);
        builder.order_stat(orderStat);
        // Epoch milliseconds are divided down to seconds and narrowed to int for the timestamp
        // field.
        builder.timestamp((int) (System.currentTimeMillis() / 1000));

        LogUtil.d("sendLocationCallNearDrivers phoneNum " + phoneNum + "  " + "----- " + " type: " + type
                + builder.toString());
        // Add send location push
        int requestType = DispatchMessageType.kDispatchMessageTypePassengerDiverLocGetByLocReq.getValue();
        BinaryMsg.Builder binarybuild = new BinaryMsg.Builder();
        binarybuild.type(requestType);
        byte[] payload = builder.build().toByteArray();
        binarybuild.payload(ByteString.of(payload, 0, payload.length));

        int msgType = MsgType.kMsgTypeDispatchSvrNoRspReq.getValue();
        byte[] msg = binarybuild.build().toByteArray();

        Push push = Push.getInstance();
        if (push != null) {
            push.doSendPushMessage(new Object[] { msgType, msg }, null);
        }

    }

    /**
     * Requests positions for specific drivers, using the same zero-coordinate guard and product
     * mapping as sendLocationCallNearDrivers. The position comes from the caller and no radius or
     * type is set. No product is stored either, because by-ids replies are decoded without one.
     */
    public static void sendMsgCallDriverLocation(Business mbusiness, double myLatitude, double myLongitude,
            OrderStat orderStat, List<Long> driverIds) {

        if (myLatitude == 0 || myLongitude == 0) {
            return;
        }

        String phoneNum = Preferences.getInstance().getPhone();
        PassengerDiverLocGetByIdReq.Builder builder = new PassengerDiverLocGetByIdReq.Builder();

        builder.phone_num(phoneNum);
        builder.role(Role.Passenger.getValue());

        int channel = Product.ProductPrivate.getValue();
        if (mbusiness == Business.Taxi) {
            channel = Product.ProductTaxi.getValue();
        } else if (mbusiness == Business.Flier) {
            channel = Product.ProductFast.getValue();
        }

        builder.lat(myLatitude);
        builder.lng(myLongitude);

        builder.channel(channel);
        // driverIds is handed to the builder as given. Neither null nor an empty list is checked
        // here.
        builder.diverIds(driverIds);

        builder.order_stat(orderStat);
        builder.timestamp((int) (System.currentTimeMillis() / 1000));

        LogUtil.d("sendMsgCallDriverLocation----- " + builder.toString());
        int requestType = DispatchMessageType.kDispatchMessageTypePassengerDiverLocGetByIdReq.getValue();
        BinaryMsg.Builder binarybuild = new BinaryMsg.Builder();
        binarybuild.type(requestType);
        byte[] payload = builder.build().toByteArray();
        binarybuild.payload(ByteString.of(payload, 0, payload.length));

        int msgType = MsgType.kMsgTypeDispatchSvrNoRspReq.getValue();
        byte[] msg = binarybuild.build().toByteArray();

        Push push = Push.getInstance();
        if (push != null) {
            push.doSendPushMessage(new Object[] { msgType, msg }, null);
        }

    }

    /**
     * Asks the dispatch server for the state of order oid. The latitude and longitude strings from
     * LocationHelper are parsed, with longitude going into x and latitude into y, matching how the
     * decoders read Coordinate. A parse failure sends nothing and never invokes the callback.
     * waitTime is sent as its decimal text, so 30 becomes "30".
     */
    public static void sendOrderStatusMessage(String oid, int status, int waitTime,
            PushOptionRecord.PushOptionCallback callback) {
        TraceDebugLog.debugLog("sendOrderStatusMessage-> oid:" + oid + " status:" + status);
        String x = LocationHelper.getCurrentLatitudeString();

        String y = LocationHelper.getCurrentLongitudeString();
        String token = Preferences.getInstance().getToken();
        String phone = Preferences.getInstance().getPhone();

        double dX = 0;
        double dY = 0;
        try {
            dX = Double.valueOf(y);
            dY = Double.valueOf(x);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        TraceDebugLog.debugLog("sendOrderStatusMessage-> oid:" + oid + " status:" + status + " dX:" + dX + " dY:" + dY);

        int type = DispatchMessageType.kDispatchMessageTypePassengerOrderGetReq.getValue();
        PassengerOrderGetReq.Builder builder = new PassengerOrderGetReq.Builder();
        builder.phone(phone);
        builder.token(token);

        builder.oid(oid);
        builder.status(status);
        builder.wait(String.valueOf(waitTime));

        Coordinate.Builder coordinateBuilder = new Coordinate.Builder();
        coordinateBuilder.x(dX);
        coordinateBuilder.y(dY);
        coordinateBuilder.type(CoordinateType.GCJ_02);
        builder.coordinate(coordinateBuilder.build());

        byte[] byBuilder = builder.build().toByteArray();
        BinaryMsg.Builder binarybuild = new BinaryMsg.Builder();
        binarybuild.type(type);
        binarybuild.payload(ByteString.of(byBuilder, 0, byBuilder.length));
        int gmtMsgType = MsgType.kMsgTypeDispatchSvrNoRspReq.getValue();

        Push push = Push.getInstance();
        if (push != null) {
            push.doSendPushMessage(new Object[] { gmtMsgType, binarybuild.build().toByteArray() }, callback);
        }
    }

    public static void sendPassengerPositionMessage() {
        // Sends with pull_peer true and the normal passenger state, so the collect request asks
        // for peer data as on a first pass.
        sendLocation(true, PassengerState.PassengerStateNormal.getValue());
    }

    public static void unregisterCommonMesssageListener() {
        // Passes the same type key that registerOrderHitMessageListener also uses.
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeCommonMsgReq.getValue());
    }

    public static void unregisterDriverPositionListener() {
        // Uses the MsgType key, matching registerDriverPositionListener, not a PushMessageType
        // value.
        Push.unregisterPushMessageReceiveListener(MsgType.kMsgTypeCdntSvrDownReq.getValue());
    }

    public static void unregisterDriversLocationMessageListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeGulfstreamPassengerDriverLocByIdsReq
                .getValue());
    }

    public static void unregisterNearDriversMessageListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeGulfstreamPassengerDriverLocReq
                .getValue());
    }

    public static void unregisterOrderNewRealtimeCountListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeOrderRealtimeFeeReq.getValue());
    }

    public static void unregisterOrderNewTotalCount() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeOrderTotalFeeReq.getValue());
    }

    public static void unregisterOrderRealtimeCountListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeOrderRealtimeCountReq.getValue());
    }

    public static void unregisterOrderStatusListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypePassengerOrderStatusReq.getValue());
    }

    public static void unregisterOrderTotalCount() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeOrderTotalCountReq.getValue());
    }

    public static void unregisterPayResultMessageListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeOrderPaySuccReq.getValue());
    }

    public static void unregisterTimelyRemindListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeTimelyRemindReq.getValue());
    }

    public static void unregisterWxAgentMessageListener() {
        Push.unregisterPushMessageReceiveListener(PushMessageType.kPushMessageTypeWxAgentReq.getValue());
    }

    public static interface CommonMesssageListener {
        /**
         * msgType is the recommend type code. args holds three entries (Boolean, CarDriver or
         * null, CarPosition or null) for a change-driver result, one Float for start billing, and
         * is null for other types.
         */
        public void onMessageReceived(int msgType, String msg, Object... args);
    }

    public static interface DriverPositionListener {
        /**
         * position.distance arrives already divided by 1000 from the integer distance, and
         * arrivedTime is the raw wait_time.
         */
        public void onDriverPositionReceived(CarPosition position);
    }

    /**
     * 司机位置回调
     */
    public interface DriversLocationGetListener {
        /**
         * nearDrivers carries eta, etaDistance and etaStr plus drivers keyed by their id string,
         * each with its coordinate trail in message order.
         */
        public void onDriversLocationReceived(NearDrivers nearDrivers);
    }

    public static interface NearDriversGetListener {
        /**
         * nproductId is the Product channel value stored by the last sendLocationCallNearDrivers
         * call, or 0 if none has been made.
         */
        public void onNearDriversMsgReceived(int nproductId, NearDrivers nearDrivers);
    }

    /**
     * 新结单实时计价信息
     * 
     */
    public static interface OrderNewRealtimeCountListener {
        /**
         * ralCount is built only from a successfully decoded push. Its fee items and track may be
         * empty lists when the message has none.
         */
        public void onOrderRealtimeCountReceived(CarOrderNewRealtimeCount ralCount);
    }

    /**
     * 新结单费用信息
     * 
     */

    public static interface OrderNewTotalCountListener {
        /**
         * fdetail is a CarNewFeeDetail, and this class's handler always passes isNew as true.
         */
        public void onOrderTotalCountReceived(FeeDetail fdetail, boolean isNew);
    }

    /**
     * 结单实时计价信息
     * 
     */
    public static interface OrderRealtimeCountListener {
        /**
         * Called only when the push carried fee_info. Pushes without it produce no callback.
         */
        public void onOrderRealtimeCountReceived(CarOrderRealtimeCount ralCount);
    }

    public static interface OrderStatusPushListener {
        /**
         * oid is "" when the push lacks it. orderState.position, driver and consultInfo are set
         * only when those parts were present.
         */
        public void onOrderStatusReceived(String oid, CarOrderState orderState);
    }

    public static interface OrderTotalCountListener {
        /**
         * fdetail is a CarFeeDetail, and this class's handler always passes isNew as false.
         */
        public void onOrderTotalCountReceived(FeeDetail fdetail, boolean isNew);
    }

    public static interface PayResultListener {
        /**
         * payResult.couponInfo is set only when share_coupon parsed as a JSON object.
         */
        public void onPayResultReceived(CarPayResult payResult);
    }

    /**
     * 通知消息
     * 
     */
    public static interface TimelyRemindListener {
        /**
         * Text fields of carservicemsg are "" rather than null when missing from the push.
         */
        public void onTimelyRemindReceived(CarServiceMessage carservicemsg);
    }

    public static interface WxAgentListener {

        /**
         * Called on the UI thread with title, subtitle, content and both button labels, each ""
         * when missing.
         */
        public void onWxAgentMsgReceived(CarWxAgent carWxAgent);
    }
}

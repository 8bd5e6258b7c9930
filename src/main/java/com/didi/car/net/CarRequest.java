/*
 * Builds and sends the passenger app's ride-hailing HTTP requests. Each public request method
 * fills a fresh HttpParams with its own fields, mostly read from Preferences, the location helpers
 * and the pending order held by OrderHelper. It then calls createUrl or createPayUrl, which append
 * device, version and position fields and return the endpoint URL. createUrl also signs the
 * parameters, so it must run after every request-specific field is in place and before the params
 * go to CarHttpRequest get or post, together with the caller's listener and a new empty response
 * model. A few helpers instead return web page URLs built from static host strings that
 * setStaticHost can replace, and one opens the agreement page in WebActivity.
 */
package com.didi.car.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.didi.car.model.CarCancelTrip;
import com.didi.car.model.CarChCouponResult;
import com.didi.car.model.CarChangeEnterpriseDetail;
import com.didi.car.model.CarConfig;
import com.didi.car.model.CarDriverList;
import com.didi.car.model.CarDriverPage;
import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarExModel;
import com.didi.car.model.CarFeeDetailResult;
import com.didi.car.model.CarFlag;
import com.didi.car.model.CarGuideFlag;
import com.didi.car.model.CarHistoryOrder;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarOrderState;
import com.didi.car.model.CarOverdraftOrder;
import com.didi.car.model.CarPayParams;
import com.didi.car.model.CarQuestionNaire;
import com.didi.car.model.CarSNSConfig;
import com.didi.car.model.CarWxAgentLayer;
import com.didi.car.model.CarWxAgentRelease;
import com.didi.car.model.CarWxAgentStatus;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.helper.BusinessSwitchIntroHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpParams;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.Signature;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.flier.model.FlierHistoryOrder;
import com.didi.frame.WebToActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.map.modle.SoSoGeoCoder;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.lib.SecurityLib;
import com.garvidor.didi.psnger.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the public static URL strings this class holds no state. Every request method builds
 * its own HttpParams, so separate calls never share parameter objects.
 */
public class CarRequest {

    /**
     * BASE_PAY_URL, BASE_URL and CAR_INVOICE_URL are concatenated from this value once, during
     * class initialization. Assigning a new BASE_HOST later leaves them unchanged unless they are
     * reassigned as well.
     */
    public static String BASE_HOST = "api.ridehail.example";

    /**
     * Prefix used by createPayUrl. The action names passed there start with passenger/, so for
     * example passenger/pPrePayInfo ends up under the same path as BASE_URL.
     */
    public static String BASE_PAY_URL = "https://" + BASE_HOST + "/gulfstream/api/v1/";

    /**
     * Prefix used by createUrl. The action name is appended directly, so pNewOrder gives
     * .../gulfstream/api/v1/passenger/pNewOrder.
     */
    public static String BASE_URL = "https://" + BASE_HOST + "/gulfstream/api/v1/passenger/";

    /**
     * Set by setStaticHost together with CAR_INVOICE_HISTORY_URL and CAR_WXAGENT_AGREEMENT_URL.
     * The static block below runs after these declarations in textual order, so all three are
     * non-null once the class is initialized.
     */
    public static String CAR_VALUATION_RULE_WEB_URL;

    public static String CAR_INVOICE_HISTORY_URL;

    /**
     * The %s is the value of the token query parameter and is filled by whoever formats this
     * string. CAR_INVOICE_HISTORY_URL uses the same pattern.
     */
    public static String CAR_INVOICE_URL = "https://" + BASE_HOST + "/gulfstream/api/v1/webapp/pInvoice?token=%s";

    public static String CAR_WXAGENT_AGREEMENT_URL;

    static {
        // Default host for the static pages. The trailing slash is required because setStaticHost
        // appends each page path with no separator of its own.
        setStaticHost("https://static.ridehail.example/");
    }

    /** 专车静态网页的主机（计价规则、开票历史、免密支付协议），调试时由调试 url 文件给出（MainActivity.urlDebug） */
    public static void setStaticHost(String host) {
        CAR_VALUATION_RULE_WEB_URL = host + "gulfstream/webapp/pages/price-rule.html";
        CAR_INVOICE_HISTORY_URL = host + "gulfstream/webapp/pages/invoice-history.html?token=%s";
        CAR_WXAGENT_AGREEMENT_URL = host + "gulfstream/webapp/pages/weixin-agreement.html";
    }

    /**
     * Sent as maptype by createUrl and createPayUrl, and also explicitly by resendOrder.
     */
    public static final String MAP_TYPE = "soso";

    /**
     * 预估价格
     *
     * @param business
     * @param embarkLongitude
     * @param embarkLatitude
     * @param destinationLongitude
     * @param destinationLatitude
     * @param departure_time
     * @param listener
     */
    public static void getEstimatePrice(Business business, String embarkLongitude, String embarkLatitude,
                                        String destinationLongitude, String destinationLatitude,
                                        long departure_time, ResponseListener<CarEstimatePrice> listener) {
        // The same object receives the common fields and the signature from createUrl below, and
        // is then handed to the request as the body or query.
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "flng", embarkLongitude);
        put(params, "flat", embarkLatitude);
        put(params, "tlng", destinationLongitude);
        put(params, "tlat", destinationLatitude);
        // departure_time is omitted for zero or negative values, so a caller wanting an immediate
        // estimate passes 0 and the key is never sent.
        if (departure_time > 0) {
            put(params, "departure_time", departure_time);
        }
        put(params, "area", LocationHelper.getOrderCityId());
        put(params, "is_protect", getVirtualStatus());
        put(params, "versionid", "37000");

        // Reads the order currently being composed for this business. The cast assumes OrderHelper
        // holds a CarOrder for it, and the following reads need that order to be non-null.
        CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(business);
        // Only OrderType.Booking maps to 1. Every other order type sends 0.
        if (carOrder.getOrderType() == OrderType.Booking) {
            put(params, "type", 1);
        } else {
            put(params, "type", 0);
        }
        put(params, "fromName", carOrder.getStartDisplayName());
        put(params, "toName", carOrder.getEndDisplayName());
        put(params, "fromAddress", carOrder.getStartAddress());
        put(params, "toAddress", carOrder.getEndAddress());
        put(params, "car_level_type", carOrder.getCarTypeBySplit());
        // The car_smooth pair is sent only while the smooth switch in Preferences is on. It then
        // carries the order's car level as the smooth car type.
        if (Preferences.getInstance().isSmoothOpen()) {
            put(params, "car_smooth", 1);
            put(params, "car_smooth_car_type", carOrder.getCarLevel());
        }

        // Only Business.Car gives 0. Business.Flier and any other value give 1.
        put(params, "flier", business == Business.Car ? 0 : 1);
        put(params, "bubble_type", 1);

        // This call must stay after every request field, since createUrl signs whatever params
        // holds at that moment.
        String url = createUrl("pGetEstimatePrice", params);

        new CarHttpRequest<CarEstimatePrice>().get(url, params, listener, new CarEstimatePrice());
    }

    /**
     * 获取估价及优惠信息
     *
     * @param business
     * @param embarkLongitude
     * @param embarkLatitude
     * @param destinationLongitude
     * @param destinationLatitude
     * @param departure_time
     * @param listener
     */
    public static void getEstimatePriceCoupon(Business business, String embarkLongitude, String embarkLatitude,
                                              String destinationLongitude, String destinationLatitude,
                                              long departure_time, ResponseListener<CarExModel> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "flng", embarkLongitude);
        put(params, "flat", embarkLatitude);
        put(params, "tlng", destinationLongitude);
        put(params, "tlat", destinationLatitude);

        // Only Business.Car and Business.Flier select an order here. Callers must pass one of
        // those two so that the reads below have an order to work on.
        CarOrder carOrder = null;
        if (business == Business.Car) {
            carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
        } else if (business == Business.Flier) {
            carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Flier);
        }
        if (departure_time > 0) {
            put(params, "departure_time", departure_time);
        }
        if (carOrder.getOrderType() == OrderType.Booking) {
            put(params, "type", 1);
        } else {
            put(params, "type", 0);
        }
        put(params, "fromName", carOrder.getStartDisplayName());
        put(params, "toName", carOrder.getEndDisplayName());
        put(params, "fromAddress", carOrder.getStartAddress());
        put(params, "toAddress", carOrder.getEndAddress());

        put(params, "area", LocationHelper.getOrderCityId());

        put(params, "car_level_type", carOrder.getCarTypeBySplit());
        if (Preferences.getInstance().isSmoothOpen()) {
            put(params, "car_smooth", 1);
            put(params, "car_smooth_car_type", carOrder.getCarLevel());
        }
        put(params, "flier", business == Business.Car ? 0 : 1);
        put(params, "bubble_type", 1);
        put(params, "versionid", "37000");

        String url = createUrl("pGetEstimatePriceCoupon", params);

        // Sends the same fields as getEstimatePrice except is_protect, but to a different action,
        // and parses the reply into CarExModel.
        new CarHttpRequest<CarExModel>().get(url, params, listener, new CarExModel());
    }

    /**
     * 创建唯一订单
     *
     * @param business
     * @param oldWishOid
     * @param listener
     */
    public static void createOrder(Business business, String oldWishOid, ResponseListener<CarOrder> listener) {
        HttpParams params = HttpParams.newInstance();
        // Every order field is read from the pending order for this business, so the caller must
        // have filled that order before calling.
        CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(business);
        put(params, "token", getToken());
        // type and input come from the order's own int conversions. The input value also decides
        // further down whether tsource is sent.
        put(params, "type", carOrder.getOrderTypeInt());
        put(params, "input", carOrder.getInputTypeInt());
        // lat and lng carry the device's current position. flat/flng and tlat/tlng carry the
        // chosen start and end points and are added only when those places are set.
        put(params, "lat", LocationHelper.getCurrentLatitudeString());
        put(params, "lng", LocationHelper.getCurrentLongitudeString());
        put(params, "time", carOrder.getDepartureTime());
        // apptime is the client's wall-clock time in milliseconds, sent as text.
        put(params, "apptime", System.currentTimeMillis() + "");
        if (null != carOrder.getStartPlace()) {
            put(params, "flat", carOrder.getStartPlace().lat);
            put(params, "flng", carOrder.getStartPlace().lng);
        }
        put(params, "area", carOrder.getArea());
        put(params, "openid", WebToActivity.WX_PAY_OPEN_ID);
        put(params, "__x_voice", carOrder.getVoiceFile());
        put(params, "voicetime", carOrder.getVoiceTime());
        put(params, "fromName", carOrder.getStartDisplayName());
        put(params, "toName", carOrder.getEndDisplayName());
        put(params, "fromAddress", carOrder.getStartAddress());
        put(params, "toAddress", carOrder.getEndAddress());
        if (null != carOrder.getEndPlace()) {
            put(params, "tlat", carOrder.getEndPlace().lat);
            put(params, "tlng", carOrder.getEndPlace().lng);
        }
        put(params, "tip", carOrder.getTipParam());
        put(params, "nettype", Utils.getCurrentApnType());
        put(params, "extraInfo", carOrder.remark);
        put(params, "is_protect", getVirtualStatus());
        put(params, "is_multicar", 1);
        put(params, "activity_id", 201503);
        put(params, "order_source_car", carOrder.getSource());
        // additional_info is built only when the order's common attributes exist and is_html
        // equals 1. It nests traffic_num and traffic_type under data, beside project_id.
        if (null != carOrder.getCommonAttri()
                && carOrder.getCommonAttri().is_html == 1) {
            JSONObject addi_obj = new JSONObject();
            JSONObject data_obj = new JSONObject();
            try {
                addi_obj.put("project_id", Preferences.getInstance().getActivityId());
                data_obj.put("traffic_num", carOrder.getCommonAttri().traffic_num);
                data_obj.put("traffic_type", carOrder.getCommonAttri().traffic_type);
                addi_obj.put("data", data_obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This line runs even after a JSONException, which is only printed. The server may
            // then receive an object holding just the fields put before the failure.
            put(params, "additional_info", addi_obj.toString());
        }
        // cancelOid is sent only when TextUtil.isEmpty does not reject oldWishOid.
        if (!TextUtil.isEmpty(oldWishOid)) {
            put(params, "cancelOid", oldWishOid);
        }
        // Joins each car model's cLevel with commas and cuts the trailing comma. Levels 100 and
        // 200 build "100,200," and send "100,200". The size check keeps substring from running on
        // an empty builder, where the end index would be -1.
        if (carOrder.carModelList != null) {
            int size = carOrder.carModelList.size();
            if (size > 0) {
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < size; index++) {
                    builder.append(carOrder.carModelList.get(index).cLevel).append(",");
                }
                put(params, "require_level", builder.substring(0, builder.length() - 1));
            }
        }

        put(params, "default_voucher", 1);  //补传是否为默认优惠券 0表示否 1表示是

        // fsource comes from DepartureHelper only when it is in use and the order is realtime.
        // Otherwise it is the start place's own type, and it is absent when there is no start
        // place.
        if (null != carOrder && carOrder.getStartPlace() != null) {
            if (DepartureHelper.isUseDepart()
                    && carOrder.getOrderType() == OrderType.Realtime) {
                put(params, "fsource", DepartureHelper.getFSource());
            } else {
                put(params, "fsource", carOrder.getStartPlace().getType());
            }

            LogUtil.d("AddressSourceF=" + carOrder.getStartPlace().getType());
        } // 起点

        // default_fsource is sent whichever branch above was taken.
        put(params, "default_fsource", DepartureHelper.getDefaultFSource());

        // tsource is sent only when the input type is 1 and an end place exists.
        if (carOrder.getInputTypeInt() == 1) {
            if (null != carOrder && carOrder.getEndPlace() != null) {
                put(params, "tsource", carOrder.getEndPlace().getType());// 终点
                LogUtil.d("AddressSourceT=" + carOrder.getEndPlace().getType());
            }
        }

        put(params, "versionid", "37000");
        put(params, "flier", business == Business.Car ? 0 : 1);

        // order_source goes in through params.put directly, so unlike the put helper it is not
        // trimmed. The empty check keeps blank values out.
        String orderSource = BusinessSwitchIntroHelper.getInstance().getOrderSource();
        if (!TextUtil.isEmpty(orderSource)) {
            params.put("order_source", orderSource);
        }

        // Signing happens here, after every order field, order_source included, has been added.
        String url = createUrl("pNewOrder", params);

        LogUtil.d("pNewOrder : " + url);

        new CarHttpRequest<CarOrder>().post(url, params, listener, new CarOrder());
        // Stores the business as the switcher panel after the request is issued. This step does
        // not depend on the listener's outcome.
        Preferences.getInstance().setSwitcherPannel(business.getIntValue());
    }

    /**
     * 推送倒计时结束, 取消订单
     *
     * @param listener
     */
    public static void countDownEnd(ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        // oid and the business come from OrderHelper's current order, not from arguments.
        put(params, "oid", OrderHelper.getOid());
        put(params, "token", getToken());
        put(params, "flier", OrderHelper.getBusiness() == Business.Car ? 0 : 1);
        // mode is 1 while Utils.isAppFront reports the app in the foreground, and 2 otherwise.
        put(params, "mode", Utils.isAppFront(BaseApplication.getAppContext()) ? 1 : 2);
        String url = createUrl("pCountDownEnd", params);
        new CarHttpRequest<BaseObject>().get(url, params, listener, new BaseObject());
    }

    /**
     * 轮询
     *
     * @param listener
     */
    public static void queryOrderStatus(String oid, int queryTime, ResponseListener<CarOrderState> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "oid", oid);
        put(params, "token", getToken());
        // The queryTime argument is sent under the key type.
        put(params, "type", queryTime);
        String url = createUrl("pGetOrderStatusSpare", params);
        new CarHttpRequest<CarOrderState>().post(url, params, listener, new CarOrderState());
    }

    /**
     * 请求拉取订单状态与信息
     *
     * @param listener
     */
    public static void getHistroyOrderDetail(String historyUrl, ResponseListener<CarHistoryOrder> listener) {
        LogUtil.d("historyUrl=" + historyUrl);
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        // The historyUrl argument is sent as the order id.
        put(params, "oid", historyUrl);
        put(params, "versionid", "37000");
        String url = createUrl("pGetOrderDetail", params);
        new CarHttpRequest<CarHistoryOrder>().get(url, params, listener, new CarHistoryOrder());
    }

    /**
     * 拉取黑的历史订单
     *
     * @param historyUrl
     * @param listener
     */
    public static void getFlierHistroyOrderDetail(String historyUrl, ResponseListener<FlierHistoryOrder> listener) {
        LogUtil.d("historyUrl=" + historyUrl);
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", historyUrl);
        put(params, "versionid", "37000");
        // Uses the same action and fields as getHistroyOrderDetail. Only the response model,
        // FlierHistoryOrder, differs.
        String url = createUrl("pGetOrderDetail", params);
        new CarHttpRequest<FlierHistoryOrder>().get(url, params, listener,
                new FlierHistoryOrder());
    }

    /**
     * 号码保护状态, 状态2按0上报
     */
    public static final int getVirtualStatus() {
        // A stored 2 is reported as 0. Any other value passes through unchanged, so 1 stays 1.
        int status = Preferences.getInstance().getVirtualStatus();
        if (status == 2) {
            status = 0;
        }
        return status;
    }

    /**
     * 请求乘客app通用配置
     *
     * @param listener
     */
    public static void getConfig(String version, ResponseListener<CarConfig> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        // The caller's version string is sent as given, and put drops it when TextUtil.isEmpty
        // rejects it.
        put(params, "version", version);
        String url = createUrl("pGetConfig", params);
        new CarHttpRequest<CarConfig>().get(url, params, listener, new CarConfig());
    }

    /**
     * 获取司机位置
     *
     * @param listener
     */
    public static void getNearbyDrivers(Business business, String embarkLatitude, String embarkLongitude,
                                        ResponseListener<CarDriverList> listener) {
        // Sends no token, only the phone from Preferences. lat and lng are the caller's
        // coordinates, while accuracy comes from LocationController.
        HttpParams params = HttpParams.newInstance();
        put(params, "lat", embarkLatitude);
        put(params, "lng", embarkLongitude);
        put(params, "accuracy", LocationController.getInstance().getAccuracy());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "flier", business == Business.Car ? 0 : 1);

        String url = createUrl("pNearDrivers", params);
        new CarHttpRequest<CarDriverList>().get(url, params, listener, new CarDriverList());
    }

    /**
     * 预约时取起终点附近的司机。终点为 "0.0" 时只按起点取
     */
    public static void getDrivers(Business business, int cityId, String lat1, String lng1, String lat2, String lng2,
                                  ResponseListener<CarDriverList> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "lat1", lat1);
        put(params, "lng1", lng1);
        // The destination is sent only when neither coordinate is the literal text "0.0". If
        // either one is, both are dropped. A value written differently, such as "0", does not
        // match this test.
        if (!"0.0".equals(lat2) && !"0.0".equals(lng2)) {
            put(params, "lat2", lat2);
            put(params, "lng2", lng2);
        }
        put(params, "area", cityId);
        put(params, "flier", business == Business.Car ? 0 : 1);

        String url = createUrl("pGetDrivers", params);
        new CarHttpRequest<CarDriverList>().get(url, params, listener, new CarDriverList());
    }

    /**
     * 根据车型获取附近车辆数
     *
     * @param business
     * @param embarkLatitude
     * @param embarkLongitude
     * @param listener
     */
    public static void getNearbyDriversByCarType(Business business, String embarkLatitude, String embarkLongitude,
                                                 ResponseListener<CarDriverList> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "lat", embarkLatitude);
        put(params, "lng", embarkLongitude);
        put(params, "accuracy", LocationController.getInstance().getAccuracy());
        put(params, "phone", Preferences.getInstance().getPhone());

        int type = business == Business.Car ? 0 : 1;
        put(params, "flier", type);

        // The car type filter comes from the pending order for this business, so that order must
        // exist. The remaining fields match getNearbyDrivers.
        CarOrder o = (CarOrder) OrderHelper.getSendableByBusiness(business);
        String carType = o.getCarTypeBySplit();
        put(params, "car_level_type", carType);

        LogUtil.d("getNearbyDriversByCarType cartype: " + carType
                + " type: " + type + " lat:" + embarkLatitude + " lng:" + embarkLongitude);

        String url = createUrl("pNearDriversCarLever", params);
        new CarHttpRequest<CarDriverList>().get(url, params, listener, new CarDriverList());
    }

    /**
     * 乘客迟到,未上车时, 取消订单
     *
     * @param oid
     * @param type
     * @param content
     * @param listener
     */
    public static void cancelTrip(String oid, int type, String content, ResponseListener<CarCancelTrip> listener) {
        // The position is read from LocationController at call time, not taken from the trip.
        String lng = LocationController.getInstance().getLngString();
        String lat = LocationController.getInstance().getLatString();
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "lng", lng);
        put(params, "lat", lat);
        put(params, "oid", oid);
        put(params, "type", type);
        put(params, "content", content);
        String url = createUrl("pCancelTrip", params);
        new CarHttpRequest<CarCancelTrip>().post(url, params, listener, new CarCancelTrip());
    }

    /**
     * 取消接单后的订单
     *
     * @param listener
     */
    public static void cancelOrder(ResponseListener<BaseObject> listener) {
        String lng = LocationController.getInstance().getLngString();
        String lat = LocationController.getInstance().getLatString();
        // Takes the oid from the order OrderLooper is currently tracking, not from an argument, so
        // that order must be set when this runs.
        CarOrder order = (CarOrder) OrderLooper.getCurrentSendable();
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "lng", lng);
        put(params, "lat", lat);
        put(params, "oid", order.getOid());
        String url = createUrl("pCancelOrder", params);
        new CarHttpRequest<BaseObject>().post(url, params, listener, new BaseObject());
    }

    /**
     * 更改订单的tip及附加信息
     *
     * @param listener
     */
    public static void changeTip(ResponseListener<BaseObject> listener) {
        String lng = LocationController.getInstance().getLngString();
        String lat = LocationController.getInstance().getLatString();
        // Uses the pending order of the business OrderHelper reports as current. Its tip and
        // remark are sent as they stand at this moment.
        CarOrder order = (CarOrder) OrderHelper.getSendableByBusiness(OrderHelper.getBusiness());
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "lng", lng);
        put(params, "lat", lat);
        put(params, "oid", order.getOid());
        put(params, "tip", order.getTipParam());
        // extra_waittime is sent only for a positive waitTime.
        if (order.waitTime > 0) {
            put(params, "extra_waittime", order.waitTime);
        }
        put(params, "extraInfo", order.remark);

        String url = createUrl("pUpdateOrderInfo", params);
        new CarHttpRequest<BaseObject>().get(url, params, listener, new BaseObject());
    }

    /**
     * 问卷调查
     *
     * @param listener
     */
    public static void getQuestionNaire(String orderId, ResponseListener<CarQuestionNaire> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "oid", orderId);
        put(params, "token", getToken());
        put(params, "flier", OrderHelper.getBusiness() == Business.Car ? 0 : 1);
        String url = createUrl("pQuestionNaire", params);
        new CarHttpRequest<CarQuestionNaire>().get(url, params, listener, new CarQuestionNaire());
    }

    /**
     * 获取分享设置
     *
     * @param business
     */
    public static void getSNSConfig(Business business, String oid, ResponseListener<CarSNSConfig> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        // apptype is fixed at 1 for every call.
        put(params, "apptype", 1);
        put(params, "oid", oid);
        put(params, "flier", business == Business.Car ? 0 : 1);
        String url = createUrl("pSnsConfig", params);
        new CarHttpRequest<CarSNSConfig>().get(url, params, listener, new CarSNSConfig());
    }

    /**
     * 重发
     *
     * @param order
     * @param listener
     */
    public static void resendOrder(CarOrder order, ResponseListener<CarOrder> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "oid", order.getOid());
        put(params, "tip", order.getTipParam());
        // extraInfo comes from OrderHelper.getRemark, not from the passed order. oid and tip do
        // come from the order.
        put(params, "extraInfo", OrderHelper.getRemark());
        put(params, "lat", LocationHelper.getCurrentLatitudeString());
        put(params, "lng", LocationHelper.getCurrentLongitudeString());
        put(params, "maptype", MAP_TYPE);
        put(params, "activity_id", 201503);

        // Uses the same comma join as createOrder: a single level 300 sends "300" with no trailing
        // comma.
        if (order.carModelList != null) {
            int size = order.carModelList.size();
            if (size > 0) {
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < size; index++) {
                    builder.append(order.carModelList.get(index).cLevel).append(",");
                }
                put(params, "require_level", builder.substring(0, builder.length() - 1));
            }
        }

        String url = createUrl("pRecall", params);
        new CarHttpRequest<CarOrder>().post(url, params, listener, new CarOrder());
    }

    /**
     * 查询费用详情
     *
     * @param listener
     */
    public static void getFeeDetail(String oid, ResponseListener<CarFeeDetailResult> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", oid);
        put(params, "versionid", "37000");
        String url = createUrl("pGetFeeDetail", params);
        new CarHttpRequest<CarFeeDetailResult>().get(url, params, listener, new CarFeeDetailResult());
    }

    /**
     * 费用详情异议上报
     */
    public static void doFeeDissent(String oid, ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", oid);
        String url = createUrl("pFeeDissent", params);
        new CarHttpRequest<BaseObject>().get(url, params, listener, new BaseObject());
    }

    /**
     * 获取预支付信息
     *
     * @param orderId
     * @param businessId
     * @param listener
     */
    public static void doGenPrepayInfo(String orderId, int businessId,
                                       ResponseListener<CarChangeEnterpriseDetail> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "oid", orderId);
        put(params, "business_pay_type", businessId);
        // Pay endpoints go through createPayUrl. It adds the device fields but no sig or cancel
        // value, and puts the position under lat/lng instead of userlat/userlng.
        String url = createPayUrl("passenger/pPrePayInfo", params);
        new CarHttpRequest<CarChangeEnterpriseDetail>().post(url, params, listener, new CarChangeEnterpriseDetail());
    }

    /**
     * 获取支付参数
     *
     * @param orderId
     * @param couponId
     * @param businessId
     * @param listener
     */
    public static void doGetGenPayParams(String orderId, String couponId, int businessId, int isSignAgain,
                                         String autoSign, String retryApplyNo, String retryFrom, int enterpriseState,
                                         int paymentMode, ResponseListener<CarPayParams> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "oid", orderId);
        if (couponId != null) {
            put(params, "coupon_id", couponId);
        }
        put(params, "business_pay_type", businessId);
        put(params, "versionid", "37000");
        // isSignAgain is sent under the key sign_agin, and enterpriseState under wxtype.
        put(params, "sign_agin", isSignAgain);
        put(params, "wxtype", enterpriseState);
        put(params, "payment_mode", paymentMode);
        String url = createPayUrl("passenger/pPrePay", params);
        new CarHttpRequest<CarPayParams>().post(url, params, listener, new CarPayParams());
    }

    /**
     * 中断自动支付
     */
    public static void doPayStop(String orderId, String didiBillId, ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", orderId);
        put(params, "didibillid", didiBillId);

        String url = createPayUrl("passenger/pStopPay", params);
        new CarHttpRequest<BaseObject>().post(url, params, listener, new BaseObject());
    }

    /**
     * 提交评价
     */
    public static void doComment(String orderId, int level, String type, String typeTxt, String content, ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", orderId);
        put(params, "level", level);
        put(params, "type", type);
        put(params, "typeTxt", typeTxt);
        put(params, "content", content);

        String url = createUrl("pComment", params);
        new CarHttpRequest<BaseObject>().post(url, params, listener, new BaseObject());
    }

    /**
     * 提交投诉
     */
    public static void doComplaint(String orderId, String content, ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", orderId);
        put(params, "content", content);
        // type is the fixed text "1" for every complaint.
        put(params, "type", "1");

        String url = createUrl("pComplaint", params);
        new CarHttpRequest<BaseObject>().post(url, params, listener, new BaseObject());
    }

    /**
     * 获取司机信息
     *
     * @param did         ：司机ID
     * @param bubbleLevel ：页码
     */
    public static void doGetDriverInfo(String did, int bubbleLevel,
                                       ResponseListener<CarDriverPage> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "did", did);
        // bubbleLevel is sent as the page parameter, converted to text first.
        put(params, "page", bubbleLevel + "");

        String url = createUrl("pGetDriverInfo", params);
        new CarHttpRequest<CarDriverPage>().get(url, params, listener, new CarDriverPage());
    }

    /**
     * 日志收集
     *
     * @param type
     * @param oid
     * @param listener
     */
    public static void updateLocationFlag(int type, String oid, ResponseListener<BaseObject> listener) {
        // This overload sends the literal oid "0" and places its own oid argument in the log
        // field, because it fills the four-argument form in the order (oid, type, process).
        updateLocationFlag("0", type, oid, listener);
    }

    public static void updateLocationFlag(String oid, int type, ResponseListener<BaseObject> listener) {
        // Passes an empty process text, which put receives as the log value.
        updateLocationFlag(oid, type, "", listener);
    }

    public static void updateLocationFlag(String oid, int type, String proccess, ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "oid", oid);
        put(params, "type", type);
        // log carries the process text given by the caller.
        put(params, "log", proccess);
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());

        String url = createUrl("pLogCollection", params);
        new CarHttpRequest<BaseObject>().get(url, params, listener, new BaseObject());
    }

    public static void protectLogStatistics(int protectType) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "is_protect", protectType);
        String url = createUrl("pLogCollection/virtualPhone", params);
        // Passes null as the listener, so no caller in this class receives the response.
        // communicateService below does the same for its own sub-action.
        new CarHttpRequest<BaseObject>().get(url, params, null, new BaseObject());
    }

    public static void communicateService(String oid, String did) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", oid);
        put(params, "did", did);

        String url = createUrl("pLogCollection/callServicePhone", params);
        new CarHttpRequest<BaseObject>().get(url, params, null, new BaseObject());
    }

    /**
     * 超时等待
     *
     * @param oid
     * @param type
     */
    public static void confirmWait(String oid, int type, String orderCollectTime,
                                   ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "oid", oid);
        put(params, "type", type);
        // orderCollectTime is sent under the key waitTime.
        put(params, "waitTime", orderCollectTime);

        String url = createUrl("pConfirmWait", params);
        new CarHttpRequest<BaseObject>().get(url, params, listener, new BaseObject());
    }

    public static void updateWaitFlag(int type, CarFlag carFlag, ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());
        put(params, "type", type);
        put(params, "versionFlag", 1);

        // Maps the last business to guideType: Car gives 1 and Flier gives 2. Taxi, and any value
        // no case matches, keep the default 0.
        int guideType = 0;
        switch (carFlag.lastBusiness) {
            case Car:
                guideType = 1;
                break;
            case Taxi:
                guideType = 0;
                break;
            case Flier:
                guideType = 2;
                break;
        }

        put(params, "guideType", guideType);
        // guide_for and oid come from the passed CarFlag, not from OrderHelper.
        put(params, "guide_for", carFlag.guideTo);
        put(params, "oid", carFlag.lastOid);
        String url = createUrl("pSetWaitFlag", params);
        new CarHttpRequest<BaseObject>().get(url, params, listener, new BaseObject());
    }

    public static void getGuideFlag(ResponseListener<CarGuideFlag> listener) {
        String lng = LocationController.getInstance().getLngString();
        String lat = LocationController.getInstance().getLatString();
        HttpParams params = HttpParams.newInstance();
        LogUtil.d("-------------------------get guide flag");
        put(params, "token", getToken());
        put(params, "lng", lng);
        put(params, "lat", lat);
        put(params, "versionFlag", 1);
        put(params, "phone", Preferences.getInstance().getPhone());
        String url = createUrl("pGetFlag", params);
        new CarHttpRequest<CarGuideFlag>().get(url, params, listener, new CarGuideFlag());
    }

    public static void getIntroGuideFlag(int isWaitCancel, String oid, ResponseListener<CarFlag> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());
        Address start = OrderHelper.getStartPlace();
        Address end = OrderHelper.getEndPlace();
        // The request is built and sent only when both start and end places exist. Otherwise the
        // method returns without calling the listener.
        if (start != null && end != null) {
            put(params, "flng", start.lng);
            put(params, "flat", start.lat);
            put(params, "tlng", end.lng);
            put(params, "tlat", end.lat);
            OrderType type = OrderHelper.getOrderType();
            // A missing order type is reported as -1.
            int intType = type != null ? type.getIntValue() : -1;
            put(params, "type", intType);
            put(params, "versionFlag", 1);
            put(params, "oid", oid);
            Business business = OrderHelper.getBusiness();
            // Car gives 1, Taxi 0 and Flier 2. Any other business stays -1, whereas updateWaitFlag
            // defaults to 0.
            int guildType = -1;
            switch (business) {
                case Car:
                    guildType = 1;
                    break;
                case Taxi:
                    guildType = 0;
                    break;
                case Flier:
                    guildType = 2;
                    break;
            }
            put(params, "guideType", guildType);
            put(params, "cancelWait", isWaitCancel);
            String url = createUrl("pGetGuideFlag", params);
            new CarHttpRequest<CarFlag>().get(url, params, listener, new CarFlag());
        }
    }

    /**
     * 更新支付信息
     */
    public static void updatePayInfo(String oid, String couponId, int vouchType, int isOpenPwd, String response,
                                     ResponseListener<CarFeeDetailResult> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());
        put(params, "oid", oid);
        put(params, "coupon_id", couponId);
        put(params, "type", vouchType);
        // payment_mode is sent only for a non-zero isOpenPwd.
        if (isOpenPwd != 0) {
            put(params, "payment_mode", isOpenPwd);
        }
        // The response text is forwarded as payments exactly as the caller gave it.
        put(params, "payments", response);

        String url = createUrl("pGetPayInfo", params);
        new CarHttpRequest<CarFeeDetailResult>().post(url, params, listener, new CarFeeDetailResult());
    }


    /**
     * Adds the device, app, network and position fields to params and returns BASE_PAY_URL plus
     * actionName. Unlike createUrl, it computes no signature and no cancel value, and the position
     * goes under lat/lng.
     */
    private static String createPayUrl(String actionName, HttpParams params) {
        put(params, "vcode", Utils.getVersionCode());
        put(params, "dviceid", SecurityLib.getDeviceId());
        put(params, "appversion", Utils.getCurrentVersion());
        put(params, "model", Utils.getModel());
        put(params, "os", android.os.Build.VERSION.RELEASE);
        put(params, "imei", Utils.getIMEI());
        put(params, "suuid", SUUIDHelper.getDiDiSUUID());
        put(params, "channel", MarketChannelHelper.getChannelID());
        put(params, "datatype", 1);
        put(params, "lat", LocationHelper.getCurrentLatitudeString());
        put(params, "lng", LocationHelper.getCurrentLongitudeString());
        put(params, "maptype", MAP_TYPE);
        put(params, "mac", Constant.MAC);
        put(params, "city_id", Preferences.getInstance().getCurrentCityId());
        put(params, "cpu", Constant.CPU_ID);
        put(params, "android_id", Constant.ANDROID_ID);

        put(params, "networkType", Utils.getNetworkType());
        put(params, "uuid", Constant.MD5_SERIALNO);

        return BASE_PAY_URL + actionName;
    }

    /**
     * 取出公共参数, 按排序拼成url参数串
     */
    public static String getCarBaseUrlParamString(String action, HttpParams params) {
        // Copies only the listed common keys out of params, skipping any that are absent or
        // rejected by TextUtil.isEmpty and trimming the rest. HttpParams then sorts them into a
        // query string. Request fields such as token or oid are left out.
        HttpParams commonParams = HttpParams.newInstance();
        putCommonParam(params, commonParams, "vcode");
        putCommonParam(params, commonParams, "dviceid");
        putCommonParam(params, commonParams, "appversion");
        putCommonParam(params, commonParams, "model");
        putCommonParam(params, commonParams, "os");
        putCommonParam(params, commonParams, "imei");
        putCommonParam(params, commonParams, "suuid");
        putCommonParam(params, commonParams, "channel");
        putCommonParam(params, commonParams, "datatype");
        // sig exists only after createUrl has run on these params. Before that it is skipped like
        // any other absent key.
        putCommonParam(params, commonParams, "sig");
        // lat and lng are copied, not userlat/userlng. For createUrl-built params they are present
        // only when the request itself put them.
        putCommonParam(params, commonParams, "lat");
        putCommonParam(params, commonParams, "lng");
        putCommonParam(params, commonParams, "cancel");
        putCommonParam(params, commonParams, "maptype");
        putCommonParam(params, commonParams, "mac");
        putCommonParam(params, commonParams, "cpu");
        putCommonParam(params, commonParams, "android_id");
        putCommonParam(params, commonParams, "city_id");
        putCommonParam(params, commonParams, "uuid");
        putCommonParam(params, commonParams, "networkType");
        return commonParams.getSortedUrlParamsString();
    }

    private static String getToken() {
        // Read from Preferences on every call, so the next request uses a changed token.
        return Preferences.getInstance().getToken();
    }

    private static void putCommonParam(HttpParams fromParams, HttpParams toParams, String key) {
        // Reads the text form of the value from fromParams. Keys rejected by TextUtil.isEmpty are
        // not copied.
        String value = fromParams.get(key);
        if (TextUtil.isEmpty(value)) {
            return;
        }

        toParams.put(key, value.trim());
    }

    /**
     * Every value passes through String.valueOf. A null Object therefore arrives as the text
     * "null", which TextUtil.isEmpty rejects, so the key is skipped. The value is dropped only when
     * TextUtil.isEmpty rejects the converted text; otherwise it is trimmed before storing. The same key put twice keeps
     * whatever HttpParams.put does with a repeated key.
     */
    private static void put(HttpParams params, String key, Object value) {
        String strVal = String.valueOf(value);
        if (TextUtil.isEmpty(strVal)) {
            return;
        }

        params.put(key, strVal.trim());
    }

    /**
     * Chosen over the Object overload when the argument's static type is File. Only null is
     * dropped, and the file is stored as is, with no text conversion or trimming.
     */
    private static void put(HttpParams params, String key, File value) {
        if (null == value) {
            return;
        }

        params.put(key, value);
    }

    /**
     * Adds the common fields, signs, adds more fields, then returns BASE_URL plus action. The
     * caller sends this same params object, so the order of these puts decides what the signature
     * covers.
     */
    private static String createUrl(String action, HttpParams params) {
        put(params, "vcode", Utils.getVersionCode());
        put(params, "dviceid", SecurityLib.getDeviceId());
        put(params, "appversion", Utils.getCurrentVersion());
        put(params, "model", Utils.getModel());
        put(params, "os", android.os.Build.VERSION.RELEASE);
        put(params, "imei", Utils.getIMEI());
        put(params, "suuid", SUUIDHelper.getDiDiSUUID());
        put(params, "channel", MarketChannelHelper.getChannelID());
        put(params, "datatype", 1);
        put(params, "userlat", LocationHelper.getCurrentLatitudeString());
        put(params, "userlng", LocationHelper.getCurrentLongitudeString());
        // cancel is "test" followed by the lowercase MD5 hex of the SUUID joined with
        // Constant.SIGN_KEY. It is added before signing, so it is in params when the signature is
        // taken.
        put(params, "cancel", "test" + MD5.toMD5((SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY)).toLowerCase());
        put(params, "maptype", MAP_TYPE);

        // Signature.generateSignature sees only the keys put so far. pixels, mac, cpu, city_id,
        // android_id, networkType and uuid come after it, so moving any put across this line
        // changes what the signature is computed from.
        String sortedUrl = Signature.generateSignature(params);
        // The computed signature is stored under sig and travels with the request.
        put(params, "sig", sortedUrl);
        put(params, "pixels", Constant.SCREEN_PIXELS);
        put(params, "mac", Constant.MAC);
        put(params, "cpu", Constant.CPU_ID);
        put(params, "city_id", Preferences.getInstance().getCurrentCityId());
        put(params, "android_id", Constant.ANDROID_ID);

        put(params, "networkType", Utils.getNetworkType());
        put(params, "uuid", Constant.MD5_SERIALNO);

        return BASE_URL + action;
    }

    /**
     * 地址解析
     *
     * @param city
     * @param address
     * @param listener
     */
    public static void getGeoCoder(String city, String address, ResponseListener<SoSoGeoCoder> listener) {
        // Calls an external geocoding web service directly instead of going through createUrl. No
        // common fields or signature are added, and params is passed as null.
        String url = "https://apis.map.qq.com/ws/geocoder/v1/?";
        // city and address are percent-encoded with Uri.encode. output is fixed to json, and the
        // service key comes from Constant.MAP_KEY.
        String query = "city=" + Uri.encode(city) + "&" + "address" + "=" + Uri.encode(address) + "&" + "output" + "=" + "json"
                + "&" + "key" + "=" + Constant.MAP_KEY;
        String sigUri = url + query;
        new CarHttpRequest<SoSoGeoCoder>().get(sigUri, null, listener, new SoSoGeoCoder());
    }

    public static String getPiceRuleHistoryUrl(String district, int flier) {
        // An empty or null district returns the bare page URL, without version or flier.
        if (TextUtils.isEmpty(district)) {
            return CAR_VALUATION_RULE_WEB_URL;
        }
        // district is appended without encoding. District D with flier 1 gives
        // price-rule.html?district=D&version=V&flier=1, where V is the current app version.
        return CAR_VALUATION_RULE_WEB_URL + "?district=" + district + "&version=" + Utils.getCurrentVersion()
                + "&flier=" + flier;
    }

    public static String getPiceRuleUrl(int flier) {
        // Passes an empty area, so the suffix always comes from Constant.telCode or is left empty.
        return getPiceRuleUrl("", flier);
    }

    public static String getPiceRuleUrl(String area, int flier) {
        // version and flier are always present. The suffix chosen below is appended after them.
        StringBuilder builder = new StringBuilder().append(CAR_VALUATION_RULE_WEB_URL).append("?version=")
                .append(Utils.getCurrentVersion()).append("&flier=").append(flier);
        String suffix;
        // A non-empty area wins and adds &area=A, ignoring telCode. With no area, a non-empty
        // telCode T adds &district=T, and with neither nothing is added. For example, no area,
        // telCode T and flier 0 give ...?version=V&flier=0&district=T.
        if (TextUtils.isEmpty(area)) {
            if (TextUtils.isEmpty(Constant.telCode)) {
                suffix = "";
            } else {
                suffix = "&district=" + Constant.telCode;
            }
        } else {
            suffix = "&area=" + area;
        }
        return builder.append(suffix).toString();
    }

    /**
     * 快车我要领券
     */
    public static void getWxAgentShouldToast(ResponseListener<CarWxAgentLayer> listener) {

        // Sends only token, phone and the LocationController position, and parses the reply into
        // CarWxAgentLayer.
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());

        String url = createUrl("pWxAgentLayer", params);

        new CarHttpRequest<CarWxAgentLayer>().post(url, params, listener, new CarWxAgentLayer());
    }

    /**
     * 推送点击-快车领券回调
     */
    public static void updateWxAgentCallBack(ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());
        // type 30 and status 1 are the same for every call.
        put(params, "type", 30);
        put(params, "status", 1);

        String url = createUrl("pPushCallback", params);
        new CarHttpRequest<BaseObject>().post(url, params, listener, new BaseObject());
    }

    /**
     * 轮询微信免密领券
     *
     * @param listener
     */
    public static void getWxAgentStatus(int enterpriseState, int pullTime, ResponseListener<CarWxAgentStatus> listener) {

        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        // enterpriseState is sent as type and pullTime as polling_times.
        put(params, "type", enterpriseState);
        put(params, "polling_times", pullTime);
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());

        String url = createUrl("pWxAgentQuery", params);

        new CarHttpRequest<CarWxAgentStatus>().post(url, params, listener, new CarWxAgentStatus());
    }

    /**
     * 解绑免密支付
     *
     * @param listener
     */
    public static void cancelWxAgentBind(ResponseListener<CarWxAgentRelease> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());

        String url = createUrl("pWxAgentRelease", params);
        new CarHttpRequest<CarWxAgentRelease>().post(url, params, listener, new CarWxAgentRelease());
    }

    /**
     * 绑定免密支付
     *
     * @param listener
     */
    public static void doWxAgentBind(int bindType, ResponseListener<CarPayParams> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());
        put(params, "bind_type", bindType);

        String url = createUrl("pWxAgentBind", params);
        new CarHttpRequest<CarPayParams>().post(url, params, listener, new CarPayParams());
    }

    /**
     * 领取微信免密券
     *
     * @param listener
     */
    public static void updateWxAgentTicket(String oid, String couponId, ResponseListener<CarChCouponResult> listener) {
        HttpParams params = HttpParams.newInstance();
        put(params, "token", getToken());
        put(params, "phone", Preferences.getInstance().getPhone());
        put(params, "lat", LocationController.getInstance().getLatString());
        put(params, "lng", LocationController.getInstance().getLngString());
        put(params, "oid", oid);
        put(params, "coupon_id", couponId);
        // server_switch is fixed at 1.
        put(params, "server_switch", 1);

        String url = createUrl("pCouponConfirm", params);
        new CarHttpRequest<CarChCouponResult>().post(url, params, listener, new CarChCouponResult());
    }

    public static void redirectToWxagentAgreement(Context context){
        // Opens CAR_WXAGENT_AGREEMENT_URL, as last set by setStaticHost, in WebActivity with
        // caching turned off.
        WebViewModel webViewModel = new WebViewModel();
        webViewModel.title = ResourcesHelper.getString(R.string.car_pay_nopwd);
        // 免密支付协议
        webViewModel.url = CAR_WXAGENT_AGREEMENT_URL;
        webViewModel.isSupportCache = false;
        Intent browser = new Intent(context, WebActivity.class);
        browser.putExtra("data_model", webViewModel);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browser);
    }
}

/*
 * Builds and sends the carpool HTTP calls for drivers and passengers, and builds signed query
 * strings for H5 pages. Most public methods follow one path. They fill a fresh HttpParams with the
 * token and endpoint fields through the filtering put helpers. They then pass it to createUrl or
 * createProfilePageUrl, which add device, location and signature fields to that same object and
 * return the URL unchanged. Finally they either start a BtsHttpRequest with an empty model, or
 * return the base URL joined to the sorted parameter string. Endpoint fields must be in params
 * before createUrl runs, because the signature is computed there from whatever params holds at
 * that moment.
 */
package com.didi.beatles.net;

import android.os.Build;
import android.text.TextUtils;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.locate.BtsLocateHelper;
import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.BtsDriverNumList;
import com.didi.beatles.model.BtsPicUpload;
import com.didi.beatles.model.BtsUserAround;
import com.didi.beatles.model.BtsWeixinToken;
import com.didi.beatles.model.BtsWeixinUserInfo;
import com.didi.beatles.model.order.BtsCheckOrderPayStatus;
import com.didi.beatles.model.order.BtsOrderDriver;
import com.didi.beatles.model.order.BtsOrderDriverList;
import com.didi.beatles.model.order.BtsOrderDriverPendingList;
import com.didi.beatles.model.order.BtsOrderDriverStriveResult;
import com.didi.beatles.model.order.BtsOrderParams;
import com.didi.beatles.model.order.BtsOrderPassenger;
import com.didi.beatles.model.order.BtsOrderPassengerPendingList;
import com.didi.beatles.model.order.BtsOrderPrice;
import com.didi.beatles.model.pay.wx.BtsPrePayParam;
import com.didi.beatles.model.role.BtsRandNickname;
import com.didi.beatles.model.role.BtsRegisterResult;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.model.role.BtsRoleSetting;
import com.didi.beatles.model.route.BtsRoute;
import com.didi.beatles.model.route.BtsRouteList;
import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.model.Address;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.HttpParams;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.Constant;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.Signature;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.WebToActivity;
import com.didi.im.model.IMUserList;
import com.didi.im.net.IMHttpRequest;
import com.garvidor.didi.lib.SecurityLib;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;

import net.tsz.afinal.FinalHttp;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class BtsRequest {

    /**
     * Sent as the maptype field by both createUrl and createProfilePageUrl, so every signed
     * request and page link carries it.
     */
    public static final String MAP_TYPE = "soso";

    /**
     * These values go into the source field of getOrderInfoForDriver and driverStriveOrder as
     * text; for example, SOURCE_FROM_PENDING is sent as "10000".
     */
    public static final int SOURCE_FROM_MATCH =          0; //从推送或者抢单过来的
    public static final int SOURCE_FROM_NEARBY  =        1; //从附近乘客列表过来乘客
    public static final int SOURCE_FROM_HISTROY  =       2; //从历史订单过来的
    public static final int SOURCE_FROM_PUSH  =          3; //从司机推送订单过来的
    public static final int SOURCE_FROM_PENDING  =   10000; //从等待列表过来的

    /**
     * 添加路线
     */
    public static void addRoute(Address from, Address to, String departuretime,
            String backtime, BtsResponseListener<BtsBaseObject> responseListener) {

        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "from_longitude", from.lng);
        put(params, "from_latitude", from.lat);
        put(params, "to_longitude", to.lng);
        put(params, "to_latitude", to.lat);

        put(params, "from_name", from.displayName);
        put(params, "to_name", to.displayName);
        // When the Address has no detailed address, its display name is sent in its place. For
        // example, address "" with displayName "Station" sends from_address=Station. If both are
        // empty, put leaves the key out.
        put(params, "from_address", TextUtils.isEmpty(from.address) ? from.displayName
                : from.address);
        put(params, "to_address", TextUtils.isEmpty(to.address) ? to.displayName : to.address);
        put(params, "from_city_id", from.cityId);
        put(params, "to_city_id", to.cityId);
        put(params, "dep_time", departuretime);
        put(params, "back_time", backtime);

        // createUrl returns this same string and does its work on params, so the URL and the
        // filled params must both be handed to BtsHttpRequest.
        String url = BtsUrls.HOST + "driver/route/add";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "driver/route/add" + ":" + params.getParamString());

        // Each call creates a new model object for the response, so separate calls never share one
        // result instance.
        new BtsHttpRequest<BtsBaseObject>().get(url, params, responseListener, new BtsBaseObject());
    }

    /**
     * 删除路线
     */
    public static void delRoute(BtsRoute route,
                                BtsResponseListener<BtsBaseObject> responseListener) {

        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        // Only the route id is read from the BtsRoute; its other fields play no part in deletion.
        put(params, "route_id", route.id);

        String url = BtsUrls.HOST + "driver/route/delete";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "driver/route/delete" + ":" + params.getParamString());

        new BtsHttpRequest<BtsBaseObject>().get(url, params, responseListener, new BtsBaseObject());
    }

    /**
     * 修改路线
     */
    public static void modifyRoute(BtsRoute route, BtsResponseListener<BtsBaseObject> responseListener) {

        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "route_id", route.id);

        put(params, "from_longitude", route.from_lng);
        put(params, "from_latitude", route.from_lat);
        put(params, "to_longitude", route.to_lng);
        put(params, "to_latitude", route.to_lat);

        put(params, "from_name", route.from_name);
        put(params, "to_name", route.to_name);
        put(params, "from_address", route.from_address);
        put(params, "to_address", route.to_address);
        put(params, "from_city_id", route.from_city_id);
        put(params, "to_city_id", route.to_city_id);
        put(params, "dep_time", route.departure_time);
        // recv_push_status is sent as "1" or "0". The address fields are copied as stored, without
        // the display-name fallback that addRoute applies.
        put(params, "is_listen", route.recv_push_status ? "1" : "0");

        String url = BtsUrls.HOST + "driver/route/update";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "driver/route/update" + ":" + params.getParamString());

        new BtsHttpRequest<BtsBaseObject>().get(url, params, responseListener, new BtsBaseObject());
    }

    /**
     * Reads profile settings into a new BtsRoleSetting. The same user/profile path family is used
     * for writing in saveRoleSetting and saveWeixinRoleSetting.
     */
    public static void loadRoleSetting(BtsResponseListener<BtsRoleSetting> listener) {

        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "settings_info", "pool");

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "user/profile/get";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "user/profile/get" + ":" + params.getParamString());

        new BtsHttpRequest<BtsRoleSetting>().get(url, params, listener, new BtsRoleSetting());
    }

    public static void saveRoleSetting(BtsRoleSetting roleSetting,
            BtsResponseListener<BtsBaseObject> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        // Booleans are sent as "1"/"0", and the degree is turned into text by concatenation, e.g.
        // push_direct_degree 3 sends "3". new_order_alert is sent under the key new_order_alter,
        // spelled exactly as the request uses it.
        put(params, "vacation_push", roleSetting.vacation_push ? "1" : "0");
        put(params, "new_order_alter", roleSetting.new_order_alert ? "1" : "0");
        put(params, "route_fit_degree", roleSetting.push_direct_degree + "");

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "user/profile/setting";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "user/profile/setting" + ":" + params.getParamString());

        new BtsHttpRequest<BtsBaseObject>().get(url, params, listener, new BtsBaseObject());
    }

    public static void saveWeixinRoleSetting(String openId, BtsResponseListener<BtsBaseObject> listener) {
        HttpParams params = HttpParams.newInstance();
        
        put(params, "token", getToken());
        // Uses the same setting endpoint as saveRoleSetting but sends only the open id. A null or
        // empty openId is dropped by put, leaving only the token and the common fields.
        put(params, "open_id", openId);
        
        String url = BtsUrls.HOST + "user/profile/setting";
        url = createUrl(url, params);
        
        LogUtil.d(BtsUrls.HOST + "user/profile/setting" + ":" + params.getParamString());
        
        new BtsHttpRequest<BtsBaseObject>().get(url, params, listener, new BtsBaseObject());
    }

    /**
     * 获取附近乘客（司机侧）
     */
    public static void getBtsArroundPasngers(double lat, double lng,
            BtsResponseListener<BtsUserAround> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        // The caller's coordinates are sent as String.valueOf text. createUrl later puts lat and
        // lng from BtsLocateHelper under these same keys, so what goes out depends on how
        // HttpParams.put treats a repeated key.
        put(params, "lat", lat);
        put(params, "lng", lng);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "driver/passenger/getaround";
        url = createUrl(url, params);

        LogUtil.d("BtsArroundUrl=" + url + "?" + params);

        new BtsHttpRequest<BtsUserAround>().get(url, params, listener, new BtsUserAround());
    }

    /**
     * 获取附近司机（乘客侧）
     */
    public static void getBtsArroundDrivers(double lat, double lng,
            BtsResponseListener<BtsUserAround> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "lat", lat);
        put(params, "lng", lng);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "passenger/driver/getaround";
        // Mirrors getBtsArroundPasngers for the passenger side; only the endpoint path differs,
        // and no debug log is written.
        url = createUrl(url, params);

        new BtsHttpRequest<BtsUserAround>().get(url, params, listener, new BtsUserAround());
    }

    /**
     * 加载配置项
     */
    public static void getBtsConfig(BtsResponseListener<BtsConfig> listener){
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        // Coordinates here come from BtsLocateHelper as strings rather than from arguments.
        put(params, "lat", BtsLocateHelper.getLatString());
        put(params, "lng", BtsLocateHelper.getLngString());

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "user/user/getcityconfig";
        url = createUrl(url, params);

        // The response model comes from BtsConfig.newInstance() rather than a constructor.
        new BtsHttpRequest<BtsConfig>().get(url, params, listener, BtsConfig.newInstance());
    }

    /**
     * 个人主页链接
     */
    public static String getProfilePageUrl(String beQueriedUid, int queryRole, boolean share) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "role", queryRole);
        put(params, "uid", beQueriedUid);
        // share=1 is added only when sharing; otherwise the key is absent rather than sent as 0.
        if (share) {
            put(params, "share", "1");
        }

        // 默认必带经纬度
        put(params, "lng", BtsLocateHelper.getLngString());
        put(params, "lat", BtsLocateHelper.getLatString());

        String url = BtsUrls.H5_HOST + "user/user/home";
        // Uses createProfilePageUrl, which URL-encodes model and cpu and omits the cancel field
        // that createUrl adds.
        url = createProfilePageUrl(url, params);

        LogUtil.d("getProfilePageUrl url=" + url + "?" + params.getParamString());

        // No request is made here; the caller gets the H5 base path, a "?", and the string from
        // getSortedUrlParamsString, which holds the token, query fields, common fields and
        // signature.
        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 获取session用户信息
     */
    public static void getSessUsrList(String sessId, ResponseListener<IMUserList> responseListener) {
        HttpParams params = HttpParams.newInstance();

        // This is the one call here that goes through IMHttpRequest with a plain ResponseListener.
        // It reads the token straight from Preferences, which is also the source getToken uses.
        put(params, "session_id", sessId);
        put(params, "token", Preferences.getInstance().getToken());

        String url = BtsUrls.HOST + "im/user/getinfo";
        url = createUrl(url, params);

        IMHttpRequest<IMUserList> imHttpRequest = new IMHttpRequest<IMUserList>();
        imHttpRequest.get(url, params, responseListener, new IMUserList());
    }

    /**
     * 获取随机昵称
     */
    public static void getRandNickName(String gender, BtsResponseListener<BtsRandNickname> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        // gender is passed through as given text; an empty value is dropped by put.
        put(params, "gender", gender);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "user/profile/randomnick";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "user/profile/randomnick" + ":" + params.getParamString());

        new BtsHttpRequest<BtsRandNickname>().get(url, params, listener, new BtsRandNickname());
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(BtsResponseListener<BtsRoleInfo> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());

        // Prefers the city id from the loaded BtsConfig and falls back to LocationHelper when that
        // is empty. createUrl also puts a city_id taken from Preferences under the same key.
        String cityId = BtsConfig.getInstance().cityid;
        if (TextUtil.isEmpty(cityId)) {
            cityId = LocationHelper.getCurrentCityId();
        }
        put(params, "city_id", cityId);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "user/user/home";
        url = createUrl(url, params);

        new BtsHttpRequest<BtsRoleInfo>().get(url, params, listener, BtsRoleInfo.newInstance());
    }


    /**
     * cancel已选订单（乘客侧）
     */
    public static void getCancelOrderForPassenger(String orderId,
                                                  BtsResponseListener<BtsBaseObject> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "passenger/order/cancel";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "passenger/order/cancel" + ":" + params.getParamString());

        new BtsHttpRequest<BtsBaseObject>().get(url, params, listener, new BtsBaseObject());
    }

    /**
     * 获取已选司机数量（乘客侧）
     */
    public static void getDriverNumListForPassenger(String orderId,
                                                    BtsResponseListener<BtsDriverNumList> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "passenger/order/getpushnum";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "passenger/order/getinfo" + ":" + params.getParamString());

        new BtsHttpRequest<BtsDriverNumList>().get(url, params, listener, new BtsDriverNumList());
    }

    /**
     * 计算一口价费用
     */
    public static void calculateCost(BtsOrderParams param,
                                     BtsResponseListener<BtsOrderPrice> listener, long eta) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "token", Preferences.getInstance().getToken());

        put(params, "from_city_id", param.getFromId());
        put(params, "to_city_id", param.getToId());

        put(params, "from_lat", param.getFromLat());
        put(params, "from_lng", param.getFromLng());
        put(params, "to_lat", param.getToLat());
        put(params, "to_lng", param.getToLng());
        put(params, "setup_time", param.getSetupTime());

        String url = BtsUrls.HOST + "passenger/order/calculatecost";
        url = createUrl(url, params);

        // eta is not sent to the server. It goes into the BtsOrderPrice constructor so the
        // response model carries it next to the returned price.
        new BtsHttpRequest<BtsOrderPrice>().get(url, params, listener, new BtsOrderPrice(eta));
    }

    /**
     * 查询订单支付状态
     */
    public static void checkOrderPayStatus(String payId, long agoTime,
                                           BtsResponseListener<BtsCheckOrderPayStatus> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "pay_id", payId);
        // agoTime is a long and is sent as its decimal text.
        put(params, "ago_time", agoTime);

        String url = BtsUrls.HOST + "platform/order/getpayorderdetail";
        url = createUrl(url, params);

        LogUtil.d("checkOrderPayStatus url=" + BtsUrls.HOST + "platform/order/getpayorderdetail"
                + "?" + params.getParamString());

        new BtsHttpRequest<BtsCheckOrderPayStatus>().get(url, params, listener,
                new BtsCheckOrderPayStatus());
    }

    /**
     * 创建乘客订单
     */
    public static void createBookingOrder(BtsOrderParams param, String serial,
                                          BtsResponseListener<BtsOrderPassenger> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "from_lat", param.getFromLat());
        put(params, "from_lng", param.getFromLng());
        put(params, "from_name", param.getFromName());
        put(params, "from_address", param.getFromAdress());

        put(params, "to_lat", param.getToLat());
        put(params, "to_lng", param.getToLng());
        put(params, "to_name", param.getToName());
        put(params, "to_address", param.getToAddress());

        // City ids go under from_area_id/to_area_id here, while calculateCost sends the same
        // getters as from_city_id/to_city_id.
        put(params, "extra_info", param.getExtraInfo());
        put(params, "serial", serial);
        put(params, "from_area_id", param.getFromId());
        put(params, "to_area_id", param.getToId());

        put(params, "setup_time", param.getSetupTime());

        // The WeChat pay open id is read from a static field on WebToActivity, so it holds
        // whatever value was last stored there. It is left out when empty.
        put(params, "openid", WebToActivity.WX_PAY_OPEN_ID);
        put(params, "old_oid", param.old_oid);


        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "passenger/order/create";
        url = createUrl(url, params);

        LogUtil.d("BtsBookingParams:" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsOrderPassenger>().get(url, params, listener, new BtsOrderPassenger());

        // 重置切换面板状态
        Preferences.getInstance().setSwitcherPannel(0);
    }

    /**
     * 加载司机侧待处理订单列表
     */
    public static void getDriverPendingOrderList(
            BtsResponseListener<BtsOrderDriverPendingList> listener) {
        HttpParams params = HttpParams.newInstance();

        // Only the token identifies the requester; createUrl adds the device and location fields.
        put(params, "token", getToken());

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "driver/order/getongoing";
        url = createUrl(url, params);

        LogUtil.d("getDriverPendingOrderList url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsOrderDriverPendingList>().get(url, params, listener,
                new BtsOrderDriverPendingList());
    }

    /**
     * 加载乘客侧待处理订单列表
     */
    public static void getPassengerPendingOrderList(
            BtsResponseListener<BtsOrderPassengerPendingList> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "passenger/order/getongoing";
        url = createUrl(url, params);

        LogUtil.d("getPassengerPendingOrderList url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsOrderPassengerPendingList>().get(url, params, listener,
                new BtsOrderPassengerPendingList());
    }

    /**
     * 加载路线列表
     */
    public static void getDriverRouteList(BtsResponseListener<BtsRouteList> listener) {

        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());

        String url = BtsUrls.HOST + "driver/route/getlist";
        url = createUrl(url, params);

        LogUtil.d(BtsUrls.HOST + "driver/route/getlist" + ":" + params.getParamString());

        new BtsHttpRequest<BtsRouteList>().get(url, params, listener, new BtsRouteList());
    }

    /**
     * 加载附近订单列表（司机侧）
     */
    public static void getNearByOrderListForDriver(String firstOrderId, int num,
            String lastQueryTime, String lastOrderId,
            BtsResponseListener<BtsOrderDriverList> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "lat", BtsLocateHelper.getLatString());
        put(params, "lng", BtsLocateHelper.getLngString());
        put(params, "offset_order_id", firstOrderId);
        // last_query_time is added only when given, so a null or empty value leaves the key out
        // entirely.
        if (!TextUtil.isEmpty(lastQueryTime)) {
            put(params, "last_query_time", lastQueryTime);
        }

        put(params, "num", num);
        
        put(params, "offset_order_id", lastOrderId);

        String url = BtsUrls.HOST + "driver/order/nearbylist";
        url = createUrl(url, params);

        new BtsHttpRequest<BtsOrderDriverList>().get(url, params, listener,
                new BtsOrderDriverList());
    }
    
    

    /**
     * 加载匹配订单
     */
    public static void getMatchOrderListForDriver(String lastOrderId, int num,
            BtsResponseListener<BtsOrderDriverList> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "lat", BtsLocateHelper.getLatString());
        put(params, "lng", BtsLocateHelper.getLngString());
        // Paging is keyed by lastOrderId together with the count num, both sent alongside the
        // current coordinates.
        put(params, "offset_order_id", lastOrderId);
        put(params, "num", num);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "driver/order/matchlist";
        url = createUrl(url, params);

        new BtsHttpRequest<BtsOrderDriverList>().get(url, params, listener,
                new BtsOrderDriverList());
    }

    /**
     * 加载乘客订单详情
     */
    public static void getOrderInfoForPassenger(String orderId, String couponId, BtsResponseListener<BtsOrderPassenger> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);
        // The coupon id is sent only when non-empty, which the put helper's own filter would also
        // ensure.
        if (!TextUtils.isEmpty(couponId)) {
            put(params, "coupon_id", couponId);
        }

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "passenger/order/getinfo";
        url = createUrl(url, params);

        LogUtil.d("getOrderInfoForPassenger url=" + BtsUrls.HOST + "passenger/order/getinfo"
                + "?" + params.getParamString());

        new BtsHttpRequest<BtsOrderPassenger>().get(url, params, listener, new BtsOrderPassenger());
    }

    /**
     * 获取司机侧订单详情
     */
    public static void getOrderInfoForDriver(int source, String orderId, String routeId,
            BtsResponseListener<BtsOrderDriver> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);
        // An empty routeId is dropped by put, so route_id is then absent from the request.
        put(params, "route_id", routeId);
        put(params, "source", source); // 取值见 SOURCE_FROM_*

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "driver/order/getinfo";
        url = createUrl(url, params);

        LogUtil.d("getOrderInfoForDriver url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsOrderDriver>().get(url, params, listener, new BtsOrderDriver());
    }

    /**
     * 抢单
     */
    public static void driverStriveOrder(int source, String orderId, String routeId, long serial,
            BtsResponseListener<BtsOrderDriverStriveResult> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);
        put(params, "route_id", routeId);
        // The serial here is a long supplied by the caller, unlike getPrePayParams, which derives
        // its serial from the clock.
        put(params, "serial", serial);
        put(params, "source", source); // 取值见 SOURCE_FROM_*

        String url = BtsUrls.HOST + "driver/order/strive";
        url = createUrl(url, params);

        LogUtil.d("driverStriveOrder url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsOrderDriverStriveResult>().get(url, params, listener,
                new BtsOrderDriverStriveResult());

        // 重置切换面板状态
        Preferences.getInstance().setSwitcherPannel(0);
    }

    /**
     * 司机点击已送到
     */
    public static void driverConfirmSended(String orderId, int alert, int free,
            BtsResponseListener<BtsOrderDriver> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);
        // alert and free are ints passed through as text with no range check here.
        put(params, "alert", alert);
        put(params, "free", free);

        String url = BtsUrls.HOST + "driver/order/confirmarrive";
        url = createUrl(url, params);

        LogUtil.d("driverConfirmSended url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsOrderDriver>().get(url, params, listener, new BtsOrderDriver());
    }

    /**
     * 车主认证链接拼接
     */
    public static String getCarAuthUrl() {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());

        String url = BtsUrls.H5_HOST + "driver/auth/index";
        // createUrl serves page links too: it fills params with the common fields and the
        // signature, and the unchanged base path is then joined to the sorted string.
        url = createUrl(url, params);


        LogUtil.d("getCarAuthUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 用户认证链接拼接
     */
    public static String getUserAuthUrl() {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());

        String url = BtsUrls.H5_HOST + "user/auth/index";
        url = createUrl(url, params);

        LogUtil.d("getUserAuthUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 从已带公共参数的 params 中取出公共参数，拼成排序后的参数串
     */
    public static String getCarBaseUrlParamString(String url, HttpParams params) {
        // Builds a second HttpParams holding only the listed common keys, copied from params,
        // which must already have been through createUrl for them to exist. Keys that are missing
        // or empty in params are skipped. token, pixels, userlat, userlng and endpoint fields are
        // never copied.
        HttpParams baseParams = HttpParams.newInstance();

        putCommonParam(params, baseParams, "vcode");
        putCommonParam(params, baseParams, "dviceid");
        putCommonParam(params, baseParams, "appversion");
        putCommonParam(params, baseParams, "model");
        putCommonParam(params, baseParams, "os");
        putCommonParam(params, baseParams, "imei");
        putCommonParam(params, baseParams, "suuid");
        putCommonParam(params, baseParams, "channel");
        putCommonParam(params, baseParams, "datatype");
        putCommonParam(params, baseParams, "sig");
        putCommonParam(params, baseParams, "lat");
        putCommonParam(params, baseParams, "lng");
        putCommonParam(params, baseParams, "cancel");
        putCommonParam(params, baseParams, "maptype");
        putCommonParam(params, baseParams, "mac");
        putCommonParam(params, baseParams, "cpu");
        putCommonParam(params, baseParams, "android_id");
        putCommonParam(params, baseParams, "city_id");
        putCommonParam(params, baseParams, "uuid");
        putCommonParam(params, baseParams, "networkType");

        // Returns only the query string; the URL builders here add the base path and "?"
        // themselves.
        return baseParams.getSortedUrlParamsString();
    }

    /**
     * 乘客取消链接拼接
     */
    public static String getPassangerCancelUrl(String orderId) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "oid", orderId);

        String lng = BtsLocateHelper.getLngString();
        String lat = BtsLocateHelper.getLatString();
        // Puts lng/lat explicitly; createUrl writes the same keys again from the same helper, so
        // both writes come from BtsLocateHelper.
        put(params, "lng", lng);
        put(params, "lat", lat);

        String url = BtsUrls.H5_HOST + "passenger/order/terminate";
        url = createUrl(url, params);
        LogUtil.d("getPassangerCancelUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 优惠券选择页面链接
     */
    public static String getConponSelectUrl(String baseUrl, String orderId) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);

        put(params, "lng", BtsLocateHelper.getLngString());
        put(params, "lat", BtsLocateHelper.getLatString());

        // Unlike the fixed H5 paths, the base URL comes from the caller, and createUrl hands it
        // back untouched.
        String url = baseUrl;
        url = createUrl(url, params);
        LogUtil.d("getConponSelectUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 计费详情链接
     */
    public static String getPriceDetailUrl(String baseUrl, String orderId) {
        HttpParams params = HttpParams.newInstance();

        // Built like getConponSelectUrl but without explicit coordinates; createUrl still adds lat
        // and lng.
        put(params, "token", getToken());
        put(params, "order_id", orderId);

        String url = baseUrl;
        url = createUrl(url, params);
        LogUtil.d("getPriceDetailUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 乘客投诉链接拼接
     */
    public static String getPassangerComplainUrl(String orderId) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "oid", orderId);

        String lng = BtsLocateHelper.getLngString();
        String lat = BtsLocateHelper.getLatString();
        put(params, "lng", lng);
        put(params, "lat", lat);

        // Same field set as getPassangerCancelUrl; only the H5 path differs.
        String url = BtsUrls.H5_HOST + "passenger/driver/complain";
        url = createUrl(url, params);

        LogUtil.d("getPassangerComplainUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 司机取消链接拼接
     */
    public static String getDriverCancelUrl(String orderId) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "oid", orderId);

        String lng = BtsLocateHelper.getLngString();
        String lat = BtsLocateHelper.getLatString();
        put(params, "lng", lng);
        put(params, "lat", lat);

        // Driver-side counterpart of getPassangerCancelUrl with the same fields and a driver H5
        // path.
        String url = BtsUrls.H5_HOST + "driver/order/terminate";
        url = createUrl(url, params);

        LogUtil.d("getPassangerCancelUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 司机投诉链接拼接
     */
    public static String getDriverComplainUrl(String orderId) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "oid", orderId);

        String lng = BtsLocateHelper.getLngString();
        String lat = BtsLocateHelper.getLatString();
        put(params, "lng", lng);
        put(params, "lat", lat);

        String url = BtsUrls.H5_HOST + "driver/passenger/complain";
        url = createUrl(url, params);

        LogUtil.d("getDriverComplainUrl url=" + url + "?" + params.getParamString());

        return url + "?" + params.getSortedUrlParamsString();
    }

    /**
     * 提交tags接口
     * 
     * @param orderId 订单id
     * @param rate 对应 content 参数
     * @param tagIds 对应 user_rates 参数
     */
    public static void submitTags(String orderId, String rate, String tagIds, 
            BtsResponseListener<BtsBaseObject> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);
        put(params, "content", rate);
        put(params, "user_rates", tagIds);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "user/order/addtag";
        url = createUrl(url, params);

        LogUtil.d("submitTags url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsBaseObject>().get(url, params, listener, new BtsBaseObject());
    }

    /**
     * 获取预支付参数
     */
    public static void getPrePayParams(String orderId, String couponId,
            BtsResponseListener<BtsPrePayParam> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "order_id", orderId);
        put(params, "coupon_id", couponId);
        // serial is the current time in whole seconds, e.g. 12,345,678 ms gives 12345. Two calls
        // within the same second therefore send the same serial.
        put(params, "serial", System.currentTimeMillis() / 1000);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "passenger/order/pay";
        url = createUrl(url, params);

        LogUtil.d("getPrePayParams url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsPrePayParam>().get(url, params, listener, new BtsPrePayParam());
    }

    /**
     * 行为上报
     */
    public static void getApm(int index, String type, String orderId,
            BtsResponseListener<BtsBaseObject> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        // Role type 0 sends user_type "2"; any other value, including 1, sends "1".
        if (BtsSharedPrefsMgr.getInstance().getUserRoleType() == 0) {
            put(params, "user_type", "2");
        } else {
            put(params, "user_type", "1");
        }

        put(params, "order_id", orderId);
        put(params, "bahavior_type", type);
        // type is sent under the key bahavior_type exactly as written, and index under reference
        // as text.
        put(params, "reference", index);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = BtsUrls.HOST + "user/user/apm";
        url = createUrl(url, params);

        LogUtil.d("getProfilePageUrl url=" + url + "?" + params.getParamString());

        new BtsHttpRequest<BtsBaseObject>().get(url, params, listener, new BtsBaseObject());
    }

    /**
     * Adds device, app, location and signature fields to params in place and returns url
     * unchanged; callers depend on the params object, not the return value. Order matters. sig is
     * computed once the device, location and map fields and the caller's endpoint fields are in,
     * but before pixels, mac, cpu, city_id, android_id, networkType and uuid are added. Moving a
     * put across the sig line changes what the signature is computed from.
     */
    private static String createUrl(String url, HttpParams params) {
        put(params, "vcode", Utils.getVersionCode());
        put(params, "dviceid", SecurityLib.getDeviceId());
        put(params, "appversion", Utils.getCurrentVersion());
        put(params, "model", Utils.getModel());
        put(params, "os", Build.VERSION.RELEASE);
        put(params, "imei", Utils.getIMEI());
        put(params, "suuid", SUUIDHelper.getDiDiSUUID());
        put(params, "channel", MarketChannelHelper.getChannelID());
        put(params, "datatype", 1);

        // 默认必带经纬度
        put(params, "userlat", BtsLocateHelper.getLatString());
        put(params, "userlng", BtsLocateHelper.getLngString());

        put(params, "lat", BtsLocateHelper.getLatString());
        put(params, "lng", BtsLocateHelper.getLngString());
        put(params, "maptype", MAP_TYPE);

        put(params, "sig", Signature.generateSignature(params));
        // cancel is a lowercase MD5 digest of the SUUID joined with Constant.SIGN_KEY, behind a
        // fixed text prefix. It is added after sig, so it is not among the signature's inputs.
        put(params,"cancel", "test" + MD5.toMD5(SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY).toLowerCase());

        put(params, "pixels", Constant.SCREEN_PIXELS);
        put(params, "mac", Constant.MAC);
        put(params, "cpu", Constant.CPU_ID);

        // city_id here comes from Preferences even when a caller such as getUserInfo has already
        // put its own city_id.
        put(params, "city_id", Preferences.getInstance().getCurrentCityId());
        put(params, "android_id", Constant.ANDROID_ID);
        put(params, "networkType", Utils.getNetworkType());
        put(params, "uuid", Constant.MD5_SERIALNO);
        return url;
    }

    /**
     * Runs the same sequence as createUrl for the H5 profile page, with two differences: model and
     * cpu pass through URLEncoder.encode before being stored, and no cancel field is added. The
     * signature therefore sees the encoded model value.
     */
    private static String createProfilePageUrl(String url, HttpParams params) {
        put(params, "vcode", Utils.getVersionCode());
        put(params, "dviceid", SecurityLib.getDeviceId());
        put(params, "appversion", Utils.getCurrentVersion());
        put(params, "model", URLEncoder.encode(Utils.getModel()));
        put(params, "os", Build.VERSION.RELEASE);
        put(params, "imei", Utils.getIMEI());
        put(params, "suuid", SUUIDHelper.getDiDiSUUID());
        put(params, "channel", MarketChannelHelper.getChannelID());
        put(params, "datatype", 1);

        // 默认必带经纬度
        put(params, "userlat", BtsLocateHelper.getLatString());
        put(params, "userlng", BtsLocateHelper.getLngString());

        put(params, "lat", BtsLocateHelper.getLatString());
        put(params, "lng", BtsLocateHelper.getLngString());
        put(params, "maptype", MAP_TYPE);

        put(params, "sig", Signature.generateSignature(params));

        put(params, "pixels", Constant.SCREEN_PIXELS);
        put(params, "mac", Constant.MAC);
        put(params, "cpu", URLEncoder.encode(Constant.CPU_ID));

        put(params, "city_id", Preferences.getInstance().getCurrentCityId());
        put(params, "android_id", Constant.ANDROID_ID);
        put(params, "networkType", Utils.getNetworkType());
        put(params, "uuid", Constant.MD5_SERIALNO);
        return url;
    }

    /**
     * Read from Preferences on every call, so a token replaced after login is picked up by the
     * next request.
     */
    private static String getToken() {
        return Preferences.getInstance().getToken();
    }


    //以下是车主侧相关接口

    /**
     * 图片上传接口
     */
    public static void driverPicUpload(String url, File uploadFile,
            BtsResponseListener<BtsPicUpload> resListener, String jsonParams) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "file", uploadFile);
        // uploadFile must not be null here: getName is called on it directly, even though the File
        // overload of put would skip a null.
        put(params, "ext", FileUtil.getExtensionName(uploadFile.getName()));

        // 添加不定字段参数
        if (jsonParams != null && !jsonParams.equals("")) {
            try {
                JSONObject object = new JSONObject(jsonParams);
                if (object != null) {
                    JSONObject objData = object.optJSONObject("data");
                    if (objData != null) {
                        Iterator<String> iterator = objData.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = objData.optString(key);
                            params.put(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The extra JSON fields are already in params at this point, so they are part of what
        // createUrl's signature is computed from.
        url = createUrl(url, params);

        // Uses post rather than get, with the File held in params. The target is the URL the
        // caller passed in, not a BtsUrls path.
        new BtsHttpRequest<BtsPicUpload>().post(url, params, resListener, new BtsPicUpload());
    }

    //以下是新切换角色相关

    /**
     * 乘客侧注册登记
     */
    public static void passengerRegister(String name, String gender, String faceUrl,
            BtsResponseListener<BtsRegisterResult> listener) {
        HttpParams params = HttpParams.newInstance();

        put(params, "token", getToken());
        put(params, "nick", name);
        // An empty faceUrl sends neither ext nor head_file. A non-empty one is wrapped in a File
        // without checking that the file exists.
        if (!TextUtils.isEmpty(faceUrl)) {
            put(params, "ext", "jpeg"); // 成对出现
            put(params, "head_file", new File(faceUrl));
        }
        put(params, "gender", gender);

        // 上面的也是拼用 统一用这个方法集中处理
        String url = CommonRequest.BASE_COMMON_URL + "comm/api/updateprofile";
        // The base URL comes from CommonRequest.BASE_COMMON_URL rather than BtsUrls.HOST, but the
        // same common fields and signature are added.
        url = createUrl(url, params);

        new BtsHttpRequest<BtsRegisterResult>().post(url, params, listener,
                new BtsRegisterResult());
    }

    /**
     * Java selects this overload at compile time for arguments whose static type is File. The File
     * is stored as an object instead of being turned into text by the Object overload, and a null
     * file is skipped.
     */
    private static void put(HttpParams params, String key, File file) {
        if (file == null) {
            return;
        }
        params.put(key, file);
    }

    /**
     * Every value goes through String.valueOf, so numbers and booleans are sent as text (e.g. num
     * 20 becomes "20"). Surrounding spaces are trimmed (" a " becomes "a"). An empty string is not
     * sent at all. A null obj becomes the text "null", which TextUtil.isEmpty counts as empty, so it is not sent either.
     */
    private static void put(HttpParams params, String key, Object obj) {
        String value = String.valueOf(obj);
        if (TextUtil.isEmpty(value)) {
            return;
        }
        params.put(key, value.trim());
    }

    /**
     * Copies one key from src to dst, trimmed, and skips values that TextUtil.isEmpty rejects, so
     * dst receives only non-empty values.
     */
    private static void putCommonParam(HttpParams src, HttpParams dst, String key) {
        String value = src.get(key);
        if (TextUtil.isEmpty(value)) {
            return;
        }

        dst.put(key, value.trim());
    }

    /**
     * Configures the shared FinalHttp instance with the default SSL socket factory and
     * browser-compatible host name checks; that setting stays in effect for later requests through
     * the same instance. It then requests url with null params, so no token, common fields or
     * signature are added and url must already be complete. If configuring SSL throws, the error
     * is printed and the request is still made.
     */
    public static void getWeixinToken(String url,
                                      BtsResponseListener<BtsWeixinToken> listener) {

        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            FinalHttp.getInstance().configSSLSocketFactory(sf);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        new BtsHttpRequest<BtsWeixinToken>().get(url, null, listener, new BtsWeixinToken());


    }

    /**
     * Uses the same SSL setup and null-params request as getWeixinToken, with a new
     * BtsWeixinUserInfo as the response model.
     */
    public static void getWeixinUserInfo(String url,
                                      BtsResponseListener<BtsWeixinUserInfo> listener) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            FinalHttp.getInstance().configSSLSocketFactory(sf);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        new BtsHttpRequest<BtsWeixinUserInfo>().get(url, null, listener, new BtsWeixinUserInfo());
    }


}

/*
 * Builds and sends the taxi app's HTTP requests. Each public method fills an HttpParams with
 * request fields taken from its arguments, the current order (via OrderHelper or the order
 * loopers), Preferences and LocationController. It then calls createUrl or createPayUrl, which add
 * the shared device and app fields and return a base URL plus the action name. Finally it hands
 * the URL, params, listener and an empty response object to TaxiHttpRequest or CommonHttpRequest
 * through get or post. The private put overloads drop values whose string form is empty and trim
 * the rest, so optional fields are left out rather than sent blank. Because createUrl computes
 * "sig" from the params present at that moment, request fields must be added before it runs.
 */
package com.didi.taxi.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.didi.common.config.Preferences;
import com.didi.common.config.TaxiPreferences;
import com.didi.common.helper.BusinessSwitchIntroHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.helper.TimeHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAccount;
import com.didi.common.model.PayParams;
import com.didi.common.model.RelationCancelResult;
import com.didi.common.model.SNSConfig;
import com.didi.common.model.ServerMessage;
import com.didi.common.model.UserProperty;
import com.didi.common.net.CommonHttpRequest;
import com.didi.common.net.HttpParams;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.Signature;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.carpool.CarPoolHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.map.modle.SoSoGeoCoder;
import com.didi.soso.location.LocationController;
import com.didi.taxi.business.TaxiOrderLooper;
import com.didi.taxi.model.TaxiDriverList;
import com.didi.taxi.model.TaxiDriverPage;
import com.didi.taxi.model.TaxiEndOrderConfirmResult;
import com.didi.taxi.model.TaxiHistoryOrder;
import com.didi.taxi.model.TaxiLivePaySale;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.model.TaxiOrderState;
import com.didi.taxi.model.TaxiPayResult;
import com.didi.taxi.model.TaxiPosition;
import com.didi.taxi.model.TaxiPrePayInfo;
import com.didi.taxi.model.TaxiSupplyCoupon;
import com.didi.taxi.model.TaxiTransactionList;
import com.garvidor.didi.lib.SecurityLib;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiRequest {
	/**
	 * Sent as the "maptype" field by createUrl, createPayUrl and the requests that set it
	 * themselves.
	 */
	public static final String MAP_TYPE = "soso";
	/**
	 * Mutable and static, so reassigning it redirects every later createUrl, getCancelReasonUrl
	 * and getMyTicketUrl result; URLs already built keep the old base.
	 */
	public static String BASE_URL = "https://api.taxi.example/api/v2/";
	/**
	 * Base for the payment actions built by createPayUrl; it is changeable at runtime in the same
	 * way as BASE_URL.
	 */
	public static String BASE_PAY_URL = "https://pay.taxi.example/api/v2/";

	/**
	 * Cancels the order held by OrderLooper. The cast assumes the current sendable is a TaxiOrder,
	 * and a null order would fail at getOid before any request is sent.
	 */
	public static void cancelOrder(ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();
		String lngString = LocationController.getInstance().getLngString();
		String latString = LocationController.getInstance().getLatString();
		TaxiOrder order = (TaxiOrder) OrderLooper.getCurrentSendable();

		// Location is read from LocationController here, not from the order's start point, so the
		// server receives where the device is at cancel time.
		put(params, "token", getToken());
		put(params, "lng", lngString);
		put(params, "lat", latString);
		put(params, "oid", order.getOid());
		put(params, "type", 1);

		String url = createUrl("p_cancelorder", params);
		(new TaxiHttpRequest<BaseObject>()).post(url, params, listener, new BaseObject());
	}

	/**
	 * Updates tip, extra wait and remark on the active order. Coordinates follow the departure
	 * rule: when a chosen departure is in use, lat/lng are the order's start point and dlat/dlng
	 * are the device fix; otherwise lat/lng are the device fix and dlat/dlng are "", which put
	 * drops.
	 */
	public static void changeTip(String userInputRemark, ResponseListener<BaseObject> listener) {
		TaxiOrder order = (TaxiOrder) OrderHelper.getSendable();
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "lat", DepartureHelper.isUseDepart()? order.getStartLatDouble(): LocationController.getInstance().getLatString());
		put(params, "lng", DepartureHelper.isUseDepart()? order.getStartLngDouble(): LocationController.getInstance().getLngString());
		put(params, "dlat", DepartureHelper.isUseDepart()? LocationController.getInstance().getLatString(): "");
		put(params, "dlng", DepartureHelper.isUseDepart()? LocationController.getInstance().getLngString(): "");
		put(params, "oid", order.getOid());
		// A wait time of zero or less sends no extra_waittime field, so the server keeps its own
		// default.
		if (order.getWaitTime() > 0) {
			put(params, "extra_waittime", order.getWaitTime());
		}
		put(params, "isnew_extra", "1");
		put(params, "tip", order.getTipParam());
		// Any non-null userInputRemark wins, even "", in which case put skips the empty value and
		// extra_info is absent instead of falling back to OrderHelper's remark.
		if(userInputRemark != null){
			put(params, "extra_info", userInputRemark);
		} else {
			put(params, "extra_info", OrderHelper.getRemark());
		}

		LogUtil.d("changetip :"+order.toString()+" waittime:"+order.getWaitTime());
		String url = createUrl("p_changetip", params);
		(new TaxiHttpRequest<BaseObject>()).get(url, params, listener, new BaseObject());
	}

	/**
	 * The response is parsed into a UserProperty through CommonHttpRequest rather than the
	 * taxi-specific request class.
	 */
	public static void checkUserProperty(ResponseListener<UserProperty> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", Preferences.getInstance().getPhone());

		String url = createUrl("p_checkvipuser", params);

		(new CommonHttpRequest<UserProperty>()).get(url, params, listener, new UserProperty());
	}

	public static void comment(String oid, int score, String remark,
			ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "oid", oid);
		put(params, "score1", score);
		put(params, "content", remark);

		String url = createUrl("p_comment", params);

		(new TaxiHttpRequest<BaseObject>()).post(url, params, listener, new BaseObject());
	}

	public static void complain(String oid, int complaintType, String complaintContent,
			ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "oid", oid);
		put(params, "type", complaintType);
		put(params, "content", complaintContent);

		String url = createUrl("p_complaint", params);

		(new TaxiHttpRequest<BaseObject>()).post(url, params, listener, new BaseObject());
	}

	/**
	 * Places a reservation order from the order held by OrderHelper. Place names and addresses use
	 * the defaulting put, so an empty display name falls back to the address and the reverse.
	 */
	public static void createBookingOrder(String cancelOrderId, String cancelOrderType, String serialNumber, ResponseListener<TaxiOrder> listener) {
		HttpParams params = HttpParams.newInstance();
		TaxiOrder order = (TaxiOrder) OrderHelper.getSendable();

		put(params, "token", getToken());
		put(params, "type", order.getOrderTypeInt());
		put(params, "input", order.getInputTypeInt());
		put(params, "lat", LocationController.getInstance().getLatString());
		put(params, "lng", LocationController.getInstance().getLngString());
		// For example, a start place with display name "" and address "Main St 5" sends from_name
		// "Main St 5", and from_address is also "Main St 5".
		put(params, "from_name", order.getStartPlace().getDisplayName(), order.getStartPlace()
				.getAddress());
		put(params, "to_name", order.getEndPlace().getDisplayName(), order.getEndPlace()
				.getAddress());
		put(params, "from_address", order.getStartPlace().getAddress(), order.getStartPlace()
				.getDisplayName());
		put(params, "to_address", order.getEndPlace().getAddress(), order.getEndPlace()
				.getDisplayName());
		put(params, "flat", order.getStartPlace().lat);
		put(params, "flng", order.getStartPlace().lng);
		put(params, "tlat", order.getEndPlace().lat);
		put(params, "tlng", order.getEndPlace().lng);
		// Area "-1" or empty is treated as unset, and the current city id from Preferences is sent
		// instead; any other area string is sent as is.
		if (TextUtil.isEmpty(order.getArea()) || "-1".equals(order.getArea())) {
			put(params, "area", Preferences.getInstance().getCurrentCityId());
		} else {
			put(params, "area", order.getArea());
		}
		put(params, "time", order.getDepartureTime());
		// apptime is the client's wall clock in milliseconds at submit time, while "time" is the
		// departure time kept on the order.
		put(params, "apptime", System.currentTimeMillis());
		put(params, "tip", order.getTipParam());
		put(params, "nettype", Utils.getCurrentApnType());
		put(params, "extra_info", order.getRemark());
		// Add source to order
		put(params, "fsource", order.getStartPlace().getType());
		put(params, "tsource", order.getEndPlace().getType());
		LogUtil.d("AddressSourceF=" + order.getStartPlace().getType());
		LogUtil.d("AddressSourceT=" + order.getEndPlace().getType());

		// virtual_mobile_status is sent only when the feature is both shown and supported;
		// otherwise the field is omitted.
		if(Constant.virutalMobile.isShow()&&Constant.virutalMobile.isSupport()){
			put(params,"virtual_mobile_status",Preferences.getInstance().getVirtualStatus());
		}
		
		// Extra activity data is attached only when the order's common attributes have is_html
		// equal to 1. It is serialized as JSON
		// {"project_id":..,"data":{"traffic_num":..,"traffic_type":..}} into one string field.
		if (order.getCommonAttri() != null && order.getCommonAttri().is_html == 1) {
			JSONObject json = new JSONObject();
			JSONObject childJson = new JSONObject();

			try {
				json.put("project_id", Preferences.getInstance().getActivityId());
				childJson.put("traffic_num", order.getCommonAttri().traffic_num);
				childJson.put("traffic_type", order.getCommonAttri().traffic_type);
				json.put("data", childJson);

			} catch (JSONException e) {
				// A JSONException only prints a trace, so whatever keys were set before the
				// failure still go out in additional_info.
				e.printStackTrace();
			}

			put(params, "additional_info", json.toString());
		}
		// cancel_oid, cancel_type and serial identify a previous order to replace and this submit
		// attempt; empty ones are dropped by put.
		put(params, "cancel_oid", cancelOrderId);
		put(params, "cancel_type", cancelOrderType);
		put(params, "serial", serialNumber);

		// createUrl runs after every request field is in place, so the signature it computes
		// covers them.
		String url = createUrl("p_preorder", params);

		(new TaxiHttpRequest<TaxiOrder>()).post(url, params, listener, new TaxiOrder());
		// 记录这次下的是哪种类型的单子
		Preferences.getInstance().setSwitcherPannel(Business.Taxi.getIntValue());
	}

	/**
	 * Adds the shared device and app fields for payment endpoints and returns BASE_PAY_URL +
	 * action; it mutates httpParams in place. Unlike createUrl it sends lat, lng and city_id
	 * instead of userlat/userlng, and adds no sig, cancel or pixels field.
	 */
	private static String createPayUrl(String action, HttpParams httpParams) {
		put(httpParams, "vcode", Utils.getVersionCode());
		put(httpParams, "dviceid", SecurityLib.getDeviceId());
		put(httpParams, "appversion", Utils.getCurrentVersion());
		put(httpParams, "model", Utils.getModel());
		put(httpParams, "os", Build.VERSION.RELEASE);
		put(httpParams, "imei", Utils.getIMEI());
		put(httpParams, "suuid", SUUIDHelper.getDiDiSUUID());
		put(httpParams, "channel", MarketChannelHelper.getChannelID());
		put(httpParams, "datatype", 1);
		put(httpParams, "lat", LocationHelper.getCurrentLatitudeString());
		put(httpParams, "lng", LocationHelper.getCurrentLongitudeString());
		put(httpParams, "maptype", MAP_TYPE);
		put(httpParams, "city_id", Preferences.getInstance().getCurrentCityId());
		put(httpParams,"mac",Constant.MAC);
		put(httpParams,"cpu",Constant.CPU_ID);
		put(httpParams,"android_id",Constant.ANDROID_ID);
		put(httpParams,"uuid",Constant.MD5_SERIALNO);
		put(httpParams,"networkType",Utils.getNetworkType());
		return BASE_PAY_URL + action;
	}

	/**
	 * Same as the five-argument overload with IsAttentionCarPool set to false.
	 */
	public static void createRealtimeOrder(String cancelOrderId, String cancelOrderType, String serialNumber, ResponseListener<TaxiOrder> listener) {
		createRealtimeOrder(cancelOrderId, cancelOrderType, serialNumber, listener, false);
	}

	/**
	 * Places a real-time order from the Taxi business's sendable. Its fields mirror
	 * createBookingOrder, but coordinates follow the departure rule and voice input, accuracy and
	 * the carpool trip type are added.
	 */
	public static void createRealtimeOrder(String cancelOrderId, String cancelOrderType, String serialNumber, ResponseListener<TaxiOrder> listener,boolean IsAttentionCarPool) {
		HttpParams params = HttpParams.newInstance();
		TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
		put(params, "token", getToken());
		put(params, "type", order.getOrderTypeInt());
		put(params, "input", order.getInputTypeInt());
		put(params, "lat", DepartureHelper.isUseDepart()? order.getStartLatDouble(): LocationController.getInstance().getLatString());
		put(params, "lng", DepartureHelper.isUseDepart()? order.getStartLngDouble(): LocationController.getInstance().getLngString());
		put(params, "dlat", DepartureHelper.isUseDepart()? LocationController.getInstance().getLatString(): "");
		put(params, "dlng", DepartureHelper.isUseDepart()? LocationController.getInstance().getLngString(): "");
		// The voice file goes through whichever put overload matches getVoiceFile's static type;
		// the File overload skips a null file instead of sending it.
		put(params, "__x_voice", order.getVoiceFile());
		put(params, "voicetime", order.getVoiceTime());
		put(params, "order_source", order.getSource());

		LogUtil.d("InputType: " + order.getInputTypeInt());
		put(params, "from_name", order.getStartDisplayName());
		put(params, "to_name", order.getEndDisplayName());
		put(params, "from_address", order.getStartAddress());
		put(params, "to_address", order.getEndAddress());
		put(params, "tlat", order.getEndLatDouble());
		put(params, "tlng", order.getEndLngDouble());
		put(params, "tip", order.getTipParam());
		put(params, "nettype", Utils.getCurrentApnType());
		// Same rule as changeTip: a positive wait time only, otherwise no extra_waittime field.
		if (order.getWaitTime() > 0) {
			put(params, "extra_waittime", order.getWaitTime());
		}
		put(params, "isnew_extra", "1");
		put(params, "extra_info", order.getRemark());

		put(params, "cancel_oid", cancelOrderId);
		if(Constant.virutalMobile.isShow()&&Constant.virutalMobile.isSupport()){
			put(params,"virtual_mobile_status",Preferences.getInstance().getVirtualStatus());
		}
		put(params, "cancel_type", cancelOrderType);
		put(params, "serial", serialNumber);
		put(params, "accuracy", LocationController.getInstance().getAccuracy());

		// gsflow is written with params.put directly, skipping the trimming helper, and only when
		// the intro helper reports a non-empty order source.
		String source = BusinessSwitchIntroHelper.getInstance().getOrderSource();
		if (!TextUtil.isEmpty(source)) {
			params.put("gsflow", source);
		}

		// Add source to order
		if (DepartureHelper.isUseDepart()) {
			put(params, "fsource", DepartureHelper.getFSource());
		} else {
			put(params, "fsource", order.getStartPlace().getType());
		}
		put(params, "default_fsource", DepartureHelper.getDefaultFSource());
		// Input type 1 is the only case that sends tsource; any other input type leaves the
		// destination source out.
		if (order.getInputTypeInt() == 1) {
			put(params, "tsource", order.getEndPlace().getType());
		}

		LogUtil.d("AddressSourceF=" + order.getStartPlace().getType());
		LogUtil.d("AddressSourceT=" + order.getEndPlace().getType());
		// trip_type is added only when shared trips are enabled in TaxiPreferences, the input type
		// is 1 and the order is Realtime; any other combination orders without a carpool type.
		if (TaxiPreferences.getInstance().isOpenShareTrip()
				&& order.getInputTypeInt() == 1
				&& order.getOrderTypeInt() == OrderType.Realtime.getIntValue()) {
			put(params, "trip_type", CarPoolHelper.getCarPoolType());
		}

		// Builds the same additional_info JSON as createBookingOrder, under the same is_html == 1
		// condition.
		if (order.getCommonAttri() != null && order.getCommonAttri().is_html == 1) {
			JSONObject json = new JSONObject();
			JSONObject childJson = new JSONObject();
			try {
				json.put("project_id", Preferences.getInstance().getActivityId());
				childJson.put("traffic_num", order.getCommonAttri().traffic_num);
				childJson.put("traffic_type", order.getCommonAttri().traffic_type);
				json.put("data", childJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			put(params, "additional_info", json.toString());
		}

		LogUtil.d("temptime: " + serialNumber);

		// Signed after all fields, including gsflow and additional_info, so that they are covered
		// by sig.
		String url = createUrl("p_neworder", params);
		LogUtil.d("gsflow", "是否愿意拼车 createorder:"+IsAttentionCarPool);
		LogUtil.d("createRealtimeOrder : " + params.getParamString());
		(new TaxiHttpRequest<TaxiOrder>()).post(url, params, listener, new TaxiOrder());

		// 记录这次下的是哪种类型的单子
		Preferences.getInstance().setSwitcherPannel(Business.Taxi.getIntValue());

	}

	/**
	 * Appends the shared device, app and position fields to httpParams and returns BASE_URL +
	 * action. The order matters: sig is computed from the params present when generateSignature
	 * runs, so the request fields added by callers are included, but cancel, pixels, mac, cpu,
	 * android_id, uuid and networkType, added after it, are not.
	 */
	private static String createUrl(String action, HttpParams httpParams) {
		put(httpParams, "vcode", Utils.getVersionCode());
		put(httpParams, "dviceid", SecurityLib.getDeviceId());
		put(httpParams, "appversion", Utils.getCurrentVersion());
		put(httpParams, "model", Utils.getModel());
		put(httpParams, "os", Build.VERSION.RELEASE);
		put(httpParams, "imei", Utils.getIMEI());
		put(httpParams, "suuid", SUUIDHelper.getDiDiSUUID());
		put(httpParams, "channel", MarketChannelHelper.getChannelID());
		put(httpParams, "datatype", 1);
		put(httpParams, "userlat", LocationHelper.getCurrentLatitudeString());
		put(httpParams, "userlng", LocationHelper.getCurrentLongitudeString());
		put(httpParams, "maptype", MAP_TYPE);
		put(httpParams, "sig", Signature.generateSignature(httpParams));
		// "cancel" is the literal prefix "test" followed by the lowercased MD5 hex of the SUUID
		// concatenated with Constant.SIGN_KEY.
		put(httpParams, "cancel", "test"+ MD5.toMD5(SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY).toLowerCase());
		put(httpParams, "pixels",Constant.SCREEN_PIXELS);
		put(httpParams,"mac",Constant.MAC);
		put(httpParams,"cpu",Constant.CPU_ID);
		put(httpParams,"android_id",Constant.ANDROID_ID);
		put(httpParams,"uuid",Constant.MD5_SERIALNO);
		put(httpParams,"networkType",Utils.getNetworkType());
		return BASE_URL + action;
	}

	/**
	 * Ends an order and can attach a complaint type and text. When notifyTimeoutWhenFirstSucess is
	 * true, first=1 is sent; otherwise the field is absent.
	 */
	public static void doFinishOrder(String oid, String complaintType, String complaintContent,
			boolean notifyTimeoutWhenFirstSucess,
			ResponseListener<TaxiEndOrderConfirmResult> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "oid", oid);
		put(params, "pcomplainttype", complaintType);
		put(params, "pcomplaint", complaintContent);
		if (notifyTimeoutWhenFirstSucess) {
			put(params, "first", "1");
		}

		String url = createUrl("p_terminateorder", params);

		(new TaxiHttpRequest<TaxiEndOrderConfirmResult>()).post(url, params, listener,
				new TaxiEndOrderConfirmResult());
	}

	/**
	 * Fetches one page of a driver's info; page is sent as its decimal string, so page 0 goes out
	 * as "0" and is not dropped.
	 */
	public static void doGetDriverInfo(String did, int page, ResponseListener<TaxiDriverPage> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "did", did);
		put(params, "page", String.valueOf(page));

		String url = createUrl("p_getdriverinfo", params);
		(new TaxiHttpRequest<TaxiDriverPage>()).get(url, params, listener, new TaxiDriverPage());
	}

	/**
	 * Requests payment parameters from the wxPay endpoint on the pay base URL. coupon_id goes out
	 * as a decimal string and enable_hongbao is fixed at 1.
	 */
	public static void doGetGenPayParams(String outtradeno, int cost, int coupon_id,
			String phone, String diditicket, String returnURL, String attach, String openId, int enterpriseStatus,
			ResponseListener<PayParams> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "out_trade_no", outtradeno);
		put(params, "coupon_id", String.valueOf(coupon_id));
		put(params, "phone", phone);
		put(params, "cost", cost);
		put(params, "return_url", String.valueOf(returnURL));
		put(params, "attach", attach);
		put(params, "enable_hongbao", 1);
		put(params, "dcq_id", diditicket);
		put(params, "enterprise_status", enterpriseStatus);
		// openid is sent only when TextUtils reports it non-empty.
		if (!TextUtils.isEmpty(openId)) {
			put(params, "openid", openId);
		}

		String url = createPayUrl("wxPay/genPayParams", params);
		(new TaxiHttpRequest<PayParams>()).post(url, params, listener, new PayParams());
	}

	/**
	 * Same as doGetGenPayParams, but it targets the payservice endpoint and adds channel_id and,
	 * when non-empty, the code field.
	 */
	public static void doGetNewGenPayParams(String outtradeno, int cost, int coupon_id,
			String phone, String diditicket, String returnURL, String attach, String openId, String code, int enterpriseStatus, int channelID,
			ResponseListener<PayParams> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "out_trade_no", outtradeno);
		put(params, "coupon_id", String.valueOf(coupon_id));
		put(params, "phone", phone);
		put(params, "cost", cost);
		put(params, "return_url", String.valueOf(returnURL));
		put(params, "attach", attach);
		put(params, "enable_hongbao", 1);
		put(params, "dcq_id", diditicket);
		put(params, "enterprise_status", enterpriseStatus);
		put(params, "channel_id", channelID);
		if (!TextUtils.isEmpty(code)) {
			put(params, "code", code);
		}
		if (!TextUtils.isEmpty(openId)) {
			put(params, "openid", openId);
		}

		String url = createPayUrl("payservice/genPayParams", params);
		(new TaxiHttpRequest<PayParams>()).post(url, params, listener, new PayParams());
	}

	/**
	 * Polls the payservice endpoint for the result of a payment by order id, with the device's
	 * current coordinates and type 1.
	 */
	public static void doGetNewPayResult(String orderId, ResponseListener<TaxiPayResult> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "orderid", orderId);
		put(params, "lng",LocationHelper.getCurrentLongitudeString());
		put(params, "lat", LocationHelper.getCurrentLatitudeString());
		put(params, "type", 1);

		String url = createPayUrl("payservice/getPayResult", params);
		(new TaxiHttpRequest<TaxiPayResult>()).post(url, params, listener, new TaxiPayResult());
	}

	/**
	 * Marks the passenger as on board. The response is parsed into a RelationCancelResult, which
	 * the listener receives through its BaseObject type.
	 */
	public static void doGetOnCar(String oid, ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "oid", oid);

		String url = createUrl("p_setoncar", params);
		(new TaxiHttpRequest<BaseObject>()).post(url, params, listener,
				new RelationCancelResult());
	}

	/**
	 * Same request as doGetNewPayResult, sent to the wxPay result endpoint instead.
	 */
	public static void doGetPayResult(String orderId, ResponseListener<TaxiPayResult> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "orderid", orderId);
		put(params, "lng",LocationHelper.getCurrentLongitudeString());
		put(params, "lat", LocationHelper.getCurrentLatitudeString());
		put(params, "type", 1);
		
		String url = createPayUrl("wxPay/getpayresult", params);
		(new TaxiHttpRequest<TaxiPayResult>()).post(url, params, listener, new TaxiPayResult());
	}

	/**
	 * Builds a raw query string for the cancel-reason page from the Taxi order, without using
	 * HttpParams or createUrl. With no order, oid and d_phone stay empty, giving for example
	 * "oid=&d_phone=&openid=&guankong=0".
	 */
	public static String getCancelReasonCustomParams() {
		TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
		String oid = "";
		String d_phone = "";
		String guanKong = "";
		// guankong is "1" when Preferences reports the new server management mode, and "0"
		// otherwise.
		if(Preferences.getInstance().isNewServerManageMent()){
			guanKong = "1";
		}else{
			guanKong = "0";
		}
		
		if(order != null){
			oid = order.getOid();
			if(order.getTaxiDriver() != null)
			{
				// The driver's virtual number is preferred; the real phone is used only when the
				// virtual one is empty.
				if(!TextUtils.isEmpty(order.getTaxiDriver().virtualMobile)){
					d_phone = order.getTaxiDriver().virtualMobile;
				}else{
					d_phone = order.getTaxiDriver().phone;
				}
			}
		}
		// openid is always an empty value in this string.
		return "oid="+oid+"&d_phone="+d_phone+"&openid="+""+"&guankong="+guanKong;
	}

	/**
	 * Returns only the endpoint address; callers pair it with getCancelReasonCustomParams, since
	 * no shared fields or signature are added here.
	 */
	public static String getCancelReasonUrl() {
		return BASE_URL + "p_cancel_reason";
	}

	/**
	 * Polls a driver's position for an order, using coordinates supplied by the caller rather than
	 * read here.
	 */
	public static void getDiverPos(String lng, String lat, String oid,
			ResponseListener<TaxiPosition> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "lng", lng);
		put(params, "lat", lat);
		put(params, "oid", oid);

		String url = createUrl("p_getdriverpos", params);
		(new TaxiHttpRequest<TaxiPosition>()).get(url, params, listener, new TaxiPosition());
	}

	/**
	 * Lists drivers around one point or between two points; the radius is sent under the "area"
	 * key, and no token is included.
	 */
	public static void getDrivers(int radius, String lat1, String lng1, String lat2, String lng2,
			final ResponseListener<TaxiDriverList> listener) {
		final HttpParams params = HttpParams.newInstance();

		put(params, "lat1", lat1);
		put(params, "lng1", lng1);
		// The second point is sent only when neither coordinate is the string "0.0"; if only one
		// of them is "0.0", both are still omitted.
		if (!"0.0".equals(lat2) && !"0.0".equals(lng2)) {
			put(params, "lat2", lat2);
			put(params, "lng2", lng2);
		}
		put(params, "area", radius);

		String url = createUrl("p_getdrivers", params);

		(new TaxiHttpRequest<TaxiDriverList>()).get(url, params, listener, new TaxiDriverList());

	}

	/**
	 * Calls an external geocoding web service directly. city and address are URI-encoded into the
	 * query, the key comes from Constant, and null params are passed because everything is already
	 * in the URL.
	 */
	public static void getGeoCoder(String city, String address, ResponseListener<SoSoGeoCoder> listener){
		StringBuilder sbRe = new StringBuilder();
		sbRe.append("city=").append(Uri.encode(city)).append("&");
		sbRe.append("address").append("=").append(Uri.encode(address)).append("&");
		sbRe.append("output").append("=").append("json").append("&");
		sbRe.append("key").append("=").append(Constant.MAP_KEY);

		String url = "https://apis.map.qq.com/ws/geocoder/v1/?" + sbRe.toString();

		(new TaxiHttpRequest<SoSoGeoCoder>()).get(url, null, listener, new SoSoGeoCoder());
	}

	/**
	 * Fetches the detail of a past order by oid, signed through createUrl.
	 */
	public static void getHistroyOrderDetail(String oid, ResponseListener<TaxiHistoryOrder> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "oid", oid);
		String url = createUrl("p_getorderdetail", params);
		(new TaxiHttpRequest<TaxiHistoryOrder>()).get(url, params, listener,
				new TaxiHistoryOrder());
	}

	/**
	 * Fetches the account info for the current token; only token plus the shared fields are sent.
	 */
	public static void getMyAccount(ResponseListener<CommonAccount> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());

		String url = createUrl("p_getaccountinfo", params);

		(new TaxiHttpRequest<CommonAccount>()).get(url, params, listener, new CommonAccount());
	}

	/**
	 * Returns a ready-made URL with the token placed in the pid query field, page 1 and a fixed
	 * product_id; no shared fields or signature are added.
	 */
	public static String getMyTicketUrl() {
		return BASE_URL + "p_coupon/couponinfo?pid=" + Preferences.getInstance().getToken() + "&page=1" + "&product_id=" + String.valueOf(100);
	}

	/**
	 * Nearby-driver query without a token; the location accuracy from LocationController goes with
	 * the caller's coordinates.
	 */
	public static void getNearbyDrivers(String lat, String lng,
			ResponseListener<TaxiDriverList> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "lat", lat);
		put(params, "lng", lng);
		put(params, "accuracy", LocationController.getInstance().getAccuracy());
		String url = createUrl("p_nearbydrivers", params);
		(new TaxiHttpRequest<TaxiDriverList>()).get(url, params, listener, new TaxiDriverList());
	}

	/**
	 * Convenience form that reads the current oid and device coordinates, then delegates with a
	 * null did and status 1.
	 */
	public static void getOrderStatus(final ResponseListener<TaxiOrderState> listener) {
		String lat = LocationController.getInstance().getLatString();
		String lng = LocationController.getInstance().getLngString();
		getOrderStatus(OrderHelper.getOid(), null, 1, lng, lat, listener);
	}

	/**
	 * Delegates with IsAttentionCarPool false.
	 */
	public static void getOrderStatus(String oid, String did, int imgSize, int parseTimes,
			String lat, String lng, ResponseListener<TaxiOrderState> listener) {
		getOrderStatus(oid, did, imgSize, parseTimes, lat, lng, listener, false);
	}

	/**
	 * Polls order status. imgSize is sent as "status", and the departure rule for
	 * lat/lng/dlat/dlng reads the sendable from OrderHelper, which must be non-null while a
	 * departure is in use.
	 */
	public static void getOrderStatus(String oid, String did, int imgSize, int parseTimes,
			String lat, String lng, ResponseListener<TaxiOrderState> listener, boolean IsAttentionCarPool) {
		Sendable order = OrderHelper.getSendable();
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "oid", oid);
		put(params, "status", imgSize);
		// Negative wait counts are clamped, so parseTimes -3 sends wait=0, and 5 sends wait=5.
		put(params, "wait", parseTimes < 0 ? 0 : parseTimes);
		put(params, "lat", DepartureHelper.isUseDepart()? order.getStartLatDouble(): LocationController.getInstance().getLatString());
		put(params, "lng", DepartureHelper.isUseDepart()? order.getStartLngDouble(): LocationController.getInstance().getLngString());
		put(params, "dlat", DepartureHelper.isUseDepart()? LocationController.getInstance().getLatString(): "");
		put(params, "dlng", DepartureHelper.isUseDepart()? LocationController.getInstance().getLngString(): "");
		put(params, "platform", 1);
		put(params, "did", did);

		String url = createUrl("p_getorderstatus", params);
		LogUtil.d("gsflow", "是否愿意拼车 orderstatus:"+IsAttentionCarPool);
		(new TaxiHttpRequest<TaxiOrderState>()).get(url, params, listener, new TaxiOrderState());
	}

	/**
	 * Entry point without a wait count: it passes parseTimes 0, so wait=0 is sent.
	 */
	public static void getOrderStatus(String oid, String did, int status, String lat, String lng,
			ResponseListener<TaxiOrderState> listener) {
		getOrderStatus(oid, did, status, 0, lat, lng, listener);
	}
	
	/**
	 * Fetches the discount and payment breakdown for an order. cost and coupon_id go out as
	 * decimal strings, and dcq_id only when non-empty.
	 */
	public static void getPaySaleInfo(String orderId, int cost, int couponId,
			String diditicket, int enterpriseStatus, ResponseListener<TaxiLivePaySale> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "coupon_id", String.valueOf(couponId));
		put(params, "orderid", orderId);
		put(params, "cost", String.valueOf(cost));
		put(params, "enterprise_status", enterpriseStatus);
		if(!TextUtil.isEmpty(diditicket)){
			put(params, "dcq_id", diditicket);
		}

		String url = createUrl("p_getpayinfo", params);

		(new TaxiHttpRequest<TaxiLivePaySale>()).get(url, params, listener, new TaxiLivePaySale());
	}

	/**
	 * Fetches pre-payment info for an order; the dcq_id ticket is optional and left out when
	 * empty.
	 */
	public static void getPrePayInfo(String orderId,String dcqId,
									ResponseListener<TaxiPrePayInfo> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "orderid", orderId);
		if (!TextUtil.isEmpty(dcqId)) {
			put(params, "dcq_id", dcqId);
		}

		String url = createUrl("p_getprepayinfo", params);
		(new TaxiHttpRequest<TaxiPrePayInfo>()).get(url, params, listener, new TaxiPrePayInfo());
	}

	/**
	 * 获取sns分享配置
	 */
	public static void getSNSConfig(String oid, ResponseListener<SNSConfig> listener) {
		// Uses apptype 1 and the device's current coordinates from LocationHelper, together with
		// the stored phone.
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "apptype", 1);
		put(params, "oid", oid);
		put(params, "lat", LocationHelper.getCurrentLatitudeString());
		put(params, "lng", LocationHelper.getCurrentLongitudeString());

		String url = createUrl("p_snsconfig", params);

		(new TaxiHttpRequest<SNSConfig>()).get(url, params, listener, new SNSConfig());
	}

	/**
	 * 得到Server Message
	 *
	 * @param phone
	 * @param imei
	 * @param lat
	 * @param lng
	 */
	public static void getServerMessage(String phone, String imei, String lat, String lng,
			ResponseListener<ServerMessage> listener) {
		// The phone argument only chooses the branch: when it is non-empty, the phone stored in
		// Preferences is sent; otherwise device ids and the given coordinates identify the user.
		HttpParams params = HttpParams.newInstance();
		if (!TextUtil.isEmpty(phone)) {
			put(params, "phone", Preferences.getInstance().getPhone());
		} else {
			put(params, "imei", SecurityLib.getDeviceId());
			put(params, "suuid", SUUIDHelper.getDiDiSUUID());
			put(params, "lat", lat);
			put(params, "lng", lng);
		}

		String url = createUrl("p_getmsgdata", params);
		(new TaxiHttpRequest<ServerMessage>()).get(url, params, listener, new ServerMessage());
	}

	/**
	 * Requests a supplementary coupon for the oid held by TaxiOrderLooper. Coordinates follow the
	 * departure rule, using OrderHelper's sendable for the start point.
	 */
	public static void getSupplyCoupon(ResponseListener<TaxiSupplyCoupon> listener) {
		Sendable order = OrderHelper.getSendable();
		HttpParams params = HttpParams.newInstance();
		TaxiRequest.put(params, "token", TaxiRequest.getToken());
		TaxiRequest.put(params, "oid", TaxiOrderLooper.getInstance().getOid());
		TaxiRequest.put(params, "lat", DepartureHelper.isUseDepart()? order.getStartLatDouble(): LocationController.getInstance().getLatString());
		TaxiRequest.put(params, "lng", DepartureHelper.isUseDepart()? order.getStartLngDouble(): LocationController.getInstance().getLngString());
		TaxiRequest.put(params, "dlat", DepartureHelper.isUseDepart()? LocationController.getInstance().getLatString(): "");
		TaxiRequest.put(params, "dlng", DepartureHelper.isUseDepart()? LocationController.getInstance().getLngString(): "");
		TaxiRequest.put(params, "platform", 1);

		String url = TaxiRequest.createUrl("p_supplycoupon", params);
		LogUtil.d("supplycoupon", url + "?" + params);
		(new TaxiHttpRequest<TaxiSupplyCoupon>()).post(url, params, listener, new TaxiSupplyCoupon());
	}

	/**
	 * Copies a fixed set of shared field names from oldParams into a fresh HttpParams and returns
	 * them as a sorted query string; the url argument is not read. Keys missing or empty in
	 * oldParams are skipped, so params built by createUrl give no lat, lng or city_id, while those
	 * built by createPayUrl give no sig or cancel.
	 */
	public static String getTaxiBaseUrlParamString(String url, HttpParams oldParams) {
		HttpParams megedParams = HttpParams.newInstance();

		TaxiRequest.putCommonParam(oldParams, megedParams, "vcode");
		TaxiRequest.putCommonParam(oldParams, megedParams, "dviceid");
		TaxiRequest.putCommonParam(oldParams, megedParams, "appversion");
		TaxiRequest.putCommonParam(oldParams, megedParams, "model");
		TaxiRequest.putCommonParam(oldParams, megedParams, "os");
		TaxiRequest.putCommonParam(oldParams, megedParams, "imei");
		TaxiRequest.putCommonParam(oldParams, megedParams, "suuid");
		TaxiRequest.putCommonParam(oldParams, megedParams, "channel");
		TaxiRequest.putCommonParam(oldParams, megedParams, "datatype");
		TaxiRequest.putCommonParam(oldParams, megedParams, "sig");
		TaxiRequest.putCommonParam(oldParams, megedParams, "lat");
		TaxiRequest.putCommonParam(oldParams, megedParams, "lng");
		TaxiRequest.putCommonParam(oldParams, megedParams, "maptype");
		TaxiRequest.putCommonParam(oldParams, megedParams, "cancel");
		
		putCommonParam(oldParams, megedParams, "mac");
		putCommonParam(oldParams, megedParams, "cpu");
		putCommonParam(oldParams, megedParams, "android_id");
		putCommonParam(oldParams, megedParams, "uuid");
		putCommonParam(oldParams, megedParams, "city_id");
		putCommonParam(oldParams, megedParams, "networkType");

		return megedParams.getSortedUrlParamsString();
	}

	/**
	 * Token stored in Preferences; it is read at each call, so a login change applies to the next
	 * request.
	 */
	private static String getToken() {
		return Preferences.getInstance().getToken();
	}

	/**
	 * Pages through transactions starting at startId, with reqNo as the requested count.
	 */
	public static void getTrasactionList(int startId, int reqNo, ResponseListener<TaxiTransactionList> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "startid", startId);
		put(params, "reqno", reqNo);

		String url = createUrl("p_gettransactions", params);

		(new TaxiHttpRequest<TaxiTransactionList>()).get(url, params, listener,
				new TaxiTransactionList());
	}

	public static void logAddress(Address address, String searchText, boolean isStart,
			boolean isTypeI, boolean isHand, int postition, boolean isUseUser, String searchId) {
		int ordertype = isStart ? 0 : 1;
		int addrType = isTypeI ? 0 : 1;
		String sourcetype = address.getSource();
		LogUtil.d("searchId=" + searchId);
		// Confirming the user's own address forces ordertype 2 and replaces the address source
		// with "p_confirm".
		if (isUseUser) {
			ordertype = 2;
			sourcetype = "p_confirm";
		}

		// Applied after the isUseUser branch, so a hand-entered address always ends with addrtype
		// 0 and ordertype 2, whatever the other flags are.
		if (isHand) {
			addrType = 0;
			ordertype = 2;
		}

		HttpParams httpParams = HttpParams.newInstance();
		put(httpParams, "sourcetype", sourcetype);
		put(httpParams, "ordertype", ordertype);
		put(httpParams, "addrtype", addrType);
		put(httpParams, "displayname", address.getDisplayName());
		put(httpParams, "query", address.getKeyword());
		put(httpParams, "inputtext", searchText);
		put(httpParams, "address", address.getAddress());
		put(httpParams, "city_id", address.cityId);
		put(httpParams, "tag", address.tag);
		put(httpParams, "runtime", Utils.formatDate(TimeHelper.getOrderTime()));
		put(httpParams, "is_hand", String.valueOf(isUseUser ? 1 : 0));
		put(httpParams, "token", getToken());
		put(httpParams, "phone", Preferences.getInstance().getPhone());
		// The list position is sent one-based: position 0 goes out as selectid 1.
		put(httpParams, "selectid", postition + 1);
		put(httpParams, "lat", LocationHelper.getCurrentLatitudeString());
		put(httpParams, "lng", LocationHelper.getCurrentLongitudeString());
		put(httpParams, "sel_lat", address.lat);
		put(httpParams, "sel_lng", address.lng);

		put(httpParams, "searchid", searchId);
		// productline is 0 when the current business is Taxi and 1 for any other business.
		int productline = (OrderHelper.getBusiness() == Business.Taxi) ? 0 : 1;
		put(httpParams, "productline", productline);

		String url = createUrl("p_noticeaddress", httpParams);
		(new TaxiHttpRequest<BaseObject>()).get(url, httpParams, null, new BaseObject());
	}

	/**
	 * Same report with isUseUser fixed to false.
	 */
	public static void logSelectedAddress(Address address, String searchText, boolean isStart,
			boolean isTypeI, boolean isHand, int position, String searchId) {
		logAddress(address, searchText, isStart, isTypeI, isHand, position, false, searchId);
	}

	/**
	 * File overload: a null file adds nothing, and otherwise the file object itself is stored, to
	 * be sent as an upload part under the key.
	 */
	private static void put(HttpParams httpParams, String Key, File file) {
		if (file == null) {
			return;
		}
		httpParams.put(Key, file);
	}

	/**
	 * Converts any value with String.valueOf. When TextUtil.isEmpty reports the string empty, the
	 * key is skipped; otherwise the trimmed string is stored, so " 12 " is sent as "12".
	 */
	private static void put(HttpParams httpParams, String Key, Object value) {
		String va = String.valueOf(value);
		if (TextUtil.isEmpty(va)) {
			return;
		}
		httpParams.put(Key, va.trim());
	}

	/**
	 * Uses the value's string when non-empty and the default's string otherwise, and skips the key
	 * when both are empty; the chosen string is trimmed.
	 */
	private static void put(HttpParams httpParams, String key, Object value, Object defaultValue) {
		String val = String.valueOf(value);
		String def = String.valueOf(defaultValue);
		String put = TextUtil.isEmpty(val) ? def : val;
		if (TextUtil.isEmpty(put)) {
			return;
		}
		httpParams.put(key, put.trim());
	}

	/**
	 * Copies one key only when oldParams holds a non-empty value for it, trimmed, so absent keys
	 * never appear in the merged params.
	 */
	private static void putCommonParam(HttpParams oldParams, HttpParams megedParams, String key) {
		String value = oldParams.get(key);
		if (TextUtil.isEmpty(value)) {
			return;
		}
		megedParams.put(key, value.trim());
	}

	/**
	 * Re-dispatches an existing order with its tip, remark and optional wait time. Here trip_type
	 * comes from TaxiPreferences, and the input-type check used by createRealtimeOrder is not
	 * applied.
	 */
	public static void resendOrder(TaxiOrder selectTaxiOrder,
			ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "oid", selectTaxiOrder.getOid());
		put(params, "tip", selectTaxiOrder.getTipParam());

		if (selectTaxiOrder.getWaitTime() > 0) {
			put(params, "extra_waittime", selectTaxiOrder.getWaitTime());
		}

		if (TaxiPreferences.getInstance().isOpenShareTrip()
				&& selectTaxiOrder.getOrderTypeInt() == OrderType.Realtime.getIntValue()) {
			put(params, "trip_type", TaxiPreferences.getInstance().getCarPoolType());
		}

		put(params, "isnew_extra", "1");
		put(params, "extra_info", selectTaxiOrder.getRemark());


		if(Constant.virutalMobile.isShow()&&Constant.virutalMobile.isSupport()){
			put(params,"virtual_mobile_status",Preferences.getInstance().getVirtualStatus());
		}

		// maptype is set here and set again by createUrl with the same value.
		put(params, "maptype", MAP_TYPE);
		// Same departure rule as the other order calls, applied to the passed order rather than
		// the current one.
		put(params, "lat", DepartureHelper.isUseDepart()? selectTaxiOrder.getStartLatDouble(): LocationController.getInstance().getLatString());
		put(params, "lng", DepartureHelper.isUseDepart()? selectTaxiOrder.getStartLngDouble(): LocationController.getInstance().getLngString());
		put(params, "dlat", DepartureHelper.isUseDepart()? LocationController.getInstance().getLatString(): "");
		put(params, "dlng", DepartureHelper.isUseDepart()? LocationController.getInstance().getLngString(): "");
		put(params, "accuracy", LocationController.getInstance().getAccuracy());

		String url = createUrl("p_recall", params);
		(new TaxiHttpRequest<BaseObject>()).post(url, params, listener, new BaseObject());
	}

	/**
	 * 发送app信息log
	 *
	 * @param string
	 */
	public static void sendAppInfoLog(String string, ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "ostype", "2");
		put(params, "usertype", "3");
		put(params, "app_list", string);
		String url = createUrl("p_gettracelog", params);
		LogUtil.d("--------sendAppInfolog:" + url + " " + params.toString());
		(new TaxiHttpRequest<BaseObject>()).post(url, params, listener, new BaseObject());
	}

	/**
	 * Fire-and-forget report of a call placed to the given number for an order. It goes through
	 * CommonHttpRequest with no listener.
	 */
	public static void sendOnlineLog(String orderID, String DialTel) {
		HttpParams httpParams = HttpParams.newInstance();
		put(httpParams, "token", getToken());
		put(httpParams, "phonesrc", Preferences.getInstance().getPhone());
		put(httpParams, "phonetarget", DialTel);
		put(httpParams, "type", "callfrompass");
		put(httpParams, "oid", orderID);
		put(httpParams, "lng", LocationHelper.getCurrentLongitudeString());
		put(httpParams, "lat", LocationHelper.getCurrentLatitudeString());
		put(httpParams, "maptype", MAP_TYPE);

		String url = createUrl("onlinelog", httpParams);
		(new CommonHttpRequest<BaseObject>()).get(url, httpParams, null, new BaseObject());
	}

	/**
	 * 上报某个点的坐标
	 */
	public static void sendPosition(String lat, String lng, String orderId) {
		HttpParams httpParams = HttpParams.newInstance();
		put(httpParams, "token", getToken());
		put(httpParams, "orderid", orderId);
		put(httpParams, "lat", lat);
		put(httpParams, "lng", lng);

		String url = createUrl("p_logloc", httpParams);

		(new TaxiHttpRequest<BaseObject>()).get(url, httpParams, null, new BaseObject());
	}

	/**
	 * 上传log文件
	 */
	public static void sendlog(String path,ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "ostype", "2");
		put(params, "usertype", "3");
		put(params, "__x_log", new File(path));
		String url = createUrl("p_gettracelog", params);
		LogUtil.d("--------sendnetlog:" + url + " " + params.toString());
		(new TaxiHttpRequest<BaseObject>()).post(url, params, listener, new BaseObject());
	}

	/**
	 * 通知服务器更新订单关联
	 *
	 * @param oid
	 * @param type
	 */
	public static void updateRelation(String oid, String type, ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "oid", oid);
		put(params, "type", type);
		String url = createUrl("p_push_relation", params);
		(new TaxiHttpRequest<BaseObject>()).get(url, params, listener, new BaseObject());
	}

	/**
	 * 向服务器上传Cid
	 */
	public static void uploadCid() {
		final String cid = Preferences.getInstance().getClientIdString();
		String token = getToken();

		LogUtil.d("-----------------update cid:" + cid);
		HttpParams params = HttpParams.newInstance();
		put(params, "token", token);
		put(params, "cid", cid);
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "lat", Preferences.getInstance().getMyLat());
		put(params, "lng", Preferences.getInstance().getMyLng());
		put(params, "brand_id", Preferences.getInstance().getMiPushRegId());
		put(params, "brand", "xiaomi");
		String url = createUrl("p_cidcollector", params);

		(new TaxiHttpRequest<BaseObject>()).get(url, params, new ResponseListener<BaseObject>() {

			@Override
			public void onFinish(BaseObject baseObject) {
				super.onFinish(baseObject);
				
			}
			
		}, new BaseObject());
	}

	/**
	 * 向服务器上传Cid
	 */
	public static void uploadCid(String cid) {
		HttpParams params = HttpParams.newInstance();
		put(params, "cid", cid);
		put(params, "lat", Preferences.getInstance().getMyLat());
		put(params, "lng", Preferences.getInstance().getMyLng());
		put(params, "brand_id", Preferences.getInstance().getMiPushRegId());
		put(params, "brand", "xiaomi");
		String url = createUrl("p_cidcollector", params);

		(new TaxiHttpRequest<BaseObject>()).get(url, params, new ResponseListener<BaseObject>() {

			@Override
			public void onFinish(BaseObject baseObject) {
				super.onFinish(baseObject);

			}

		}, new BaseObject());
	}
}

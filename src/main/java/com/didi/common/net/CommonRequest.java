/*
 * Builds and sends the app's HTTP calls as static one-shot methods; a few more methods only build
 * URLs. Most request methods fill the HttpParams returned by HttpParams.newInstance with their own
 * fields through put. They then pass it to one of the create*Url builders. The builder adds
 * device, version, city and often location fields plus a sig computed over what is present so far,
 * and returns the endpoint URL. The method then issues a CommonHttpRequest get or post with the
 * caller's listener and a new model instance. Token, phone and stored coordinates are read from
 * the Preferences singleton on each call, so every request reflects the state at call time.
 */
package com.didi.common.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.didi.beatles.utils.BtsHttpFileUtils;
import com.didi.car.helper.CarNotificationCountHelper;
import com.didi.car.model.CarGuideList;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.database.Contact;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.helper.TimeHelper;
import com.didi.common.model.ActivityData;
import com.didi.common.model.ActivityShare;
import com.didi.common.model.AddressList;
import com.didi.common.model.AdvertisementList;
import com.didi.common.model.BaseObject;
import com.didi.common.model.BusinessConfig;
import com.didi.common.model.CityIndexList;
import com.didi.common.model.CommonBizConfig;
import com.didi.common.model.CommonBizPlugConfig;
import com.didi.common.model.CommonConfig;
import com.didi.common.model.CommonGame;
import com.didi.common.model.CommonSMSCode;
import com.didi.common.model.CommonToken;
import com.didi.common.model.CommonUpdateConfig;
import com.didi.common.model.CommonVirtualMobile;
import com.didi.common.model.DnsConfig;
import com.didi.common.model.MessageHasNew;
import com.didi.common.model.NearDrivers;
import com.didi.common.model.OrderHistory;
import com.didi.common.model.OrderHistoryList;
import com.didi.common.model.PoiList;
import com.didi.common.model.RecoveryConfig;
import com.didi.common.model.VoucherRedPointData;
import com.didi.common.ui.userinfo.AgeList;
import com.didi.common.ui.userinfo.TradeList;
import com.didi.common.ui.userinfo.UploadAvatarResult;
import com.didi.common.ui.userinfo.UserInfo;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.DesEncryptUtils;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.Signature;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TimeUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.protobuffer.Product;
import com.didi.frame.protobuffer.Role;
import com.didi.map.modle.LineLatLng;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.lib.SecurityLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;

/**
 * Holds no instance state: every member is static, and the two URL fields are set once by the
 * static initializer below.
 */
public class CommonRequest {

	/**
	 * Root for most request paths; read by createCommonUrl, createCommonPushUrl,
	 * createCommonReverseGeoTopUrl, createDepartureUrl, getMyWallet, getNoticeUrl and
	 * sendTracelog. It is public and non-final, so reassigning it redirects every later request
	 * built from it.
	 */
	public static String BASE_COMMON_URL;
	/**
	 * Used only by doGetDNSHost, which sends to it as is without appending a path.
	 */
	public static String DNS_URL;
	/**
	 * Sent as maptype by every builder, by doGetDNSHost, doQueryHasNewMsg and sendTracelog.
	 */
	public static final String MAP_TYPE = "soso";

	static {
		// server
		if (BtsHttpFileUtils.isActionLocation()) {
			// When BtsHttpFileUtils.isActionLocation() reports true, the base URL is read from its
			// map under the key common instead of the fixed host below.
			BASE_COMMON_URL = BtsHttpFileUtils.map.get("common");
		} else {
			BASE_COMMON_URL = "http://common.taxiapp.example/";
		}
		DNS_URL =  "http://hdns.taxiapp.example/host";
	}

	/**
	 * Registers the current token and phone on passenger/addpush; the caller gets no callback.
	 * Only onFinish is overridden: when the response is not available, the notification count kept
	 * by CarNotificationCountHelper is reset, and every other outcome is left to the
	 * ResponseListener defaults.
	 */
	public static void addPushUser() {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		String paramsUrl = createCommonUrl("passenger/addpush", params);
		CommonHttpRequest<BaseObject> tokenReq = new CommonHttpRequest<BaseObject>();
		tokenReq.get(paramsUrl, params, new ResponseListener<BaseObject>() {
			public void onFinish(BaseObject response) {
				if (!response.isAvailable()) {
					new CarNotificationCountHelper(BaseApplication.getAppContext()).resetNotification();
				}
			};
		}, new BaseObject());
	}

	/**
	 * 登录
	 * 
	 * @param cell
	 * @param ticket
	 * @param lat
	 * @param lng
	 * @param responseListener
	 */
	public static void commonLogin(String cell, String ticket, String lat, String lng,
			ResponseListener<CommonToken> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "cell", cell);
		put(params, "ticket", ticket);
		put(params, "lat", lat);
		put(params, "lng", lng);
		// platform 1 and ostype 2 are fixed numbers that put turns into the text 1 and 2;
		// sendLocationCallNearDrivers sends the same pair with cid.
		put(params, "platform", 1);
		put(params, "ostype", 2);
		put(params, "cid", Preferences.getInstance().getClientIdString());
		String paramsUrl = createCommonUrl("passenger/login", params);
		CommonHttpRequest<CommonToken> loginReq = new CommonHttpRequest<CommonToken>();
		// Sent as POST, unlike most calls here, with a new CommonToken as the model instance
		// handed to the request.
		loginReq.post(paramsUrl, params, responseListener, new CommonToken());
	}

	private static String createCommonPushUrl(String path, HttpParams params) {
		// Adds the shared device and app fields and returns BASE_COMMON_URL plus path. Unlike
		// createCommonUrl it sends no channel and adds no lng or lat, so the caller's coordinates
		// are the only ones in the request; its one caller here is sendLocationCallNearDrivers.
		put(params, "vcode", Utils.getVersionCode());
		put(params, "dviceid", SecurityLib.getDeviceId());
		put(params, "deviceid", SecurityLib.getDeviceId());
		put(params, "appversion", Utils.getCurrentVersion());
		put(params, "model", Utils.getModel());
		put(params, "os", Build.VERSION.RELEASE);
		put(params, "imei", Utils.getIMEI());
		put(params, "suuid", SUUIDHelper.getDiDiSUUID());
		put(params, "datatype", 1);
		// cancel is derived, not read: the lower-cased MD5 of the SUUID joined to
		// Constant.SIGN_KEY, prefixed with the word test. The same formula is used by every
		// builder that sends cancel.
		put(params, "cancel", "test" + MD5.toMD5(SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY).toLowerCase());
		put(params, "maptype", MAP_TYPE);
		put(params, "city_id", Preferences.getInstance().getCurrentCityId());
		// sig is computed from params as they stand at this point, so caller fields must be put
		// before the builder is called; pixels, mac, cpu, android_id, networkType and uuid are
		// added after it and cannot be part of it.
		put(params, "sig", Signature.generateSignature(params));
		put(params, "pixels", Constant.SCREEN_PIXELS);
		put(params, "mac", Constant.MAC);
		put(params, "cpu", Constant.CPU_ID);
		put(params, "android_id", Constant.ANDROID_ID);
		put(params, "networkType", Utils.getNetworkType());
		put(params, "uuid", Constant.MD5_SERIALNO);
		LogUtil.d("createCommonPushUrl imei: " + Utils.getIMEI());
		return BASE_COMMON_URL + path;
	}


    /**
     * 用于通用逆地址查询请求的传参
     * @param path
     * @param params
     * @return
     */
    private static String createCommonReverseGeoTopUrl(String path, HttpParams params) {
        // Same fields as createCommonUrl, in the same order, except that no lng or lat is added or
        // replaced, so getHotSubPoi's curLat and curLng are exactly what the server receives.
        put(params, "vcode", Utils.getVersionCode());
        put(params, "dviceid", SecurityLib.getDeviceId());
        put(params, "deviceid", SecurityLib.getDeviceId());
        put(params, "appversion", Utils.getCurrentVersion());
        put(params, "model", Utils.getModel());
        put(params, "os", Build.VERSION.RELEASE);
        put(params, "imei", Utils.getIMEI());
        put(params, "suuid", SUUIDHelper.getDiDiSUUID());
        put(params, "channel", MarketChannelHelper.getChannelID());
        put(params, "datatype", 1);
        put(params, "cancel", "test" + MD5.toMD5(SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY).toLowerCase());
        put(params, "maptype", MAP_TYPE);
        put(params, "city_id", Preferences.getInstance().getCurrentCityId());
        put(params, "sig", Signature.generateSignature(params));
        put(params, "pixels", Constant.SCREEN_PIXELS);
        put(params, "mac", Constant.MAC);
        put(params, "cpu", Constant.CPU_ID);
        put(params, "android_id", Constant.ANDROID_ID);
        put(params, "networkType", Utils.getNetworkType());
        put(params, "uuid", Constant.MD5_SERIALNO);
        return BASE_COMMON_URL + path;
    }

	private static String createCommonSmsGw(String path, HttpParams params) {
		// Fills the same fields as createCommonUrl and adds role 1 after the signature. It returns
		// a URL on a fixed SMS gateway host instead of one under BASE_COMMON_URL;
		// getServiceCodeChannel is its caller here.
		put(params, "vcode", Utils.getVersionCode());
		put(params, "dviceid", SecurityLib.getDeviceId());
		put(params, "deviceid", SecurityLib.getDeviceId());
		put(params, "appversion", Utils.getCurrentVersion());
		put(params, "model", Utils.getModel());
		put(params, "os", Build.VERSION.RELEASE);
		put(params, "imei", Utils.getIMEI());
		put(params, "suuid", SUUIDHelper.getDiDiSUUID());
		put(params, "channel", MarketChannelHelper.getChannelID());
		put(params, "datatype", 1);
		put(params, "cancel", "test" + MD5.toMD5(SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY).toLowerCase());
		put(params, "maptype", MAP_TYPE);

		// Same fav/update exception as createCommonUrl; with the getloginsms path passed by
		// getServiceCodeChannel the location branch below runs.
		if (path.equals("fav/update")) {

		} else {

			// 如果经纬度为空，则传传递最后一次存储的经纬度
			if ("0.0".equals(LocationHelper.getCurrentLongitudeString())) {
				put(params, "lng", Preferences.getInstance().getLongitudeString());
			} else {
				put(params, "lng", LocationHelper.getCurrentLongitudeString());
			}

			if ("0.0".equals(LocationHelper.getCurrentLatitudeString())) {
				put(params, "lat", Preferences.getInstance().getLatitudeString());
			} else {
				put(params, "lat", LocationHelper.getCurrentLatitudeString());
			}
		}

		put(params, "city_id", Preferences.getInstance().getCurrentCityId());
		// Signed before pixels, mac, cpu, android_id, networkType, uuid and role are added.
		put(params, "sig", Signature.generateSignature(params));

		put(params, "pixels", Constant.SCREEN_PIXELS);
		put(params, "mac", Constant.MAC);
		put(params, "cpu", Constant.CPU_ID);
		put(params, "android_id", Constant.ANDROID_ID);
		put(params, "networkType", Utils.getNetworkType());
		put(params, "uuid", Constant.MD5_SERIALNO);
		put(params, "role", "1");
		// Host is fixed here rather than taken from BASE_COMMON_URL, so the static initializer's
		// choice does not affect this request.
		return "http://smsgw.taxiapp.example/" + path;
	}

	/**
	 * 拼接请求路径字符串
	 */
	private static String createCommonUrl(String path, HttpParams params) {
		// The builder used by most requests. It writes into the caller's params, so that same
		// object must be handed to the request afterwards. Any field the caller wants covered by
		// sig has to be put before this call.
		put(params, "vcode", Utils.getVersionCode());
		put(params, "dviceid", SecurityLib.getDeviceId());
		put(params, "deviceid", SecurityLib.getDeviceId());
		put(params, "appversion", Utils.getCurrentVersion());
		put(params, "model", Utils.getModel());
		put(params, "os", Build.VERSION.RELEASE);
		put(params, "imei", Utils.getIMEI());
		put(params, "suuid", SUUIDHelper.getDiDiSUUID());
		put(params, "channel", MarketChannelHelper.getChannelID());
		put(params, "datatype", 1);
		put(params, "cancel", "test" + MD5.toMD5(SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY).toLowerCase());
		put(params, "maptype", MAP_TYPE);
		
		// The empty branch for fav/update leaves lng and lat as the caller set them, so
		// editCommenAddress sends the edited address's coordinates instead of the device's.
		if (path.equals("fav/update")) {
			
		} else {

			// 如果经纬度为空，则传传递最后一次存储的经纬度
		    if ("0.0".equals(LocationHelper.getCurrentLongitudeString())) {
                put(params, "lng", Preferences.getInstance().getLongitudeString());
			} else {
                put(params, "lng", LocationHelper.getCurrentLongitudeString());
			}

		    if ("0.0".equals(LocationHelper.getCurrentLatitudeString())) {
				put(params, "lat", Preferences.getInstance().getLatitudeString());
			} else {
				put(params, "lat", LocationHelper.getCurrentLatitudeString());
			}
		}
		
		// city_id always comes from Preferences here; editCommenAddress puts its own city_id
		// earlier under the same key, and HttpParams.put decides which value is kept.
		put(params, "city_id", Preferences.getInstance().getCurrentCityId());
		// sig covers the caller's fields and everything above; the six device fields below come
		// after it.
		put(params, "sig", Signature.generateSignature(params));

		put(params, "pixels", Constant.SCREEN_PIXELS);
		put(params, "mac", Constant.MAC);
		put(params, "cpu", Constant.CPU_ID);
		put(params, "android_id", Constant.ANDROID_ID);
		put(params, "networkType", Utils.getNetworkType());
		put(params, "uuid", Constant.MD5_SERIALNO);
		return BASE_COMMON_URL + path;
	}

	/**
	 * 拼接请求路径字符串
	 */
	private static String createDepartureUrl(String path, HttpParams params) {
		// Lighter builder used by getDepartureAddress. It sends no deviceid, cancel, city_id,
		// pixels, networkType or location fields, and puts sig last, so mac, cpu, android_id and
		// uuid are present when it is computed. The caller's lat and lng pass through untouched.
		put(params, "vcode", Utils.getVersionCode());
		put(params, "dviceid", SecurityLib.getDeviceId());
		put(params, "appversion", Utils.getCurrentVersion());
		put(params, "model", Utils.getModel());
		put(params, "os", Build.VERSION.RELEASE);
		put(params, "imei", Utils.getIMEI());
		put(params, "suuid", SUUIDHelper.getDiDiSUUID());
		put(params, "channel", MarketChannelHelper.getChannelID());
		put(params, "datatype", 1);
		put(params, "maptype", MAP_TYPE);

		put(params, "mac", Constant.MAC);
		put(params, "cpu", Constant.CPU_ID);
		put(params, "android_id", Constant.ANDROID_ID);
		put(params, "uuid", Constant.MD5_SERIALNO);

		put(params, "sig", Signature.generateSignature(params));
		return BASE_COMMON_URL + path;
	}

	/**
	 * 删除订单
	 * 
	 * @param responseListener
	 * @param orderlist
	 */
	public static void deleteOrders(ResponseListener<BaseObject> responseListener, List<OrderHistory> orderlist) {
		// Each order becomes oid_product followed by a comma; orders (oid 11, product 1) and (oid
		// 12, product 3) give 11_1,12_3, before the trim below. orderlist must not be null, or the
		// for-each throws.
		StringBuffer oids = new StringBuffer();
		for (OrderHistory order : orderlist) {
			oids.append(order.oid + "_" + order.product).append(",");
		}

		// Removes only the trailing comma. An empty list leaves the buffer empty, so the trim is
		// skipped and the empty oid text goes through put's emptiness check.
		if (!TextUtils.isEmpty(oids)) {
			oids.deleteCharAt(oids.length() - 1);
		}

		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "oid", oids.toString());
		String paramsUrl = createCommonUrl("passenger/deleteorder", params);
		CommonHttpRequest<BaseObject> orderInfoReq = new CommonHttpRequest<BaseObject>();
		orderInfoReq.get(paramsUrl, params, responseListener, new BaseObject());
	}

	/**
	 * 发送意见反馈
	 * 
	 * @param feedback
	 * @param type
	 * @param responseListener
	 */
	public static void doFeedback(String feedback, String type, ResponseListener<BaseObject> responseListener) {

		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		// area carries the type argument as text; type + "" turns null into the text null.
		put(params, "area", type + "");
		put(params, "feedback", feedback);
		String paramsUrl = createCommonUrl("passenger/feedback", params);
		CommonHttpRequest<BaseObject> feedbackReq = new CommonHttpRequest<BaseObject>();
		feedbackReq.get(paramsUrl, params, responseListener, new BaseObject());

	}

	/**
	 * 获取活动信息
	 * 
	 * @param listener
	 */
	public static void doGetActivityInfo(ResponseListener<ActivityData> listener) {
		// Reads the current fix without the 0.0 fallback; createCommonUrl then puts lng and lat
		// again under the same keys, with its own fallback.
		String lng = LocationHelper.getCurrentLongitudeString();
		String lat = LocationHelper.getCurrentLatitudeString();

		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		put(params, "lng", lng);
		put(params, "lat", lat);
		String paramsUrl = createCommonUrl("ad/get", params);
		CommonHttpRequest<ActivityData> feedbackReq = new CommonHttpRequest<ActivityData>();
		feedbackReq.get(paramsUrl, params, listener, new ActivityData());
	}

	/**
	 * 获取dns地址
	 * 
	 * @param listener
	 */
	public static void doGetDNSHost(ResponseListener<DnsConfig> listener) {
		// Builds the full parameter set inline and sends it to DNS_URL with no path. Compared with
		// createCommonUrl it has no cancel field and no stored-coordinate fallback. token, phone,
		// lng and lat go in first and so are present when sig is computed.
		String lng = LocationHelper.getCurrentLongitudeString();
		String lat = LocationHelper.getCurrentLatitudeString();

		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		put(params, "lng", lng);
		put(params, "lat", lat);

		put(params, "vcode", Utils.getVersionCode());
		put(params, "dviceid", SecurityLib.getDeviceId());
		put(params, "deviceid", SecurityLib.getDeviceId());
		put(params, "appversion", Utils.getCurrentVersion());
		put(params, "model", Utils.getModel());
		put(params, "os", Build.VERSION.RELEASE);
		put(params, "imei", Utils.getIMEI());
		put(params, "suuid", SUUIDHelper.getDiDiSUUID());
		put(params, "channel", MarketChannelHelper.getChannelID());
		put(params, "datatype", 1);
		put(params, "maptype", MAP_TYPE);
		put(params, "city_id", Preferences.getInstance().getCurrentCityId());
		put(params, "sig", Signature.generateSignature(params));
		put(params, "pixels", Constant.SCREEN_PIXELS);
		put(params, "mac", Constant.MAC);
		put(params, "cpu", Constant.CPU_ID);
		put(params, "android_id", Constant.ANDROID_ID);
		put(params, "networkType", Utils.getNetworkType());
		put(params, "uuid", Constant.MD5_SERIALNO);

		String paramsUrl = DNS_URL;
		CommonHttpRequest<DnsConfig> dnsReq = new CommonHttpRequest<DnsConfig>();
		dnsReq.get(paramsUrl, params, listener, new DnsConfig());
		return;
	}

	/**
	 * 检测有无新消息
	 */
	public static void doQueryHasNewMsg(ResponseListener<MessageHasNew> listener) {

		HttpParams params = HttpParams.newInstance();

		// The city here comes from LocationHelper, while the builders take city_id from
		// Preferences.
		String cityId = LocationHelper.getCurrentCityId();
		String token = getToken();
		String phone = Preferences.getInstance().getPhone();
		// Returns before any request when city, token or phone is empty, so the listener is never
		// called in that case. The log shows *** in place of a token but prints city and phone.
		if (TextUtil.isEmpty(cityId) || TextUtil.isEmpty(token) || TextUtil.isEmpty(phone)) {
			LogUtil.d("doQuery", "查询消息中心红点，cityId=" + cityId + "  token=" + (TextUtil.isEmpty(token) ? "" : "***")
					+ " phone=" + phone);
			return;
		}

		put(params, "token", getToken());
		put(params, "city_id", cityId);
		// The phone is passed through DesEncryptUtils.encode before sending; the emptiness check
		// above tested the raw stored value.
		put(params, "phone", DesEncryptUtils.encode("CHANGEME",Preferences.getInstance().getPhone()));
		put(params, "area", Preferences.getInstance().getCurrentCity());
		put(params, "platform", 1);
		put(params, "vcode", Utils.getVersionCode());
		put(params, "dviceid", SecurityLib.getDeviceId());
		put(params, "appversion", Utils.getCurrentVersion());
		put(params, "model", Utils.getModel());
		put(params, "os", Build.VERSION.RELEASE);
		put(params, "imei", Utils.getIMEI());
		put(params, "suuid", SUUIDHelper.getDiDiSUUID());
		put(params, "channel", MarketChannelHelper.getChannelID());
		put(params, "datatype", 1);
		put(params, "maptype", MAP_TYPE);
		// Signed after token, city, phone, area, platform and the identity fields; the device
		// fields below are added after it.
		put(params, "sig", Signature.generateSignature(params));
		put(params, "pixels", Constant.SCREEN_PIXELS);
		put(params, "mac", Constant.MAC);
		put(params, "cpu", Constant.CPU_ID);
		put(params, "android_id", Constant.ANDROID_ID);
		put(params, "networkType", Utils.getNetworkType());
		put(params, "uuid", Constant.MD5_SERIALNO);

		// Target comes from Constant.NOTICE_QUERYHASNEWMSG, not from BASE_COMMON_URL.
		String paramsUrl = Constant.NOTICE_QUERYHASNEWMSG;
		LogUtil.d("hasNewMessage", paramsUrl + params.toString());
		CommonHttpRequest<MessageHasNew> advReq = new CommonHttpRequest<MessageHasNew>();
		advReq.get(paramsUrl, params, listener, new MessageHasNew());
		return;
	}

	/**
	 * 兜底接口------订单找回
	 * 
	 * @param responseListener
	 */
	public static void doRecoveryCheck(ResponseListener<RecoveryConfig> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		// Only the token is specific to this call; every other field comes from createCommonUrl.
		String paramsUrl = createCommonUrl("passenger/orderrecover", params);
		CommonHttpRequest<RecoveryConfig> orderInfoReq = new CommonHttpRequest<RecoveryConfig>();
		orderInfoReq.get(paramsUrl, params, responseListener, new RecoveryConfig());
		return;
	}

	/**
	 * 发送短信推荐
	 * 
	 * @param contacts
	 * @param listener
	 */
	public static boolean doSmsRecommend(HashSet<Contact> contacts, ResponseListener<BaseObject> listener) {
		// Returns false and sends nothing when CollectionUtil.isEmpty reports the set empty. True
		// means only that the POST was issued, not that it succeeded.
		if (CollectionUtil.isEmpty(contacts)) {
			return false;
		}

		// 拼装phonestr,namestr
		StringBuffer phoneBuffer = new StringBuffer();
		StringBuffer nameBuffer = new StringBuffer();

		Iterator<Contact> iterator = contacts.iterator();
		// Phone and name are appended in the same step, so position n in phonestr matches position
		// n in namestr. For contacts A (111) and B (222) the result is 111:222 and A:B, in HashSet
		// iteration order, which is not fixed. Null entries are skipped.
		while (iterator.hasNext()) {
			Contact contact = iterator.next();
			if (contact != null) {
				phoneBuffer.append(contact.getContactNumber());
				nameBuffer.append(contact.getContactName());
				// A colon is added only when another element follows; break at the last element
				// ends the loop where hasNext would end it anyway.
				if (iterator.hasNext()) {
					phoneBuffer.append(":");
					nameBuffer.append(":");
				} else {
					break;
				}
			}
		}

		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "phonestr", phoneBuffer.toString());
		put(params, "namestr", nameBuffer.toString());

		String paramsUrl = createCommonUrl("passenger/recommend", params);
		CommonHttpRequest<BaseObject> commonUpdate = new CommonHttpRequest<BaseObject>();
		commonUpdate.post(paramsUrl, params, listener, new BaseObject());
		return true;
	}

	/**
	 * 检测客户端公共配置信息
	 * 
	 * @param md5
	 */
	public static void doUpdate(ResponseListener<CommonUpdateConfig> responseListener, String md5) {
		HttpParams params = HttpParams.newInstance();
		put(params, "apptype", "1");
		// md5 is passed through as given; put skips it when TextUtil.isEmpty reports it empty, and
		// then no md5 field is sent.
		put(params, "md5", md5);
		String paramsUrl = createCommonUrl("config/update", params);
		CommonHttpRequest<CommonUpdateConfig> commonUpdate = new CommonHttpRequest<CommonUpdateConfig>();
		commonUpdate.get(paramsUrl, params, responseListener, new CommonUpdateConfig());
		return;
	}

	public static void editCommenAddress(String name, String type, int cityId, String uid, String address,
			String longtitude, String latitude, int cotype, ResponseListener<BaseObject> responseListener) {
		// Saves a favourite address through fav/update. Because createCommonUrl skips its location
		// branch for this path, the lng and lat sent are the longtitude and latitude arguments,
		// not the device fix.
		HttpParams params = HttpParams.newInstance();

		put(params, "token", getToken());
		put(params, "name", name);
		put(params, "displayname", type);
		put(params, "city_id", cityId);
		put(params, "uid", uid);
		// An empty address falls back to type, which is also sent as displayname; address "" with
		// type Home sends addr Home.
		address = TextUtil.isEmpty(address) ? type : address;
		put(params, "addr", address);
		put(params, "lat", latitude);
		put(params, "lng", longtitude);
		put(params, "cotype", cotype);
		String paramsUrl = createCommonUrl("fav/update", params);
		CommonHttpRequest<BaseObject> updateReq = new CommonHttpRequest<BaseObject>();
		updateReq.post(paramsUrl, params, responseListener, new BaseObject());
	}

	/**
	 * 获取分享信息
	 * 
	 * @param
	 */
	public static void getActivityShare(String sHareinfoVersion, ResponseListener<ActivityShare> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		// The raw current fix is put here; createCommonUrl later applies its 0.0 fallback under
		// the same keys.
		put(params, "lng", LocationHelper.getCurrentLongitudeString());
		put(params, "lat", LocationHelper.getCurrentLatitudeString());
		put(params, "source", sHareinfoVersion);
		String paramsUrl = createCommonUrl("ad/share", params);
		TraceDebugLog.debugLog("getActiviyShare ad/share params:" + params.toString());
		CommonHttpRequest<ActivityShare> commonUpdate = new CommonHttpRequest<ActivityShare>();
		commonUpdate.get(paramsUrl, params, responseListener, new ActivityShare());
	}

	/**
	 * 获取常用地址列表
	 * 
	 * @param responseListener
	 */
	public static void getAddrLists(ResponseListener<AddressList> responseListener) {
		HttpParams params = HttpParams.newInstance();
		// Logs only whether a token exists, printing *** instead of the value.
		LogUtil.d("token=" + (TextUtil.isEmpty(getToken()) ? "" : "***"));
		put(params, "token", getToken());
		String paramsUrl = createCommonUrl("fav/gets", params);
		CommonHttpRequest<AddressList> addrReq = new CommonHttpRequest<AddressList>();
		// Sent as POST; the token is the only field specific to this call.
		addrReq.post(paramsUrl, params, responseListener, new AddressList());
	}

	/**
	 * 获取推荐地址列表
	 * 
	 * @param responseListener
	 */
	public static void getAddrRecommend(boolean isNow, String cityId, boolean isTopOnly,
			ResponseListener<PoiList> responseListener) {
		String curFromAddr = LocationHelper.getStartAddressTitle();
		String curToAddr = LocationHelper.getEndAddressTitle();

		// setuptime is the current time for an immediate order, otherwise TimeHelper's order time;
		// either is formatted by TimeUtil.formatDate.
		long setuptime = (isNow == true) ? System.currentTimeMillis() : TimeHelper.getOrderTime();
		// qtype is 0 when only top results are wanted and 1 otherwise.
		int qtype = (isTopOnly == true) ? 0 : 1;

		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "setuptime", TimeUtil.formatDate(setuptime));
		put(params, "area", cityId);
		put(params, "from", curFromAddr);
		put(params, "to", curToAddr);
		// These coordinates come from LocationController; createCommonUrl then puts lng and lat
		// again from LocationHelper or Preferences under the same keys.
		put(params, "lat", LocationController.getInstance().getLatString());
		put(params, "lng", LocationController.getInstance().getLngString());
		put(params, "qtype", qtype);
		put(params, "phone", getPhone());
		// productline is 0 for the Taxi business and 1 for any other; getHotSubPoi,
		// getPoiSuggestion, searchPoi, getVirtualMobile and setVirutalMobileStatus repeat the same
		// mapping.
		int productline = 0;
		if (OrderHelper.getBusiness() == Business.Taxi) {
			productline = 0;
		} else {
			productline = 1;
		}
		put(params, "productline", productline);
		String paramsUrl = createCommonUrl("geo/addressrecommend", params);

		// The model instance handed to the request carries type 3. getPoiSuggestion sets 1 and
		// searchPoi leaves the default, so the three requests pass differently tagged PoiList
		// objects.
		PoiList loginInfo = new PoiList();
		loginInfo.type = 3;

		CommonHttpRequest<PoiList> addrReq = new CommonHttpRequest<PoiList>();
		addrReq.get(paramsUrl, params, responseListener, loginInfo);
	}

	/**
	 * 广告图片
	 * 
	 * @param responseListener
	 */
	public static void getAdvertisementList(ResponseListener<AdvertisementList> responseListener) {
		HttpParams advertisementParams = HttpParams.newInstance();
		put(advertisementParams, "token", getToken());
		// appversion here is the stored advertisement version; createCommonUrl then puts
		// appversion again with the app's current version under the same key.
		put(advertisementParams, "appversion", Preferences.getInstance().getAdvertisementVersion());
		// Uses LocationHelper.getLongitudeString and getLatitudeString, not the getCurrent
		// variants used by several other methods.
		put(advertisementParams, "lng", LocationHelper.getLongitudeString());
		put(advertisementParams, "lat", LocationHelper.getLatitudeString());
		String paramsUrl = createCommonUrl("config/start", advertisementParams);
		CommonHttpRequest<AdvertisementList> advReq = new CommonHttpRequest<AdvertisementList>();
		advReq.get(paramsUrl, advertisementParams, responseListener, new AdvertisementList());
		return;
	}

	public static void getAgeList(ResponseListener<AgeList> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		// list_type 2 on the shared comm/api/getcfglist path is read into an AgeList; getTradeList
		// sends 1 for a TradeList.
		put(params, "list_type", 2);
		String url = createCommonUrl("comm/api/getcfglist", params);
		CommonHttpRequest<AgeList> orderInfoReq = new CommonHttpRequest<AgeList>();
		orderInfoReq.get(url, params, responseListener, new AgeList());
	}

	/**
	 * 获取有效地址信息
	 * 
	 * @param responseListener
	 */
	public static void getAvailabeAddress(int mRole, int toponly, ResponseListener<AddressList> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "lat", LocationController.getInstance().getLatString());
		put(params, "lng", LocationController.getInstance().getLngString());
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		// productline carries the mRole argument unchanged, without the Taxi mapping used
		// elsewhere.
		put(params, "productline", mRole);
		put(params, "toponly", toponly);
		put(params, "accuracy", LocationController.getInstance().getAccuracy());
		// appcityid is the city of the current address list, or 0 when LocationHelper has none
		// yet.
		if (LocationHelper.getCurrentAddressList() != null) {
			put(params, "appcityid", LocationHelper.getCurrentAddressList().getCityId());
		} else {
			put(params, "appcityid", "0");
		}

		String paramsUrl = createCommonUrl("geo/reversecoding", params);
		CommonHttpRequest<AddressList> addrReq = new CommonHttpRequest<AddressList>();
		addrReq.get(paramsUrl, params, responseListener, new AddressList());
	}

	/**
	 * 商务模块分发接口
	 * 
	 * @param responseListener
	 */
	public static void getBusinessConfig(ResponseListener<BusinessConfig> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "lat", LocationController.getInstance().getLatString());
		put(params, "lng", LocationController.getInstance().getLngString());
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		// Same appcityid rule as getAvailabeAddress: the current address list's city, or 0 when
		// there is none.
		if (LocationHelper.getCurrentAddressList() != null) {
			put(params, "appcityid", LocationHelper.getCurrentAddressList().getCityId());
		} else {
			put(params, "appcityid", "0");
		}

		String paramsUrl = createCommonUrl("comm/api/getconfig", params);
		CommonHttpRequest<BusinessConfig> addrReq = new CommonHttpRequest<BusinessConfig>();
		addrReq.get(paramsUrl, params, responseListener, new BusinessConfig());
	}

	public static void getCities(ResponseListener<CityIndexList> responseListener) {
		HttpParams cityListParams = HttpParams.newInstance();
		// version is the city-list version stored in Preferences.
		put(cityListParams, "version", Preferences.getInstance().getCityListVersion());
		String paramsUrl = createCommonUrl("geo/cities", cityListParams);
		CommonHttpRequest<CityIndexList> cityReq = new CommonHttpRequest<CityIndexList>();
		cityReq.get(paramsUrl, cityListParams, responseListener, new CityIndexList());
		return;
	}

	/**
	 * 获取基础请求中所有参数文本
	 * 
	 * @param path
	 * @param params
	 *            各业务请求特定参数
	 * @return
	 */
	public static String getCommonBaseUrlParamString(String path, HttpParams params) {
		// Copies a fixed subset of the common fields from params into a new HttpParams and returns
		// them as a sorted query string. It only reads, so params must already have been filled by
		// a builder; otherwise the missing fields are absent. maptype, deviceid, pixels and role
		// are never copied, and keys whose value is empty are skipped.
		HttpParams commonParams = HttpParams.newInstance();
		putCommonParam(params, commonParams, "vcode");
		putCommonParam(params, commonParams, "dviceid");
		putCommonParam(params, commonParams, "appversion");
		putCommonParam(params, commonParams, "model");
		putCommonParam(params, commonParams, "os");
		putCommonParam(params, commonParams, "imei");
		putCommonParam(params, commonParams, "suuid");
		putCommonParam(params, commonParams, "channel");
		putCommonParam(params, commonParams, "cancel");
		putCommonParam(params, commonParams, "datatype");
		putCommonParam(params, commonParams, "sig");
		// Mirrors createCommonUrl: for fav/update, lng and lat are left out of the copy.
		if(path.equals("fav/update")){
			
		} else {
			putCommonParam(params, commonParams, "lng");
			putCommonParam(params, commonParams, "lat");
		}
		putCommonParam(params, commonParams, "city_id");
		putCommonParam(params, commonParams, "mac");
		putCommonParam(params, commonParams, "cpu");
		putCommonParam(params, commonParams, "android_id");
		putCommonParam(params, commonParams, "uuid");
		putCommonParam(params, commonParams, "networkType");
		return commonParams.getSortedUrlParamsString();
	}

	public static void getCommonBizPlugConfig(ResponseListener<CommonBizPlugConfig> responseListener) {
		HttpParams params = HttpParams.newInstance();
		// One of three callers of config/extend; they differ only in source (plug, game or biz)
		// and configversion, which this method and getMenuCommonBizConfig both take from the
		// found-config version.
		put(params, "configversion", Preferences.getInstance().getFoundConfigVersion());
		put(params, "token", getToken());
		put(params, "source", "plug");
		put(params, "phone", Preferences.getInstance().getPhone());
		String paramsUrl = createCommonUrl("config/extend", params);
		LogUtil.d("----game:" + paramsUrl + " param:" + params.toString());
		CommonHttpRequest<CommonBizPlugConfig> extendReq = new CommonHttpRequest<CommonBizPlugConfig>();
		extendReq.get(paramsUrl, params, responseListener, new CommonBizPlugConfig());
	}

	/**
	 * 获取配置信息
	 * 
	 * @param listener
	 */
	public static void getConfig(final ResponseListener<CommonConfig> listener) {
		final HttpParams params = HttpParams.newInstance();
		// apptype 1 and ostype 2 are fixed; configversion is the common-config version stored in
		// Preferences.
		put(params, "apptype", 1);
		put(params, "ostype", 2);
		put(params, "phone", getPhone());
		put(params, "lng", LocationHelper.getLongitudeString());
		put(params, "lat", LocationHelper.getLatitudeString());
		put(params, "configversion", Preferences.getInstance().getCommonConfigVersion1());
		put(params, "cid", Preferences.getInstance().getClientIdString());

		final String paramsUrl = createCommonUrl("config/app", params);

		LogUtil.d("Btsconfig", "" + paramsUrl + "?" + params.toString());// 输出请求的URL
		CommonHttpRequest<CommonConfig> orderInfoReq = new CommonHttpRequest<CommonConfig>();

		// Wraps the caller's listener. On success the config is first handed to onGetConfig, then
		// forwarded. Fail and error are only logged and passed to the ResponseListener defaults,
		// never to the caller's onFail or onError. onFinish is forwarded. A null listener is
		// allowed at every step.
		orderInfoReq.get(paramsUrl, params, new ResponseListener<CommonConfig>() {
			@Override
			public void onSuccess(CommonConfig response) {
				LogUtil.d("config", "config获取成功");
				// Runs before the caller's onSuccess, so the save thread and the delayed flag
				// refresh have already been started when the caller sees the config.
				onGetConfig(response);
				if (listener == null) {
					return;
				}
				listener.onSuccess(response);
			}

			@Override
			public void onFail(CommonConfig response) {
				LogUtil.d("config", "fail " + response.getErrorMsg());
				super.onFail(response);
			}

			@Override
			public void onError(CommonConfig response) {
				LogUtil.d("config", "error " + response.getErrorMsg());
				super.onError(response);
			}

			@Override
			public void onFinish(CommonConfig response) {
				if (listener == null) {
					return;
				}
				listener.onFinish(response);
			}
		}, new CommonConfig());
	}

	/**
	 * 获取出发行程填写的地址信息
	 * 
	 * @param responseListener
	 */
	public static void getDepartureAddress(String lat, String lng, String departureAddr, String cityId,
			ResponseListener<AddressList> responseListener) {
		// No token is sent. displayname carries departureAddr, the field named address carries
		// cityId, and productline is fixed at 10, the value the POI searches use for departures.
		HttpParams params = HttpParams.newInstance();
		put(params, "lat", lat);
		LogUtil.d("DepartureLatLng=" + lat + "," + lng);
		put(params, "lng", lng);
		put(params, "phone", getPhone());
		put(params, "productline", 10);
		put(params, "toponly", 0);
		put(params, "accuracy", LocationController.getInstance().getAccuracy());

		put(params, "displayname", departureAddr);
		put(params, "address", cityId);

		// createDepartureUrl adds no location, so the lat and lng arguments reach the server as
		// given.
		String paramsUrl = createDepartureUrl("poiservice/reversegeolist", params);
		LogUtil.d("DepartureUrl=" + paramsUrl);
		CommonHttpRequest<AddressList> addrReq = new CommonHttpRequest<AddressList>();
		addrReq.get(paramsUrl, params, responseListener, new AddressList());
	}

	/**
	 * 游戏互动插件
	 * 
	 * @param responseListener
	 */
	public static void getGameConfig(ResponseListener<CommonGame> responseListener) {
		HttpParams params = HttpParams.newInstance();
		// configversion here is the stored game version, and source is game.
		put(params, "configversion", Preferences.getInstance().getGameVersion());
		put(params, "token", getToken());
		put(params, "source", "game");
		put(params, "phone", Preferences.getInstance().getPhone());
		String paramsUrl = createCommonUrl("config/extend", params);
		LogUtil.d("----game:" + paramsUrl + " param:" + params.toString());
		CommonHttpRequest<CommonGame> extendReq = new CommonHttpRequest<CommonGame>();
		extendReq.get(paramsUrl, params, responseListener, new CommonGame());
	}

	/**
	 * 兜底接口------司乘公告
	 * 
	 * @param responseListener
	 */
	public static void getGuide(ResponseListener<CarGuideList> responseListener) {
		String lng = LocationHelper.getCurrentLongitudeString();
		String lat = LocationHelper.getCurrentLatitudeString();
		HttpParams params = HttpParams.newInstance();
		put(params, "lng", lng);
		put(params, "lat", lat);
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "token", getToken());
		// configversion is the stored announcement version; lng and lat are the raw current fix,
		// later put again by createCommonUrl.
		put(params, "configversion", Preferences.getInstance().getAnnouncementVersion());
		String paramsUrl = createCommonUrl("config/board", params);
		CommonHttpRequest<CarGuideList> orderInfoReq = new CommonHttpRequest<CarGuideList>();
		orderInfoReq.get(paramsUrl, params, responseListener, new CarGuideList());
		return;
	}

	/**
	 * 获取乘客端历史订单列表
	 * 
	 * @param appTime
	 * @param pageNum
	 * @param responseListener
	 */
	public static void getHistory(long appTime, int pageNum, ResponseListener<OrderHistoryList> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		// apptime and pagenum are the caller's paging values; platform is fixed at 1.
		put(params, "apptime", appTime);
		put(params, "pagenum", pageNum);
		put(params, "platform", 1);
		String paramsUrl = createCommonUrl("comm/api/gethistory", params);
		LogUtil.d("HistoryUrl=" + paramsUrl + "?" + params.toString());
		CommonHttpRequest<OrderHistoryList> addrReq = new CommonHttpRequest<OrderHistoryList>();
		addrReq.get(paramsUrl, params, responseListener, new OrderHistoryList());
	}

	/**
	 * 获取热门地址列表
	 * 
	 * @param responseListener
	 */
	public static void getHotSubPoi(long currentTimeMills, String destLat, String destLng, String curLat,
			String curLng, ResponseListener<AddressList> responseListener) {
		// Delegates with isHistory false, so is_history is sent as 0.
		getHotSubPoi(currentTimeMills, false, destLat, destLng, curLat, curLng, responseListener);
	}

	/**
	 * 获取热门地址列表
	 * 
	 * @param responseListener
	 */
	public static void getHotSubPoi(long currentTimeMills, boolean isHistory, String destLat, String destLng,
			String curLat, String curLng, ResponseListener<AddressList> responseListener) {
		HttpParams params = HttpParams.newInstance();
		// curLat and curLng go out as lat and lng unchanged, because createCommonReverseGeoTopUrl
		// adds no coordinates; dlat and dlng carry the destination.
		put(params, "lat", curLat);
		put(params, "lng", curLng);
		put(params, "dlat", destLat);
		put(params, "dlng", destLng);
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		put(params, "is_history", isHistory ? "1" : "0");
		int productline = 0;
		if (OrderHelper.getBusiness() == Business.Taxi) {
			productline = 0;
		} else {
			productline = 1;
		}
		put(params, "productline", productline);

		put(params, "accuracy", LocationController.getInstance().getAccuracy());
		if (LocationHelper.getCurrentAddressList() != null) {
			put(params, "appcityid", LocationHelper.getCurrentAddressList().getCityId());
		} else {
			put(params, "appcityid", "0");
		}
		
		String paramsUrl = createCommonReverseGeoTopUrl("poiservice/reversegeotop", params);
		LogUtil.d("maplistener", paramsUrl + "?" + params.getParamString());

		// Unlike the other address calls, which pass a bare instance, this sets currentTimeMills
		// and isReveseTop on the AddressList handed to the request.
		AddressList addrInfo = new AddressList();
		addrInfo.currentTimeMills = currentTimeMills;
		addrInfo.isReveseTop = true;

		CommonHttpRequest<AddressList> addrReq = new CommonHttpRequest<AddressList>();
		addrReq.get(paramsUrl, params, responseListener, addrInfo);
	}

	public static void getLineLatLng(String startCityId, String startAddr, String endAddr,
			ResponseListener<LineLatLng> listener) {
		// Posts the start and destination text with the start city id; cond is fixed at 0.
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "city", startCityId);
		put(params, "start", startAddr);
		put(params, "dest", endAddr);
		put(params, "cond", "0");
		String paramsUrl = createCommonUrl("geo/route", params);
		CommonHttpRequest<LineLatLng> commonBizConfigReq = new CommonHttpRequest<LineLatLng>();
		commonBizConfigReq.post(paramsUrl, params, listener, new LineLatLng());
		return;
	}

	public static void getMenuCommonBizConfig(ResponseListener<CommonBizConfig> responseListener) {
		HttpParams params = HttpParams.newInstance();
		// Same config/extend request as getCommonBizPlugConfig, with source biz.
		put(params, "configversion", Preferences.getInstance().getFoundConfigVersion());
		put(params, "token", getToken());
		put(params, "source", "biz");
		put(params, "phone", Preferences.getInstance().getPhone());
		String paramsUrl = createCommonUrl("config/extend", params);
		LogUtil.d("----game:" + paramsUrl + " param:" + params.toString());
		CommonHttpRequest<CommonBizConfig> extendReq = new CommonHttpRequest<CommonBizConfig>();
		extendReq.get(paramsUrl, params, responseListener, new CommonBizConfig());
	}

	/**
	 * 我的帐户底页
	 * 
	 * @return
	 */
	public static String getMyAccount() {
		// Appends the raw token straight after Constant.MY_ACCOUNT_WEB_URL with no separator or
		// encoding, so that constant has to end where the token belongs.
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.MY_ACCOUNT_WEB_URL).append(Preferences.getInstance().getToken());
		return builder.toString();
	}

	/**
	 * 钱包URL
	 * 
	 * @return
	 */
	public static String getMyWallet() {
		// Builds a URL only; no request is sent and no token or common field is added.
		StringBuilder builder = new StringBuilder();
		builder.append(BASE_COMMON_URL).append("passenger/wallet");
		return builder.toString();
	}

	/**
	 * 公告url
	 * 
	 * @return
	 */
	public static String getNoticeUrl() {
		// Builds a URL only, like getMyWallet, under BASE_COMMON_URL.
		StringBuilder builder = new StringBuilder();
		builder.append(BASE_COMMON_URL).append("config/manual");
		return builder.toString();
	}

	private static String getPhone() {
		// Read from Preferences on every call; nothing here caches it.
		return Preferences.getInstance().getPhone();
	}

	/**
	 * 地址联想支持
	 * 
	 * @param keyword
	 * @param cityId
	 * @param isDepart
	 * @param responseListener
	 */
	public static void getPoiSuggestion(String keyword, String cityId, boolean isDepart,
			ResponseListener<PoiList> responseListener) {
		HttpParams poiParams = HttpParams.newInstance();
		put(poiParams, "token", getToken());
		// city and query go through Utils.encode before put, unlike most fields here.
		put(poiParams, "city", Utils.encode(cityId));
		put(poiParams, "query", Utils.encode(keyword));
		put(poiParams, "phone", Preferences.getInstance().getPhone());
		// Departure searches send productline 10; otherwise Taxi gives 0 and any other business
		// gives 1.
		if (isDepart) {
			put(poiParams, "productline", 10);
		} else {
			int productline = 0;
			if (OrderHelper.getBusiness() == Business.Taxi) {
				productline = 0;
			} else {
				productline = 1;
			}
			put(poiParams, "productline", productline);
		}
		String paramsUrl = createCommonUrl("geo/suggestion", poiParams);
		PoiList request = new PoiList();
		// type 1 tags the instance handed to the request; getAddrRecommend uses 3.
		request.type = 1;
		CommonHttpRequest<PoiList> cityReq = new CommonHttpRequest<PoiList>();
		cityReq.get(paramsUrl, poiParams, responseListener, request);
	}

	/**
	 * 企业用车报销规则
	 * 
	 * @return
	 */
	public static String getRefundUrl() {
		// Builds the query by hand as rules-URL?token=T&phone=P with the values not encoded. A
		// null token or phone is appended as the text null.
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.ENTRIPRISE_REMIMBURSEMENT_RULES).append("?").append("token").append("=")
				.append(getToken()).append("&").append("phone").append("=").append(getPhone());
		return builder.toString();
	}

	/**
	 * 获取短信验证码渠道
	 * 
	 * @param phone
	 * @param responseListener
	 */
	public static void getServiceCodeChannel(String phone, ResponseListener<CommonSMSCode> responseListener) {
		// Needs no token: it sends the phone plus the fields that createCommonSmsGw adds, to the
		// SMS gateway host.
		HttpParams params = HttpParams.newInstance();
		put(params, "phone", phone);
		String paramsUrl = createCommonSmsGw("getloginsms", params);
		CommonHttpRequest<CommonSMSCode> commSmsVos = new CommonHttpRequest<CommonSMSCode>();
		commSmsVos.get(paramsUrl, params, responseListener, new CommonSMSCode());
	}

	private static String getToken() {
		// Read from Preferences on every call, so a new login applies to the next request without
		// any reset here.
		return Preferences.getInstance().getToken();
	}

	public static void getTradeList(ResponseListener<TradeList> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		// list_type 1 on the shared getcfglist path is read into a TradeList.
		put(params, "list_type", 1);
		String url = createCommonUrl("comm/api/getcfglist", params);
		CommonHttpRequest<TradeList> orderInfoReq = new CommonHttpRequest<TradeList>();
		orderInfoReq.get(url, params, responseListener, new TradeList());
	}

	public static void getUserInfo(ResponseListener<UserInfo> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		// Only the token is specific; the profile comes back as a UserInfo.
		String url = createCommonUrl("comm/api/getprofile", params);
		CommonHttpRequest<UserInfo> orderInfoReq = new CommonHttpRequest<UserInfo>();
		orderInfoReq.get(url, params, responseListener, new UserInfo());
	}

	/**
	 * 获取虚拟号码配置
	 * 
	 * @param listener
	 */
	public static void getVirtualMobile(ResponseListener<CommonVirtualMobile> listener) {
		// No token is sent; phone, the LocationController coordinates and productline are the only
		// fields specific to this call.
		HttpParams params = HttpParams.newInstance();
		put(params, "lat", LocationController.getInstance().getLatString());
		put(params, "lng", LocationController.getInstance().getLngString());
		put(params, "phone", Preferences.getInstance().getPhone());
		int productline = 0;
		if (OrderHelper.getBusiness() == Business.Taxi) {
			productline = 0;
		} else {
			productline = 1;
		}
		put(params, "productline", productline);

		String paramsUrl = createCommonUrl("virtual_mobile/config", params);
		CommonHttpRequest<CommonVirtualMobile> addrReq = new CommonHttpRequest<CommonVirtualMobile>();
		addrReq.get(paramsUrl, params, listener, new CommonVirtualMobile());
	}

	/**
	 * 获取优惠券红点标记
	 * 
	 * @param listener
	 */
	public static void getVoucherRedPointerFlag(ResponseListener<VoucherRedPointData> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		String url = createCommonUrl("passenger/getredpoint", params);
		// Logs the full URL and parameters at debug level before sending.
		LogUtil.d("redPoi", "" + url + "?" + params.toString());
		CommonHttpRequest<VoucherRedPointData> orderInfoReq = new CommonHttpRequest<VoucherRedPointData>();
		orderInfoReq.get(url, params, listener, new VoucherRedPointData());
	}

	/*
	 * 获取config成功 同步保存config
	 */
	private static void onGetConfig(final CommonConfig config) {
		// A null config stops here, so neither the save nor the flag refresh runs.
		if (config == null) {
			return;
		}

		// 异步保持
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("config", "线程保存config");
				// config.save runs on its own thread; nothing waits for it, so onGetConfig returns
				// before saving has finished.
				config.save();
			}
		}).start();
		LogUtil.d("config", "同步保存config");
		// Scheduled right after the thread starts; only the one-second delay separates this read
		// from the save.
		performGetCloseInputConfig();
	}

	/**
	 * 获取是否屏蔽输入框的配置
	 */
	private static void performGetCloseInputConfig() {

		// After 1000 ms on the UI thread, copies the current city's close-input and close-remark
		// flags from CityListHelper into the static Constant fields.
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Constant.isCloseInput = CityListHelper.getCloseInputByCurrentCity();
				Constant.isColseRemark = CityListHelper.getCloseRemarkByCurrentCity();
			}
		}, 1000);

	}

	/**
	 * Every field put by this class goes through here except the avatar file and its extension.
	 * String.valueOf turns the value into text, so a null object becomes the text null. The text
	 * is skipped when TextUtil.isEmpty reports it empty and is otherwise trimmed, so " 42 " is
	 * stored as 42.
	 */
	private static void put(HttpParams params, String key, Object value) {
		String str = String.valueOf(value);
		if (TextUtil.isEmpty(str)) {
			return;
		}
		params.put(key, str.trim());
	}

	/**
	 * Copies one key from srcParams to putParams, trimmed; a value TextUtil.isEmpty reports empty
	 * leaves no entry in the copy.
	 */
	private static void putCommonParam(HttpParams srcParams, HttpParams putParams, String key) {
		String value = srcParams.get(key);
		if (TextUtil.isEmpty(value)) {
			return;
		}

		putParams.put(key, value.trim());
	}


	/**
	 * 名称联想支持，POI搜索
	 * 
	 * @param keyword
	 * @param cityId
	 * @param isDepart
	 * @param responseListener
	 */
	public static void searchPoi(String keyword, String cityId, boolean isDepart,
			ResponseListener<PoiList> responseListener) {
		// Same fields as getPoiSuggestion, sent to geo/search, with a PoiList whose type is left
		// at its default.
		HttpParams poiParams = HttpParams.newInstance();
		put(poiParams, "token", getToken());
		put(poiParams, "phone", Preferences.getInstance().getPhone());
		put(poiParams, "city", Utils.encode(cityId));
		put(poiParams, "query", Utils.encode(keyword));
		if (isDepart) {
			put(poiParams, "productline", 10);
		} else {
			int productline = 0;
			if (OrderHelper.getBusiness() == Business.Taxi) {
				productline = 0;
			} else {
				productline = 1;
			}
			put(poiParams, "productline", productline);
		}
		PoiList request = new PoiList();
		String paramsUrl = createCommonUrl("geo/search", poiParams);
		CommonHttpRequest<PoiList> cityReq = new CommonHttpRequest<PoiList>();
		cityReq.get(paramsUrl, poiParams, responseListener, request);
	}

	/**
	 * 发送当前位置信息，获取附近司机
	 */
	public static void sendLocationCallNearDrivers(Business mRole, int radius, int direction,
			ResponseListener<NearDrivers> responseListener) {

		HttpParams params = HttpParams.newInstance();

		// 表单参数部分
		put(params, "phone_num", getPhone());
		put(params, "role", Role.Passenger.getValue());
		put(params, "token", getToken());
		// 位置信息部分
		double lat = 0.0;
		double lng = 0.0;
		// When a departure point is in use, its coordinates are parsed from text with
		// NumberUtil.strToDouble; otherwise the LocationController fix is used.
		if (DepartureHelper.isUseDepart()) {
			lat = NumberUtil.strToDouble(DepartureHelper.getLatString());
			lng = NumberUtil.strToDouble(DepartureHelper.getLngString());
		} else {
			lat = LocationController.getInstance().getLat();
			lng = LocationController.getInstance().getLng();
		}
		LogUtil.d("sendLocationCallNearDrivers lat:" + lat + " lng:" + lng + " getPhone():" + getPhone());
		put(params, "lat", lat);
		put(params, "lng", lng);

		// radius is fixed at 5000; the radius argument goes out as type and direction as
		// order_stat.
		put(params, "radius", 5000);
		// product_id defaults to the private product; Taxi maps to the taxi product and Flier to
		// the fast product, and any other business keeps the default.
		int product_id = Product.ProductPrivate.getValue();
		if (mRole == Business.Taxi) {
			product_id = Product.ProductTaxi.getValue();
		} else if (mRole == Business.Flier) {
			product_id = Product.ProductFast.getValue();
		}
		put(params, "product_id", product_id);
		put(params, "type", radius);
		put(params, "order_stat", direction);
		// timestamp is the current time in milliseconds.
		put(params, "timestamp", System.currentTimeMillis());

		put(params, "platform", 1);
		put(params, "ostype", 2);
		put(params, "cid", Preferences.getInstance().getClientIdString());

		// createCommonPushUrl adds no coordinates, so the lat and lng chosen above are the ones
		// sent.
		String paramsUrl = createCommonPushUrl("gulfstream/realtimeDriverStat/get_driver_loc_json", params);

		CommonHttpRequest<NearDrivers> addrReq = new CommonHttpRequest<NearDrivers>();
		addrReq.post(paramsUrl, params, responseListener, new NearDrivers());
	}

	/**
	 * 发送log日志
	 * 
	 * @param path
	 * @param listener
	 */
	public static void sendTracelog(String path, ResponseListener<BaseObject> listener) {
		// Uploads the file at path as the __x_log part of a multipart AjaxParams POST. The
		// identity fields go into the URL query instead of the body, and no sig is computed for
		// this request.
		AjaxParams params = new AjaxParams();
		// AjaxParams.put with a File declares FileNotFoundException. It is only printed, and the
		// request is still sent with phone, token, ostype and usertype, which were put first, but
		// without the file.
		try {
			params.put("phone", getPhone());
			params.put("token", getToken());
			params.put("ostype", "2");
			params.put("usertype", "2");
			File file = new File(path);
			params.put("__x_log", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder();
		// BASE_COMMON_URL is set as an already encoded path and app/tracelog is appended to it;
		// each appendQueryParameter value is encoded by Uri.Builder.
		builder.encodedPath(BASE_COMMON_URL);
		builder.appendEncodedPath("app/tracelog");
		builder.appendQueryParameter("vcode", Utils.getVersionCode() + "");
		builder.appendQueryParameter("dviceid", SecurityLib.getDeviceId());
		builder.appendQueryParameter("appversion", Utils.getCurrentVersion());
		builder.appendQueryParameter("model", Utils.getModel());
		builder.appendQueryParameter("os", Build.VERSION.RELEASE);
		builder.appendQueryParameter("imei", Utils.getIMEI());
		builder.appendQueryParameter("suuid", SUUIDHelper.getDiDiSUUID());
		builder.appendQueryParameter("channel", MarketChannelHelper.getChannelID());
		builder.appendQueryParameter("datatype", "1");
		builder.appendQueryParameter("maptype", MAP_TYPE);

		// Coordinates come straight from the values stored in Preferences, with no check of the
		// live fix.
		builder.appendQueryParameter("lng", Preferences.getInstance().getLongitudeString());
		builder.appendQueryParameter("lat", Preferences.getInstance().getLatitudeString());

		builder.appendQueryParameter("city_id", Preferences.getInstance().getCurrentCityId());
		builder.appendQueryParameter("phone", Preferences.getInstance().getPhone());
		builder.appendQueryParameter("appKey", "YOUR_APP_KEY");

		CommonHttpRequest<BaseObject> uploadReq = new CommonHttpRequest<BaseObject>();
		uploadReq.post(builder.toString(), params, listener, new BaseObject());
	}

	/**
	 * 设置虚拟号码开关状态
	 * 
	 * @param listener
	 */
	public static void setVirutalMobileStatus(int openStatus, ResponseListener<BaseObject> listener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "lat", LocationController.getInstance().getLatString());
		put(params, "lng", LocationController.getInstance().getLngString());
		put(params, "phone", Preferences.getInstance().getPhone());
		int productline = 0;
		if (OrderHelper.getBusiness() == Business.Taxi) {
			productline = 0;
		} else {
			productline = 1;
		}
		put(params, "productline", productline);
		// open_status carries the openStatus argument; like getVirtualMobile, no token is sent.
		put(params, "open_status", openStatus);

		String paramsUrl = createCommonUrl("virutal_mobile/set", params);
		CommonHttpRequest<BaseObject> addrReq = new CommonHttpRequest<BaseObject>();
		addrReq.get(paramsUrl, params, listener, new BaseObject());
	}

	public static void updateUserInfo(List<NameValuePair> nameValuePairs, ResponseListener<BaseObject> responseListener) {
		HttpParams params = HttpParams.newInstance();
		// nameValuePairs must not be null. Each pair goes through put, so a pair with an empty
		// value is dropped and the rest are trimmed. All pairs are in params before
		// createCommonUrl and so are present when sig is computed.
		put(params, "token", getToken());
		for (NameValuePair pair : nameValuePairs) {
			put(params, pair.getName(), pair.getValue());
		}
		String url = createCommonUrl("comm/api/updateprofile", params);
		CommonHttpRequest<BaseObject> coomonRequest = new CommonHttpRequest<BaseObject>();
		coomonRequest.post(url, params, responseListener, new BaseObject());
	}

	/**
	 * 上传分享到社交平台的记录
	 * 
	 * @param shareType
	 * @param activityId
	 * @param responseListener
	 */
	public static void uploadShareRe(int shareType, int activityId, ResponseListener<ActivityData> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		put(params, "phone", getPhone());
		put(params, "sharetype", shareType);
		put(params, "activityid", activityId);
		String paramsUrl = createCommonUrl("ad/record", params);
		CommonHttpRequest<ActivityData> commonUpdate = new CommonHttpRequest<ActivityData>();
		commonUpdate.get(paramsUrl, params, responseListener, new ActivityData());
	}

	public static void uploadUserAvatar(File file, ResponseListener<UploadAvatarResult> responseListener) {
		HttpParams params = HttpParams.newInstance();
		put(params, "token", getToken());
		// head_file and ext bypass put, so the File object reaches the request as is and ext is
		// stored even when empty. file must not be null, since its name is read for ext. Both are
		// in params before createCommonUrl, and the POST goes to the same comm/api/updateprofile
		// path as updateUserInfo.
		params.put("head_file", file);
		params.put("ext", FileUtil.getExtensionName(file.getName()));
		String url = createCommonUrl("comm/api/updateprofile", params);
		CommonHttpRequest<UploadAvatarResult> coomonRequest = new CommonHttpRequest<UploadAvatarResult>();
		coomonRequest.post(url, params, responseListener, new UploadAvatarResult());
	}
}

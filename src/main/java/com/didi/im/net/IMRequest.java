/*
 * Builds and sends the IM requests. Each request method fills an HttpParams with call-specific
 * values such as token and phone, lets addCommon append the device, location, signature and
 * channel values, and sends a GET through a new IMHttpRequest with a fresh result object of the
 * matching model type. Values go in through put, which drops empty ones, so missing data just
 * leaves that key out. getTaxiBaseUrlParamString copies the common values back out for requests
 * that need them in the query string.
 */
package com.didi.im.net;

import android.os.Build;

import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.net.HttpParams;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.Signature;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.im.model.IMCommons;
import com.didi.im.model.IMOrderSIDHistory;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUserList;
import com.garvidor.didi.lib.SecurityLib;

import java.util.List;

public class IMRequest {

	/**
	 * addCommon reads this mutable static on every call, so changing it affects all later
	 * requests.
	 */
	public static String BASE_URL = "https://common.example/";

	public static final String MAP_TYPE = "soso";

	/**
	 * Writes into the caller's params rather than a copy and returns only the address, so those
	 * same params must be sent with it.
	 */
	private static String addCommon(String url, HttpParams params) {

		put(params, "vcode", Utils.getVersionCode());

		put(params, "dviceid", SecurityLib.getDeviceId());

		put(params, "appversion", Utils.getCurrentVersion());

		put(params, "model", Utils.getModel());

		put(params, "os", Build.VERSION.RELEASE);

		put(params, "imei", Utils.getIMEI());

		put(params, "suuid", SUUIDHelper.getDiDiSUUID());

		put(params, "channel", MarketChannelHelper.getChannelID());

		put(params, "datatype", 1);

		put(params, "userlat", LocationHelper.getCurrentLatitudeString());

		put(params, "userlng", LocationHelper.getCurrentLongitudeString());

		put(params, "maptype", MAP_TYPE);

		// The signature is generated from params as they stand at this point, after the
		// call-specific and common values above; cancel and networkType are added after it.
		put(params, "sig", Signature.generateSignature(params));

		// cancel is the MD5 hex digest of the SUUID joined to Constant.SIGN_KEY, lowercased and
		// prefixed with "test".
		put(params, "cancel", "test" + MD5.toMD5(SUUIDHelper.getDiDiSUUID() + Constant.SIGN_KEY).toLowerCase());

		put(params, "networkType", Utils.getNetworkType());
		return BASE_URL + url;
	}

	/**
	 * Same request as getIMCommonList, except that protype is "3" instead of "1" and the full
	 * address is logged.
	 */
	public static void getBtsIMCommonList(String version, ResponseListener<IMCommons> listener) {

		HttpParams params = HttpParams.newInstance();
		put(params, "token", Preferences.getInstance().getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "version", version);
		put(params, "protype", "3");
		String url = addCommon("im/getcommonsentences", params);
		LogUtil.e(url);
		IMHttpRequest<IMCommons> request = new IMHttpRequest<>();
		IMCommons iMCommon = new IMCommons();
		request.get(url, params, listener, iMCommon);
	}

	public static void getIMCommonList(String version, ResponseListener<IMCommons> listener) {

		HttpParams params = HttpParams.newInstance();

		put(params, "token", Preferences.getInstance().getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "version", version);

		put(params, "protype", "1");
		String url = addCommon("im/getcommonsentences", params);
		IMHttpRequest<IMCommons> request = new IMHttpRequest<>();
		IMCommons iMCommon = new IMCommons();
		request.get(url, params, listener, iMCommon);
	}

	/**
	 * orderinfos is sent as given; the getTaxiOrderSSID overloads build it as id_1 items joined by
	 * commas.
	 */
	public static void getOrderSSID(String orderinfos, ResponseListener<IMOrderSIDHistory> listener) {

		HttpParams params = HttpParams.newInstance();
		put(params, "orderinfos", orderinfos);
		put(params, "token", Preferences.getInstance().getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		String url = addCommon("im/getsessionids", params);
		IMHttpRequest<IMOrderSIDHistory> request = new IMHttpRequest<>();
		IMOrderSIDHistory iMOrderSIDHistory = new IMOrderSIDHistory();
		request.get(url, params, listener, iMOrderSIDHistory);
	}

	public static void getSessUsrList(String sid, ResponseListener<IMUserList> listener) {

		HttpParams params = HttpParams.newInstance();
		put(params, "sessionid", sid);
		put(params, "token", Preferences.getInstance().getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		String url = addCommon("im/getusers", params);
		IMHttpRequest<IMUserList> request = new IMHttpRequest<>();
		IMUserList iMUserList = new IMUserList();
		request.get(url, params, listener, iMUserList);
	}

	/**
	 * Null becomes the text "null", which TextUtil.isEmpty counts as empty, so it is skipped. Numbers become their decimal
	 * text. Only empty text is skipped; everything else is trimmed.
	 */
	private static void put(HttpParams params, String key, Object value) {
		String valueStr = String.valueOf(value);
		if (TextUtil.isEmpty(valueStr)) {
			return;
		}

		valueStr = valueStr.trim();
		params.put(key, valueStr);
	}

	/**
	 * The url argument is not read. The result depends only on the 15 common keys that addCommon
	 * sets, copied from baseParams and passed through getSortedUrlParamsString, so call-specific
	 * values such as token are left out, and any key that is empty in baseParams is skipped.
	 */
	public static String getTaxiBaseUrlParamString(String url, HttpParams baseParams) {
		HttpParams params = HttpParams.newInstance();
		putCommonParam(baseParams, params, "vcode");
		putCommonParam(baseParams, params, "dviceid");
		putCommonParam(baseParams, params, "appversion");
		putCommonParam(baseParams, params, "model");
		putCommonParam(baseParams, params, "os");
		putCommonParam(baseParams, params, "imei");
		putCommonParam(baseParams, params, "suuid");
		putCommonParam(baseParams, params, "channel");
		putCommonParam(baseParams, params, "datatype");
		putCommonParam(baseParams, params, "sig");
		putCommonParam(baseParams, params, "userlat");
		putCommonParam(baseParams, params, "userlng");
		putCommonParam(baseParams, params, "maptype");
		putCommonParam(baseParams, params, "cancel");
		putCommonParam(baseParams, params, "networkType");
		return params.getSortedUrlParamsString();
	}

	/**
	 * Copies one trimmed value from the first HttpParams into the second, skipping it when
	 * TextUtil.isEmpty reports it empty.
	 */
	private static void putCommonParam(HttpParams params, HttpParams newParams, String key) {
		String valueStr = params.get(key);
		if (TextUtil.isEmpty(valueStr)) {
			return;
		}
		valueStr = valueStr.trim();
		newParams.put(key, valueStr);
	}

	/**
	 * Tags each id with "_1" and joins the results with commas, so ["12","34"] gives "12_1,34_1".
	 * The trailing comma is removed only if something was appended; an empty list gives "", which
	 * put drops, so orderinfos is not sent.
	 */
	public static void getTaxiOrderSSID(List<String> orderIdList, ResponseListener<IMOrderSIDHistory> listener) {
		StringBuilder orderinfos = new StringBuilder();
		for (String orderid : orderIdList) {
			orderinfos.append(orderid).append("_1").append(",");
		}
		if (orderinfos.length() > 0) {
			orderinfos.deleteCharAt(orderinfos.length() - 1);
		}
		getOrderSSID(orderinfos.toString(), listener);
	}

	/**
	 * Single-id form of the list overload: "12" gives "12_1".
	 */
	public static void getTaxiOrderSSID(String orderid, ResponseListener<IMOrderSIDHistory> listener) {
		getOrderSSID(orderid + "_1", listener);
	}

	/**
	 * Asks im/createsession for a session on order oid with protype "1", and the reply is parsed
	 * into a new IMSession.
	 */
	public static void onCreateIMSession(String oid, ResponseListener<IMSession> listener) {

		HttpParams params = HttpParams.newInstance();
		put(params, "oid", oid);
		put(params, "token", Preferences.getInstance().getToken());
		put(params, "phone", Preferences.getInstance().getPhone());
		put(params, "protype", "1");
		String url = addCommon("im/createsession", params);
		IMHttpRequest<IMSession> request = new IMHttpRequest<>();
		IMSession iMCommon = new IMSession();
		request.get(url, params, listener, iMCommon);
	}
}

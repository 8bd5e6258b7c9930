/*
 * Builds and sends the account requests: ask for an SMS code, log in with that code, validate the
 * stored ticket, and exchange it for a new tticket. Each method packs its fields into a JSON
 * string under the q parameter. createPassportUrl then adds a sig parameter computed from the
 * params and prefixes the base URL, and an HttpsRequest posts the result with a fresh model for
 * the listener. The base URL is chosen once, when the class loads.
 */
package com.didi.common.net;

import com.didi.beatles.utils.BtsHttpFileUtils;
import com.didi.common.config.Preferences;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonPassPortTTicket;
import com.didi.common.model.CommonPassPortToken;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.Signature;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;

public class PassPortRequest {

    public static String BASE_PASSPORT_URL;

    static {
        // When BtsHttpFileUtils reports the location action, the URL comes from its map under
        // passport; otherwise the fixed HTTPS address is used.
        if (BtsHttpFileUtils.isActionLocation()) {
            BASE_PASSPORT_URL = BtsHttpFileUtils.map.get("passport");
        } else {
            BASE_PASSPORT_URL = "https://passport.rideapp.example/passport/";
        }
    }

    /**
     * A parameter added after this call is not part of what generateSignature was given; put skips
     * sig when the signature string is empty.
     */
    private static String createPassportUrl(String url, HttpParams params) {
        // 最后放入签名参数
        put(params, "sig", Signature.generateSignature(params));
        return BASE_PASSPORT_URL + url;
    }

    /**
     * 获取短信验证码
     */
    public static void getCode(String cell, int smstype, ResponseListener<BaseObject> listener) {

        HttpParams params = HttpParams.newInstance();

        // role and datatype are always 1 and smstype is the only number taken from the caller,
        // while cell and the device details go in as quoted strings, e.g. cell 123 with smstype 0
        // starts {"cell":"123","role":1,"smstype":0,...}.
        String q = "{\"cell\":\"" + cell + "\"" + ",\"role\":" + 1 + ",\"smstype\":" + smstype +
                   ",\"datatype\":" + 1 + ",\"suuid\":" + "\"" + SUUIDHelper.getDiDiSUUID() + "\""
                   + ",\"imei\":" + "\"" + Utils.getIMEI() + "\""
                   + ",\"appversion\":" + "\"" + Utils.getCurrentVersion() + "\""
                   + ",\"model\":" + "\"" + Utils.getModel() + "\"" + ",\"channel\":" + "\""
                   + MarketChannelHelper.getChannelID() + "\"" + ",\"vcode\":" + "\""
                   + Utils.getVersionCode() + "\"" + "}";

        TraceDebugLog.debugLog("-----------getCode passprt req:" + q);
        put(params, "q", q);

        String url = createPassportUrl("login/smsMt", params);
        HttpsRequest<BaseObject> request = new HttpsRequest<BaseObject>();
        request.post(url, params, listener, new BaseObject());
    }

    /**
     * 通过短信验证码获取登录成功的passtoken
     */
    public static void passportLogin(int type, String cell, String code,
                                     ResponseListener<CommonPassPortToken> listener) {

        HttpParams params = HttpParams.newInstance();
        // type is sent as its own parameter outside the q JSON, and through params.put directly,
        // so it is neither trimmed nor skipped when empty.
        params.put("type", type + "");
        String q = "{\"cell\":\"" + cell + "\"" + ",\"role\":" + 1 + "," + "\"code\":" + "\""
                   + code + "\"" + ",\"datatype\":" + 1 + ",\"suuid\":" + "\""
                   + SUUIDHelper.getDiDiSUUID() + "\"" + ",\"imei\":" + "\"" + Utils.getIMEI()
                   + "\"" + ",\"appversion\":" + "\"" + Utils.getCurrentVersion() + "\""
                   + ",\"model\":" + "\"" + Utils.getModel() + "\"" + ",\"channel\":" + "\""
                   + MarketChannelHelper.getChannelID() + "\"" + ",\"vcode\":" + "\""
                   + Utils.getVersionCode() + "\"" + "}";
        put(params, "q", q);

        TraceDebugLog.debugLog("-----------smscode passprt req:" + q);
        TraceNetLog.log("----cell:" + cell);

        String url = createPassportUrl("login/sms", params);
        HttpsRequest<CommonPassPortToken> request = new HttpsRequest<CommonPassPortToken>();
        request.post(url, params, listener, new CommonPassPortToken());
    }

    /**
     * 通过Passport提供的ticket，验证登录是否有效
     */
    public static void passportTicketCheck(ResponseListener<BaseObject> listener) {
        HttpParams params = HttpParams.newInstance();

        // The ticket is the token stored in Preferences; whether it is valid is reported through
        // the listener's callbacks.
        String q = "{\"ticket\":" + "\"" + Preferences.getInstance().getToken() + "\"" + "}";
        put(params, "q", q);

        TraceDebugLog.debugLog("-----------smscode passprt req:" + q);
        String url = createPassportUrl("ticket/validate", params);
        HttpsRequest<BaseObject> request = new HttpsRequest<BaseObject>();
        request.post(url, params, listener, new BaseObject());
    }
    
    /**
     * 用Ticket获取新的TTicket
     * @param listener
     */
    public static void passportGetTTicket(ResponseListener<CommonPassPortTTicket> listener) {
        HttpParams params = HttpParams.newInstance();

        // Sends both the stored ticket and the current tticket; the reply is parsed into a
        // CommonPassPortTTicket.
        String q = "{\"ticket\":" + "\"" + Preferences.getInstance().getToken() + "\"" +
                   ",\"tticket\":" + "\"" + Preferences.getInstance().getTToken() + "\"" + "}";
        put(params, "q", q);
        LogUtil.d("PassPortRequest", q);
        String url = createPassportUrl("login/getTTicket", params);
        HttpsRequest<CommonPassPortTTicket> request = new HttpsRequest<CommonPassPortTTicket>();
        request.post(url, params, listener, new CommonPassPortTTicket());
    }

    /**
     * String.valueOf turns null into "null"; values that TextUtil.isEmpty accepts are not added,
     * and all others are trimmed before storing.
     */
    private static void put(HttpParams params, String key, Object value) {
        String tempValue = String.valueOf(value);
        if (TextUtil.isEmpty(tempValue)) {
            return;
        }
        params.put(key, tempValue.trim());
    }
}

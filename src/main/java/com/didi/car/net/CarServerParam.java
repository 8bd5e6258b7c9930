/*
 * Holds the names of request parameters for the car service, plus a few fixed pieces for building
 * query strings by hand. Every member is a public static final String with no behaviour; callers
 * read them when filling HttpParams or composing URLs. Several constants share one literal, so
 * either name sends the same key.
 */
package com.didi.car.net;

public class CarServerParam {

    /**
     * Prepended to form PARAM_X_LOG and PARAM_VOICE; "__x_" + "log" yields "__x_log", so changing
     * this prefix renames both keys at once.
     */
    public static final String PREFIX_X = "__x_";

    public static final String PARAM_ORDER_TYPE = "orderType";
    public static final String PARAM_AREA = "area";
    public static final String PARAM_CANCEL_OID = "cancelOid";
    public static final String PARAM_MONEY = "money";

    // 签名
    public static final String PARAM_SIGNATURE = "sig";

    /**
     * Separate keys from PARAM_COTYPE "cotype"; each sends its own parameter.
     */
    public static final String PARAM_FCOTYPE = "fcotype";
    public static final String PARAM_TCOTYPE = "tcotype";

    public static final String PARAM_VERSION_ID = "versionid";
    /**
     * Unlike its neighbours, this is a value rather than a key, meant to be sent under
     * PARAM_VERSION_ID.
     */
    public static final String PARAM_VERSION_VALUE = "37000";

    // 配置信息版本
    public static final String PARAM_CONFIG_VERSION = "configVersion";

    /**
     * "appversion" equals PARAM_APP_VERSION, and the lat and lng below equal PARAM_LATITUDE and
     * PARAM_LONGITUDE, so these pairs are interchangeable on the wire.
     */
    public static final String PARAM_COVER_INFO_VERSION = "appversion";
    public static final String PARAM_COVER_LAT = "lat";
    public static final String PARAM_COVER_LNG = "lng";

    public static final String PARAM_VERSION_FLAG = "versionFlag";

    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_MD5 = "md5";
    public static final String PARAM_COND = "cond";

    // 微信唯一标识
    public static final String PARAM_WEIXIN_OPENID = "openid";

    public static final String PARAM_START = "start";

    public static final String PARAM_WAIT = "wait";

    public static final String PARAM_ACTIVITY_ID = "activity_id";
    public static final String PARAM_EVENT_ID = "event_id";
    public static final String PARAM_TYPE_TEXT = "typeTxt";

    public static final String PARAM_SETUP_TIME = "setupTime";

    public static final String PARAM_FROM = "from";
    public static final String PARAM_COUPON_ID = "coupon_id";
    public static final String PARAM_DEST = "dest";

    public static final String PARAM_SELECT_ID = "selectid";

    // 投诉类型
    public static final String PARAM_COMPLAINT_TYPE = "pcomplainttype";
    public static final String PARAM_COMPLAINT_CONTENT = "pcomplaint";

    public static final String PARAM_OS_TYPE = "ostype";

    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_TAG = "tag";
    public static final String PARAM_START_ID = "startid";

    public static final String PARAM_NAME = "name";

    /**
     * Same literal as PARAM_ORDER_ID; PARAM_ORDERID "orderid" and PARAM_ORDER_ID_LIMIT "order_id"
     * are different keys, so picking the wrong constant sends a parameter the server reads
     * separately.
     */
    public static final String PARAM_OID = "oid";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_FLAT = "flat";
    public static final String PARAM_FLNG = "flng";
    public static final String PARAM_COTYPE = "cotype";

    public static final String PARAM_MODEL = "model";

    public static final String PARAM_DID = "did";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_OUTPUT = "output";
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_CHANNEL = "channel";

    // 发票参数
    public static final String PARAM_INVOICE_PAGE_NUMBER = "page";
    /**
     * PARAM_INVOICE_PAGE_NUMBER and PARAM_PAGE both send "page", while this one sends "pagenum".
     */
    public static final String PARAM_PAGE_NUMBER = "pagenum";
    public static final String PARAM_EXTRA_INFO = "extraInfo";
    public static final String PARAM_BILL_ID = "didibillid";
    public static final String PARAM_CONTACTS_NAME = "namestr";
    public static final String PARAM_CONTACTS_PHONE = "phonestr";
    public static final String PARAM_TIP = "tip";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_ADDRESS = "address";
    public static final String PARAM_IS_HAND = "is_hand";
    public static final String PARAM_BIND_TYPE = "bind_type";


    /*座驾类型*/
    public static final String PARAM_CAR_LEVEL_TYPE = "car_level_type";
    public static final String PARAM_PROTECT_STATUS = "is_protect";
    public static final String PARAM_IS_MULTICAR = "is_multicar";
    public static final String PARAM_GUIDE_TYPE = "guideType";
    public static final String PARAM_GUIDE_FOR = "guide_for";
    public static final String PARAM_SYSTEM_TYPE = "system_type";
    public static final String PARAM_BUBBLE_TYPE = "bubble_type";
    /*平台号*/
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_DRIVER_ID = "driverId";

    public static final String PARAM_USER_TYPE = "userType";

    public static final String PARAM_BUSINESS_PAY_TYPE = "business_pay_type";

    public static final String PARAM_PAYMENT_MODE = "payment_mode";
    public static final String PARAM_PAYMENT_STR = "payments";


    public static final String PARAM_POLLING_TIMES = "polling_times";
    public static final String PARAM_FROM_NAME = "fromName";
    public static final String PARAM_TO_NAME = "toName";
    public static final String PARAM_FROM_ADDRESS = "fromAddress";
    public static final String PARAM_TO_ADDRESS = "toAddress";
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_INPUT = "input";

    public static final String PARAM_ENABLE_HONGBAO = "enable_hongbao";
    /**
     * Built from PREFIX_X, so it sends "__x_log", a different key from PARAM_LOG_KEY "log".
     */
    public static final String PARAM_X_LOG = PREFIX_X + "log";
    public static final String PARAM_VOICE = PREFIX_X + "voice";
    /*nettype 网络类型*/
    public static final String PARAM_NET_TYPE = "nettype";

    /*折扣费用*/
    public static final String PARAM_DISCOUNT_FEE = "discount_fee";

    public static final String PARAM_KEY = "key";
    public static final String PARAM_SERVER_SWITCH = "server_switch";

    public static final String PARAM_ORDER_SOURCE = "order_source";
    public static final String PARAM_ORDER_SOURCE_CAR = "order_source_car";

    public static final String PARAM_DISPLAY_NAME = "displayName";
    public static final String PARAM_ADDR_TYPE = "addrType";
    public static final String PARAM_ADDR = "addr";

    /**
     * Literal separators for assembling a query by hand: "?" before the first pair, "=" inside a
     * pair, "&" between pairs, e.g. PARAM_OID + SIGN_EQUAL + id + SIGN_AND + PARAM_CITY +
     * SIGN_EQUAL + c.
     */
    public static final String SIGN_QUESTION_MARK = "?";
    public static final String SIGN_AND = "&";
    public static final String SIGN_EQUAL = "=";
    public static final String PARAM_RETURN_URL = "return_url";

    public static final String PARAM_ATTACH = "attach";

    /**
     * Keys go to the server exactly as spelled, so a rename must match what the server reads; this
     * one differs from PARAM_DID "did" and PARAM_IMEI "imei".
     */
    public static final String PARAM_DEVICE_ID = "dviceid";
    public static final String PARAM_DATA_TYPE = "datatype";
    public static final String PARAM_VCODE = "vcode";
    public static final String PARAM_PHONE = "phone";

    public static final String PARAM_CLIENT_TIME = "client_time";
    public static final String PARAM_SIGN_AGIN = "sign_agin";
    /**
     * A separate key from PARAM_PAY_COST "cost" and PARAM_DISCOUNT_FEE "discount_fee".
     */
    public static final String PARAM_TOTAL_FEE = "total_fee";
    /**
     * Differs from PARAM_CITY "city"; each constant sends its own parameter.
     */
    public static final String PARAM_CITY_ID = "cityIid";

    public static final String PARAM_DAOLIU_VERSION = "test_version";
    public static final String PARAM_DAOLIU_DETAIL_VERSION = "test_detail_version";

    /**
     * Same "oid" literal as PARAM_OID.
     */
    public static final String PARAM_ORDER_ID = "oid";

    public static final String PARAM_PRODUCT_ID = "product_id";
    public static final String PARAM_OUT_TRADE_NO = "out_trade_no";

    public static final String PARAM_DEPARTURE_TIME = "departure_time";

    public static final String PARAM_MAP_TYPE = "maptype";

    /**
     * Two distinct keys; setting one does not fill the other.
     */
    public static final String PARAM_REQUIRE_CAR_LEVEL = "require_car_level";
    public static final String PARAM_REQUIRE_LEVEL = "require_level";
    public static final String PARAM_DAOLIU_CANCEL_WAIT = "cancelWait";

    public static final String PARAM_CANCEL_TYPE = "cancelType";

    public static final String PARAM_ORDERID = "orderid";
    /**
     * Same literals as PARAM_COVER_LAT and PARAM_COVER_LNG.
     */
    public static final String PARAM_LATITUDE = "lat";
    public static final String PARAM_LONGITUDE = "lng";

    public static final String PARAM_VOICETIME = "voicetime";
    public static final String PARAM_CONTENT = "content";
    /**
     * Two coordinate pairs, each value sent under its own numbered key.
     */
    public static final String PARAM_LAT_1 = "lat1";
    public static final String PARAM_LNG_1 = "lng1";
    public static final String PARAM_LAT_2 = "lat2";
    public static final String PARAM_LNG_2 = "lng2";

    // 版本号传参数的key
    public static final String PARAM_APP_VERSION = "appversion";
    /**
     * "app_version" is a different key from "appversion", so the two names are not
     * interchangeable.
     */
    public static final String PARAM_APP_VERSION_1 = "app_version";
    public static final String PARAM_APP_TIME = "apptime";
    public static final String PARAM_APP_TYPE = "apptype";

    public static final String PARAM_OS = "os";
    public static final String PARAM_PAY_COST = "cost";
    /**
     * Separate from the plain "lat" and "lng" keys, so both sets can travel in one request.
     */
    public static final String PARAM_USER_LNG = "userlng";
    public static final String PARAM_USER_LAT = "userlat";
    public static final String PARAM_ORDER_ID_LIMIT = "order_id";

    public static final String PARAM_SHARE_TYPE = "shareType";
    public static final String PARAM_SOURCE_TYPE = "sourceType";

    public static final String PARAM_LEVEL = "level";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_DYNAMIC = "dynamic";

    public static final String PARAM_NOTICE = "notice";

    public static final String PARAM_FLIER = "flier";

    public static final String PARAM_FEEDBACK = "feedback";
    public static final String PARAM_FILTER = "filter";
    public static final String PARAM_GRADE = "grade";
    public static final String PARAM_INPUT_TEXT = "inputText";
    /**
     * Sends the bare "log" key, not the prefixed "__x_log" of PARAM_X_LOG.
     */
    public static final String PARAM_LOG_KEY = "log";
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_QTYPE = "qtype";
    public static final String PARAM_REQUEST_NUMBER = "reqno";
    public static final String PARAM_RUNTIME = "runtime";
    public static final String PARAM_SCORE = "score";
    /**
     * Also separate from "lat" and "lng" and from the user coordinate keys above.
     */
    public static final String PARAM_SEL_LAT = "sel_lat";
    public static final String PARAM_SEL_LNG = "sel_lng";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_TIME = "time";
    public static final String PARAM_TLAT = "tlat";
    public static final String PARAM_TLNG = "tlng";
    public static final String PARAM_TO = "to";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_UID = "uid";
    /**
     * "version" is distinct from PARAM_VERSION_ID "versionid" and PARAM_VERSION_FLAG
     * "versionFlag".
     */
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_WAIT_TIME = "waitTime";
}

/*
 * Single store for login data, user places, server-sent configuration and one-off UI flags, all
 * kept in one private preference file. Getters read that file directly, each with its own fixed
 * default. Setters, reset and setHomeNotice hand their work to PreferenceEditorProxy, so reading
 * and writing go through different objects that share only the file name. getInstance builds the
 * one instance lazily and needs DidiApp to exist first. Array getters split comma-joined strings,
 * and a few helpers derive values from stored keys instead of storing their own.
 */
package com.didi.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.didi.common.base.DidiApp;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;

/**
 * 应用的首选项。读直接读 SharedPreferences，写经 PreferenceEditorProxy，
 * 写入后立即可读，落盘由 PreferenceEditorProxy 负责
 */
public class Preferences {

    /** 首选项文件名，与 PreferenceEditorProxy 写的是同一个 */
    public static final String PREFERENCES_NAME = "diditaxi_common_preferences";

    /**
     * Each string is the key saved on the device. Renaming one makes its getter fall back to the
     * default on installs that saved under the old text, and two constants with the same text
     * would share one slot.
     */
    private static final String KEY_TAXI_AUTO_POP = "taxi_auto_pop";
    private static final String KEY_CAR_AUTO_POP = "car_auto_pop";
    private static final String KEY_FLIER_AUTO_POP = "flier_auto_pop";
    private static final String KEY_DDRIVE_AUTO_POP = "ddrive_auto_pop";
    /**
     * Both domain lists are saved as one raw string and split on each read.
     */
    private static final String KEY_ROOT_DOMAIN = "root_domain";
    private static final String KEY_THIRD_DOMAIN = "third_domain";
    /**
     * These five car option lists are read through getArray, so each returns null while nothing
     * has been saved under its key.
     */
    private static final String KEY_ARRAY_CAR_BAD_COMMENT = "array_car_bad_comment";
    private static final String KEY_ARRAY_CAR_GOOD_COMMENT = "array_car_good_comment";
    private static final String KEY_ARRAY_CAR_CANCEL_TRIP_ICON = "array_car_cancel_trip_icon";
    private static final String KEY_ARRAY_CAR_CANCEL_TRIP_TEXT = "array_car_cancel_trip_text";
    private static final String KEY_ARRAY_CAR_COMPLAINT_TYPE = "array_car_complaint_type";
    /**
     * The login keys from here to the message flag are cleared by reset, except the three noted
     * below.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PSNGR_ID = "psngr_id";
    private static final String KEY_SID = "sid";
    private static final String KEY_TTOKEN = "ttoken";
    private static final String KEY_TTOKEN_LAST_TIME = "ttoken_last_time";
    /**
     * This key and the next one are not in USER_KEYS, so they survive logout.
     */
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_MI_PUSH_REG_ID = "mi_push_reg_id";
    private static final String KEY_VIRTUAL_STATUS = "virtual_status";
    /**
     * Also outside USER_KEYS, so the protect flag stays set after logout.
     */
    private static final String KEY_PROTECT_SHOW = "protect_show";
    private static final String KEY_VOUCHER_POINT_FLAG = "voucher_point_flag";
    /**
     * Home and company each have four keys: name, address, latitude and longitude. All eight are
     * cleared on logout.
     */
    private static final String KEY_HOME_NAME = "home_name";
    private static final String KEY_HOME_ADDR = "home_addr";
    private static final String KEY_HOME_LAT = "home_lat";
    private static final String KEY_HOME_LNG = "home_lng";
    private static final String KEY_COMPANY_NAME = "company_name";
    private static final String KEY_COMPANY_ADDR = "company_addr";
    private static final String KEY_COMPANY_LAT = "company_lat";
    private static final String KEY_COMPANY_LNG = "company_lng";
    private static final String KEY_IM_UNREAD_FLAG = "im_unread_flag";
    private static final String KEY_MESSAGE_HAS_NEW = "message_has_new";
    /**
     * There are two separate coordinate pairs: latitude/longitude and my_lat/my_lng. Each pair has
     * its own getters and setters, and none of the four keys is cleared by reset.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_MY_LAT = "my_lat";
    private static final String KEY_MY_LNG = "my_lng";
    private static final String KEY_CURRENT_CITY = "current_city";
    private static final String KEY_CREATE_ORDER_STYLE = "create_order_style";
    private static final String KEY_CREATE_ORDER_TIMES = "create_order_times";
    private static final String KEY_SWITCHER_PANNEL = "switcher_pannel";
    private static final String KEY_TAB_MEMORY = "tab_memory";
    /**
     * DidiApp.checkAppVersion compares this key with the running version and sets first_boot when
     * they differ.
     */
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_FIRST_BOOT = "first_boot";
    /**
     * Version keys for downloaded config. Their types differ: a long for the common config, an int
     * for the car config, strings for the rest.
     */
    private static final String KEY_COMMON_CONFIG_VERSION1 = "common_config_version1";
    private static final String KEY_COMMON_VERSION = "common_version";
    private static final String KEY_CITY_LIST_VERSION = "city_list_version";
    private static final String KEY_ADVERTISEMENT_VERSION = "advertisement_version";
    private static final String KEY_ANNOUNCEMENT_VERSION = "announcement_version";
    private static final String KEY_CAR_CONFIG_VERSION = "car_config_version";
    private static final String KEY_TRACE_LOG_SEQID = "trace_log_seqid";
    private static final String KEY_TIME_OFFSET = "time_offset";
    /**
     * Sound switch key. DidiApp.playSound checks it, but playMustSound does not.
     */
    private static final String KEY_SOUNDS_SWITCH = "sounds_switch";
    private static final String KEY_SMOOTH_OPEN = "smooth_open";
    private static final String KEY_SMOOTH_GOING_FREQUENCY = "smooth_going_frequency";
    private static final String KEY_SMOOTH_HOME_FREQUENCY = "smooth_home_frequency";
    private static final String KEY_FLIER_ABILITY = "flier_ability";
    private static final String KEY_FLIER_OPEN = "flier_open";
    private static final String KEY_FLIER_INVOICE_SWITCH = "flier_invoice_switch";
    private static final String KEY_FLIER_NAME = "flier_name";
    private static final String KEY_FLIER_MSG = "flier_msg";
    private static final String KEY_TOPIC_OPEN = "topic_open";
    private static final String KEY_TOPIC_BUTTON_TEXT1 = "topic_button_text1";
    private static final String KEY_TOPIC_BUTTON_TEXT2 = "topic_button_text2";
    private static final String KEY_TOPIC_BUTTON_URL1 = "topic_button_url1";
    private static final String KEY_TOPIC_BUTTON_URL2 = "topic_button_url2";
    private static final String KEY_TOPIC_HOME_URL = "topic_home_url";
    private static final String KEY_TOPIC_ICON_URL = "topic_icon_url";
    private static final String KEY_ACTIVITY_ICON_URL = "activity_icon_url";
    private static final String KEY_NEW_SERVER_MANAGEMENT = "new_server_management";
    private static final String KEY_SHOWED_PREASSIGN = "showed_preassign";
    private static final String KEY_OPEN_ACTIVITY = "open_activity";
    private static final String KEY_ACTIVITY_ID = "activity_id";
    private static final String KEY_ACTIVITY_NAME = "activity_name";
    private static final String KEY_NOTICATION_MESSAGE = "notication_message";
    private static final String KEY_ORDER_DEL_CONFIRM = "order_del_confirm";
    private static final String KEY_SHOW_SHARE = "show_share";
    private static final String KEY_FIRST_CLICK_VOICE = "first_click_voice";
    private static final String KEY_FIRST_LOAD_DEPART_NOTICATION = "first_load_depart_notication";
    private static final String KEY_FIRST_USE_CAR_POOL = "first_use_car_pool";
    private static final String KEY_CAR_POOL_GUIDE_SHOWN = "car_pool_guide_shown";
    private static final String KEY_HOME_NOTICE = "home_notice";
    private static final String KEY_SHOW_WX_AGENT_FLAG = "show_wx_agent_flag";
    private static final String KEY_QQ_SHARE_OPEN = "qq_share_open";
    private static final String KEY_QZONE_SHARE_OPEN = "qzone_share_open";
    private static final String KEY_WEIBO_SHARE_OPEN = "weibo_share_open";
    private static final String KEY_PUBLICIZE = "publicize";
    private static final String KEY_SERVICE_PHONE = "service_phone";
    /**
     * Four app watcher keys: a start delay, an on/off flag, and daily and weekly run limits.
     */
    private static final String KEY_APP_WATCHER_DELAY_TIME = "app_watcher_delay_time";
    private static final String KEY_APP_WATCHER_LISTEN_FLAG = "app_watcher_listen_flag";
    private static final String KEY_APP_WATCHER_MAX_DAY = "app_watcher_max_day";
    private static final String KEY_APP_WATCHER_MAX_WEEK = "app_watcher_max_week";
    private static final String KEY_UPLOAD_APP_LIST = "upload_app_list";
    private static final String KEY_INVITE_ITEM_VERSION = "invite_item_version";
    private static final String KEY_INVITE_RED_POINT = "invite_red_point";
    private static final String KEY_INVITE_SWITCH = "invite_switch";
    private static final String KEY_INVITE_SWITCH_TITLE = "invite_switch_title";
    private static final String KEY_INVITE_SWITCH_URL = "invite_switch_url";
    /**
     * Label lists are stored comma-joined, like the domain lists.
     */
    private static final String KEY_TAXI_LABELS = "taxi_labels";
    private static final String KEY_TAXI_PRE_LABELS = "taxi_pre_labels";
    private static final String KEY_CAR_LABELS = "car_labels";
    private static final String KEY_CAR_FIRST_GRABBED_SHOW_TIP = "car_first_grabbed_show_tip";
    private static final String KEY_CAR_ORDER_STATUS_SWITCH = "car_order_status_switch";
    private static final String KEY_CAR_CONFIG_PAY_RESULT = "car_config_pay_result";
    private static final String KEY_QUERY_CAR_ORDER_STATUS = "query_car_order_status";
    private static final String KEY_CAR_BAD_CMT_TIPS = "car_bad_cmt_tips";
    private static final String KEY_CAR_CANCEL_TRIP_BOOKING_TIP = "car_cancel_trip_booking_tip";
    private static final String KEY_CAR_CANCEL_TRIP_REALTIME_TIP = "car_cancel_trip_realtime_tip";
    private static final String KEY_ESTIMATE_PRICE_URL = "estimate_price_url";
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_GAME_TITLE = "game_title";
    private static final String KEY_GAME_ICON = "game_icon";
    private static final String KEY_GAME_H5_URL = "game_h5_url";
    private static final String KEY_GAME_MENU_TEXT = "game_menu_text";
    private static final String KEY_GAME_VERSION = "game_version";
    private static final String KEY_GAME_FOOTBAR_SHOW_TIPS = "game_footbar_show_tips";
    private static final String KEY_GAME_FOOTBAR_SHOW_TYPE = "game_footbar_show_type";
    private static final String KEY_GAME_SHOW4FOOTBAR = "game_show4footbar";
    private static final String KEY_MENU_GAME_INFO_SHOW = "menu_game_info_show";
    private static final String KEY_MENU_GAME_RED_POINT = "menu_game_red_point";
    private static final String KEY_MENU_GAME_SHOW = "menu_game_show";
    private static final String KEY_MENU_GAME_SHOW_TYPE = "menu_game_show_type";
    private static final String KEY_MENU_SHOW_GAME = "menu_show_game";
    private static final String KEY_FOUND_CONFIG_VERSION = "found_config_version";
    private static final String KEY_FOUND_VERSION = "found_version";
    private static final String KEY_FOUND_MENU_TITLE = "found_menu_title";
    private static final String KEY_FOUND_MENU_H5_URL = "found_menu_h5_url";
    private static final String KEY_FOUND_MENU_IS_SHOW = "found_menu_is_show";
    private static final String KEY_IS_NEW_FOUND = "is_new_found";
    private static final String KEY_IS_NEW_FOUND_URL = "is_new_found_url";
    private static final String KEY_SHOW_MENU_BIZ_FOOD = "show_menu_biz_food";
    private static final String KEY_SHOW_MENU_BIZ_GAME = "show_menu_biz_game";
    private static final String KEY_MENU_BIZ_FOOD_ICON = "menu_biz_food_icon";
    private static final String KEY_MENU_BIZ_FOOD_TITLE = "menu_biz_food_title";
    private static final String KEY_MENU_BIZ_FOOD_URL = "menu_biz_food_url";
    private static final String KEY_MENU_BIZ_GAME_ICON = "menu_biz_game_icon";
    private static final String KEY_MENU_BIZ_GAME_TITLE = "menu_biz_game_title";
    private static final String KEY_MENU_BIZ_GAME_URL = "menu_biz_game_url";
    private static final String KEY_BIZ_FOOTBAR_SHOW_TIPS = "biz_footbar_show_tips";
    private static final String KEY_BIZ_FOOTBAR_SHOW_TYPE = "biz_footbar_show_type";
    private static final String KEY_BIZ_GAME_H5_URL = "biz_game_h5_url";
    private static final String KEY_BIZ_GAME_ICON = "biz_game_icon";
    private static final String KEY_BIZ_SHOW4FOOTBAR = "biz_show4footbar";
    private static final String KEY_SHOW_FOOTBAR_FOOD = "show_footbar_food";
    private static final String KEY_SHOW_FOOTBAR_GAME = "show_footbar_game";
    private static final String KEY_FOOTBAR_FOOD_ICON = "footbar_food_icon";
    private static final String KEY_FOOTBAR_FOOD_TIP = "footbar_food_tip";
    private static final String KEY_FOOTBAR_FOOD_TITLE = "footbar_food_title";
    private static final String KEY_FOOTBAR_FOOD_URL = "footbar_food_url";
    private static final String KEY_FOOTBAR_GAME_ICON = "footbar_game_icon";
    private static final String KEY_FOOTBAR_GAME_TIP = "footbar_game_tip";
    private static final String KEY_FOOTBAR_GAME_TITLE = "footbar_game_title";
    private static final String KEY_FOOTBAR_GAME_URL = "footbar_game_url";
    private static final String KEY_FOOTBAR_OLD_FOOD_TIP = "footbar_old_food_tip";
    private static final String KEY_FOOTBAR_OLD_GAME_TIP = "footbar_old_game_tip";
    /**
     * Each of the four businesses (taxi, car, flier, ddrive) has the same six announcement keys:
     * count, start time, end time, version, web url, and whether it has already popped up on its
     * own.
     */
    private static final String KEY_TAXI_ANNOUNCEMENT_COUNT = "taxi_announcement_count";
    private static final String KEY_TAXI_ANNOUNCEMENT_START_TIME = "taxi_announcement_start_time";
    private static final String KEY_TAXI_ANNOUNCEMENT_END_TIME = "taxi_announcement_end_time";
    private static final String KEY_TAXI_ANNOUNCEMENT_VERSION = "taxi_announcement_version";
    private static final String KEY_TAXI_ANNOUNCEMENT_WEB_URL = "taxi_announcement_web_url";
    private static final String KEY_TAXI_HAS_AUTO_POP_ANNOUNCEMENT = "taxi_has_auto_pop_announcement";
    private static final String KEY_CAR_ANNOUNCEMENT_COUNT = "car_announcement_count";
    private static final String KEY_CAR_ANNOUNCEMENT_START_TIME = "car_announcement_start_time";
    private static final String KEY_CAR_ANNOUNCEMENT_END_TIME = "car_announcement_end_time";
    private static final String KEY_CAR_ANNOUNCEMENT_VERSION = "car_announcement_version";
    private static final String KEY_CAR_ANNOUNCEMENT_WEB_URL = "car_announcement_web_url";
    private static final String KEY_CAR_HAS_AUTO_POP_ANNOUNCEMENT = "car_has_auto_pop_announcement";
    private static final String KEY_FLIER_ANNOUNCEMENT_COUNT = "flier_announcement_count";
    private static final String KEY_FLIER_ANNOUNCEMENT_START_TIME = "flier_announcement_start_time";
    private static final String KEY_FLIER_ANNOUNCEMENT_END_TIME = "flier_announcement_end_time";
    private static final String KEY_FLIER_ANNOUNCEMENT_VERSION = "flier_announcement_version";
    private static final String KEY_FLIER_ANNOUNCEMENT_WEB_URL = "flier_announcement_web_url";
    private static final String KEY_FLIER_HAS_AUTO_POP_ANNOUNCEMENT = "flier_has_auto_pop_announcement";
    private static final String KEY_DDRIVE_ANNOUNCEMENT_COUNT = "ddrive_announcement_count";
    private static final String KEY_DDRIVE_ANNOUNCEMENT_START_TIME = "ddrive_announcement_start_time";
    private static final String KEY_DDRIVE_ANNOUNCEMENT_END_TIME = "ddrive_announcement_end_time";
    private static final String KEY_DDRIVE_ANNOUNCEMENT_VERSION = "ddrive_announcement_version";
    private static final String KEY_DDRIVE_ANNOUNCEMENT_WEB_URL = "ddrive_announcement_web_url";
    private static final String KEY_DDRIVE_HAS_AUTO_POP_ANNOUNCEMENT = "ddrive_has_auto_pop_announcement";

    /** 数组项保存成用这个分隔的字符串 */
    private static final String ARRAY_SEPARATOR = ",";

    /** 退出登录时清掉的项 */
    private static final String[] USER_KEYS = {KEY_TOKEN, KEY_PHONE, KEY_PSNGR_ID, KEY_SID, KEY_TTOKEN,
            KEY_TTOKEN_LAST_TIME, KEY_VIRTUAL_STATUS, KEY_VOUCHER_POINT_FLAG, KEY_HOME_NAME, KEY_HOME_ADDR,
            KEY_HOME_LAT, KEY_HOME_LNG, KEY_COMPANY_NAME, KEY_COMPANY_ADDR, KEY_COMPANY_LAT, KEY_COMPANY_LNG,
            KEY_IM_UNREAD_FLAG, KEY_MESSAGE_HAS_NEW};

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Preferences sInstance;

    /**
     * Opened once in the constructor in private mode; every getter reads through this handle.
     */
    private SharedPreferences mSharedPreferences;

    private PreferenceEditorProxy mEditor;

    private Preferences() {
        // DidiApp.getInstance must already return the application; called before DidiApp.onCreate,
        // this line throws a NullPointerException.
        mSharedPreferences = DidiApp.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = PreferenceEditorProxy.getInstance();
    }

    public static Preferences getInstance() {
        // Locking on the class means concurrent first calls create only one instance. Every later
        // call also takes the lock, even after creation.
        synchronized (Preferences.class) {
            if (sInstance == null) {
                sInstance = new Preferences();
            }
            return sInstance;
        }
    }

    /**
     * 退出登录：清掉用户相关的项
     */
    public void reset() {
        // Removes the 18 listed keys one by one through the proxy. Sound, city, location, version,
        // config and UI flags stay, and so do client id, the push reg id and the protect flag.
        for (String key : USER_KEYS) {
            mEditor.remove(key);
        }
    }

    public boolean isEmptyToken() {
        // getToken returns the empty string for a missing key, so after reset or on a fresh
        // install this checks that empty value.
        return TextUtil.isEmpty(getToken());
    }

    /**
     * 当前城市的 id，由城市名查城市列表得到，找不到为空串
     */
    public String getCurrentCityId() {
        // Computed from the stored city name on every call, with nothing cached. If no city was
        // saved, Utils receives the empty string.
        return Utils.getCityIdString(getCurrentCity());
    }

    /**
     * 每按一次 Home 键提醒一次，计数加一
     */
    public void setHomeNotice() {
        // Reads the current count and writes it back plus one. On a clean store the first call
        // saves 1 and the next saves 2.
        mEditor.putInt(KEY_HOME_NOTICE, getHomeNotice() + 1);
    }

    // 公告是否自动弹出：配置下发 1 为自动弹出

    public boolean getTaxiAutoPop() {
        // Only the exact value 1 counts as on; 0, 2 or a missing key all read false. The key is
        // stored as an int, so reading it with any other typed getter would throw
        // ClassCastException.
        return mSharedPreferences.getInt(KEY_TAXI_AUTO_POP, 0) == 1;
    }

    public void setTaxiAutoPop(int autoPop) {
        // Stores the int exactly as given; the getter turns it into a boolean.
        mEditor.putInt(KEY_TAXI_AUTO_POP, autoPop);
    }

    public boolean getCarAutoPop() {
        // Same rule as the taxi flag: 1 means on, and any other int means off.
        return mSharedPreferences.getInt(KEY_CAR_AUTO_POP, 0) == 1;
    }

    public void setCarAutoPop(int autoPop) {
        mEditor.putInt(KEY_CAR_AUTO_POP, autoPop);
    }

    public boolean getFlierAutoPop() {
        // Same int-to-boolean rule, for flier.
        return mSharedPreferences.getInt(KEY_FLIER_AUTO_POP, 0) == 1;
    }

    public void setFlierAutoPop(int autoPop) {
        mEditor.putInt(KEY_FLIER_AUTO_POP, autoPop);
    }

    public boolean getDDriveAutoPop() {
        // Same rule for ddrive, read from its own key.
        return mSharedPreferences.getInt(KEY_DDRIVE_AUTO_POP, 0) == 1;
    }

    public void setDDriveAutoPop(int autoPop) {
        mEditor.putInt(KEY_DDRIVE_AUTO_POP, autoPop);
    }

    // 网页可信域名：配置下发逗号分隔的串

    public String[] getRootDomain() {
        // Returns null rather than an empty array when no domains are saved, so callers must check
        // for null before looping.
        return getArray(KEY_ROOT_DOMAIN);
    }

    /**
     * Saved unsplit. For example, "a.com,b.com" reads back as two entries.
     */
    public void setRootDomain(String domains) {
        mEditor.putString(KEY_ROOT_DOMAIN, domains);
    }

    public String[] getThirdDomain() {
        // Same null-when-unset rule as the root domain list.
        return getArray(KEY_THIRD_DOMAIN);
    }

    public void setThirdDomain(String domains) {
        mEditor.putString(KEY_THIRD_DOMAIN, domains);
    }

    // 专车配置下发的选项列表，没有保存时为 null，调用处用内置的选项

    public String[] getArrayCarBadComment() {
        // Each car list getter returns null while its key is unset, and an array once a
        // comma-joined value has been saved under the key.
        return getArray(KEY_ARRAY_CAR_BAD_COMMENT);
    }

    public String[] getArrayCarGoodComment() {
        return getArray(KEY_ARRAY_CAR_GOOD_COMMENT);
    }

    public String[] getArrayCarCancelTripIconOption() {
        return getArray(KEY_ARRAY_CAR_CANCEL_TRIP_ICON);
    }

    public String[] getArrayCarCancelTripTextOption() {
        return getArray(KEY_ARRAY_CAR_CANCEL_TRIP_TEXT);
    }

    public String[] getArrayCarComplaintType() {
        return getArray(KEY_ARRAY_CAR_COMPLAINT_TYPE);
    }

    // 留言标签：配置下发逗号分隔的串，没有时为 null

    public String[] getTaxiLabels() {
        // Taxi, pre-order taxi and car labels use three separate keys, each split the same way.
        return getArray(KEY_TAXI_LABELS);
    }

    public String[] getTaxiPreLabels() {
        return getArray(KEY_TAXI_PRE_LABELS);
    }

    public String[] getCarLabels() {
        return getArray(KEY_CAR_LABELS);
    }

    /**
     * 逗号分隔保存的数组，没有保存时为 null
     */
    private String[] getArray(String key) {
        // Using null as the default sends a missing key into the same empty check as an empty
        // stored string, and both return null.
        String value = mSharedPreferences.getString(key, null);
        if (TextUtil.isEmpty(value)) {
            return null;
        }
        // Splits on commas with no trimming. "a,b" gives [a, b] and "a,,b" gives [a, "", b].
        // "a,b," gives [a, b], because split drops trailing empty items. "," alone gives an empty
        // array, and "a, b" keeps the leading space in " b".
        return value.split(ARRAY_SEPARATOR);
    }

    /** 登录 token */
    public String getToken() {
        // Empty string when missing; reset brings it back to empty.
        return mSharedPreferences.getString(KEY_TOKEN, "");
    }

    public void setToken(String value) {
        // Empty after reset until the next write.
        mEditor.putString(KEY_TOKEN, value);
    }

    /** 登录手机号 */
    public String getPhone() {
        return mSharedPreferences.getString(KEY_PHONE, "");
    }

    public void setPhone(String value) {
        mEditor.putString(KEY_PHONE, value);
    }

    /** 乘客 id */
    public String getPsngrId() {
        // Empty until a login stores it, and cleared by reset.
        return mSharedPreferences.getString(KEY_PSNGR_ID, "");
    }

    public void setPsngrId(String value) {
        mEditor.putString(KEY_PSNGR_ID, value);
    }

    public void setSid(String value) {
        // Cleared by reset along with the other login keys.
        mEditor.putString(KEY_SID, value);
    }

    /** 第三方 token */
    public String getTToken() {
        // Empty by default and cleared by reset, like the main token.
        return mSharedPreferences.getString(KEY_TTOKEN, "");
    }

    public void setTToken(String value) {
        mEditor.putString(KEY_TTOKEN, value);
    }

    /** 上次取第三方 token 的时间 */
    public long getTTokenLastTime() {
        // Reads 0 until a time is saved, and reset puts it back to 0.
        return mSharedPreferences.getLong(KEY_TTOKEN_LAST_TIME, 0);
    }

    public void setTTokenLastTime(long value) {
        mEditor.putLong(KEY_TTOKEN_LAST_TIME, value);
    }

    /** 推送的 client id */
    public String getClientIdString() {
        // Survives reset, because it is not in USER_KEYS.
        return mSharedPreferences.getString(KEY_CLIENT_ID, "");
    }

    /** 小米推送的 reg id */
    public String getMiPushRegId() {
        // Also kept across logout; empty until saved.
        return mSharedPreferences.getString(KEY_MI_PUSH_REG_ID, "");
    }

    /** 虚拟号码状态：1 使用，2 不使用 */
    public int getVirtualStatus() {
        // Unset reads 0, which is neither 1 nor 2, so callers see a third, unset state.
        return mSharedPreferences.getInt(KEY_VIRTUAL_STATUS, 0);
    }

    public void setVirtualStatus(int value) {
        mEditor.putInt(KEY_VIRTUAL_STATUS, value);
    }

    /** 号码保护提示：1 显示 */
    public int getProtectShow() {
        // 0 until saved. Unlike the virtual status, this value survives reset.
        return mSharedPreferences.getInt(KEY_PROTECT_SHOW, 0);
    }

    public void setProtectShow(int value) {
        mEditor.putInt(KEY_PROTECT_SHOW, value);
    }

    /** 优惠券红点 */
    public int getVoucherPointFlag() {
        // Stored as an int, 0 by default, and cleared on logout.
        return mSharedPreferences.getInt(KEY_VOUCHER_POINT_FLAG, 0);
    }

    public void setVoucherPointFlag(int value) {
        mEditor.putInt(KEY_VOUCHER_POINT_FLAG, value);
    }

    /** 家的名称 */
    public String getHomeName() {
        // All home fields default to empty and are cleared on logout.
        return mSharedPreferences.getString(KEY_HOME_NAME, "");
    }

    public void setHomeName(String value) {
        mEditor.putString(KEY_HOME_NAME, value);
    }

    /** 家的地址 */
    public String getHomeAddr() {
        return mSharedPreferences.getString(KEY_HOME_ADDR, "");
    }

    public void setHomeAddr(String value) {
        mEditor.putString(KEY_HOME_ADDR, value);
    }

    /** 家的纬度 */
    public String getHomeLatitude() {
        // Coordinates are kept as strings, and empty means unset, so callers must parse and handle
        // the empty case.
        return mSharedPreferences.getString(KEY_HOME_LAT, "");
    }

    public void setHomeLatitude(String value) {
        mEditor.putString(KEY_HOME_LAT, value);
    }

    /** 家的经度 */
    public String getHomeLongitude() {
        return mSharedPreferences.getString(KEY_HOME_LNG, "");
    }

    public void setHomeLongitude(String value) {
        mEditor.putString(KEY_HOME_LNG, value);
    }

    /** 公司名称 */
    public String getCompanyName() {
        // The company fields mirror the home fields: strings, empty by default, cleared by reset.
        return mSharedPreferences.getString(KEY_COMPANY_NAME, "");
    }

    public void setCompanyName(String value) {
        mEditor.putString(KEY_COMPANY_NAME, value);
    }

    /** 公司地址 */
    public String getCompanyAddr() {
        return mSharedPreferences.getString(KEY_COMPANY_ADDR, "");
    }

    public void setCompanyAddr(String value) {
        mEditor.putString(KEY_COMPANY_ADDR, value);
    }

    /** 公司纬度 */
    public String getCompanyLatitude() {
        // Company latitude as text; empty after reset until saved again.
        return mSharedPreferences.getString(KEY_COMPANY_LAT, "");
    }

    public void setCompanyLatitude(String value) {
        mEditor.putString(KEY_COMPANY_LAT, value);
    }

    /** 公司经度 */
    public String getCompanyLongitude() {
        return mSharedPreferences.getString(KEY_COMPANY_LNG, "");
    }

    public void setCompanyLongitude(String value) {
        mEditor.putString(KEY_COMPANY_LNG, value);
    }

    /** IM 有未读 */
    public boolean getIMUnreadFlag() {
        // False when missing, and reset clears it, so logout also clears the unread mark.
        return mSharedPreferences.getBoolean(KEY_IM_UNREAD_FLAG, false);
    }

    public void setIMUnreadFlag(boolean value) {
        mEditor.putBoolean(KEY_IM_UNREAD_FLAG, value);
    }

    /** 消息中心有新消息 */
    public boolean getMessageHasNew() {
        // Same default and reset behaviour as the IM flag.
        return mSharedPreferences.getBoolean(KEY_MESSAGE_HAS_NEW, false);
    }

    public void setMessageHasNew(boolean value) {
        mEditor.putBoolean(KEY_MESSAGE_HAS_NEW, value);
    }

    /** 上次定位的纬度 */
    public String getLatitudeString() {
        // Survives logout. An empty string means no location has been saved yet.
        return mSharedPreferences.getString(KEY_LATITUDE, "");
    }

    public void setLatitudeString(String value) {
        mEditor.putString(KEY_LATITUDE, value);
    }

    /** 上次定位的经度 */
    public String getLongitudeString() {
        return mSharedPreferences.getString(KEY_LONGITUDE, "");
    }

    public void setLongitudeString(String value) {
        mEditor.putString(KEY_LONGITUDE, value);
    }

    /** 我的纬度 */
    public String getMyLat() {
        // A second coordinate pair, separate from the latitude and longitude keys; writing one
        // pair leaves the other untouched.
        return mSharedPreferences.getString(KEY_MY_LAT, "");
    }

    public void setMyLat(String value) {
        mEditor.putString(KEY_MY_LAT, value);
    }

    /** 我的经度 */
    public String getMyLng() {
        return mSharedPreferences.getString(KEY_MY_LNG, "");
    }

    public void setMyLng(String value) {
        mEditor.putString(KEY_MY_LNG, value);
    }

    /** 当前城市名 */
    public String getCurrentCity() {
        // getCurrentCityId reads this name. It is not cleared by reset, so the city carries over
        // between logins.
        return mSharedPreferences.getString(KEY_CURRENT_CITY, "");
    }

    public void setCurrentCity(String value) {
        mEditor.putString(KEY_CURRENT_CITY, value);
    }

    /** 叫车方式：1 只能文本叫车 */
    public int getCreateOrderStyle() {
        // 0 by default, which differs from 1, the text-only style.
        return mSharedPreferences.getInt(KEY_CREATE_ORDER_STYLE, 0);
    }

    public void setCreateOrderStyle(int value) {
        mEditor.putInt(KEY_CREATE_ORDER_STYLE, value);
    }

    public void setCreateOrderTimes(long value) {
        // Saved as a long, with no paired getter in this class.
        mEditor.putLong(KEY_CREATE_ORDER_TIMES, value);
    }

    /** 上次选择的业务 */
    public int getSwitcherPannel() {
        // 0 until a business has been chosen and saved.
        return mSharedPreferences.getInt(KEY_SWITCHER_PANNEL, 0);
    }

    public void setSwitcherPannel(int value) {
        mEditor.putInt(KEY_SWITCHER_PANNEL, value);
    }

    /** 是否记住上次的业务：1 记住 */
    public int getTabMemory() {
        // 0 by default, so remembering the last business starts out off.
        return mSharedPreferences.getInt(KEY_TAB_MEMORY, 0);
    }

    public void setTabMemory(int value) {
        mEditor.putInt(KEY_TAB_MEMORY, value);
    }

    /** 上次运行的版本 */
    public String getAppVersion() {
        // Defaults to empty, so on a fresh install checkAppVersion sees a mismatch with any
        // non-empty current version.
        return mSharedPreferences.getString(KEY_APP_VERSION, "");
    }

    public void setAppVersion(String value) {
        mEditor.putString(KEY_APP_VERSION, value);
    }

    /** 首次启动（或升级后） */
    public boolean isFirstBoot() {
        // Defaults to true, so a store with no entry counts as a first boot even before
        // checkAppVersion runs.
        return mSharedPreferences.getBoolean(KEY_FIRST_BOOT, true);
    }

    public void setFirstBoot(boolean value) {
        // checkAppVersion writes true here when the version changes; other code sets it back to
        // false.
        mEditor.putBoolean(KEY_FIRST_BOOT, value);
    }

    /** 公共配置版本 */
    public long getCommonConfigVersion1() {
        // A long version that starts at 0 before any config has been saved.
        return mSharedPreferences.getLong(KEY_COMMON_CONFIG_VERSION1, 0);
    }

    public void setCommonConfigVersion1(long value) {
        mEditor.putLong(KEY_COMMON_CONFIG_VERSION1, value);
    }

    /** IM 常用语版本 */
    public String getCommonVersion() {
        // The getter and setter share KEY_COMMON_VERSION despite their different spellings.
        return mSharedPreferences.getString(KEY_COMMON_VERSION, "");
    }

    public void setCommonVresion(String value) {
        mEditor.putString(KEY_COMMON_VERSION, value);
    }

    /** 城市列表版本 */
    public String getCityListVersion() {
        // Empty until saveCityListVersion stores a value.
        return mSharedPreferences.getString(KEY_CITY_LIST_VERSION, "");
    }

    public void saveCityListVersion(String value) {
        mEditor.putString(KEY_CITY_LIST_VERSION, value);
    }

    /** 广告版本 */
    public String getAdvertisementVersion() {
        // Empty until a version is saved with saveAdvertisementVersion.
        return mSharedPreferences.getString(KEY_ADVERTISEMENT_VERSION, "");
    }

    public void saveAdvertisementVersion(String value) {
        mEditor.putString(KEY_ADVERTISEMENT_VERSION, value);
    }

    /** 公告配置版本 */
    public String getAnnouncementVersion() {
        // Empty by default and written only through saveAnnouncementVersion.
        return mSharedPreferences.getString(KEY_ANNOUNCEMENT_VERSION, "");
    }

    public void saveAnnouncementVersion(String value) {
        mEditor.putString(KEY_ANNOUNCEMENT_VERSION, value);
    }

    /** 专车配置版本 */
    public int getCarConfigVersion() {
        // Read as an int with default 0; its key is kept separate from the other version keys.
        return mSharedPreferences.getInt(KEY_CAR_CONFIG_VERSION, 0);
    }

    /** 埋点日志序号 */
    public long getTraceLogSegid() {
        // Reads the same key that setTraceLogSeqid writes, as a long starting at 0.
        return mSharedPreferences.getLong(KEY_TRACE_LOG_SEQID, 0);
    }

    public void setTraceLogSeqid(long value) {
        mEditor.putLong(KEY_TRACE_LOG_SEQID, value);
    }

    /** 服务器时间与本地时间的差 */
    public long getTimeOffset() {
        // Reads 0 until a value is saved, so before that local and server time are treated the
        // same.
        return mSharedPreferences.getLong(KEY_TIME_OFFSET, 0);
    }

    /** 声音开关 */
    public boolean getSoundsSwtich() {
        // Defaults to true. DidiApp.playSound returns early when this is false.
        return mSharedPreferences.getBoolean(KEY_SOUNDS_SWITCH, true);
    }

    public void setSoundsSwitch(boolean value) {
        // Turning this off mutes only playSound; DidiApp.playMustSound still plays.
        mEditor.putBoolean(KEY_SOUNDS_SWITCH, value);
    }

    /** 车辆平滑移动 */
    public boolean isSmoothOpen() {
        // Defaults to true, so smooth car movement is on until the stored value says otherwise.
        return mSharedPreferences.getBoolean(KEY_SMOOTH_OPEN, true);
    }

    /** 行程中取司机位置的间隔（毫秒） */
    public int getSmoothGoingFreguency() {
        // Defaults to 5000 ms while nothing is saved.
        return mSharedPreferences.getInt(KEY_SMOOTH_GOING_FREQUENCY, 5000);
    }

    /** 首页取周边司机的间隔（毫秒） */
    public int getSmoothHomeFreguency() {
        // Same 5000 ms default as the in-trip interval, but kept under its own key.
        return mSharedPreferences.getInt(KEY_SMOOTH_HOME_FREQUENCY, 5000);
    }

    /** 快车能力 */
    public boolean isFlierAbility() {
        // Ability and open are two separate flags, both false until saved.
        return mSharedPreferences.getBoolean(KEY_FLIER_ABILITY, false);
    }

    /** 快车开通 */
    public boolean isFlierOpen() {
        return mSharedPreferences.getBoolean(KEY_FLIER_OPEN, false);
    }

    public void setFlierAbility(boolean value) {
        mEditor.putBoolean(KEY_FLIER_ABILITY, value);
    }

    public void setFlierOpen(boolean value) {
        mEditor.putBoolean(KEY_FLIER_OPEN, value);
    }

    /** 快车发票 */
    public boolean isFlierInvoiceSwitch() {
        // False until saved.
        return mSharedPreferences.getBoolean(KEY_FLIER_INVOICE_SWITCH, false);
    }

    /** 快车名称 */
    public String getFlierName() {
        // Both flier texts default to empty strings.
        return mSharedPreferences.getString(KEY_FLIER_NAME, "");
    }

    /** 快车不可用时的提示 */
    public String getFlierMsg() {
        return mSharedPreferences.getString(KEY_FLIER_MSG, "");
    }

    /** 话题业务开通 */
    public boolean isTopicOpen() {
        // Off until setTopicOpen stores true.
        return mSharedPreferences.getBoolean(KEY_TOPIC_OPEN, false);
    }

    public void setTopicOpen(boolean value) {
        mEditor.putBoolean(KEY_TOPIC_OPEN, value);
    }

    /** 话题按钮 1 文字 */
    public String getTopicButtonText1() {
        // Topic button text and url pairs read empty until setTopicPage writes them.
        return mSharedPreferences.getString(KEY_TOPIC_BUTTON_TEXT1, "");
    }

    /** 话题按钮 2 文字 */
    public String getTopicButtonText2() {
        return mSharedPreferences.getString(KEY_TOPIC_BUTTON_TEXT2, "");
    }

    /** 话题按钮 1 地址 */
    public String getTopicButtonUrl1() {
        return mSharedPreferences.getString(KEY_TOPIC_BUTTON_URL1, "");
    }

    /** 话题按钮 2 地址 */
    public String getTopicButtonUrl2() {
        return mSharedPreferences.getString(KEY_TOPIC_BUTTON_URL2, "");
    }

    /** 话题首页地址 */
    public String getTopicHomeUrl() {
        // Written only by setTopicPage, together with the other five topic fields.
        return mSharedPreferences.getString(KEY_TOPIC_HOME_URL, "");
    }

    /** 切换器上话题的图标 */
    public String getTopicIconUrl() {
        return mSharedPreferences.getString(KEY_TOPIC_ICON_URL, "");
    }

    /** 话题页: 首页、切换器上的图标、底栏两个按钮的文字和地址 */
    public void setTopicPage(String homeUrl, String iconUrl, String text1, String url1, String text2, String url2) {
        // Six separate writes in this order: home url, icon, first text and url, second text and
        // url. The getters read each key on its own.
        mEditor.putString(KEY_TOPIC_HOME_URL, homeUrl);
        mEditor.putString(KEY_TOPIC_ICON_URL, iconUrl);
        mEditor.putString(KEY_TOPIC_BUTTON_TEXT1, text1);
        mEditor.putString(KEY_TOPIC_BUTTON_URL1, url1);
        mEditor.putString(KEY_TOPIC_BUTTON_TEXT2, text2);
        mEditor.putString(KEY_TOPIC_BUTTON_URL2, url2);
    }

    /** 切换器上活动的图标 */
    public String getActivityIconUrl() {
        // Empty until saved.
        return mSharedPreferences.getString(KEY_ACTIVITY_ICON_URL, "");
    }

    /** 新的服务管理 */
    public boolean isNewServerManageMent() {
        // Defaults to false.
        return mSharedPreferences.getBoolean(KEY_NEW_SERVER_MANAGEMENT, false);
    }

    /** 已显示过预指派提示 */
    public boolean isShowedPreassign() {
        // False until setShowedPreassign records that the tip was shown.
        return mSharedPreferences.getBoolean(KEY_SHOWED_PREASSIGN, false);
    }

    public void setShowedPreassign(boolean value) {
        mEditor.putBoolean(KEY_SHOWED_PREASSIGN, value);
    }

    /** 活动业务开通 */
    public boolean getOpenActivity() {
        // False by default, so the activity business starts out closed.
        return mSharedPreferences.getBoolean(KEY_OPEN_ACTIVITY, false);
    }

    public void setOpenActivity(boolean value) {
        mEditor.putBoolean(KEY_OPEN_ACTIVITY, value);
    }

    /** 活动 id */
    public String getActivityId() {
        // Empty when unset.
        return mSharedPreferences.getString(KEY_ACTIVITY_ID, "");
    }

    public void setActivityId(String value) {
        mEditor.putString(KEY_ACTIVITY_ID, value);
    }

    public void setActivityName(String value) {
        // Saved with no paired getter in this class.
        mEditor.putString(KEY_ACTIVITY_NAME, value);
    }

    /** 消息中心开关 */
    public boolean isNoticationMessage() {
        // Defaults to true, so the message center starts switched on.
        return mSharedPreferences.getBoolean(KEY_NOTICATION_MESSAGE, true);
    }

    public void setNoticationMessage(boolean value) {
        mEditor.putBoolean(KEY_NOTICATION_MESSAGE, value);
    }

    /** 删除订单已确认过 */
    public boolean getOrderDelConfirm() {
        // False until the delete confirmation has been answered once and saved.
        return mSharedPreferences.getBoolean(KEY_ORDER_DEL_CONFIRM, false);
    }

    public void setOrderDelConfirm(boolean value) {
        mEditor.putBoolean(KEY_ORDER_DEL_CONFIRM, value);
    }

    /** 行程中显示分享 */
    public boolean isShowShare() {
        // False by default; written by setIsShowShare.
        return mSharedPreferences.getBoolean(KEY_SHOW_SHARE, false);
    }

    public void setIsShowShare(boolean value) {
        mEditor.putBoolean(KEY_SHOW_SHARE, value);
    }

    /** 首次点语音叫车 */
    public boolean isFirstClickVoice() {
        // True until setFirstClickVoide stores false, so a new install treats the first voice tap
        // as new.
        return mSharedPreferences.getBoolean(KEY_FIRST_CLICK_VOICE, true);
    }

    public void setFirstClickVoide(boolean value) {
        mEditor.putBoolean(KEY_FIRST_CLICK_VOICE, value);
    }

    /** 首次显示上车点提示 */
    public boolean isFirstLoadDepartNotication() {
        // Defaults to true, like the other first-time flags.
        return mSharedPreferences.getBoolean(KEY_FIRST_LOAD_DEPART_NOTICATION, true);
    }

    public void setIsFirstLoadDepartNoticatoin(boolean value) {
        mEditor.putBoolean(KEY_FIRST_LOAD_DEPART_NOTICATION, value);
    }

    /** 首次使用拼车 */
    public boolean isFirstUseCarPool() {
        // True until set to false after the first use.
        return mSharedPreferences.getBoolean(KEY_FIRST_USE_CAR_POOL, true);
    }

    public void setIsFirstUseCarPool(boolean value) {
        mEditor.putBoolean(KEY_FIRST_USE_CAR_POOL, value);
    }

    /** 拼车引导已显示 */
    public boolean hasCarPoolGuidShown() {
        // False until the guide has been marked as shown.
        return mSharedPreferences.getBoolean(KEY_CAR_POOL_GUIDE_SHOWN, false);
    }

    public void setCarPoolGuideShown(boolean value) {
        mEditor.putBoolean(KEY_CAR_POOL_GUIDE_SHOWN, value);
    }

    /** 按 Home 键的提醒次数 */
    public int getHomeNotice() {
        // Starts at 0, which is the base setHomeNotice adds to.
        return mSharedPreferences.getInt(KEY_HOME_NOTICE, 0);
    }

    /** 微信代扣入口：1 显示 */
    public int getShowWxAgentFlag() {
        // An int flag, 0 by default, so the entry stays hidden until 1 is saved.
        return mSharedPreferences.getInt(KEY_SHOW_WX_AGENT_FLAG, 0);
    }

    public void setWxAgentFlag(int value) {
        mEditor.putInt(KEY_SHOW_WX_AGENT_FLAG, value);
    }

    /** QQ 分享 */
    public boolean getQqShareOpen() {
        // The three share flags each default to false and are stored under their own keys.
        return mSharedPreferences.getBoolean(KEY_QQ_SHARE_OPEN, false);
    }

    public void setQqShareOpen(boolean value) {
        mEditor.putBoolean(KEY_QQ_SHARE_OPEN, value);
    }

    /** QQ 空间分享 */
    public boolean getQzoneShareOpen() {
        return mSharedPreferences.getBoolean(KEY_QZONE_SHARE_OPEN, false);
    }

    public void setQzoneShareOpen(boolean value) {
        mEditor.putBoolean(KEY_QZONE_SHARE_OPEN, value);
    }

    /** 微博分享 */
    public boolean getWeiboShareOpen() {
        return mSharedPreferences.getBoolean(KEY_WEIBO_SHARE_OPEN, false);
    }

    public void setWeiboShareOpen(boolean value) {
        mEditor.putBoolean(KEY_WEIBO_SHARE_OPEN, value);
    }

    /** 菜单宣传位（JSON 数组） */
    public String getPublicize() {
        // Raw text, empty by default; any JSON parsing happens in the caller.
        return mSharedPreferences.getString(KEY_PUBLICIZE, "");
    }

    public void setPublicize(String value) {
        mEditor.putString(KEY_PUBLICIZE, value);
    }

    /** 客服电话 */
    public String getServicePhone() {
        // Empty until a phone number is saved.
        return mSharedPreferences.getString(KEY_SERVICE_PHONE, "");
    }

    /** 启动后多少秒开始应用监控 */
    public int getAppWatcherDelayTime() {
        // Defaults to 30 when nothing is saved.
        return mSharedPreferences.getInt(KEY_APP_WATCHER_DELAY_TIME, 30);
    }

    public void setAppWatcherDelayTime(int value) {
        mEditor.putInt(KEY_APP_WATCHER_DELAY_TIME, value);
    }

    /** 应用监控开关 */
    public boolean getAppWatcherListenFlag() {
        // False by default.
        return mSharedPreferences.getBoolean(KEY_APP_WATCHER_LISTEN_FLAG, false);
    }

    public void setAppWatcherListenFlag(boolean value) {
        mEditor.putBoolean(KEY_APP_WATCHER_LISTEN_FLAG, value);
    }

    /** 每天最多运行次数 */
    public int getAppWatcherMaxRunTimesInDay() {
        // Daily and weekly run limits both read 0 until saved.
        return mSharedPreferences.getInt(KEY_APP_WATCHER_MAX_DAY, 0);
    }

    public void setAppWatcherMaxRunTimesInDay(int value) {
        mEditor.putInt(KEY_APP_WATCHER_MAX_DAY, value);
    }

    /** 每周最多运行次数 */
    public int getAppWatcherMaxRunTimesInWeek() {
        return mSharedPreferences.getInt(KEY_APP_WATCHER_MAX_WEEK, 0);
    }

    public void setAppWatcherMaxRunTimesInWeek(int value) {
        mEditor.putInt(KEY_APP_WATCHER_MAX_WEEK, value);
    }

    /** 上传已安装应用列表 */
    public boolean isAction() {
        // Reads the upload_app_list key, which setAction also writes.
        return mSharedPreferences.getBoolean(KEY_UPLOAD_APP_LIST, false);
    }

    public void setAction(boolean value) {
        mEditor.putBoolean(KEY_UPLOAD_APP_LIST, value);
    }

    /** 邀请入口版本 */
    public String getInviteItemVersion() {
        // Empty until an invite item version is saved.
        return mSharedPreferences.getString(KEY_INVITE_ITEM_VERSION, "");
    }

    public void setInviteItemVersion(String value) {
        mEditor.putString(KEY_INVITE_ITEM_VERSION, value);
    }

    /** 邀请红点 */
    public boolean isInviteRedPoint() {
        // False by default.
        return mSharedPreferences.getBoolean(KEY_INVITE_RED_POINT, false);
    }

    public void setInviteRedPoint(boolean value) {
        mEditor.putBoolean(KEY_INVITE_RED_POINT, value);
    }

    /** 邀请入口开关 */
    public boolean isInviteSwitch() {
        // False by default.
        return mSharedPreferences.getBoolean(KEY_INVITE_SWITCH, false);
    }

    public void setInviteSwitch(boolean value) {
        mEditor.putBoolean(KEY_INVITE_SWITCH, value);
    }

    /** 邀请入口标题 */
    public String getInviteSwitchTitle() {
        // Invite title and url default to empty strings.
        return mSharedPreferences.getString(KEY_INVITE_SWITCH_TITLE, "");
    }

    public void setInviteSwitchTitle(String value) {
        mEditor.putString(KEY_INVITE_SWITCH_TITLE, value);
    }

    /** 邀请页地址 */
    public String getInviteSwitchUrl() {
        return mSharedPreferences.getString(KEY_INVITE_SWITCH_URL, "");
    }

    public void setInviteSwitchUrl(String value) {
        mEditor.putString(KEY_INVITE_SWITCH_URL, value);
    }

    /**
     * Saves the raw comma-joined string that getTaxiLabels splits.
     */
    public void setTaxiLabels(String value) {
        mEditor.putString(KEY_TAXI_LABELS, value);
    }

    /**
     * Paired with getTaxiPreLabels, which splits the stored text on commas.
     */
    public void setTaxiPreLabels(String value) {
        mEditor.putString(KEY_TAXI_PRE_LABELS, value);
    }

    /**
     * getCarLabels splits what is stored here.
     */
    public void setCarLabels(String value) {
        mEditor.putString(KEY_CAR_LABELS, value);
    }

    /** 专车首次接单提示已显示 */
    public boolean getCarFirstGrabbedShowTip() {
        // False until the first-grab tip has been shown and recorded.
        return mSharedPreferences.getBoolean(KEY_CAR_FIRST_GRABBED_SHOW_TIP, false);
    }

    public void setCarFirstGrabbedShowTip(boolean value) {
        mEditor.putBoolean(KEY_CAR_FIRST_GRABBED_SHOW_TIP, value);
    }

    /** 专车轮询订单状态：1 开 */
    public int getCarOrderStatusSwitch() {
        // 0 by default, so polling stays off unless 1 is saved.
        return mSharedPreferences.getInt(KEY_CAR_ORDER_STATUS_SWITCH, 0);
    }

    /** 查询支付结果的间隔（秒） */
    public int getCarConfigPayResult() {
        // Defaults to 5 when unset.
        return mSharedPreferences.getInt(KEY_CAR_CONFIG_PAY_RESULT, 5);
    }

    /** 查询专车订单状态的间隔（秒） */
    public int getQueryCarOrderStatus() {
        // Defaults to 30 when unset.
        return mSharedPreferences.getInt(KEY_QUERY_CAR_ORDER_STATUS, 30);
    }

    /** 专车投诉提示 */
    public String getCarBadCmtTips() {
        // Car tip texts all default to empty strings.
        return mSharedPreferences.getString(KEY_CAR_BAD_CMT_TIPS, "");
    }

    /** 预约单取消提示 */
    public String getCarCancelTripBookingTip() {
        return mSharedPreferences.getString(KEY_CAR_CANCEL_TRIP_BOOKING_TIP, "");
    }

    /** 实时单取消提示 */
    public String getCarCancelTripRealtimeTip() {
        return mSharedPreferences.getString(KEY_CAR_CANCEL_TRIP_REALTIME_TIP, "");
    }

    /** 专车估价页地址 */
    public String getEstimatePriceUrl() {
        // Empty until a url is saved with setEstimatePriceUrl.
        return mSharedPreferences.getString(KEY_ESTIMATE_PRICE_URL, "");
    }

    public void setEstimatePriceUrl(String value) {
        mEditor.putString(KEY_ESTIMATE_PRICE_URL, value);
    }

    public String getGameID() {
        // Game id, title, icon, h5 url, menu text and version are strings that default to empty.
        return mSharedPreferences.getString(KEY_GAME_ID, "");
    }

    public void setGameID(String value) {
        mEditor.putString(KEY_GAME_ID, value);
    }

    public String getGameTitle() {
        return mSharedPreferences.getString(KEY_GAME_TITLE, "");
    }

    public void setGameTitle(String value) {
        mEditor.putString(KEY_GAME_TITLE, value);
    }

    public String getGameIcon() {
        return mSharedPreferences.getString(KEY_GAME_ICON, "");
    }

    public void setGameIcon(String value) {
        mEditor.putString(KEY_GAME_ICON, value);
    }

    public String getGameH5Url() {
        return mSharedPreferences.getString(KEY_GAME_H5_URL, "");
    }

    public void setGameH5Url(String value) {
        mEditor.putString(KEY_GAME_H5_URL, value);
    }

    public String getGameMenuText() {
        return mSharedPreferences.getString(KEY_GAME_MENU_TEXT, "");
    }

    public void setGameMenuText(String value) {
        mEditor.putString(KEY_GAME_MENU_TEXT, value);
    }

    public String getGameVersion() {
        return mSharedPreferences.getString(KEY_GAME_VERSION, "");
    }

    public void setGameVersion(String value) {
        mEditor.putString(KEY_GAME_VERSION, value);
    }

    public String getGameFootBarShowTips() {
        // Footbar tips default to empty, and the show type below defaults to 0.
        return mSharedPreferences.getString(KEY_GAME_FOOTBAR_SHOW_TIPS, "");
    }

    public void setGameFootBarShowTips(String value) {
        mEditor.putString(KEY_GAME_FOOTBAR_SHOW_TIPS, value);
    }

    public int getGameFootBarShowType() {
        return mSharedPreferences.getInt(KEY_GAME_FOOTBAR_SHOW_TYPE, 0);
    }

    public boolean isGameShow4FootBar() {
        // False by default.
        return mSharedPreferences.getBoolean(KEY_GAME_SHOW4FOOTBAR, false);
    }

    public void setGameShow4FootBar(boolean value) {
        mEditor.putBoolean(KEY_GAME_SHOW4FOOTBAR, value);
    }

    public boolean getMenuGameInfoShow() {
        // The menu game flags each default to false, and the menu show type defaults to 0.
        return mSharedPreferences.getBoolean(KEY_MENU_GAME_INFO_SHOW, false);
    }

    public void setMenuGameInfoShow(boolean value) {
        mEditor.putBoolean(KEY_MENU_GAME_INFO_SHOW, value);
    }

    public boolean isMenuGameRedPoint() {
        return mSharedPreferences.getBoolean(KEY_MENU_GAME_RED_POINT, false);
    }

    public void setMenuGameRedPoint(boolean value) {
        mEditor.putBoolean(KEY_MENU_GAME_RED_POINT, value);
    }

    public boolean isMenuGameShow() {
        return mSharedPreferences.getBoolean(KEY_MENU_GAME_SHOW, false);
    }

    public void setMenuGameShow(boolean value) {
        mEditor.putBoolean(KEY_MENU_GAME_SHOW, value);
    }

    public int getMenuGameShowType() {
        return mSharedPreferences.getInt(KEY_MENU_GAME_SHOW_TYPE, 0);
    }

    public void setMenuGameShowType(int value) {
        mEditor.putInt(KEY_MENU_GAME_SHOW_TYPE, value);
    }

    public boolean getMenuShowGame() {
        return mSharedPreferences.getBoolean(KEY_MENU_SHOW_GAME, false);
    }

    public void setMenuShowGame(boolean value) {
        mEditor.putBoolean(KEY_MENU_SHOW_GAME, value);
    }

    /** 发现配置版本 */
    public String getFoundConfigVersion() {
        return mSharedPreferences.getString(KEY_FOUND_CONFIG_VERSION, "");
    }

    public void setFoundConfigVersion(String value) {
        mEditor.putString(KEY_FOUND_CONFIG_VERSION, value);
    }

    /**
     * An int, kept apart from the string found config version above.
     */
    public int getFoundVersion() {
        return mSharedPreferences.getInt(KEY_FOUND_VERSION, 0);
    }

    public void setFoundVersion(int value) {
        mEditor.putInt(KEY_FOUND_VERSION, value);
    }

    public String getFoundMenuTitle() {
        return mSharedPreferences.getString(KEY_FOUND_MENU_TITLE, "");
    }

    public void setFoundMenuTitle(String value) {
        mEditor.putString(KEY_FOUND_MENU_TITLE, value);
    }

    public String getFoundMenuH5Url() {
        return mSharedPreferences.getString(KEY_FOUND_MENU_H5_URL, "");
    }

    public void setFoundMenuH5Url(String value) {
        mEditor.putString(KEY_FOUND_MENU_H5_URL, value);
    }

    public boolean isShowMenuBiz() {
        // Reads KEY_FOUND_MENU_IS_SHOW, the same key that setFoundMenuIsShow writes.
        return mSharedPreferences.getBoolean(KEY_FOUND_MENU_IS_SHOW, false);
    }

    public void setFoundMenuIsShow(boolean value) {
        mEditor.putBoolean(KEY_FOUND_MENU_IS_SHOW, value);
    }

    public boolean getIsNewFound() {
        // False until saved.
        return mSharedPreferences.getBoolean(KEY_IS_NEW_FOUND, false);
    }

    public void setIsNewFound(boolean value) {
        mEditor.putBoolean(KEY_IS_NEW_FOUND, value);
    }

    public boolean isNewFoundUrl() {
        // False until saved.
        return mSharedPreferences.getBoolean(KEY_IS_NEW_FOUND_URL, false);
    }

    public void setIsNewFoundUrl(boolean value) {
        mEditor.putBoolean(KEY_IS_NEW_FOUND_URL, value);
    }

    public boolean isShowMenuBizFood() {
        // Food and game menu entries each have a show flag, false by default.
        return mSharedPreferences.getBoolean(KEY_SHOW_MENU_BIZ_FOOD, false);
    }

    public void setShowMenuBizFood(boolean value) {
        mEditor.putBoolean(KEY_SHOW_MENU_BIZ_FOOD, value);
    }

    public boolean isShowMenuBizGame() {
        return mSharedPreferences.getBoolean(KEY_SHOW_MENU_BIZ_GAME, false);
    }

    public void setShowMenuBizGame(boolean value) {
        mEditor.putBoolean(KEY_SHOW_MENU_BIZ_GAME, value);
    }

    public void setMenuBizFoodIcon(String value) {
        mEditor.putString(KEY_MENU_BIZ_FOOD_ICON, value);
    }

    /**
     * Menu food and game titles and urls default to empty.
     */
    public String getMenuBizFoodTitle() {
        return mSharedPreferences.getString(KEY_MENU_BIZ_FOOD_TITLE, "");
    }

    public void setMenuBizFoodTitle(String value) {
        mEditor.putString(KEY_MENU_BIZ_FOOD_TITLE, value);
    }

    public String getMenuBizFoodUrl() {
        return mSharedPreferences.getString(KEY_MENU_BIZ_FOOD_URL, "");
    }

    public void setMenuBizFoodUrl(String value) {
        mEditor.putString(KEY_MENU_BIZ_FOOD_URL, value);
    }

    public void setMenuBizGameIcon(String value) {
        mEditor.putString(KEY_MENU_BIZ_GAME_ICON, value);
    }

    public String getMenuBizGameTitle() {
        return mSharedPreferences.getString(KEY_MENU_BIZ_GAME_TITLE, "");
    }

    public void setMenuBizGameTitle(String value) {
        mEditor.putString(KEY_MENU_BIZ_GAME_TITLE, value);
    }

    public String getMenuBizGameUrl() {
        return mSharedPreferences.getString(KEY_MENU_BIZ_GAME_URL, "");
    }

    public void setMenuBizGameUrl(String value) {
        mEditor.putString(KEY_MENU_BIZ_GAME_URL, value);
    }

    /**
     * Tips default to empty, and the show type below defaults to 0.
     */
    public String getBizFootBarShowTips() {
        return mSharedPreferences.getString(KEY_BIZ_FOOTBAR_SHOW_TIPS, "");
    }

    public void setBizFootBarShowTips(String value) {
        mEditor.putString(KEY_BIZ_FOOTBAR_SHOW_TIPS, value);
    }

    public int getBizFootBarShowType() {
        return mSharedPreferences.getInt(KEY_BIZ_FOOTBAR_SHOW_TYPE, 0);
    }

    public void setBizFootBarShowType(int value) {
        mEditor.putInt(KEY_BIZ_FOOTBAR_SHOW_TYPE, value);
    }

    public String getBizGameH5Url() {
        return mSharedPreferences.getString(KEY_BIZ_GAME_H5_URL, "");
    }

    public void setBizGameH5Url(String value) {
        mEditor.putString(KEY_BIZ_GAME_H5_URL, value);
    }

    /**
     * Empty until saved.
     */
    public String getBizGameIcon() {
        return mSharedPreferences.getString(KEY_BIZ_GAME_ICON, "");
    }

    public void setBizGameIcon(String value) {
        mEditor.putString(KEY_BIZ_GAME_ICON, value);
    }

    /**
     * False by default.
     */
    public boolean getBizShow4FootBar() {
        return mSharedPreferences.getBoolean(KEY_BIZ_SHOW4FOOTBAR, false);
    }

    public void setBizShow4FootBar(boolean value) {
        mEditor.putBoolean(KEY_BIZ_SHOW4FOOTBAR, value);
    }

    /**
     * The writer for this key is isShowFootBarFood(boolean), despite the name.
     */
    public boolean getShowFootBarFood() {
        return mSharedPreferences.getBoolean(KEY_SHOW_FOOTBAR_FOOD, false);
    }

    public void isShowFootBarFood(boolean value) {
        mEditor.putBoolean(KEY_SHOW_FOOTBAR_FOOD, value);
    }

    /**
     * Written by isShowFootBarGame(boolean).
     */
    public boolean getShowFootBarGame() {
        return mSharedPreferences.getBoolean(KEY_SHOW_FOOTBAR_GAME, false);
    }

    public void isShowFootBarGame(boolean value) {
        mEditor.putBoolean(KEY_SHOW_FOOTBAR_GAME, value);
    }

    /**
     * Footbar food fields (icon, tip, title, url) are strings that default to empty.
     */
    public String getFootbarFoodIcon() {
        return mSharedPreferences.getString(KEY_FOOTBAR_FOOD_ICON, "");
    }

    public void setFootbarFoodIcon(String value) {
        mEditor.putString(KEY_FOOTBAR_FOOD_ICON, value);
    }

    public String getFootbarFoodTip() {
        return mSharedPreferences.getString(KEY_FOOTBAR_FOOD_TIP, "");
    }

    public void setFootbarFoodTip(String value) {
        mEditor.putString(KEY_FOOTBAR_FOOD_TIP, value);
    }

    public String getFootbarFoodTitle() {
        return mSharedPreferences.getString(KEY_FOOTBAR_FOOD_TITLE, "");
    }

    public void setFootbarFoodTitle(String value) {
        mEditor.putString(KEY_FOOTBAR_FOOD_TITLE, value);
    }

    public String getFootbarFoodUrl() {
        return mSharedPreferences.getString(KEY_FOOTBAR_FOOD_URL, "");
    }

    public void setFootbarFoodUrl(String value) {
        mEditor.putString(KEY_FOOTBAR_FOOD_URL, value);
    }

    /**
     * Footbar game fields mirror the food ones, each under its own key.
     */
    public String getFootbarGameIcon() {
        return mSharedPreferences.getString(KEY_FOOTBAR_GAME_ICON, "");
    }

    public void setFootbarGameIcon(String value) {
        mEditor.putString(KEY_FOOTBAR_GAME_ICON, value);
    }

    public String getFootbarGameTip() {
        return mSharedPreferences.getString(KEY_FOOTBAR_GAME_TIP, "");
    }

    public void setFootbarGameTip(String value) {
        mEditor.putString(KEY_FOOTBAR_GAME_TIP, value);
    }

    public String getFootbarGameTitle() {
        return mSharedPreferences.getString(KEY_FOOTBAR_GAME_TITLE, "");
    }

    public void setFootbarGameTitle(String value) {
        mEditor.putString(KEY_FOOTBAR_GAME_TITLE, value);
    }

    public String getFootbarGameUrl() {
        return mSharedPreferences.getString(KEY_FOOTBAR_GAME_URL, "");
    }

    public void setFootbarGameUrl(String value) {
        mEditor.putString(KEY_FOOTBAR_GAME_URL, value);
    }

    /**
     * The old food and game tips are kept apart from the current tips.
     */
    public String getFootbarOldFoodTip() {
        return mSharedPreferences.getString(KEY_FOOTBAR_OLD_FOOD_TIP, "");
    }

    public void setFootbarOldFoodTip(String value) {
        mEditor.putString(KEY_FOOTBAR_OLD_FOOD_TIP, value);
    }

    public String getFootbarOldGameTip() {
        return mSharedPreferences.getString(KEY_FOOTBAR_OLD_GAME_TIP, "");
    }

    public void setFootbarOldGameTip(String value) {
        mEditor.putString(KEY_FOOTBAR_OLD_GAME_TIP, value);
    }

    public int getTaxiAnnouncementCount() {
        // 0 until saveTaxiAnnouncementCount stores a count.
        return mSharedPreferences.getInt(KEY_TAXI_ANNOUNCEMENT_COUNT, 0);
    }

    public void saveTaxiAnnouncementCount(int value) {
        mEditor.putInt(KEY_TAXI_ANNOUNCEMENT_COUNT, value);
    }

    public long getTaxiAnnouncementStartTime() {
        // Start and end times are longs stored exactly as passed, and both read 0 when unset.
        return mSharedPreferences.getLong(KEY_TAXI_ANNOUNCEMENT_START_TIME, 0);
    }

    public void saveTaxiAnnouncementStartTime(long value) {
        mEditor.putLong(KEY_TAXI_ANNOUNCEMENT_START_TIME, value);
    }

    public long getTaxiAnnouncementEndTime() {
        return mSharedPreferences.getLong(KEY_TAXI_ANNOUNCEMENT_END_TIME, 0);
    }

    public void saveTaxiAnnouncementEndTime(long value) {
        mEditor.putLong(KEY_TAXI_ANNOUNCEMENT_END_TIME, value);
    }

    public String getTaxiAnnouncementVersion() {
        // Empty until a version is saved.
        return mSharedPreferences.getString(KEY_TAXI_ANNOUNCEMENT_VERSION, "");
    }

    public void saveTaxiAnnouncementVersion(String value) {
        mEditor.putString(KEY_TAXI_ANNOUNCEMENT_VERSION, value);
    }

    public String getTaxiAnnouncementWebUrl() {
        // Empty until a url is saved.
        return mSharedPreferences.getString(KEY_TAXI_ANNOUNCEMENT_WEB_URL, "");
    }

    public void saveTaxiAnnouncementWebUrl(String value) {
        mEditor.putString(KEY_TAXI_ANNOUNCEMENT_WEB_URL, value);
    }

    public boolean getTaxiHasAutoPopAnnouncement() {
        // False by default, so the taxi announcement has not popped up on its own yet.
        return mSharedPreferences.getBoolean(KEY_TAXI_HAS_AUTO_POP_ANNOUNCEMENT, false);
    }

    public void setTaxiHasAutoPopAnnouncement(boolean value) {
        // Stored true after an automatic pop-up.
        mEditor.putBoolean(KEY_TAXI_HAS_AUTO_POP_ANNOUNCEMENT, value);
    }

    public int getCarAnnouncementCount() {
        // The car announcement keys repeat the taxi layout under car_ prefixed names.
        return mSharedPreferences.getInt(KEY_CAR_ANNOUNCEMENT_COUNT, 0);
    }

    public void saveCarAnnouncementCount(int value) {
        mEditor.putInt(KEY_CAR_ANNOUNCEMENT_COUNT, value);
    }

    public long getCarAnnouncementStartTime() {
        // Reads 0 while unset.
        return mSharedPreferences.getLong(KEY_CAR_ANNOUNCEMENT_START_TIME, 0);
    }

    public void saveCarAnnouncementStartTime(long value) {
        mEditor.putLong(KEY_CAR_ANNOUNCEMENT_START_TIME, value);
    }

    public long getCarAnnouncementEndTime() {
        return mSharedPreferences.getLong(KEY_CAR_ANNOUNCEMENT_END_TIME, 0);
    }

    public void saveCarAnnouncementEndTime(long value) {
        mEditor.putLong(KEY_CAR_ANNOUNCEMENT_END_TIME, value);
    }

    public String getCarAnnouncementVersion() {
        return mSharedPreferences.getString(KEY_CAR_ANNOUNCEMENT_VERSION, "");
    }

    public void saveCarAnnouncementVersion(String value) {
        mEditor.putString(KEY_CAR_ANNOUNCEMENT_VERSION, value);
    }

    public String getCarAnnouncementWebUrl() {
        // Empty until a url is saved.
        return mSharedPreferences.getString(KEY_CAR_ANNOUNCEMENT_WEB_URL, "");
    }

    public void saveCarAnnouncementWebUrl(String value) {
        mEditor.putString(KEY_CAR_ANNOUNCEMENT_WEB_URL, value);
    }

    public boolean getCarHasAutoPopAnnouncement() {
        // False until setCarHasAutoPopAnnouncement stores true.
        return mSharedPreferences.getBoolean(KEY_CAR_HAS_AUTO_POP_ANNOUNCEMENT, false);
    }

    public void setCarHasAutoPopAnnouncement(boolean value) {
        mEditor.putBoolean(KEY_CAR_HAS_AUTO_POP_ANNOUNCEMENT, value);
    }

    public int getFlierAnnouncementCount() {
        // The flier announcement keys follow the same six-key layout.
        return mSharedPreferences.getInt(KEY_FLIER_ANNOUNCEMENT_COUNT, 0);
    }

    public void saveFlierAnnouncementCount(int value) {
        mEditor.putInt(KEY_FLIER_ANNOUNCEMENT_COUNT, value);
    }

    public long getFlierAnnouncementStartTime() {
        return mSharedPreferences.getLong(KEY_FLIER_ANNOUNCEMENT_START_TIME, 0);
    }

    public void saveFlierAnnouncementStartTime(long value) {
        mEditor.putLong(KEY_FLIER_ANNOUNCEMENT_START_TIME, value);
    }

    public long getFlierAnnouncementEndTime() {
        // Reads 0 while unset.
        return mSharedPreferences.getLong(KEY_FLIER_ANNOUNCEMENT_END_TIME, 0);
    }

    public void saveFlierAnnouncementEndTime(long value) {
        mEditor.putLong(KEY_FLIER_ANNOUNCEMENT_END_TIME, value);
    }

    public String getFlierAnnouncementVersion() {
        return mSharedPreferences.getString(KEY_FLIER_ANNOUNCEMENT_VERSION, "");
    }

    public void saveFlierAnnouncementVersion(String value) {
        mEditor.putString(KEY_FLIER_ANNOUNCEMENT_VERSION, value);
    }

    public String getFlierAnnouncementWebUrl() {
        return mSharedPreferences.getString(KEY_FLIER_ANNOUNCEMENT_WEB_URL, "");
    }

    public void saveFlierAnnouncementWebUrl(String value) {
        mEditor.putString(KEY_FLIER_ANNOUNCEMENT_WEB_URL, value);
    }

    public boolean getFlierHasAutoPopAnnouncement() {
        // False by default.
        return mSharedPreferences.getBoolean(KEY_FLIER_HAS_AUTO_POP_ANNOUNCEMENT, false);
    }

    public void setFlierHasAutoPopAnnouncement(boolean value) {
        mEditor.putBoolean(KEY_FLIER_HAS_AUTO_POP_ANNOUNCEMENT, value);
    }

    public int getDDriveAnnouncementCount() {
        // The ddrive keys are the fourth copy of the same six-key layout.
        return mSharedPreferences.getInt(KEY_DDRIVE_ANNOUNCEMENT_COUNT, 0);
    }

    public void saveDDriveAnnouncementCount(int value) {
        mEditor.putInt(KEY_DDRIVE_ANNOUNCEMENT_COUNT, value);
    }

    public long getDDriveAnnouncementStartTime() {
        return mSharedPreferences.getLong(KEY_DDRIVE_ANNOUNCEMENT_START_TIME, 0);
    }

    public void saveDDriveAnnouncementStartTime(long value) {
        mEditor.putLong(KEY_DDRIVE_ANNOUNCEMENT_START_TIME, value);
    }

    public long getDDriveAnnouncementEndTime() {
        // Reads 0 while unset.
        return mSharedPreferences.getLong(KEY_DDRIVE_ANNOUNCEMENT_END_TIME, 0);
    }

    public void saveDDriveAnnouncementEndTime(long value) {
        mEditor.putLong(KEY_DDRIVE_ANNOUNCEMENT_END_TIME, value);
    }

    public String getDDriveAnnouncementVersion() {
        return mSharedPreferences.getString(KEY_DDRIVE_ANNOUNCEMENT_VERSION, "");
    }

    public void saveDDriveAnnouncementVersion(String value) {
        mEditor.putString(KEY_DDRIVE_ANNOUNCEMENT_VERSION, value);
    }

    public String getDDriveAnnouncementWebUrl() {
        // Empty until a url is saved.
        return mSharedPreferences.getString(KEY_DDRIVE_ANNOUNCEMENT_WEB_URL, "");
    }

    public void saveDDriveAnnouncementWebUrl(String value) {
        mEditor.putString(KEY_DDRIVE_ANNOUNCEMENT_WEB_URL, value);
    }

    public boolean getDDriveHasAutoPopAnnouncement() {
        // False by default.
        return mSharedPreferences.getBoolean(KEY_DDRIVE_HAS_AUTO_POP_ANNOUNCEMENT, false);
    }

    public void setDDriveHasAutoPopAnnouncement(boolean value) {
        // Stored true once the ddrive announcement has popped up on its own.
        mEditor.putBoolean(KEY_DDRIVE_HAS_AUTO_POP_ANNOUNCEMENT, value);
    }
}

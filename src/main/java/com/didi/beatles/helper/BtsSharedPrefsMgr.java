/*
 * Lazily created singleton that keeps Beatles settings in the private SharedPreferences file
 * "bts_prefs", with a typed getter and setter for each value. Every write goes through putString
 * or putBoolean, which commit synchronously. The change-IP flag links to two other classes: when
 * it equals "true", the constructor and putChangeIPFlag load the file at getFilePath() through
 * BtsHttpFileUtils.read, and putChangeIPFlag then calls BtsUrls.load. reset removes only the
 * user-bound keys and keeps everything else.
 */
package com.didi.beatles.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.didi.beatles.net.BtsUrls;
import com.didi.beatles.utils.BtsHttpFileUtils;
import com.didi.common.base.BaseApplication;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;

import com.didi.common.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顺风车的本地配置（SharedPreferences "bts_prefs"）
 */
public class BtsSharedPrefsMgr {

    private static final String PREFS_NAME = "bts_prefs";

    private static final String KEY_FIRST_USE = "first_use";
    private static final String KEY_SESSION_ID = "bts_session_id";
    private static final String KEY_CHANGE_IP_FLAG = "change_ip_flag";
    private static final String KEY_CREATION_TXT = "creation_txt";
    private static final String KEY_CREATION_LINK = "creation_link";
    private static final String KEY_REMARK_LABEL = "remark_label";
    private static final String KEY_GUIDE_IMAGE_URL = "guide_image_url";
    private static final String KEY_CONFIG_ARRAY = "beatles_config_array";
    /**
     * Prefix only: getShowAdRedPoint and setShowAdRedPoint append the role type and version to
     * build the full key.
     */
    private static final String KEY_AD_RED_POINT = "ad_red_point_";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_ROLE_TYPE = "user_role_type";
    private static final String KEY_FIRST_ADD_ROUTE = "first_add_route";
    private static final String KEY_OPEN_DRIVER_TASK = "open_driver_task";

    /**
     * 切换IP的配置文件，由修改器写在 didi 目录下（与调试用的 url 文件同一目录）
     */
    private static final String CHANGE_IP_FILE = "bts_change_ip.txt";

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static BtsSharedPrefsMgr instance;

    private final SharedPreferences mPrefs;

    private BtsSharedPrefsMgr() {
        // Needs BaseApplication's app context to exist already, so the first getInstance call must
        // come after the application is set up.
        mPrefs = BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // 切换IP模式打开时，先读入配置文件，供各个接口地址使用
        if ("true".equals(getChangeIPFlag())) {
            BtsHttpFileUtils.read(getFilePath());
        }
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances, each of which
     * would read the change-IP file.
     */
    public static synchronized BtsSharedPrefsMgr getInstance() {
        if (instance == null) {
            instance = new BtsSharedPrefsMgr();
        }
        return instance;
    }

    private void putString(String key, String value) {
        // commit writes to disk on the calling thread before it returns, so every setter pays that
        // cost where it is called.
        mPrefs.edit().putString(key, value).commit();
    }

    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * 是否第一次使用顺风车（显示引导图）
     */
    public boolean isFirstUse() {
        // Defaults to true, so a fresh install counts as first use until setFirstUse(false) is
        // stored.
        return mPrefs.getBoolean(KEY_FIRST_USE, true);
    }

    public void setFirstUse(boolean firstUse) {
        putBoolean(KEY_FIRST_USE, firstUse);
    }

    public String getBtsSessionId() {
        // Returns an empty string when no session has been stored.
        return mPrefs.getString(KEY_SESSION_ID, "");
    }

    public void setBtsSessionId(String sessionId) {
        putString(KEY_SESSION_ID, sessionId);
    }

    /**
     * 切换IP模式开关，"true" 或 "false"
     */
    public String getChangeIPFlag() {
        // Stored as text, not a boolean: only the exact string "true" turns the mode on, and any
        // other value, including the default "false", leaves it off.
        return mPrefs.getString(KEY_CHANGE_IP_FLAG, "false");
    }

    public void putChangeIPFlag(String flag) {
        // The flag is saved before the file is read and before BtsUrls.load runs. load runs
        // whether the mode is switched on or off.
        putString(KEY_CHANGE_IP_FLAG, flag);
        if ("true".equals(flag)) {
            BtsHttpFileUtils.read(getFilePath());
        }
        BtsUrls.load();
    }

    public String getFilePath() {
        // The file name is appended with no separator, so the path is right only if getDidiPath()
        // already ends with one.
        return Utils.getDidiPath() + CHANGE_IP_FILE;
    }

    public String getCreationTxt() {
        return mPrefs.getString(KEY_CREATION_TXT, "");
    }

    public void setCreationTxt(String text) {
        putString(KEY_CREATION_TXT, text);
    }

    public String getCreationLink() {
        return mPrefs.getString(KEY_CREATION_LINK, "");
    }

    public void setCreationLink(String link) {
        putString(KEY_CREATION_LINK, link);
    }

    /**
     * 留言标签，以逗号分隔
     */
    public String getBtsRemarkLabel() {
        return mPrefs.getString(KEY_REMARK_LABEL, "");
    }

    public void setBtsRemarkLabel(String remark) {
        putString(KEY_REMARK_LABEL, remark);
    }

    public void setBtsGuideImageUrl(String url) {
        putString(KEY_GUIDE_IMAGE_URL, url);
    }

    /**
     * 通用配置中的 didialift 对象（JSON 文本）
     */
    public void setBeatlesConfigArray(String config) {
        putString(KEY_CONFIG_ARRAY, config);
    }

    /**
     * 顺风车入口是否开放：通用配置的 didialift 对象中 is_open 为 1
     */
    public boolean isOpenBeatles() {
        // Reads the JSON text saved by setBeatlesConfigArray; missing or empty text means the
        // entry is closed.
        String config = mPrefs.getString(KEY_CONFIG_ARRAY, "");
        if (TextUtil.isEmpty(config)) {
            return false;
        }
        try {
            // optInt returns 0 when is_open is missing or not numeric: {"is_open":1} gives true
            // and {} gives false. Malformed text goes to the catch and also gives false.
            return new JSONObject(config).optInt("is_open") == 1;
        } catch (JSONException e) {
            LogUtil.e("isOpenBeatles parse error:" + e);
            return false;
        }
    }

    /**
     * 广告是否未读，按身份与配置版本分别记录
     */
    public boolean getShowAdRedPoint(int roleType, String version) {
        // For example, role 1 with version "v2" reads the key "ad_red_point_1_v2". The default is
        // true, so each new version shows the dot until it is set to false.
        return mPrefs.getBoolean(KEY_AD_RED_POINT + roleType + "_" + version, true);
    }

    public void setShowAdRedPoint(int roleType, String version, boolean show) {
        putBoolean(KEY_AD_RED_POINT + roleType + "_" + version, show);
    }

    public String getUserInfo() {
        return mPrefs.getString(KEY_USER_INFO, "");
    }

    public void setUserInfo(String info) {
        putString(KEY_USER_INFO, info);
    }

    /**
     * 当前身份，0 乘客，1 车主
     */
    public int getUserRoleType() {
        // Returns 0 (passenger) when nothing has been stored.
        return mPrefs.getInt(KEY_USER_ROLE_TYPE, 0);
    }

    public boolean isFristAddRoute() {
        // Defaults to true until setFristAddRouteFlag(false) is stored.
        return mPrefs.getBoolean(KEY_FIRST_ADD_ROUTE, true);
    }

    public void setFristAddRouteFlag(boolean first) {
        putBoolean(KEY_FIRST_ADD_ROUTE, first);
    }

    public boolean isOpenDriverTask() {
        // Defaults to false.
        return mPrefs.getBoolean(KEY_OPEN_DRIVER_TASK, false);
    }

    public void setOpenDriverTask(boolean open) {
        putBoolean(KEY_OPEN_DRIVER_TASK, open);
    }

    /**
     * 退出登录时清除与用户相关的记录，城市配置与切换IP开关保留
     */
    public void reset() {
        // One editor chain with a single commit, so all five removals are written together.
        // first_use, the creation texts, the remark label, the guide image, the config JSON, the
        // ad red-point keys and the change-IP flag are kept.
        mPrefs.edit().remove(KEY_SESSION_ID).remove(KEY_USER_INFO).remove(KEY_USER_ROLE_TYPE)
                .remove(KEY_FIRST_ADD_ROUTE).remove(KEY_OPEN_DRIVER_TASK).commit();
    }
}

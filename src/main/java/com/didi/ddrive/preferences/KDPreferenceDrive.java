/*
 * Stores the service's local settings in one private SharedPreferences file: the account, city
 * availability flags, warm-up and global settings as raw strings, comment tags, and the order
 * creation time as JSON. Every setter writes with commit, so the value is on disk when the call
 * returns. Getters fall back to fixed defaults when a key was never written.
 */
package com.didi.ddrive.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.didi.ddrive.model.OrderCreateTime;
import com.didi.ddrive.util.JsonUtil;

/**
 * 代驾的本地设置：账号、城市开通情况、全局设置、评价标签和订单创建时间
 */
public class KDPreferenceDrive {

    private static final String NAME = "kd_preference_drive";

    private static final String KEY_PID = "pid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BIZ_SWITCH = "biz_switch";
    private static final String KEY_WARMUP_SWITCH = "warmup_switch";
    private static final String KEY_WARMUP_CONFIG = "warmup_config";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_CITY_NAME = "city_name";
    private static final String KEY_DRIVE_COUNT_HIDE = "drive_count_hide";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_COMMENT_TAGS = "comment_tags";
    private static final String KEY_ORDER_CREATE_TIME = "order_create_time";

    /**
     * Opened once in the constructor and used by every getter and setter.
     */
    private SharedPreferences mPreferences;

    /**
     * 代驾账号
     */
    public static class User {
        public long pid;
        public String token;
    }

    public KDPreferenceDrive(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when no account is saved.
     */
    public User getUser() {
        // Whether a token key exists decides if an account is saved. A saved null token fails this
        // check, while pid alone does not count.
        if (!mPreferences.contains(KEY_TOKEN)) {
            return null;
        }
        User user = new User();
        // pid reads as 0 if the token was stored without it.
        user.pid = mPreferences.getLong(KEY_PID, 0);
        user.token = mPreferences.getString(KEY_TOKEN, null);
        return user;
    }

    public void saveUser(User user) {
        // pid and token are written in one commit, so both are saved together.
        mPreferences.edit().putLong(KEY_PID, user.pid).putString(KEY_TOKEN, user.token).commit();
    }

    public void clearUser() {
        // Removes both keys, after which getUser returns null.
        mPreferences.edit().remove(KEY_PID).remove(KEY_TOKEN).commit();
    }

    /**
     * 1 开通，2 预热，0 未开通
     */
    public int getBizSwitch() {
        // 0 when the city was never saved.
        return mPreferences.getInt(KEY_BIZ_SWITCH, 0);
    }

    public void setDriveEnable(int bizSwitch) {
        mPreferences.edit().putInt(KEY_BIZ_SWITCH, bizSwitch).commit();
    }

    public int getWarmUpSwitch() {
        // Defaults to 2 when never saved, unlike the other flags, which default to 0.
        return mPreferences.getInt(KEY_WARMUP_SWITCH, 2);
    }

    public void setWarmupSwtich(int warmUpSwitch) {
        mPreferences.edit().putInt(KEY_WARMUP_SWITCH, warmUpSwitch).commit();
    }

    public String getWarmupConfigString() {
        // Raw JSON text as the server sent it. It is "" when nothing is saved, so parsing is left
        // to callers.
        return mPreferences.getString(KEY_WARMUP_CONFIG, "");
    }

    public void setWarmupConfig(String config) {
        mPreferences.edit().putString(KEY_WARMUP_CONFIG, config).commit();
    }

    public int getCityId() {
        return mPreferences.getInt(KEY_CITY_ID, 0);
    }

    public void setCityId(int cityId) {
        mPreferences.edit().putInt(KEY_CITY_ID, cityId).commit();
    }

    public void setCityName(String cityName) {
        mPreferences.edit().putString(KEY_CITY_NAME, cityName).commit();
    }

    /**
     * 2 表示隐藏司机服务单量
     */
    public void hideDriveCount(int flag) {
        mPreferences.edit().putInt(KEY_DRIVE_COUNT_HIDE, flag).commit();
    }

    public int getDriveCountHideFlag() {
        // 0 when nothing is saved, which does not hide the count.
        return mPreferences.getInt(KEY_DRIVE_COUNT_HIDE, 0);
    }

    public String getSettings() {
        // Raw text. It is "" until the first save.
        return mPreferences.getString(KEY_SETTINGS, "");
    }

    public void saveSettings(String settings) {
        mPreferences.edit().putString(KEY_SETTINGS, settings).commit();
    }

    public String getCommentTags() {
        // Raw text of the tag groups. It is "" until the first save.
        return mPreferences.getString(KEY_COMMENT_TAGS, "");
    }

    public void setCommentTags(String tags) {
        mPreferences.edit().putString(KEY_COMMENT_TAGS, tags).commit();
    }

    public OrderCreateTime getOrderCreateTime() {
        // Read back from JSON. When nothing was saved, JsonUtil receives "", and what comes back
        // then depends on JsonUtil.
        return JsonUtil.objectFromJson(mPreferences.getString(KEY_ORDER_CREATE_TIME, ""),
                OrderCreateTime.class);
    }

    public void saveOrderCreateTime(OrderCreateTime time) {
        // Serialized with the same JsonUtil used to read it back.
        mPreferences.edit().putString(KEY_ORDER_CREATE_TIME, JsonUtil.jsonFromObject(time)).commit();
    }
}

/*
 * Holds the global settings object for the drive business, backed by a JSON copy in drive
 * preferences. The singleton restores the saved copy when it is created. queryGlobalSetting
 * replaces it from the server for logged-in users and writes the reply back, while a failed query
 * reloads the saved copy. getGlobalSetting never returns null, falling back to a default object,
 * and release drops the singleton so the next getInstance reloads from preferences.
 */
package com.didi.ddrive.managers;

import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.GlobalSettingRequest;
import com.didi.ddrive.net.http.response.GlobalSetting;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.util.JsonUtil;

/**
 * GlobalSetting
 *
 */
public class GlobalSettingManager extends AbsManager {

    private static final String TAG = "GlobalSettingManager";
    private static GlobalSettingManager sInstance;

    private GlobalSetting mSettings;

    private GlobalSettingManager() {
        // Loading in the constructor lets callers warm the cache just by calling getInstance, as
        // the city-support failure path does.
        restoreFromPreference();
    }

    public static GlobalSettingManager getInstance() {
        if (null == sInstance) {
            sInstance = new GlobalSettingManager();
        }
        return sInstance;
    }

    private void restoreFromPreference() {
        String json = KDPreferenceManager.getInstance().getKDPreferenceDrive()
                .getSettings();
        // If nothing was saved or the JSON cannot be read, mSettings may be left null;
        // getGlobalSetting covers that case with a default.
        mSettings = JsonUtil.objectFromJson(json, GlobalSetting.class);
    }

    /**
     * 获取全局设置，没有设置时返回默认全局设置
     */
    public GlobalSetting getGlobalSetting() {
        if (mSettings == null) {
            mSettings = new GlobalSetting();
        }
        return mSettings;
    }

    public void queryGlobalSetting(int cityId) {
        // Logged-out users skip the request entirely; the current in-memory settings stay as they
        // were.
        if (!DriveAccountManager.getInstance().isLogin()) {
            return;
        }
        GlobalSettingRequest request = new GlobalSettingRequest();
        request.cityId = cityId;
        KDHttpManager.getInstance().performHttpRequest(TAG, request,
                new KDHttpManager.KDHttpListener<GlobalSetting>() {

                    @Override
                    public void onKDHttpRequestFailure(int errorNo) {
                        restoreFromPreference();
                    }

                    @Override
                    public void onKDHttpRequestSuccess(GlobalSetting response) {
                        // The reply replaces the in-memory settings and is persisted as JSON, so
                        // the next restore or new instance sees it.
                        mSettings = response;
                        KDPreferenceManager.getInstance()
                                .getKDPreferenceDrive().saveSettings(
                                JsonUtil.jsonFromObject(response));
                    }
                }, GlobalSetting.class);
    }

    @Override
    public void release() {
        sInstance = null;
    }
}

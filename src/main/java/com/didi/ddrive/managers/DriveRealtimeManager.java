/*
 * Issues the realtime home-page requests for the designated-driver business: nearby drivers,
 * whether the current city is served, and a single driver's detail record. Each method builds a
 * request object and hands it to the shared HTTP manager. Results either go straight to a
 * caller-supplied listener or are broadcast as events on the event bus. The city check is the hub.
 * On success it writes the city's switches and warm-up config into drive preferences, posts a
 * home-page event, then starts the global-settings and rating-tag queries. On failure it rebuilds
 * the same event from the values saved earlier.
 */
package com.didi.ddrive.managers;

import android.content.Context;

import com.didi.common.config.Preferences;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DriverDetailInfoEvent;
import com.didi.ddrive.eventbus.event.HomepageDriveSupportcityEvent;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.CitySupportRequest;
import com.didi.ddrive.net.http.request.DriveAroundRequest;
import com.didi.ddrive.net.http.request.DriverBriefInfoRequest;
import com.didi.ddrive.net.http.response.DriveAroundResponse;
import com.didi.ddrive.net.http.response.DriveSupportcityResponse;
import com.didi.ddrive.net.http.response.DriverDetailInfo;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.util.JsonUtil;

/**
 * request api manager
 */
public class DriveRealtimeManager {
    /**
     * Passed as the first argument of every performHttpRequest call in this class, so all its
     * requests carry this manager's simple class name.
     */
    private static final String TAG = DriveRealtimeManager.class.getSimpleName();
    /**
     * Created lazily by getInstance; the private constructor keeps every caller on this one shared
     * instance.
     */
    private static DriveRealtimeManager mgr;

    private DriveRealtimeManager() {
    }

    public static DriveRealtimeManager getInstance() {
        if (mgr == null) {
            mgr = new DriveRealtimeManager();
        }

        return mgr;
    }

    /**
     * Both strings are parsed before anything is built. If either is null or not numeric, the
     * method returns silently, no request is sent and the listener is never called. For example,
     * latitude "39.9" with longitude "" fails on the longitude parse.
     */
    public void getArroundDrives(String latitude, String longitude, KDHttpManager.KDHttpListener<DriveAroundResponse> listener) {
        // The zero defaults are only placeholders; a parse failure returns before they can reach
        // the request.
        double lat = 0;
        double lng = 0;
        try {
            lat = Double.parseDouble(latitude);
            lng = Double.parseDouble(longitude);
        } catch (Exception e) {
            return;
        }
        DriveAroundRequest request = new DriveAroundRequest();
        request.lat = lat;
        request.lng = lng;
        // The caller's listener receives the parsed DriveAroundResponse directly; nothing is
        // stored or posted by this manager.
        KDHttpManager.getInstance().performHttpRequest(TAG, request, listener, DriveAroundResponse.class);
    }

    /**
     * 查询城市是否支持代驾，登录时附带手机号
     */
    public void getSupportCity(Context context, double latitude, double longitude) {
        CitySupportRequest request = new CitySupportRequest();
        request.lat = latitude;
        request.lng = longitude;
        // The phone number is attached only for a logged-in account; anonymous lookups send the
        // coordinates alone.
        if (DriveAccountManager.getInstance().isLogin()) {
            request.phone = Preferences.getInstance().getPhone();
        }
        KDHttpManager
                .getInstance()
                .performHttpRequest(
                        TAG,
                        request,
                        new KDHttpManager.KDHttpListener<DriveSupportcityResponse>() {
                            @Override
                            public void onKDHttpRequestFailure(int errorNo) {
                                // On failure the event is rebuilt from the switches saved by the
                                // last successful lookup, so home-page listeners still get one
                                // event for this call.
                                KDPreferenceDrive dPref = KDPreferenceManager
                                        .getInstance().getKDPreferenceDrive();
                                HomepageDriveSupportcityEvent event = new HomepageDriveSupportcityEvent();
                                event.bizSwitch = dPref.getBizSwitch();
                                event.warmUpSwitch = dPref.getWarmUpSwitch();
                                EventManager.getDefault().post(event);
                                // make sure global settings are loaded from preferences
                                GlobalSettingManager.getInstance();
                            }

                            @Override
                            public void onKDHttpRequestSuccess(
                                    DriveSupportcityResponse response) {
                                // A null response posts nothing and leaves preferences untouched,
                                // so listeners hear nothing for this call.
                                if (response != null) {
                                    KDPreferenceDrive dPref = KDPreferenceManager.getInstance().getKDPreferenceDrive();
                                    // bizSwitch is stored as the drive-enable flag and echoed
                                    // unchanged into the event below.
                                    dPref.setDriveEnable(response.bizSwitch);
                                    // Kept in a local so the event carries exactly the value
                                    // written to preferences, including the forced 2.
                                    int warmUpSwitch;
                                    // Warm-up is honoured only when the config object exists and
                                    // reports itself valid. Otherwise the switch is forced to 2
                                    // and the saved config is cleared, so a config stored by an
                                    // earlier lookup is not read back.
                                    if (response.warmUp != null
                                            && response.warmUp.isValid()) {
                                        warmUpSwitch = response.warmUpSwitch;
                                        dPref.setWarmupSwtich(warmUpSwitch);
                                        dPref.setWarmupConfig(JsonUtil.jsonFromObject(response.warmUp));
                                    } else {
                                        warmUpSwitch = 2;
                                        dPref.setWarmupSwtich(2);
                                        dPref.setWarmupConfig("");
                                    }
                                    // City id and name are persisted for later reads; the same id
                                    // is passed to the global-settings query below.
                                    dPref.setCityId(response.cityId);
                                    dPref.setCityName(response.cityName);
                                    dPref.hideDriveCount(response.driveringCountSwitch);
                                    HomepageDriveSupportcityEvent event = new HomepageDriveSupportcityEvent();
                                    event.bizSwitch = response.bizSwitch;
                                    event.warmUpSwitch = warmUpSwitch;
                                    // The event is posted before the follow-up queries are issued,
                                    // so listeners receive the switches without depending on those
                                    // calls.
                                    EventManager.getDefault().post(event);
                                    // query global settings for the city
                                    GlobalSettingManager.getInstance().queryGlobalSetting(response.cityId);
                                    // and the rating tags, which the evaluate view reads when it is built
                                    CommentManager.getInstance().getCommentTags();
                                }
                            }
                        }, DriveSupportcityResponse.class);
    }

    /**
     * Fetches a driver's detail record by id and reports only through a DriverDetailInfoEvent. On
     * failure it posts requestSuccess false with no detail; on success it posts true with the
     * parsed info.
     */
    public void loadDriverInfo(long did) {
        DriverBriefInfoRequest request = new DriverBriefInfoRequest();
        request.did = did;
        KDHttpManager
                .getInstance()
                .performHttpRequest(
                        TAG,
                        request,
                        new KDHttpManager.KDHttpListener<DriverDetailInfo>() {
                            @Override
                            public void onKDHttpRequestFailure(int errorNo) {
                                LogUtil.d(TAG, "DriverDetailInfoEvent : error "
                                                + errorNo);
                                DriverDetailInfoEvent event = new DriverDetailInfoEvent();
                                event.requestSuccess = false;
                                EventManager.getDefault().post(event);

                            }

                            @Override
                            public void onKDHttpRequestSuccess(DriverDetailInfo info) {
                                LogUtil.d(TAG, "DriverDetailInfoEvent : success ");
                                DriverDetailInfoEvent event = new DriverDetailInfoEvent();
                                event.requestSuccess = true;
                                event.detailInfo = info;
                                EventManager.getDefault().post(event);
                            }
                        }, DriverDetailInfo.class);
    }
}

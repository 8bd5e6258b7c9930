/*
 * Returns the channel id taken from the CHANNEL meta-data entry in the app manifest, falling back
 * to DEFAULT_CHANNEL. The first lookup result is cached in a static field for every later call.
 */
package com.didi.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.didi.common.base.BaseApplication;

/**
 * 渠道号：清单里 meta-data "CHANNEL" 的值，没有时为 "didi"
 */
public class MarketChannelHelper {

    private static final String META_CHANNEL = "CHANNEL";

    private static final String DEFAULT_CHANNEL = "didi";

    private static String sChannelId;

    public static String getChannelID() {
        if (sChannelId == null) {
            // The default is stored before the lookup, so a lookup failure leaves the default
            // cached and it is never retried.
            sChannelId = DEFAULT_CHANNEL;
            Context context = BaseApplication.getAppContext();
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null && meta.get(META_CHANNEL) != null) {
                    // String.valueOf is used because a numeric meta-data value is stored in the
                    // Bundle as a number, not as a string.
                    sChannelId = String.valueOf(meta.get(META_CHANNEL));
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e("channel: " + e);
            }
        }
        return sChannelId;
    }
}

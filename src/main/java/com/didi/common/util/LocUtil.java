/*
 * A lazily created singleton that checks, in order, whether the device has a network connection
 * and whether either the GPS or the network location provider is on. It shows a long error toast
 * for the first problem it finds.
 */
package com.didi.common.util;

import android.content.Context;
import android.location.LocationManager;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.ToastHelper;
import com.garvidor.didi.psnger.R;

/**
 * 检查定位所需的网络和定位服务，不可用时提示
 */
public class LocUtil {

    private static LocUtil sInstance;

    public static LocUtil getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (LocUtil.class) {
            if (sInstance == null) {
                sInstance = new LocUtil();
            }
            return sInstance;
        }
    }

    /**
     * 没有网络时提示网络不可用；有网络但定位服务都关着时提示定位失败
     */
    public void checkNetStatus() {
        // Without a network only the network toast is shown, and the provider check is skipped.
        if (!Utils.isNetworkConnected()) {
            ToastHelper.showLongError(R.string.net_fail_tip);
            return;
        }
        LocationManager lm = (LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The toast appears only when both providers are off. One enabled provider is enough.
        if (!gps && !network) {
            ToastHelper.showLongError(R.string.located_failed_txt);
        }
    }
}

/*
 * Stand-in for the maker's native security library (com.garvidor.didi.lib.SecurityLib): the device
 * id that requests carry is the Android settings id (Settings.Secure.ANDROID_ID) of this device,
 * empty when the device has none.
 */
package com.garvidor.didi.lib;

import android.app.ActivityThread;
import android.app.Application;
import android.provider.Settings;

public class SecurityLib {

    public static String getDeviceId() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return "";
        }
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

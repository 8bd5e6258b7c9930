/*
 * Lazily creates, and then always returns, one shared KDPreferenceDrive. Its preferences file is
 * opened once with the context from BaseApplication.
 */
package com.didi.ddrive.preferences;

import com.didi.common.base.BaseApplication;

/**
 * 代驾本地设置的入口
 */
public class KDPreferenceManager {

    private static KDPreferenceManager sInstance;

    private KDPreferenceDrive mPreferenceDrive;

    private KDPreferenceManager() {
        // Built once on the first getInstance call, so later callers share the same preferences
        // object.
        mPreferenceDrive = new KDPreferenceDrive(BaseApplication.getAppContext());
    }

    public static synchronized KDPreferenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new KDPreferenceManager();
        }
        return sInstance;
    }

    public KDPreferenceDrive getKDPreferenceDrive() {
        return mPreferenceDrive;
    }
}

/*
 * Stand-in for the Getui push service (com.igexin.sdk.PushManager). The push service is not
 * rebuilt: it takes the tags that the app sets and delivers no push.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    /** Result of setTag: the tags were taken. */
    public static final int SET_TAG_SUCCESS = 0;

    private static PushManager sInstance;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        Log.d("PushManager", "push stand-in for " + context.getPackageName());
    }

    public int setTag(Context context, Tag[] tags) {
        for (Tag tag : tags) {
            Log.d("PushManager", "tag " + tag.getName());
        }
        return SET_TAG_SUCCESS;
    }
}

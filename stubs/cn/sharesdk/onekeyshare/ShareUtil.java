/*
 * Stand-in for the one-key share helper (cn.sharesdk.onekeyshare.ShareUtil): shares a model through
 * its platform and tells the listener how the share ended (see Platform).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class ShareUtil {

    public static void show(Context context, OneKeyShareModel model, PlatformActionListener listener) {
        show(context, model.mPlatform, model, listener);
    }

    static void show(Context context, String platformName, OneKeyShareModel model,
            PlatformActionListener listener) {
        Log.d("ShareUtil", platformName + ": " + model.title + " " + model.content + " " + model.url);
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform != null) {
            platform.share(listener);
        }
    }
}

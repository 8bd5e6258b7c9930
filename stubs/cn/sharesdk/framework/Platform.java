/*
 * Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform): Weibo, WeChat, QQ sign-in,
 * friend lists and shares. The share service is not rebuilt: no account is ever signed in, and each
 * action ends, on the main looper, with onError to the listener that the code set.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;

    public static final int ACTION_GETTING_FRIEND_LIST = 2;

    public static final int ACTION_SHARE = 9;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public abstract String getName();

    /** Whether an account of this platform is signed in; none can be without the service. */
    public boolean isValid() {
        return false;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void authorize() {
        fail(listener, ACTION_AUTHORIZING);
    }

    public void removeAccount() {
    }

    public void listFriend(int count, int page, String account) {
        fail(listener, ACTION_GETTING_FRIEND_LIST);
    }

    /** Shares through this platform; the listener learns that the share failed. */
    public void share(PlatformActionListener shareListener) {
        fail(shareListener, ACTION_SHARE);
    }

    private void fail(final PlatformActionListener l, final int action) {
        if (l == null) {
            return;
        }
        MAIN.post(new Runnable() {

            @Override
            public void run() {
                l.onError(Platform.this, action,
                        new IllegalStateException(getName() + ": the share service is not available"));
            }
        });
    }
}

/*
 * Stand-in for the one-key share dialog (cn.sharesdk.onekeyshare.OnekeyShare): shares the model
 * through the platform set and tells the callback how the share ended (see Platform).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private PlatformActionListener callback;

    private String platform;

    private String url;

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    // The dialog settings (dialog mode, title link, silent) shape only the share service's own
    // dialog, which is not rebuilt.
    public void setDialogMode() {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSilent(boolean silent) {
    }

    public void show(Context context, OneKeyShareModel model) {
        if (url != null) {
            model.url = url;
        }
        ShareUtil.show(context, platform != null ? platform : model.mPlatform, model, callback);
    }
}

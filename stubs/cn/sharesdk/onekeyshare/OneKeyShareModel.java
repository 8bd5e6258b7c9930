/*
 * Stand-in for the one-key share content (cn.sharesdk.onekeyshare.OneKeyShareModel): what one share
 * sends, and the name of the platform it goes to.
 */
package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;

public class OneKeyShareModel {

    /** The name of the platform, as its NAME constant. */
    public String mPlatform;

    public String title;

    public String content;

    public String url;

    public String imgUrl;

    public Bitmap bitmap;

    public OneKeyShareModel(Platform platform) {
        mPlatform = platform.getName();
    }
}

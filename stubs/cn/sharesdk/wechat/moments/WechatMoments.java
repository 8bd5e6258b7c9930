/*
 * Stand-in for the ShareSDK platform WeChat moments
 * (cn.sharesdk.wechat.moments.WechatMoments); see Platform.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}

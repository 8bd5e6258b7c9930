/*
 * Stand-in for the ShareSDK entry (cn.sharesdk.framework.ShareSDK): one platform object per name,
 * so that a listener set on it stays for later calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

    private static Context sContext;

    private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The platform of that name, or null for a name the SDK does not know. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo(sContext);
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat(sContext);
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments(sContext);
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ(sContext);
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone(sContext);
            } else {
                return null;
            }
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}

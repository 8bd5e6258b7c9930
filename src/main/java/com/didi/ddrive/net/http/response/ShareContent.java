/*
 * Share texts for WeChat friends, WeChat Moments and Weibo, with a validity check for the WeChat
 * entries.
 */
package com.didi.ddrive.net.http.response;

import android.text.TextUtils;

/**
 * 分享文案：微信好友、朋友圈、微博
 */
public class ShareContent {
    public Weixin weixing;
    public Weixin weixingFriendster;
    public Weibo sinaWeibo;

    public static class Weixin {
        public String url;
        public String iconUrl;
        public String title;
        public String subTitle;

        public boolean isValid() {
            // A WeChat share needs at least a link and a title. The icon and subtitle are
            // optional.
            return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(title);
        }
    }

    public static class Weibo {
        public String content;
        public String imgurl;
    }
}

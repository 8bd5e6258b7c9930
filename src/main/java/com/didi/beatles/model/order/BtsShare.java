/*
 * Carries an order page's share settings, built from a JSON object by parse(). parse() fills the
 * common share text and button fields, and adds a Weibo or QQ block only when the JSON has that
 * nested object. optString returns an empty string for a missing key, so those fields are never
 * null. The two platform blocks stay null when absent, so callers check weibo and qq for null but
 * not the other fields.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 订单页的分享信息，weibo / qq 没有时为 null
 */
public class BtsShare implements Serializable {

    private static final long serialVersionUID = -4873317431529473571L;

    public boolean shareEnable;
    public String shareTitle;
    public String shareContent;
    public String sharePic;
    public String shareUrl;
    /** 底部分享按钮的图标与文字 */
    public String button_icon;
    public String button_text;
    public Weibo weibo;
    public QQ qq;

    /**
     * json 为 null 时返回 null
     */
    public static BtsShare parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtsShare share = new BtsShare();
        // Only the integer 1 enables sharing; a missing key reads as 0 and so disables it.
        share.shareEnable = json.optInt("share_enable") == 1;
        share.shareTitle = json.optString("share_title");
        share.shareContent = json.optString("share_content");
        share.sharePic = json.optString("share_pic");
        share.shareUrl = json.optString("share_url");
        share.button_icon = json.optString("button_icon");
        share.button_text = json.optString("button_text");
        // optJSONObject returns null when the key is missing or is not an object, which leaves
        // weibo null.
        JSONObject weiboObj = json.optJSONObject("weibo");
        if (weiboObj != null) {
            share.weibo = new Weibo();
            share.weibo.weibo_share_title = weiboObj.optString("weibo_share_title");
            share.weibo.weibo_share_content = weiboObj.optString("weibo_share_content");
            share.weibo.weibo_share_url = weiboObj.optString("weibo_share_url");
            share.weibo.weibo_share_pic = weiboObj.optString("weibo_share_pic");
        }
        JSONObject qqObj = json.optJSONObject("qq");
        if (qqObj != null) {
            share.qq = new QQ();
            share.qq.qq_share_title = qqObj.optString("qq_share_title");
            share.qq.qq_share_content = qqObj.optString("qq_share_content");
            share.qq.qq_share_url = qqObj.optString("qq_share_url");
            share.qq.qq_share_pic = qqObj.optString("qq_share_pic");
        }
        return share;
    }

    /**
     * Share text, link and picture used for the Weibo target.
     */
    public static class Weibo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String weibo_share_title;
        public String weibo_share_content;
        public String weibo_share_url;
        public String weibo_share_pic;
    }

    /**
     * The same four fields, used for the QQ target.
     */
    public static class QQ implements Serializable {
        private static final long serialVersionUID = 1L;
        public String qq_share_title;
        public String qq_share_content;
        public String qq_share_url;
        public String qq_share_pic;
    }
}

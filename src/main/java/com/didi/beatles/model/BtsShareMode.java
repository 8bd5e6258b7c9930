/*
 * Serializable holder for share content per channel: WeChat title, text and images; Weibo fields
 * behind isShowSina; and QQ and QZone fields behind their enable flags. Its only logic is
 * toString, which prints the WeChat fields and the Sina and QQ flags.
 */
package com.didi.beatles.model;

import java.io.Serializable;

/**
 * 分享面板的内容（微信、微博、QQ、QQ空间）
 */
public class BtsShareMode implements Serializable {

    private static final long serialVersionUID = 8398893960021924370L;

    public String titleWX;
    public String contentWX;
    public String picWX;
    public String picWXUrl;
    public String titleWB;
    public String picWB;
    /** 本地图片资源，大于 1 时代替 picWX */
    public int localImg;

    public boolean isShowSina;
    public String weiboTitle;
    public String weiboContent;
    public String weiboUrl;
    public String weiboLogo;

    public boolean isShareQQEnable;
    public String qqTitle;
    public String qqContent;
    public String qqUrl;
    public String qqLogo;

    public boolean isShareQZoneEnable;
    public String qzoneTitle;
    public String qzoneContent;
    public String qzoneUrl;
    public String qzoneLogo;

    @Override
    public String toString() {
        // Leaves out the Weibo, QQ and QZone text fields and localImg.
        return "BtsShareMode [titleWX=" + titleWX + ", contentWX=" + contentWX + ", picWX=" + picWX
                + ", picWXUrl=" + picWXUrl + ", isShowSina=" + isShowSina + ", isShareQQEnable="
                + isShareQQEnable + "]";
    }
}

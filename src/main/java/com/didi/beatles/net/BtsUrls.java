/*
 * Resolves the carpool API, H5 and WeChat base URLs once when the class loads, and again whenever
 * load() is called. Each URL comes from BtsHttpFileUtils.map when switch-IP mode is on and that
 * entry is non-empty; otherwise the built-in default is used.
 */
package com.didi.beatles.net;

import com.didi.beatles.utils.BtsHttpFileUtils;

import com.didi.common.util.TextUtil;

/**
 * 顺风车接口地址。切换IP模式打开时（见 BtsHttpFileUtils），取配置文件中 beatles / beatles_h5 / weixin 三项
 */
public class BtsUrls {

    public static String HOST;

    public static String H5_HOST;

    /** 微信开放平台接口（微信授权登录换 token、取用户信息） */
    public static String WEIXIN_HOST;

    static {
        load();
    }

    /**
     * 按切换IP模式取地址；模式开关变化时重新取，立即生效
     */
    public static void load() {
        HOST = get("beatles", "http://carpool.taxiapp.example/beatles/api/");
        H5_HOST = get("beatles_h5", "http://carpool.taxiapp.example/beatles/h5/");
        WEIXIN_HOST = get("weixin", "https://api.weixin.qq.com/");
    }

    private static String get(String key, String defaultUrl) {
        // An empty configured entry counts as absent and falls back to the default.
        if (BtsHttpFileUtils.isActionLocation() && !TextUtil.isEmpty(BtsHttpFileUtils.map.get(key))) {
            return BtsHttpFileUtils.map.get(key);
        }
        return defaultUrl;
    }
}

/*
 * Describes whether the current city offers the service, and how to show the warm-up page when it
 * is only warming up. WarmUpConfig holds that page's link, image and Button list, and isValid
 * tells whether the page can be shown.
 */
package com.didi.ddrive.net.http.response;

import android.text.TextUtils;

/**
 * 当前城市代驾开通情况
 */
public class DriveSupportcityResponse {
    /**
     * 1 开通，2 预热，其他未开通
     */
    public int bizSwitch;
    public int warmUpSwitch;
    public WarmUpConfig warmUp;
    public int cityId;
    public String cityName;
    /**
     * 2 表示隐藏司机服务单量
     */
    public int driveringCountSwitch;

    /**
     * 预热页配置：引导图、引导页地址和底部按钮
     */
    public static class WarmUpConfig {
        public String url;
        public String imgUrl;
        public Button[] buttons;

        public boolean isValid() {
            // An empty but non-null buttons array still counts as valid, and imgUrl is not
            // checked.
            return !TextUtils.isEmpty(url) && buttons != null;
        }
    }

    public static class Button {
        public String url;
        public String text;
        /**
         * 0 橙色按钮，其他为白色按钮
         */
        public int style;
    }
}

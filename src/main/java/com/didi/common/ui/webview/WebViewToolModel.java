package com.didi.common.ui.webview;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

/**
 * H5配置的网页工具菜单中的一个按钮
 */
public class WebViewToolModel {

    /** 操作类型，见JavascriptBridge的SHARE_TYPE_和WEBVIEW_TOOL_TYPE_ */
    public String type;
    /** 按钮名称 */
    public String name;
    /** 按钮图标url */
    public String icon;
    /** 本地图标，优先于icon */
    public int resId;
    /** 跳转网页地址 */
    public String redirect_url;
    /** 分享内容 */
    public OneKeyShareModel onkKeyShareModel;
}

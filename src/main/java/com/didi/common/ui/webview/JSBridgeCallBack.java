package com.didi.common.ui.webview;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

import java.util.List;

/**
 * JavascriptBridge把H5的调用转给页面
 */
public interface JSBridgeCallBack {

    /** 登录态失效，重新登录后打开model */
    void onLoginTokenValidate(WebViewModel model);

    /** 关闭网页 */
    void close();

    /** 刷新网页 */
    void refresh();

    /** 分享 */
    void showShareView(OneKeyShareModel model);

    /** 显示分享按钮 */
    void showShareDialogEntrance();

    /** 显示工具菜单入口 */
    void showEntrance();

    /** 隐藏工具菜单入口 */
    void hideEntrance();

    /** 打开工具菜单 */
    void invokeEntrance();

    /** H5配置工具菜单，icon为入口图标 */
    void setWebViewToolData(List<WebViewToolModel> list, String icon);

    /** 工具菜单中的网页跳转 */
    void webRedirect(WebViewToolModel model);

    /** H5请求选择图片，参数依次为宽、高、质量 */
    void selectPic(int width, int height, int quality);
}

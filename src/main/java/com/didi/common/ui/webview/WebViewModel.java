/*
 * Serializable set of options for opening a web page. By default it adds common parameters, uses
 * the cache, lets the page title replace the title and shows the close button.
 */
package com.didi.common.ui.webview;

import java.io.Serializable;

/**
 * 打开网页的参数，以"data_model"放入Intent传给WebActivity及其子类
 */
public class WebViewModel implements Serializable {

    /**
     * A fixed version id keeps saved models readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** 标题 */
    public String title;
    /** 网页地址 */
    public String url;
    /** 入口来源，用于打点 */
    public String source;
    /** 自定义参数，拼在公参之后 */
    public String customparams;
    /** 是否在url后拼接公参 */
    public boolean isPostBaseParams = true;
    /** 公参中不带的参数名 */
    public String[] mDisableParamsKeys;
    /** 是否使用缓存 */
    public boolean isSupportCache = true;
    /** 是否用网页标题替换title */
    public boolean canChangeWebViewTitle = true;
    /** 是否是商业化合作页面（不带token） */
    public boolean isFromBuiness = false;
    /** 是否显示右侧关闭按钮 */
    public boolean isShowCloseView = true;
    /** 是否加载本地数据 */
    public boolean isLoadLocalData = false;
    /** 标题栏右侧按钮文字 */
    public int rightTextResId;
    /** 重新登录后打开的页面 */
    public String redirectClassName = WebActivity.class.getName();

    /* 分享信息 */
    public String share_title;
    public String share_content;
    public String share_url;
    public String share_icon_url;

    public WebViewModel() {
    }

    /**
     * Differs from the default constructor only in the common-parameter switch; for example, new
     * WebViewModel(false) opens the url without them.
     */
    public WebViewModel(boolean isPostBaseParams) {
        this.isPostBaseParams = isPostBaseParams;
    }

    @Override
    public String toString() {
        // Only title, url and source appear here; the share fields and flags are left out.
        return "WebViewModel [title=" + title + ", url=" + url + ", source=" + source + "]";
    }
}

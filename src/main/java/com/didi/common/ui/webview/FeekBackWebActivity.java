package com.didi.common.ui.webview;

/**
 * 意见反馈页面，页面参数由"data_model"传入，行为同WebActivity
 */
public class FeekBackWebActivity extends WebActivity {
}

package com.didi.common.ui.webview;

/**
 * 拼车同行人取消行程页面，页面参数由"data_model"传入，行为同WebActivity
 */
public class CarPoolCancelWebActivity extends WebActivity {
}

package com.didi.common.ui.webview;

/**
 * 我的钱包页面，页面参数由"data_model"传入，行为同WebActivity
 */
public class WalletWebActivity extends WebActivity {
}

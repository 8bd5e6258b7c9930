package com.didi.common.ui.webview;

/**
 * 出租车取消订单原因页面，取消结果由等待接驾页的订单状态轮询处理，页面参数由"data_model"传入，行为同WebActivity
 */
public class CancelOrderWebActivity extends WebActivity {
}

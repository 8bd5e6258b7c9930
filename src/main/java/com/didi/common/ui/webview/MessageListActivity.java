/*
 * Web page for the message list that clears the stored new-message flag each time it is created,
 * after WebActivity has set up the page.
 */
package com.didi.common.ui.webview;

import android.os.Bundle;

import com.didi.common.config.Preferences;

/**
 * 消息提醒列表页面。打开即视为已读，清除新消息标记
 */
public class MessageListActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.getInstance().setMessageHasNew(false);
    }
}

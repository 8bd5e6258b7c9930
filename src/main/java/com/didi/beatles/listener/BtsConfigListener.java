/*
 * Callback fired by BtsListenerHub.notifyConfig once the city config has loaded.
 */
package com.didi.beatles.listener;

/**
 * 顺风车城市配置加载完成
 */
public interface BtsConfigListener {
    void onGetConfig();
}

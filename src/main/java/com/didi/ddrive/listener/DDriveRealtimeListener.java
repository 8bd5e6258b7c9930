/*
 * Single callback with no arguments for the home bottom bar's drive button.
 */
package com.didi.ddrive.listener;

/**
 * 代驾首页底部栏
 */
public interface DDriveRealtimeListener {
    void onDDriveBtnClicked();
}

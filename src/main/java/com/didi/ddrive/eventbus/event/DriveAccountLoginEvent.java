/*
 * Tells subscribers whether logging in to the drive account succeeded.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 代驾账号登录结果
 */
public class DriveAccountLoginEvent {
    public boolean success;

    public DriveAccountLoginEvent(boolean success) {
        this.success = success;
    }
}

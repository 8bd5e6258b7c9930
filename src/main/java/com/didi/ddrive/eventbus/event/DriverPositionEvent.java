/*
 * Carries the latest driver position object, which is set through the constructor.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.Position;

/**
 * 司机最新位置
 */
public class DriverPositionEvent {
    public Position position;

    public DriverPositionEvent(Position position) {
        this.position = position;
    }
}

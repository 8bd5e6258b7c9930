/*
 * Carries one information-stream message to subscribers, set through the constructor.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.model.StreamMessage;

/**
 * 信息流消息
 */
public class StreamMessageEvent {
    public StreamMessage message;

    public StreamMessageEvent(StreamMessage message) {
        this.message = message;
    }
}

/*
 * Holds one text field and keeps Object's identity-based equals.
 */
package com.didi.ddrive.model;

/**
 * 信息流消息，由代驾长连接推送
 */
public class StreamMessage {
    public String text;
}

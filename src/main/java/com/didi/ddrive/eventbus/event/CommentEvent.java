/*
 * Tells subscribers whether submitting a comment got a success response.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 提交评价的结果
 */
public class CommentEvent {
    public boolean responseSuccess;
}

/*
 * Filled from the reply's data; reasons is an array here, while CancelReasonBean uses a list.
 */
package com.didi.ddrive.net.http.response;

/**
 * 取消行程原因列表
 */
public class CancelReason {
    public Item[] reasons;
}

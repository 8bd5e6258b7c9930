/*
 * Carries the delete outcome, the numbers of the deleted orders and an optional callback.
 */
package com.didi.ddrive.eventbus.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除历史订单的结果
 */
public class OrderDeleteEvent {
    public boolean success;
    /**
     * 删除成功的订单号（Long），失败时为空列表
     */
    public List<Long> list;
    public Runnable callback;

    public OrderDeleteEvent(boolean success, List<Long> list, Runnable callback) {
        this.success = success;
        // A null list becomes a new empty list, so the field is non-null right after construction.
        this.list = list == null ? new ArrayList<Long>() : list;
        this.callback = callback;
    }
}

/*
 * Carries whether the bill query succeeded, and the tag that the query was made with.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 账单查询结果
 */
public class OrderBillEvent {
    public boolean success;
    /**
     * 查询账单时带的标记，普通查询为 null
     */
    public String tag;

    public OrderBillEvent(boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}

/*
 * Enumerates the driver order-management tabs; each constant holds its tab position, which value()
 * returns.
 */
package com.didi.beatles.business.order;

/**
 * 车主订单管理页的页签，value 为页签位置
 */
public enum BtsTabIndex {
    PENGING_ORDER(0),
    MATCH_ORDER(1),
    NEARBY_ORDER(2),
    TASK(3);

    private final int value;

    BtsTabIndex(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

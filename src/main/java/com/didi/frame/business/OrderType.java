package com.didi.frame.business;

/**
 * 下单类型: 实时单(0)或预约单(1), the int value is the "type" parameter of the order requests.
 */
public enum OrderType {
    Realtime(0),
    Booking(1);

    private final int intValue;

    private OrderType(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}

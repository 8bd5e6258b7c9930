package com.didi.ddrive.model;

/**
 * 代驾订单支付状态。服务端大于 CLOSED 的状态码均表示已支付（各支付渠道）。
 */
public enum PayState {
    NONE(0),
    UnPayed(1),
    CLOSED(2),
    Payed(3);

    public final int code;

    PayState(int code) {
        this.code = code;
    }

    /**
     * A code above CLOSED gives Payed; any other unknown code gives NONE.
     */
    public static PayState fromStateCode(int code) {
        for (PayState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        if (code > CLOSED.code) {
            return Payed;
        }
        return NONE;
    }
}

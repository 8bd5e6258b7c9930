package com.didi.ddrive.model;

/**
 * 代驾订单状态，code 为服务端下发的状态码
 */
public enum OrderState {
    NONE(-1),
    NEW(0),             // 等待司机接单
    ACCEPT(1),          // 司机已接单
    ARRIVE(2),          // 司机已到达
    START_SERVICE(3),   // 开始代驾，计费中
    END_SERVICE(4),     // 到达目的地
    SUBMIT_CHARGE(5),   // 司机已提交费用，待支付
    CANCEL(6),          // 订单取消
    CLOSED(7),          // 订单关闭
    PAYED(8),           // 已支付
    TIMEOUT(9);         // 派单超时，无司机应答

    public final int code;

    OrderState(int code) {
        this.code = code;
    }

    /**
     * An unknown code gives NONE.
     */
    public static OrderState fromStateCode(int code) {
        for (OrderState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return NONE;
    }
}

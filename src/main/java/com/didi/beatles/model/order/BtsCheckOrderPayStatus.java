/*
 * Turns the numeric pay_status of a pay-order detail response into the PayStatus enum, and keeps
 * the raw number in status next to it.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 支付单状态（platform/order/getpayorderdetail）
 */
public class BtsCheckOrderPayStatus extends BtsBaseObject {

    private static final long serialVersionUID = 2450063925081369585L;

    public enum PayStatus {
        PAY_CREATE, PAY_SUCCESS, PAY_FAIL, PAY_CLOSE
    }

    /** 服务端的状态值：0 已创建，1 支付成功，2 支付失败，3 已关闭 */
    public int status;

    /**
     * Starts as PAY_CREATE, so an object that has not been parsed reads as just created.
     */
    public PayStatus payStatus = PayStatus.PAY_CREATE;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        status = json.optInt("pay_status");
        // Example: pay_status 2 gives PAY_FAIL; a missing key reads as 0, and an unknown number
        // such as 7 falls to the default, so both give PAY_CREATE.
        switch (status) {
            case 1:
                payStatus = PayStatus.PAY_SUCCESS;
                break;
            case 2:
                payStatus = PayStatus.PAY_FAIL;
                break;
            case 3:
                payStatus = PayStatus.PAY_CLOSE;
                break;
            default:
                payStatus = PayStatus.PAY_CREATE;
                break;
        }
    }
}

/*
 * Price estimate: a total, itemized FeeItem lines, a voucher limit and a memo, all serializable
 * with Java serialization.
 */
package com.didi.ddrive.net.http.response;

import java.io.Serializable;

/**
 * 预估价格
 */
public class DrivePrePriceResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public double totalMoney;
    /**
     * 预计可抵扣的抵用券金额
     */
    public double voucherLimit;
    public FeeItem[] feeItems;
    public String memo;
}

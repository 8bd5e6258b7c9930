/*
 * Receipt of a paid order: fee lines, total, voucher deduction, the amount paid and the channel
 * used.
 */
package com.didi.ddrive.net.http.response;

import java.io.Serializable;

/**
 * 已支付明细
 */
public class PayedDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public FeeItem[] feeItems;
    public double totalMoney;
    public double voucherAmount;
    /**
     * 另付渠道：1 支付宝，2 微信，3 现金
     */
    public int payChannel;
    public double paiedFee;
}

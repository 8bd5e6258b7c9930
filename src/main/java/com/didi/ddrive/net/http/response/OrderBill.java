/*
 * Bill waiting to be paid: the total, the amount left after the voucher, fee lines, the voucher
 * choice and the payment channels offered. PaymentManager caches it and sends its voucherId when
 * asking for a payment signature.
 */
package com.didi.ddrive.net.http.response;

/**
 * 待支付账单
 */
public class OrderBill {
    public double totalMoney;
    /**
     * 抵扣后应付金额
     */
    public double shouldPayFee;
    public FeeItem[] feeItems;
    /**
     * -1 不可用抵用券，0 有可用抵用券未选择，大于 0 为已选的抵用券
     */
    public long voucherId;
    public double voucherAmount;
    public PayChannelItem[] channelItems;
    /**
     * 新账单不预选支付渠道
     */
    public boolean isNew;

    /**
     * 支付渠道：1 支付宝，2 微信
     */
    public static class PayChannelItem {
        /**
         * Channel code that PaymentManager compares with its WeChat constant 2.
         */
        public int type;
        public String des;
        /**
         * 优惠说明
         */
        public String text;
    }
}

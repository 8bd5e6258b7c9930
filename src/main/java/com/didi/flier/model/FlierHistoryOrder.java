/*
 * Reuses the car history order unchanged, adding only a fixed serialVersionUID.
 */
package com.didi.flier.model;

import com.didi.car.model.CarHistoryOrder;

/**
 * 快车订单详情（历史订单、恢复订单）, 字段与专车订单详情相同.
 */
public class FlierHistoryOrder extends CarHistoryOrder {

	private static final long serialVersionUID = 1L;
}

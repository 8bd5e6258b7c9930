package com.didi.flier.model;

import com.didi.car.model.CarOrder;

/**
 * 快车订单. 发单、估价、等待和行程都和专车订单一样, 由业务 Business.Flier 区分.
 */
public class FlierOrder extends CarOrder {

	private static final long serialVersionUID = 1L;
}

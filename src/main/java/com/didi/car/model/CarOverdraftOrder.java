/*
 * Adds no fields or parsing of its own beyond what BaseObject provides.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

/**
 * 欠费订单查询的返回，只用到通用的错误码
 */
public class CarOverdraftOrder extends BaseObject {

	private static final long serialVersionUID = 1L;
}

/*
 * Declares no fields of its own, so a parsed reply holds only what BaseObject reads.
 */
package com.didi.car.model;

import com.didi.common.model.BaseObject;

/**
 * 换券后的返回，只用到通用的错误码
 */
public class CarChCouponResult extends BaseObject {

	private static final long serialVersionUID = 1L;
}

/*
 * Declares nothing beyond BaseObject except a serialVersionUID.
 */
package com.didi.taxi.model;

import com.didi.common.model.BaseObject;

/**
 * 补券接口的返回，只用到通用的错误码
 */
public class TaxiSupplyCoupon extends BaseObject {

	private static final long serialVersionUID = 1L;
}

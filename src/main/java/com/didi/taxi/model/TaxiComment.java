/*
 * Taxi driver comment that adds nothing to CarComment but its own serialVersionUID.
 */
package com.didi.taxi.model;

import com.didi.car.model.CarComment;

/**
 * 乘客对出租车司机的评价，字段与专车评价相同
 */
public class TaxiComment extends CarComment {

	private static final long serialVersionUID = 2986105396620530811L;
}

/*
 * Provides one lazily created looper for the car business. The constructor hands Business.Car to
 * BaseCarOrderLooper, which does the polling.
 */
package com.didi.car.business;

import com.didi.frame.business.Business;

/**
 * 专车发单后的轮询
 */
public class CarOrderLooper extends BaseCarOrderLooper {

	private static CarOrderLooper instance;

	public static CarOrderLooper getInstance() {
		if (instance == null) {
			instance = new CarOrderLooper();
		}
		return instance;
	}

	private CarOrderLooper() {
		super(Business.Car);
	}
}

/*
 * Holds the single order looper for the Flier business: getInstance creates it on the first call
 * and returns the same instance after that. The private constructor passes Business.Flier to the
 * shared car looper.
 */
package com.didi.flier.business;

import com.didi.car.business.BaseCarOrderLooper;
import com.didi.frame.business.Business;

/**
 * 快车发单后的轮询
 */
public class FlierOrderLooper extends BaseCarOrderLooper {

	private static FlierOrderLooper instance;

	public static FlierOrderLooper getInstance() {
		if (instance == null) {
			instance = new FlierOrderLooper();
		}
		return instance;
	}

	private FlierOrderLooper() {
		super(Business.Flier);
	}
}

/*
 * Holds a global flag for driver move animation; it is off by default and changed only through the
 * setter.
 */
package com.didi.car.helper;

/**
 * 专车/出租车司机平滑移动动画开关，取自设置里的平滑移动
 */
public class CarMoveAnimationHelper {

	public static boolean isAnimationOn = false;

	public static void setMoveAnimationEnable(boolean enable) {
		isAnimationOn = enable;
	}
}

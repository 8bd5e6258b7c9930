/*
 * Maps a price tag id to its icon. Only the dynamic-price tag has its own drawable; every other id
 * gets the normal one.
 */
package com.didi.car.helper;

import com.garvidor.didi.psnger.R;

/**
 * 估价气泡里价格标签的图标
 */
public class CarDynamicPriceHelper {

	/** 标签 1 为动态调价 */
	public static final int TAG_DYNAMIC_PRICE = 1;

	public static int getResIdByTagId(int tagId) {
		switch (tagId) {
		case TAG_DYNAMIC_PRICE:
			return R.drawable.icon_dynamic_bg;
		default:
			return R.drawable.car_price_tag_normal;
		}
	}
}

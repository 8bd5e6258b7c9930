/*
 * Holds shared static settings; the first two are mutable at runtime.
 */
package com.didi.common.config;

public class Configuration {

	/**
	 * 头像圆角
	 */
	public static int AVATAR_RADIUS = 5;
	/**
	 * 字符串编码
	 */
	public static String CHARSET_ENCODING = "UTF-8";

	public static final int PRODUCT_ID_DRIVE = 261;

}

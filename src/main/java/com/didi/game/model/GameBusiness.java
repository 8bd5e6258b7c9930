/*
 * Serializable type with no fields and a fixed serial version.
 */
package com.didi.game.model;

import java.io.Serializable;

/**
 * 游戏引擎界面持有的游戏业务信息; 目前没有字段被读写.
 */
public class GameBusiness implements Serializable {

	private static final long serialVersionUID = 1L;
}

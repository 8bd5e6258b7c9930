package com.didi.game.plugin.service;

/**
 * 游戏引擎运行状态回调, 在主线程回调
 */
public interface IGameEnginRuntimeListener {

	/** 引擎启动失败, 界面改用H5方式打开游戏 */
	void onError(String error);

	/** 引擎开始运行游戏 */
	void onStart();

	/** 游戏加载完成 */
	void onSuccess();
}

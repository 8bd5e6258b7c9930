/*
 * Base class for running one game through an engine plugin; subclasses supply start, stop, pause
 * and resume. The mRunning flag gates every call: run starts only once, and stop and the pause and
 * resume hooks do nothing unless the engine is running. stop also empties the container. A failed
 * start reports onError and leaves the runtime not running, so run can be tried again.
 */
package com.didi.game.plugin.runtime;

import android.content.Context;
import android.widget.FrameLayout;

import com.didi.common.util.LogUtil;
import com.didi.game.model.H5game;
import com.didi.game.plugin.service.IGameEnginRuntimeListener;

/**
 * 游戏引擎运行时: 把一个游戏交给引擎插件, 引擎的画面放进 container.
 * run 启动引擎, stop 退出并释放引擎, onPause/onResume 跟随界面.
 */
public abstract class GameEngineRuntime {

	protected final FrameLayout mContainer;

	protected final H5game mGame;

	protected final IGameEnginRuntimeListener mListener;

	private boolean mRunning = false;

	/**
	 * The context is not kept; only the container, game and listener are stored.
	 */
	public GameEngineRuntime(Context context, FrameLayout container, H5game game, IGameEnginRuntimeListener listener) {
		mContainer = container;
		mGame = game;
		mListener = listener;
	}

	/**
	 * 启动引擎. 引擎启动失败时回调 onError, 由界面改用H5方式打开游戏.
	 */
	public void run() {
		if (mRunning) {
			return;
		}
		LogUtil.d("GameEngineRuntime run game:" + mGame);
		String error = startEngine();
		if (error != null) {
			// With a null listener a failed start is silent.
			if (mListener != null) {
				mListener.onError(error);
			}
			return;
		}
		// Set only after a successful start, so pause, resume and stop are skipped after a
		// failure.
		mRunning = true;
		if (mListener != null) {
			mListener.onStart();
		}
	}

	public void stop() {
		if (!mRunning) {
			return;
		}
		// Cleared before stopEngine, so a stop call reached again from inside stopEngine returns
		// at once.
		mRunning = false;
		stopEngine();
		if (mContainer != null) {
			// Removes every child of the container, not only the engine's views.
			mContainer.removeAllViews();
		}
	}

	public void onPause() {
		if (mRunning) {
			pauseEngine();
		}
	}

	public void onResume() {
		if (mRunning) {
			resumeEngine();
		}
	}

	/**
	 * 启动引擎, 返回null表示成功, 否则返回失败原因
	 */
	protected abstract String startEngine();

	protected abstract void stopEngine();

	protected abstract void pauseEngine();

	protected abstract void resumeEngine();
}

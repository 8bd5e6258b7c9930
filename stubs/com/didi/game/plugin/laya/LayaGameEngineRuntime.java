package com.didi.game.plugin.laya;

import android.content.Context;
import android.widget.FrameLayout;

import com.didi.game.model.H5game;
import com.didi.game.plugin.runtime.GameEngineRuntime;
import com.didi.game.plugin.service.IGameEnginRuntimeListener;

/**
 * Stand-in for the Laya game engine runtime (a whole game engine, not rebuilt here). The engine
 * is not installed, so run() reports an error and the screen falls back to the H5 game page.
 */
public class LayaGameEngineRuntime extends GameEngineRuntime {

	public LayaGameEngineRuntime(Context context, FrameLayout container, H5game game, IGameEnginRuntimeListener listener) {
		super(context, container, game, listener);
	}

	@Override
	protected String startEngine() {
		return "laya runtime not installed";
	}

	@Override
	protected void stopEngine() {
	}

	@Override
	protected void pauseEngine() {
	}

	@Override
	protected void resumeEngine() {
	}

	/** Leaving the game screen releases the engine. */
	public void onDestroy() {
		stop();
	}
}

package com.didi.game.plugin.egret;

import android.content.Context;
import android.widget.FrameLayout;

import com.didi.game.model.H5game;
import com.didi.game.plugin.runtime.GameEngineRuntime;
import com.didi.game.plugin.service.IGameEnginRuntimeListener;

/**
 * Stand-in for the Egret game engine runtime (a whole game engine, not rebuilt here). The engine
 * is not installed, so run() reports an error and the screen falls back to the H5 game page.
 */
public class EgretGameEngineRuntime extends GameEngineRuntime {

	public EgretGameEngineRuntime(Context context, FrameLayout container, H5game game, IGameEnginRuntimeListener listener) {
		super(context, container, game, listener);
	}

	@Override
	protected String startEngine() {
		return "egret runtime not installed";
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
}

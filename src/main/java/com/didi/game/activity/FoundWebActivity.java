/*
 * Adds one bridge call, open_h5_game, to the shared web page so the page can open a mini game. The
 * call's JSON is turned into an H5game. When the game has a url, opening it is posted to the UI
 * thread. openGame sends the game to the engine screen when it has a plugin name and to the plain
 * game screen otherwise. The call returns null to the page in every case.
 */
package com.didi.game.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.game.model.H5game;

import org.json.JSONObject;

/**
 * 发现页(商业化、游戏列表). 在普通网页之上, 页面可以通过 open_h5_game 打开一个小游戏:
 * 有引擎插件名称的游戏用引擎打开, 否则以H5页面打开.
 */
public class FoundWebActivity extends WebActivity {

	/** H5调用: 打开小游戏 */
	public static final String OPEN_H5_GAME = "open_h5_game";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JavascriptBridge bridge = getJavascriptBridge();
		// Without a bridge the function is not registered, so the page cannot open games from
		// here.
		if (bridge != null) {
			bridge.addFunction(OPEN_H5_GAME, new JavascriptBridge.Function() {
				@Override
				public String execute(JSONObject params) {
					final H5game game = parseGame(params);
					// Missing params or an empty url make the call do nothing.
					if (game == null) {
						return null;
					}
					UiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							openGame(game);
						}
					});
					return null;
				}
			});
		}
	}

	/**
	 * 参数名与游戏桌面快捷方式的参数一致: ID, name, url, icon, shareUrl, pname, gameId, landscape,
	 * egret_game_load_url, egret_game_update_url. 没有游戏地址时不打开.
	 */
	private H5game parseGame(JSONObject params) {
		if (params == null || TextUtils.isEmpty(params.optString(GameEngineRuntimeActivity.GAME_URL))) {
			return null;
		}
		H5game game = new H5game();
		game.setID(params.optString(GameEngineRuntimeActivity.GAME_ID));
		game.setName(params.optString(GameEngineRuntimeActivity.GAME_NAME));
		game.setUrl(params.optString(GameEngineRuntimeActivity.GAME_URL));
		game.setIconUrl(params.optString(GameEngineRuntimeActivity.GAME_ICON));
		game.setShareUrl(params.optString(GameEngineRuntimeActivity.GAME_SHARE_URL));
		game.setPluginName(params.optString(GameEngineRuntimeActivity.GAME_PLUGIN_NAME));
		game.setGameId(params.optString(GameEngineRuntimeActivity.GAME_PLUGIN_ID));
		game.setScrrenOrientation(params.optString(GameEngineRuntimeActivity.GAME_ORIENTATION));
		game.setEgretGameLoadUrl(params.optString(GameEngineRuntimeActivity.GAME_LOAD_URL));
		game.setEgretGameUpdateUrl(params.optString(GameEngineRuntimeActivity.GAME_UPDATE_URL));
		// The source comes from this page's own web view model, not from the params.
		game.setSource(mWebViewModel.source);
		return game;
	}

	private void openGame(H5game game) {
		LogUtil.d("FoundWebActivity openGame:" + game);
		TraceLog.addLog("found_open_game");
		// An empty or missing plugin name falls through to the plain game screen.
		if (!TextUtils.isEmpty(game.getPluginName())) {
			GameEngineRuntimeActivity.startActivity(this, game);
		} else {
			GameActivity.startActivity(this, game);
		}
	}
}

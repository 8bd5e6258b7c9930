/*
 * A service with no binding and no work of its own here; stop asks the given context to stop it.
 */
package com.didi.game.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.didi.common.util.LogUtil;

/**
 * 游戏资源下载服务. 退出应用时停止.
 */
public class DownloadService extends Service {

	/**
	 * 停止下载服务
	 */
	public static void stop(Context context) {
		LogUtil.d("game DownloadService stop");
		context.stopService(new Intent(context, DownloadService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind to it, so it can only be started and stopped.
		return null;
	}
}

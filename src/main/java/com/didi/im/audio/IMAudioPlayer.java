/*
 * Plays one audio file at a time with MediaPlayer, preparing it synchronously. Each play first
 * stops and releases any current player, so at most one player exists. Completion, playback errors
 * and a failed start all release the player before telling the listener.
 */
package com.didi.im.audio;

import android.media.MediaPlayer;

import com.didi.common.util.LogUtil;

/**
 * 语音播放, 同一时间只播放一条
 */
public class IMAudioPlayer {

	public interface OnAudioPlayingListener {
		void onStarted();

		void onCompletion();

		void onError();
	}

	private MediaPlayer mPlayer;

	public void play(String filePath, final OnAudioPlayingListener listener) {
		stop();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(filePath);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					release();
					if (listener != null) {
						listener.onCompletion();
					}
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.d("IMAudioPlayer onError what:" + what + " extra:" + extra);
					release();
					if (listener != null) {
						listener.onError();
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			// prepare blocks until the file is ready; a bad path or an unreadable format throws
			// and ends up in the catch.
			mPlayer.prepare();
			mPlayer.start();
			if (listener != null) {
				listener.onStarted();
			}
		} catch (Exception e) {
			LogUtil.d("IMAudioPlayer play failed:" + e);
			release();
			if (listener != null) {
				listener.onError();
			}
		}
	}

	/**
	 * 停止播放; 正在播放的一条不再回调
	 */
	public void stop() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// 还没开始播放
			}
			release();
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			// Nulled so that later stop and release calls do nothing.
			mPlayer = null;
		}
	}
}

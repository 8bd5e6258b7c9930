/*
 * A static front end to one shared recorder and one shared player. Each recording goes to a file
 * in IMFileHelper's audio location, named by the current time in milliseconds with an .amr suffix.
 * stopRecording returns only that file name, and play resolves a name through the same location,
 * so the two pair up.
 */
package com.didi.im.helper;

import com.didi.common.util.LogUtil;
import com.didi.im.audio.IMAudioPlayer;
import com.didi.im.audio.IMAudioRecorder;

import java.io.File;

/**
 * IM的录音和播放. 录音文件以发送时间命名, 放在 IMFileHelper 的目录里.
 */
public class IMAudioHelper {

	private static final String AUDIO_SUFFIX = ".amr";

	private static final IMAudioRecorder sRecorder = new IMAudioRecorder();

	private static final IMAudioPlayer sPlayer = new IMAudioPlayer();

	/**
	 * 开始录音; 正在播放的语音先停止
	 */
	public static void record(IMAudioRecorder.OnAudioRecordingListener listener) {
		// Playback is stopped so that a playing message does not overlap the new recording.
		stopPlaying();
		String fileName = System.currentTimeMillis() + AUDIO_SUFFIX;
		sRecorder.start(IMFileHelper.getAudioFilePath(fileName), listener);
	}

	/**
	 * 结束录音, 返回录音文件名; 失败返回null
	 */
	public static String stopRecording() {
		String path = sRecorder.stop();
		if (path == null) {
			return null;
		}
		// Only the last path segment is returned, so a path ending in /123.amr gives 123.amr.
		return new File(path).getName();
	}

	public static void cancelRecording() {
		sRecorder.cancel();
	}

	/**
	 * 当前录音音量, 0 到 32767
	 */
	public static int getAmplitude() {
		return sRecorder.getMaxAmplitude();
	}

	/**
	 * 播放语音文件(文件名)
	 */
	public static void play(String fileName, IMAudioPlayer.OnAudioPlayingListener listener) {
		LogUtil.d("IMAudioHelper play:" + fileName);
		sPlayer.play(IMFileHelper.getAudioFilePath(fileName), listener);
	}

	public static void stopPlaying() {
		sPlayer.stop();
	}
}

/*
 * Records microphone audio to a file as AMR narrowband with MediaRecorder, one recording at a
 * time. start stops any current recording first and keeps the path. When setup fails it calls
 * onError and returns false. stop returns the path only if the recorder stopped cleanly and the
 * file exists. cancel stops as well but deletes the file. The path field links start to the later
 * stop or cancel.
 */
package com.didi.im.audio;

import android.media.MediaRecorder;

import com.didi.common.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音: AMR格式录到指定文件, 录音时可以取当前音量
 */
public class IMAudioRecorder {

	public interface OnAudioRecordingListener {
		void onError();
	}

	private MediaRecorder mRecorder;

	private String mFilePath;

	public boolean start(String filePath, final OnAudioRecordingListener listener) {
		// A recording in progress is stopped and its file is left on disk; the returned path is
		// discarded.
		stop();
		mFilePath = filePath;
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs the output format set before the encoder, and both set before
			// prepare.
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(filePath);
			mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					LogUtil.d("IMAudioRecorder onError what:" + what + " extra:" + extra);
					// The path is kept: a later cancel can still delete the file, while stop
					// returns null because the recorder is gone.
					release();
					if (listener != null) {
						listener.onError();
					}
				}
			});
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (IOException e) {
			LogUtil.d("IMAudioRecorder start failed:" + e);
		} catch (RuntimeException e) {
			LogUtil.d("IMAudioRecorder start failed:" + e);
		}
		// Reached only from the catch blocks, because a successful start returns above.
		release();
		if (listener != null) {
			listener.onError();
		}
		return false;
	}

	/**
	 * 停止录音, 返回录好的文件路径; 没有在录音或录音失败时返回null
	 */
	public String stop() {
		if (mRecorder == null) {
			return null;
		}
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// MediaRecorder.stop throws a RuntimeException when nothing valid was recorded; the
			// result is then null.
			ok = false;
		}
		release();
		String path = mFilePath;
		mFilePath = null;
		// The file is checked on disk, so a recording that produced no file also gives null.
		if (!ok || path == null || !new File(path).exists()) {
			return null;
		}
		return path;
	}

	/**
	 * 取消录音并删除文件
	 */
	public void cancel() {
		// The path is captured first, so cancel deletes the file even after an error has already
		// released the recorder.
		String path = mFilePath;
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 还没有录到内容
			}
			release();
		}
		mFilePath = null;
		if (path != null) {
			// The result of delete is ignored, so a file that does not exist is not an error.
			new File(path).delete();
		}
	}

	/**
	 * 上次调用以来的最大音量, 0 到 32767
	 */
	public int getMaxAmplitude() {
		if (mRecorder == null) {
			// 0 is returned both when nothing is recording and when the recorder throws.
			return 0;
		}
		try {
			return mRecorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}

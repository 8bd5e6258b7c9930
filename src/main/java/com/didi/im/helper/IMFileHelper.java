/*
 * Resolves voice-message files by name inside the app's private files directory, creating the
 * audio folder on first use. Callers keep only the file name and pass it back here to get a full
 * path, check whether the file is present, or rename it after upload.
 */
package com.didi.im.helper;

import com.didi.common.base.BaseApplication;
import com.didi.common.util.TextUtil;

import java.io.File;

/**
 * IM语音文件: 都放在应用目录下的 im_audio 里, 聊天记录的 content 保存文件名.
 */
public class IMFileHelper {

	private static final String AUDIO_DIR = "im_audio";

	public static File getAudioDir() {
		File dir = new File(BaseApplication.getAppContext().getFilesDir(), AUDIO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 文件名对应的完整路径
	 */
	public static String getAudioFilePath(String fileName) {
		return new File(getAudioDir(), fileName).getAbsolutePath();
	}

	public static boolean isAuioFileExist(String fileName) {
		if (TextUtil.isEmpty(fileName)) {
			return false;
		}
		File file = new File(getAudioDir(), fileName);
		// A zero-length file counts as missing, so recvAudioFile downloads it again instead of
		// reporting success.
		return file.isFile() && file.length() > 0;
	}

	/**
	 * 发送成功后把本地录音文件改成服务端返回的文件名
	 */
	public static boolean renameAudioFile(String oldName, String newName) {
		if (TextUtil.isEmpty(oldName) || TextUtil.isEmpty(newName) || oldName.equals(newName)) {
			return false;
		}
		File from = new File(getAudioDir(), oldName);
		File to = new File(getAudioDir(), newName);
		// Returns false when the source file is absent or the rename fails, and the local name is
		// then left unchanged.
		return from.exists() && from.renameTo(to);
	}
}

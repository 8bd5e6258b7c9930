/*
 * Returns a new photo file named from the current milliseconds, in a photo folder under the app's
 * directory. It creates the folder if needed but not the file.
 */
package com.didi.common.config;

import com.didi.common.util.Utils;

import java.io.File;

/**
 * 应用在 SD 卡上用到的文件
 */
public class DidiFileConfig {

    /**
     * 拍照、裁剪头像的输出文件，每次一个新文件名；目录不存在时先创建
     */
    public static File getPhotoOutputFile() {
        File dir = new File(Utils.getDidiPath() + "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }
}

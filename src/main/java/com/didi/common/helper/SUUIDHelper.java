/*
 * The first call reads the identifier from the file, or creates and writes a new one, and caches
 * it in a static field. startUUIDWatching watches the file's directory and writes the cached value
 * back whenever that file is deleted or moved away; stopUUIDWatching ends this. Every public
 * method is synchronized on the class, so the cache and the observer share one lock.
 */
package com.didi.common.helper;

import android.os.FileObserver;

import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * 设备的唯一标识（SUUID）：第一次生成后存在 SD 卡的 didi 目录下，卸载重装后仍相同；
 * 监视期间文件被删掉时立即重写
 */
public class SUUIDHelper {

    private static final String SUUID_FILE = ".suuid";

    private static String sSUUID;

    private static FileObserver sObserver;

    private static File getFile() {
        return new File(Utils.getDidiPath() + SUUID_FILE);
    }

    public static synchronized String getDiDiSUUID() {
        if (TextUtil.isEmpty(sSUUID)) {
            sSUUID = read();
            if (TextUtil.isEmpty(sSUUID)) {
                // Generated only when both the cache and the file are empty: a random UUID's five
                // hex groups are joined without hyphens and upper-cased, giving 32 characters.
                sSUUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                write(sSUUID);
            }
        }
        return sSUUID;
    }

    /**
     * 开始监视 SUUID 文件，被删除时重写
     */
    public static synchronized void startUUIDWatching() {
        // Read before the early return, so calling this also creates the identifier even when
        // watching is already running.
        final String suuid = getDiDiSUUID();
        File dir = getFile().getParentFile();
        if (sObserver != null || dir == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sObserver = new FileObserver(dir.getAbsolutePath(), FileObserver.DELETE | FileObserver.MOVED_FROM) {
            @Override
            public void onEvent(int event, String path) {
                // path is the entry's name relative to the watched directory, so only events for
                // the identifier file trigger a rewrite.
                if (SUUID_FILE.equals(path)) {
                    write(suuid);
                }
            }
        };
        sObserver.startWatching();
    }

    public static synchronized void stopUUIDWatching() {
        if (sObserver != null) {
            sObserver.stopWatching();
            sObserver = null;
        }
    }

    private static String read() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // Only the first line counts, trimmed. An empty file gives null and a blank line gives
            // an empty string, and getDiDiSUUID treats both as absent.
            return line == null ? null : line.trim();
        } catch (IOException e) {
            LogUtil.e("read suuid: " + e);
            return null;
        } finally {
            FileUtil.closeInputStream(reader);
        }
    }

    private static void write(String suuid) {
        File file = getFile();
        FileWriter writer = null;
        try {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            writer = new FileWriter(file);
            writer.write(suuid);
        } catch (IOException e) {
            LogUtil.e("write suuid: " + e);
        } finally {
            FileUtil.closeInputStream(writer);
        }
    }
}

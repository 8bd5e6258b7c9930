/*
 * Buffers timestamped debug lines in memory while debug mode is on, and on request appends them on
 * a background thread to debugLog.log under the SD-card debug directory. debugLog, releaseDebugLog
 * and saveDebugLog all share the static list and lock on it. saveDebugLog takes a snapshot of the
 * list and clears it under that lock, writes each line, then renames the file to a timestamped
 * name once it passes 1 MB. Lines added after the snapshot wait for the next save call.
 */
package com.didi.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TraceDebugLog {
    /**
     * Pending lines, guarded by synchronizing on the list itself; every access in this class holds
     * that lock.
     */
    private static ArrayList<String> arrayDebugLog = new ArrayList<String>();
    /**
     * Directory path built once at class load from the SD-card root; writeToSdCard creates it on
     * demand.
     */
    private static String fileName = Utils.getSDCardPath() + Constant.DEBUG_LOG_DIR;

    @SuppressLint("SimpleDateFormat")
    private static String dataFormat() {
        // Gives 14 digits: year, month, day, hour, minute, second. A new formatter on each call
        // means no SimpleDateFormat instance is shared across threads.
        return new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
    }

    public static void debugLog(String str) {
        if (LogUtil.isDebugMode()) {
            synchronized (arrayDebugLog) {
                // Each entry is the timestamp, three dashes, then the message; nothing is kept
                // when debug mode is off.
                arrayDebugLog.add(dataFormat() + "---" + str);
            }
        }
    }

    public static void releaseDebugLog() {
        synchronized (arrayDebugLog) {
            arrayDebugLog.clear();
        }
    }

    /**
     * 文件重命名
     * @param src 原始文件名
     * @param dest 目标文件名
     */
    public static void rename(final String src, final String dest) {
        // Only dest is joined to the debug directory, while src is used as a full path; the
        // boolean result of renameTo is not checked.
        if (TextUtil.isEmpty(src)) {
            return;
        }

        File oldFile = new File(src);
        File newFile = new File(Utils.getSDCardPath()
                + Constant.DEBUG_LOG_DIR + File.separator + dest);
        oldFile.renameTo(newFile);
    }

    /**
     * 文件超过1M重命名
     */
    private static void renameLog() {
        if (LogUtil.isDebugMode()) {
            String srcName = Utils.getSDCardPath()
                    + Constant.DEBUG_LOG_DIR + File.separator + "debugLog.log";
            if (!TextUtils.isEmpty(srcName)) {
                long size = FileUtil.getFileSize(srcName);
                // A file of 1,048,577 bytes moves to debugLog followed by the epoch millis and
                // .log, so the next write starts a fresh debugLog.log.
                if (size > 1024*1024) {//大于1M
                    String destName = "debugLog" + System.currentTimeMillis() + ".log";
                    rename(srcName, destName);
                }
            }
        }
    }

    public static void saveDebugLog() {
        if (LogUtil.isDebugMode()) {


            new Thread() {
                @Override
                public void run() {
                    ArrayList<String> pending;
                    synchronized (arrayDebugLog) {
                        // Copying and clearing under one lock hands each line to exactly one save,
                        // and the file writes run outside the lock so debugLog callers do not wait
                        // on disk I/O.
                        pending = new ArrayList<String>(arrayDebugLog);
                        releaseDebugLog();
                    }
                    for (int i = 0; i < pending.size(); i++) {
                        String str = pending.get(i);
                        writeToSdCard(str);
                    }
                    // Size is checked after this batch is appended, so the file can pass 1 MB by
                    // up to one batch before it is renamed.
                    renameLog();
                }
            }.start();
        }
    }

    private static void writeToSdCard(String str) {
        FileOutputStream out = null;
        try {
            File dir = new File(fileName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Reopened in append mode for every line; on an exception the stack trace is printed
            // and that line is lost, because it has already left the list.
            out = new FileOutputStream(fileName + File.separator + "debugLog.log", true);
            out.write(str.getBytes());// 这里的str表示你需要写入到sdcard的数据
            out.write("\n".getBytes());// 做了一下换行处理
            out.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

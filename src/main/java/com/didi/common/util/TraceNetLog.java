/*
 * Buffers network log lines in a static in-memory list, limits how many lines are kept for several
 * request patterns, and later appends them to netlog.log under a private directory. log adds
 * timestamped entries and resets the limits when an order-creation marker appears. saveLog runs on
 * a new thread: it renames the file to netlog.bak once it passes 1.5 MB, writes each buffered
 * line, then empties the list. All state is static and shared between callers and that thread.
 */
package com.didi.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TraceNetLog {

    private static String fileName = Utils.getPrivatePath()
            + Constant.NET_LOG_DIR;
    /**
     * Filled by log, read by saveLog's thread, and emptied by releaseLog.
     */
    private static ArrayList<String> arrayDebugLog = new ArrayList<String>();
    /**
     * Per-pattern match counters that cap buffered entries; initLoop sets all four back to zero.
     */
    private static int reverse = 0;
    private static int orderStatus = 0;
    private static int addpushcnt = 0;
    private static int tencentcnt = 0;

    @SuppressLint("SimpleDateFormat")
    private static String dataFormat() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        return time;
    }

    private static void initLoop() {
        reverse = 0;
        orderStatus = 0;
        addpushcnt = 0;
        tencentcnt = 0;
    }

    public static void log(String log) {
        // indexOf > 0 needs the text after the first character, so a line that starts with it is
        // not counted. The sixth and later matches return early and skip every check below.
        if (log.indexOf("geo/reversecoding") > 0) {
            reverse++;
            if (reverse > 5) {
                return;
            }
            arrayDebugLog.add(dataFormat() + "---" + log);
        }

        if (log.indexOf("tencent errno:") >= 0) {
            tencentcnt++;
            if (tencentcnt > 5) {
                return;
            }
            arrayDebugLog.add(dataFormat() + "---" + log);
        }

        if (log.indexOf("passenger/addpush") > 0) {
            addpushcnt++;
            if (addpushcnt > 5) {
                return;
            }
            arrayDebugLog.add(dataFormat() + "---" + log);
        }

        // Resets the caps for a new order flow. It is only reached if no earlier capped pattern
        // returned first.
        if (log.indexOf("p_neworder") > 0 || log.indexOf("p_preorder") > 0 ||
            log.indexOf("p_recall") > 0 || log.indexOf("pNewOrder") > 0 ||
            log.indexOf("pRecall") > 0) {
            initLoop();
        }

        if (log.indexOf("p_getorderstatus") > 0) {
            orderStatus++;
            // Order status lines allow seven matches, not five, before being dropped.
            if (orderStatus > 7) {
                return;
            }
            arrayDebugLog.add(dataFormat() + "---" + log);
        }

        arrayDebugLog.add(dataFormat() + "---" + log);
    }

    public static void releaseLog() {
        arrayDebugLog.clear();
    }

    private static void rename(String oldFile, String newFile) {
        if (TextUtil.isEmpty(oldFile)) {
            return ;
        }

        File f = new File(oldFile);
        // The new path is built from the log directory plus newFile, so the file stays in that
        // directory.
        f.renameTo(new File(fileName+File.separator+newFile));
    }

    private static void renameLog() {
        String fn = fileName+File.separator+"netlog.log";
        if(TextUtils.isEmpty(fn)) {
            return;
        }

        // rotate the log once it grows past 1.5 MB
        if (FileUtil.getFileSize(fn) > 1.572864E06) {
            rename(fn, "netlog.bak");
        }
    }

    public static void saveLog() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Rotation runs before appending, so this batch goes into a fresh netlog.log once
                // the old file is over the limit.
                renameLog();
                for (int i = 0; i < arrayDebugLog.size(); i++) {
                    writeToSdCard(arrayDebugLog.get(i));
                }
                releaseLog();
            }
        };
        thread.start();
    }

    private static void writeToSdCard(String str) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                f.mkdirs();
            }
            // Append mode with one open per line; a failure is printed and only that line is lost.
            fos = new FileOutputStream(fileName+File.separator+"netlog.log", true);
            osw = new OutputStreamWriter(fos,"UTF-8");
            osw.write(str + "\n");
            osw.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fos != null){
                try {
                    fos.close();
                    if(osw != null){
                        osw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

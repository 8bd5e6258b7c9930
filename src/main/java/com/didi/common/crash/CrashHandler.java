/*
 * Writes uncaught exceptions to a crash.log file under the debug log directory on external
 * storage. It then passes each one on to the default handler that was installed before it.
 * Creating the singleton is what installs the handler, so getInstance must be called once early;
 * later calls return the same object and do not install it again.
 */
package com.didi.common.crash;

import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理：把异常写到 SD 卡的调试日志目录（crash.log），再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sInstance;

    /**
     * The handler that was the default before this one. If it is null, the crash is only written
     * to the file.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 第一次调用时安装
     */
    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written first, because the previous handler may end the process.
        save(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void save(Throwable ex) {
        File dir = new File(Utils.getSDCardPath() + Constant.DEBUG_LOG_DIR);
        PrintWriter writer = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is opened in append mode. Each crash adds a timestamp and version line, the
            // stack trace and a blank separator line.
            writer = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " version "
                    + Utils.getCurrentVersion());
            ex.printStackTrace(writer);
            writer.println();
        } catch (IOException e) {
            LogUtil.e("save crash: " + e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

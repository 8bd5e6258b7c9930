/*
 * Merges a patch into an old APK on a background thread and installs the result. The constructor
 * stores both file names, all resolved under path, and starts MergeAPK, which calls
 * mergePatch2Apk; on success merged is set and INSTALL_APK is sent to handler, which installs the
 * new APK and deletes the old APK and patch on another thread. On merge failure the old APK, patch
 * and new APK are deleted and no message is sent.
 */
package com.didi.common.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.didi.common.base.BaseApplication;
import com.didi.common.util.FileUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.lib.DiffBiz;

import java.io.File;

@SuppressLint("HandlerLeak")
public class OTAMerge {
    /**
     * GET_APP_SUC is accepted by the handler but does nothing.
     */
    private static final int GET_APP_SUC = 0;
    private static final int INSTALL_APK = 1;

    public static final int MERGE_APP_ERR = -10001;

    private String oldApkName = null;
    /**
     * Fixed directory on the SD card holding the old APK, the patch and the merged APK.
     */
    private final String path = Utils.getSDCardPath() + "didi" + File.separator;
    private String patchName = null;
    private String newApk = null;
    private boolean merged = false;

    public OTAMerge(String oldApkName, String patchName)
    {
        this.oldApkName = oldApkName;
        this.patchName = patchName;
        (new MergeAPK()).start();
    }

    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case GET_APP_SUC:
                break;

            case INSTALL_APK:
                Utils.installApk(BaseApplication.getAppContext(), path + newApk);
                // delete tmp files
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.delete(path + oldApkName);
                        FileUtil.delete(path + patchName);
                    }
                }).start();
                break;

            default:
                break;
            }
        }
    };

    private void mergePatch2Apk(final String patchName)
    {
        if(TextUtil.isEmpty(patchName))
            return;
        // The new name is the patch name up to its first dot plus ".apk", e.g. "v2.0.patch" gives
        // "v2.apk".
        newApk = (new StringBuilder(String.valueOf(patchName.substring(0, patchName.indexOf("."))))).append(".apk").toString();
        // Removes any APK left from an earlier merge before writing a new one.
        FileUtil.delete((new StringBuilder(String.valueOf(path))).append(newApk).toString());
        DiffBiz diffbiz = new DiffBiz();
        // Arguments are the old APK, the output APK and the patch, in that order.
        String applyPatchToOldApk = diffbiz.applyPatchToOldApk((new StringBuilder(String.valueOf(path))).append(oldApkName).toString(), (new StringBuilder(String.valueOf(path))).append(newApk).toString(), (new StringBuilder(String.valueOf(path))).append(patchName).toString());

        // Only the literal string "false" counts as failure; any other result sets merged.
        if("false".equals(applyPatchToOldApk))
        {
            // delete temp apk and patch, because temp apk is merged failed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.delete(path + oldApkName);
                    FileUtil.delete(path + patchName);
                    FileUtil.delete(path + newApk);
                }
            }).start();
            return;
        }
        merged = true;
    }

    class MergeAPK extends Thread
    {
        public void run()
        {
            super.run();
            mergePatch2Apk(patchName);
            // 1 is INSTALL_APK.
            if (merged)
                handler.sendEmptyMessage(1);
        }
    }



}

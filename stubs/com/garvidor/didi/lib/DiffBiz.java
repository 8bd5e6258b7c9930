/*
 * Stand-in for the maker's native patch merger (com.garvidor.didi.lib.DiffBiz), which builds a new
 * apk from the installed one and a downloaded binary patch. The native patcher is not rebuilt and
 * knows no patch format, so each merge reports "false" and the caller drops the patch.
 */
package com.garvidor.didi.lib;

import android.util.Log;

public class DiffBiz {

    /** Returns "true" when newApk was built from oldApk and patch, else "false". */
    public String applyPatchToOldApk(String oldApk, String newApk, String patch) {
        Log.d("DiffBiz", "cannot apply " + patch + " to " + oldApk);
        return "false";
    }
}

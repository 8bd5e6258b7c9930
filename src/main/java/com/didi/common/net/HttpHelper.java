/*
 * Checks server replies in one place: validate turns a BaseObject into success or failure, and
 * validateHttpState handles a failing errno by clearing the stored token for login errors and
 * optionally showing a toast.
 */
package com.didi.common.net;

import com.didi.common.config.Preferences;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

/**
 * 应答的统一检查：失败时提示错误，登录失效时清掉登录信息
 */
public class HttpHelper {

    /** 登录失效（token 过期、在别处登录） */
    public static final int ERRNO_TOKEN_INVALID = 101;
    public static final int ERRNO_TOKEN_KICKED = 1011;

    /**
     * 应答成功返回 true；失败时提示错误信息并返回 false
     */
    public static boolean validate(BaseObject object) {
        return validate(object, true);
    }

    public static boolean validate(BaseObject object, boolean showToast) {
        // A null object fails quietly, with no toast and no token change.
        if (object == null) {
            return false;
        }
        if (object.isAvailable()) {
            return true;
        }
        // Only reached when isAvailable is false; the result of validateHttpState is ignored here
        // and false is returned.
        validateHttpState(object.errno, object.getErrorMsg(), showToast);
        return false;
    }

    /**
     * errno 为 0 返回 true；登录失效时清掉 token；showToast 时提示 errmsg（为空时提示服务器错误）
     */
    public static boolean validateHttpState(int errno, String errmsg, boolean showToast) {
        if (errno == 0) {
            return true;
        }
        LogUtil.d("HttpHelper", "errno=" + errno + " errmsg=" + errmsg);
        if (errno == ERRNO_TOKEN_INVALID || errno == ERRNO_TOKEN_KICKED) {
            // Both 101 and 1011 replace the stored token with an empty string.
            Preferences.getInstance().setToken("");
        }
        if (showToast) {
            if (TextUtil.isEmpty(errmsg)) {
                ToastHelper.showShortError(R.string.server_error_tip);
            } else {
                ToastHelper.showShortError(errmsg);
            }
        }
        return false;
    }

    /**
     * 网络请求失败码对应的提示文字，没有专门的提示时返回 -1
     */
    public static int getHttpErrMsg(int errno) {
        // e.g. 503 gives server_error_tip, and 404 gives -1.
        if (errno >= 500 && errno < 600) {
            return R.string.server_error_tip;
        }
        return -1;
    }
}

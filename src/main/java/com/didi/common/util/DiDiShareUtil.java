/*
 * Guards ShareSDK's one-key share against a null model, which does nothing. Otherwise the context,
 * model and listener go to ShareUtil.show unchanged.
 */
package com.didi.common.util;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.onekeyshare.ShareUtil;

/**
 * 分享到模型指定的平台
 */
public class DiDiShareUtil {

    public static void show(Context context, OneKeyShareModel model, PlatformActionListener listener) {
        if (model == null) {
            return;
        }
        ShareUtil.show(context, model, listener);
    }
}

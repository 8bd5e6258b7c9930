/*
 * Loads a drawable through ResourcesHelper and returns its mutated form; null passes through
 * unchanged.
 */
package com.didi.common.helper;

import android.graphics.drawable.Drawable;

/**
 * 取 XML 里定义的图片（选择器等），每次返回新的实例，避免多个控件共享状态
 */
public class XmlAttibuteHelper {

    public static Drawable getDrawable(int resId) {
        Drawable drawable = ResourcesHelper.getDrawable(resId);
        return drawable == null ? null : drawable.mutate();
    }
}

/*
 * Converts dp to pixels with rounding: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, which
 * truncates to 5.
 */
package com.didi.beatles.utils;

import android.content.Context;

public class BtsDensityUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

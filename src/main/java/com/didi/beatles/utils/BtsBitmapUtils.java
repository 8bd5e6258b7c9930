/*
 * Rotates a bitmap with a matrix and returns the input unchanged for null or zero degrees.
 */
package com.didi.beatles.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BtsBitmapUtils {

    /**
     * 按角度旋转图片；recycle 为 true 时旋转成功后回收原图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycle) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source object itself, so recycling is skipped in that case
        // to avoid freeing the result.
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}

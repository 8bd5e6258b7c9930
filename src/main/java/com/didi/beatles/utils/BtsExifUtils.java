/*
 * Turns an image Uri into a file path, then reads the EXIF orientation tag and maps the three
 * rotation values to degrees. Every failure along the way yields 0: a null Uri, no path, or an
 * unreadable file. Callers can therefore pass the result straight to a rotation.
 */
package com.didi.beatles.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.didi.common.util.LogUtil;

/**
 * 读取图片的旋转角度（0、90、180、270）
 */
public class BtsExifUtils {

    public static int getExifOrientation(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only pure rotations are mapped; flipped or transposed orientations and the default
            // all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            LogUtil.e("getExifOrientation error:" + e);
            return 0;
        }
    }

    /**
     * file:// 直接取路径，content:// 查询媒体库的 DATA 列
     */
    private static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any other scheme, content URIs included, goes through the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Reads the DATA column of the first row. Query errors are logged, the cursor is
            // closed in finally on every path, and null is returned.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.e("getPath error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

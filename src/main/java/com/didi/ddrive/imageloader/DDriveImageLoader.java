/*
 * Shows remote images in image views and keeps a PNG copy of each downloaded bitmap under the
 * app's cache directory. displayImageView sets the default resource and fetches through
 * ImageFetcher, then saves and shows the result. getDownloadedBitmap reads a saved copy back
 * through the same file name derived from the URL. displayImageView itself never reads the saved
 * copies.
 */
package com.didi.ddrive.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 代驾页面的网络图片：下载后存入应用缓存目录，下次直接从文件读取
 */
public class DDriveImageLoader {

    private static final String TAG = "DDriveImageLoader";
    private static final String DIR = "ddrive_images";

    private static File cacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), DIR);
        // The file name is the hex form of url.hashCode() followed by the URL length. For "abc"
        // the hash is 96354, which gives 17862_3.png.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
    }

    /**
     * The bitmap already downloaded for url, or null.
     */
    public static Bitmap getDownloadedBitmap(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        File file = cacheFile(context, url);
        if (!file.exists()) {
            return null;
        }
        // Returns null when the file exists but cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Shows the default image at once, then the downloaded one when it arrives.
     */
    public static void displayImageView(final String url, final ImageView view, int defaultResId) {
        view.setImageResource(defaultResId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The application context is only used to find the cache directory when the callback
        // saves.
        final Context context = view.getContext().getApplicationContext();
        ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null or zero-height bitmap is neither saved nor shown, which leaves the
                // default image in place.
                if (bitmap == null || bitmap.getHeight() <= 0) {
                    return;
                }
                save(context, url, bitmap);
                view.setImageBitmap(bitmap);
            }
        });
    }

    private static void save(Context context, String url, Bitmap bitmap) {
        File file = cacheFile(context, url);
        // Creates the image folder on the first save, because the stream could not open without
        // it.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.d(TAG, "save failed : " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}

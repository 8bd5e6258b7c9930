/*
 * Static entry points that forward to ImageWorker's load and download with different callback,
 * decode-option and result-type settings. Every asynchronous variant passes false for the last
 * flag except fetchCallback, which passes true. fetchBitmap uses no callback and returns the
 * download result directly.
 */
package com.didi.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.didi.common.cache.ImageWorker;

/**
 * 按地址取网络图片
 */
public class ImageFetcher extends ImageWorker {

    /**
     * 图片加载回调，只在加载成功时调用
     */
    public static abstract class ImageloadCallback extends ImageWorker.ImageloadCallback {
    }

    public static void fetch(String url, ImageWorker.ImageloadCallback callback) {
        load(url, callback, null, false);
    }

    public static void fetch(String url, ImageWorker.ImageloadCallback callback, BitmapFactory.Options options) {
        load(url, callback, options, false);
    }

    /**
     * 加载成功后设到 imageView 上，失败时保持原样
     */
    public static void fetch(String url, final ImageView imageView) {
        // A null view has nothing to receive the image, so no load is started.
        if (imageView == null) {
            return;
        }
        // The anonymous callback holds a reference to the view until the load finishes.
        load(url, new ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, null, false);
    }

    /**
     * 回调 onSuccess(BitmapDrawable)
     */
    public static void fetchCallback(String url, ImageWorker.ImageloadCallback callback) {
        load(url, callback, null, true);
    }

    /**
     * 同步取图，只能在后台线程调用，失败返回 null
     */
    public static Bitmap fetchBitmap(String url) {
        return download(url, null);
    }
}

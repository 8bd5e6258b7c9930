/*
 * An in-memory LRU cache for Volley's ImageLoader. It keys bitmaps by URL and caps the total pixel
 * bytes.
 */
package com.didi.common.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // 10 MiB, counted in the byte sizes that sizeOf returns.
        int maxSize = 10 * 1024 * 1024;
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
            	// For example, a 100×100 ARGB_8888 bitmap has 400 row bytes × 100 rows = 40,000.
            	return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };
    }

    @Override
    public Bitmap getBitmap(String url) {
    	Bitmap b = mCache.get(url);
        // A recycled bitmap is reported as a miss, so the loader fetches it again.
        return b != null ? ((!b.isRecycled()) ? b : null) : null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }

}

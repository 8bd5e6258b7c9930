/*
 * Fetches bitmaps by URL and keeps them in a process-wide LRU memory cache sized in bytes.
 * download runs on the calling thread: it checks the cache, then does an HTTP GET, decodes the
 * body and caches the result, and returns null on failure. load wraps download for main-thread
 * callers. A cache hit is delivered at once; otherwise a three-thread pool downloads the image and
 * UiThreadHandler posts the result back. Callbacks fire only when there is a bitmap, and a failure
 * produces no call at all.
 */
package com.didi.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.didi.common.base.BaseApplication;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：内存缓存 + 后台线程下载，结果在主线程回调
 */
public class ImageWorker {

    /**
     * 图片加载回调，只在加载成功时调用
     */
    public static abstract class ImageloadCallback {

        /**
         * Both overloads do nothing by default. A subclass overrides the one that matches the
         * asDrawable flag it passes to load.
         */
        public void onSuccess(Bitmap bitmap) {
        }

        public void onSuccess(BitmapDrawable drawable) {
        }
    }

    /**
     * Ten seconds, used for both the connect timeout and the read timeout.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    /**
     * Cache budget in bytes: one eighth of the maximum heap, capped at 8 MB. A 48 MB heap gives 6
     * MB; a 128 MB heap gives 16 MB, which the cap reduces to 8 MB.
     */
    private static final int CACHE_SIZE = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 8 * 1024 * 1024);

    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Weighs each entry by its pixel bytes so the budget above is in bytes. A 100x100
            // ARGB_8888 bitmap has 400 bytes per row times 100 rows, which is 40,000.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * At most three downloads run at once, and extra tasks wait in the pool's queue. The threads
     * are daemons, so they do not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * 同步下载（不要在主线程调用），失败返回 null
     */
    protected static Bitmap download(String url, BitmapFactory.Options options) {
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        // The URL alone is the cache key, so a later call with different decode options gets the
        // bitmap decoded first.
        Bitmap cached = sMemoryCache.get(url);
        if (cached != null) {
            return cached;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(CONNECT_TIMEOUT);
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, and then nothing is cached.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap != null) {
                sMemoryCache.put(url, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            LogUtil.d("ImageWorker", "download " + url + " failed: " + e);
            return null;
        } catch (RuntimeException e) {
            LogUtil.d("ImageWorker", "download " + url + " failed: " + e);
            return null;
        } finally {
            // The stream is closed and the connection dropped on every path out of the try,
            // including the early return after a bad status.
            FileUtil.closeInputStream(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 后台加载，成功后在主线程回调；asDrawable 为 true 时回调 onSuccess(BitmapDrawable)
     */
    protected static void load(final String url, final ImageloadCallback callback, final BitmapFactory.Options options,
            final boolean asDrawable) {
        // With an empty url or a null callback the call does nothing, and no callback ever fires.
        if (TextUtil.isEmpty(url) || callback == null) {
            return;
        }
        Bitmap cached = sMemoryCache.get(url);
        if (cached != null) {
            // A cache hit is delivered synchronously on the caller's thread, not posted to the
            // main thread.
            deliver(cached, callback, asDrawable);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, options);
                // Download failures end here silently; the callback gets no failure notice.
                if (bitmap == null) {
                    return;
                }
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(bitmap, callback, asDrawable);
                    }
                });
            }
        });
    }

    private static void deliver(Bitmap bitmap, ImageloadCallback callback, boolean asDrawable) {
        if (asDrawable) {
            // Wraps the bitmap with the application's resources, so BaseApplication must already
            // have stored its context.
            callback.onSuccess(new BitmapDrawable(BaseApplication.getAppContext().getResources(), bitmap));
        } else {
            callback.onSuccess(bitmap);
        }
    }

    public static void clearCache() {
        // Drops every entry from the cache. LruCache does not recycle the bitmaps, so callers
        // still holding them can keep using them.
        sMemoryCache.evictAll();
    }
}

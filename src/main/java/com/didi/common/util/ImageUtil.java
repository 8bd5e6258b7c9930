/*
 * Loads bitmaps from files, app-private storage, resources or the network, reshapes them (rounded
 * corners, scaling that stretches or keeps the aspect ratio, window screenshots) and writes them
 * out as JPEG. The file and resource decoders share the settings from getDefaultOptions. round and
 * scale can recycle their input once the new bitmap is drawn, so a caller passing recycle=true
 * must not touch the source bitmap afterwards. save queues a download and a write on one shared
 * daemon thread, so queued saves run one at a time in the order they were submitted.
 */
package com.didi.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView.ScaleType;

import com.didi.common.helper.ImageFetcher;
import com.didi.frame.business.Business;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片的读取、处理和保存
 */
public class ImageUtil {

    /**
     * With a single worker, two announcement saves never write at the same time. The daemon flag
     * keeps this thread from holding the process open.
     */
    private static final ExecutorService sSaveExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageUtil-save");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * A new options object is built on every call, so a caller can change fields such as
     * inSampleSize without affecting other decodes. ARGB_8888 keeps full color and alpha.
     */
    public static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    public static Bitmap createBitmap(File file) {
        // A null or missing file returns null before the decoder is called.
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), getDefaultOptions());
    }

    /**
     * 应用私有目录下的图片
     */
    public static Bitmap createBitmap(Context context, String name) {
        return createBitmap(new File(context.getFilesDir(), name));
    }

    /**
     * 资源中的图片（raw、drawable）
     */
    public static Bitmap createBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId, getDefaultOptions());
    }

    /**
     * 按目标边长缩小采样读图
     */
    public static Bitmap createBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (size > 0) {
            // Doubles the sample while both halved dimensions still reach size. For example,
            // 1600x1200 with size 300: at sample 2 the halves are 800x600, at 4 they are 400x300,
            // and at 8 they would be 200x150, which fails. So the image decodes at sample 4 as
            // 400x300. A size of 0 or less keeps full resolution.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        // A fresh options object is needed because the first one still has inJustDecodeBounds set,
        // which would return no bitmap.
        options = getDefaultOptions();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 同步下载网络图片，只能在后台线程调用
     */
    public static Bitmap fetchBitmap(String url) {
        // Blocks the calling thread until the download finishes.
        return ImageFetcher.fetchBitmap(url);
    }

    /**
     * 圆角，radius 不小于边长一半时为圆形
     */
    public static Bitmap round(Bitmap bitmap, int radius, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The radius is capped at half the shorter side. For example, a 100x80 bitmap with radius
        // 60 uses 40, so both short edges become full semicircles.
        float r = Math.min(radius, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
        // Clearing to transparent keeps everything outside the rounded shape transparent in the
        // output.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), r, r, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was painted, which cuts the
        // corners off the bitmap drawn next.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        if (recycle && output != bitmap) {
            bitmap.recycle();
        }
        return output;
    }

    /**
     * 圆形头像
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Passing the longer side always hits the cap in round, so a square bitmap becomes a
        // circle and a non-square one a pill shape. The input bitmap is not recycled.
        return round(bitmap, Math.max(bitmap.getWidth(), bitmap.getHeight()), false);
    }

    /**
     * 缩放到 width x height；FIT_XY 拉伸，其它方式保持比例放在中间
     */
    public static Bitmap scale(Bitmap bitmap, float width, float height, ScaleType type, boolean recycle) {
        // An invalid target size returns the same bitmap object, and the recycle flag is ignored
        // in that case.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap output;
        if (type == ScaleType.FIT_XY) {
            output = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        } else {
            // The smaller factor makes the whole image fit. For example, 200x100 into 100x100
            // gives ratio min(0.5, 1) = 0.5, so a 100x50 image is drawn starting 25 px from the
            // top, and the bands above and below stay transparent.
            float ratio = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
            output = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            float w = bitmap.getWidth() * ratio;
            float h = bitmap.getHeight() * ratio;
            RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            canvas.drawBitmap(bitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        if (recycle && output != bitmap) {
            bitmap.recycle();
        }
        return output;
    }

    /**
     * 当前界面截图
     */
    public static Bitmap takeScreenShot(Activity activity) {
        if (activity == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        // Before layout the decor view has zero size, and a zero-sized bitmap cannot be created,
        // so null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 存成 JPEG，recycle 为 true 时写完回收图片
     */
    public static boolean writeToFile(Bitmap bitmap, String path, int quality, boolean recycle) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // Creates missing parent directories. If this fails, opening the stream throws
            // IOException and the method returns false.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The quality value goes straight to compress, which expects 0 to 100. The return
            // value reports whether compress succeeded.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("writeToFile: " + e);
            return false;
        } finally {
            // The finally block runs on success and on failure, so with recycle true the bitmap is
            // recycled even when the write failed.
            FileUtil.closeInputStream(out);
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 后台下载公告图片，存到该业务的公告目录
     */
    public static void save(final String url, final String fileName, final Business business) {
        // Returns at once and reports no result. A failed download simply ends the task without
        // writing anything.
        sSaveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageFetcher.fetchBitmap(url);
                if (bitmap == null) {
                    return;
                }
                String dir;
                // Taxi, Car and DDrive each have their own directory. Any other business, null
                // included, falls through to the flier directory.
                if (business == Business.Taxi) {
                    dir = Constant.ANNOUNCEMENT_TAXI_IMG;
                } else if (business == Business.Car) {
                    dir = Constant.ANNOUNCEMENT_CAR_IMG;
                } else if (business == Business.DDrive) {
                    dir = Constant.ANNOUNCEMENT_DDRIVE_IMG;
                } else {
                    dir = Constant.ANNOUNCEMENT_FLIER_IMG;
                }
                // Full quality. recycle is false, so the downloaded bitmap is left for garbage
                // collection.
                writeToFile(bitmap, dir + File.separator + fileName, 100, false);
            }
        });
    }
}

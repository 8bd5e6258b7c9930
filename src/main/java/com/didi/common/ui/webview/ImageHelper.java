/*
 * Lets a web page get an image from the camera or the gallery as Base64 JPEG text, in two calls
 * that must come in order. handleImageChoose stores the size limit and listener and starts the
 * capture or pick activity. The host activity then forwards its onActivityResult to
 * handleActivityResult. That method decodes the bitmap, shrinks it to fit the stored limits,
 * compresses and encodes it, and passes the text to the listener.
 */
package com.didi.common.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.didi.common.config.DidiFileConfig;
import com.didi.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 网页选图：拍照或从相册选取，按宽高缩放后压缩为JPEG并转成Base64字符串交给H5
 */
public class ImageHelper {

    /** 拍照 */
    public static final int PHOTO_MODE_CAMERA = 1;

    /**
     * JPEG quality on the 0–100 scale used by Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 80;

    private Activity mActivity;
    private int mMaxWidth;
    private int mMaxHeight;
    private File mCaptureFile;
    private IImg2StrListener mListener;

    public ImageHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * photoMode为PHOTO_MODE_CAMERA时拍照，否则从相册选取。宽高不大于0时不缩放
     */
    public void handleImageChoose(int photoMode, int width, int height, IImg2StrListener listener) {
        // These fields carry the request over to handleActivityResult, so a new call replaces any
        // earlier pending request.
        mMaxWidth = width;
        mMaxHeight = height;
        mListener = listener;
        if (photoMode == PHOTO_MODE_CAMERA) {
            mCaptureFile = DidiFileConfig.getPhotoOutputFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
            mActivity.startActivityForResult(intent, WebActivity.REQUEST_CODE_CAPTURE_PIC);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            mActivity.startActivityForResult(intent, WebActivity.REQUEST_CODE_SELECT_PIC);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a call with no stored listener, does nothing.
        if (resultCode != Activity.RESULT_OK || mListener == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // The camera writes to the file passed as EXTRA_OUTPUT, so the image is read from that
            // file rather than from the result intent.
            if (requestCode == WebActivity.REQUEST_CODE_CAPTURE_PIC && mCaptureFile != null) {
                bitmap = BitmapFactory.decodeFile(mCaptureFile.getAbsolutePath());
            } else if (requestCode == WebActivity.REQUEST_CODE_SELECT_PIC && data != null
                    && data.getData() != null) {
                InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            LogUtil.d("ImageHelper decode fail:" + e);
        } catch (OutOfMemoryError e) {
            LogUtil.d("ImageHelper decode fail:" + e);
        }
        if (bitmap == null) {
            return;
        }
        mListener.onResult(toBase64(scale(bitmap)));
        if (mCaptureFile != null) {
            mCaptureFile.delete();
        }
    }

    private Bitmap scale(Bitmap bitmap) {
        if (mMaxWidth <= 0 || mMaxHeight <= 0) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio. For a 800x600 limit and a 1600x900 image, the
        // ratios are 0.5 and 0.667, so the result is 800x450; a ratio of 1 or more leaves the
        // image as is.
        float ratio = Math.min((float) mMaxWidth / bitmap.getWidth(),
                (float) mMaxHeight / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel for extreme ratios.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
    }

    private String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // NO_WRAP gives one line with no line breaks, ready to hand to the page.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

/*
 * Lets the user take a photo with the camera or pick one from the gallery, crops it to a square
 * with the system crop activity, shrinks it on a worker thread and uploads it, then returns the
 * uploaded URL to the caller. onCreate reads the upload URL and open type and starts the camera or
 * gallery. onActivityResult sends that result to handleGalleryOrCameraPhoto, which launches
 * cropping, and sends the crop result to handleCropPhoto, which starts ResizePhotoThread. The
 * thread reports back through mHandler to handleMessage, which uploads the file, and
 * mUploadListener ends the activity. Each failure shows a toast, sets RESULT_CANCELED and
 * finishes.
 */
package com.didi.beatles.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.didi.beatles.helper.BtsDialogHelper;
import com.didi.beatles.model.BtsPicUpload;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.activity.base.BtsWeakHandler;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.FileUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 选择或拍摄图片，裁剪压缩后上传
 */
public class BtsHandlePicTransparentActivity extends BtsBaseAc implements BtsWeakHandler.IHandler {
    /**
     * Request codes for startActivityForResult. They only need to differ from each other, and
     * onActivityResult matches on them.
     */
    private static final int REQ_OPEN_GALLERY = 101;
    private static final int REQ_OPEN_CAMERA = 102;
    private static final int REQ_OPEN_CROP = 103;

    /**
     * Message codes for mHandler. They reuse the numbers of the request codes, but msg.what is a
     * separate namespace from request codes, so the two do not clash.
     */
    private static final int MSG_RESIZE_PHOTO_SUCCESS = 101;
    private static final int MSG_RESIZE_PHOTO_FAIL = 102;

    /**
     * Intent extra keys the caller sets. The upload URL is required, and the open type falls back
     * to gallery when absent.
     */
    public static final String BUNDLE_UPLOAD_URL = "bundle_upload_url";
    public static final String BUNDLE_OPEN_TYPE = "bundle_open_type";

    private String mUploadUrl;
    private int mOpenType;

    /**
     * 相机拍完照后，暂存的图片的path
     */
    private String mCameraPhotoPath;
    /**
     * 裁剪后的图片的path
     */
    private String mCropPhotoPath;

    /**
     * Counter that tags each resize job. Only the success message whose id equals the current
     * value is acted on, so a result from an earlier job is ignored.
     */
    private long mResizePhotoReqId;

    /**
     * Shared with ResizePhotoThread, which uses it to deliver its result back to handleMessage on
     * this activity.
     */
    private final BtsWeakHandler mHandler = new BtsWeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an upload URL nothing can be sent, so the activity ends before any camera or
        // gallery is opened.
        if (!extractIntent(getIntent())) {
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_param);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        //这里打开摄像头/相册---
        switch (mOpenType) {
        case BtsUploadPicWebActivity.OPEN_TYPE_GALLERY:
            startGalleryActivity();
            break;
        case BtsUploadPicWebActivity.OPEN_TYPE_CAMERA:
            startCameraActivity();
            break;
        // Any open type other than gallery or camera is rejected here.
        default:
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_type);
            setResult(RESULT_CANCELED);
            finish();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a loading dialog that may still be showing if the activity is destroyed during
        // the resize or the upload.
        BtsDialogHelper.removeLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        // When isViewValid() reports false the message is dropped, so no dialog or request is
        // started.
        if (!isViewValid()) {
            return;
        }

        //上传图片--
        switch (msg.what) {
            case MSG_RESIZE_PHOTO_SUCCESS:
                ResizePhotoObject object = (ResizePhotoObject) msg.obj;
                // Compares against the latest id. For example, if ids 1 and 2 were both issued,
                // only the message carrying id 2 leads to the upload.
                if (object.mReqId == mResizePhotoReqId) {
                    BtsDialogHelper.removeLoadingDialog();

                    if (new File(mCropPhotoPath).exists()) {
                        BtsDialogHelper.loadingDialog(this, getString(R.string.bts_js_upload_loading_upload), false, null);
                        BtsRequest.driverPicUpload(mUploadUrl, new File(mCropPhotoPath), mUploadListener, null);
                    }
                }
                break;
            // There is no id check here, so any failed resize closes the activity.
            case MSG_RESIZE_PHOTO_FAIL:
                BtsDialogHelper.removeLoadingDialog();
                ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_OPEN_GALLERY:
            case REQ_OPEN_CAMERA:
                handleGalleryOrCameraPhoto(requestCode, resultCode, data);
                break;
            case REQ_OPEN_CROP:
                handleCropPhoto(resultCode);
                break;
            default:
                // Request codes not started by this activity go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //上传结果监听
    private final BtsResponseListener<BtsPicUpload> mUploadListener = new BtsResponseListener<BtsPicUpload>() {
        @Override
        public void onError(BtsPicUpload result) {
            super.onError(result);

            if (!isViewValid()) {
                return;
            }

            BtsDialogHelper.removeLoadingDialog();
            ToastHelper.showShortError(R.string.bts_js_upload_toast_upload_fail);
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onFail(BtsPicUpload result) {
            super.onFail(result);

            if (!isViewValid()) {
                return;
            }

            BtsDialogHelper.removeLoadingDialog();
            ToastHelper.showShortError(R.string.bts_js_upload_toast_upload_fail);
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onSuccess(BtsPicUpload result) {
            super.onSuccess(result);

            if (!isViewValid()) {
                return;
            }
            //上传成功之后，设置图片url---
            BtsDialogHelper.removeLoadingDialog();
            // The URL from the upload response goes back to the caller under "bundle_photo_url"
            // with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("bundle_photo_url", result.url);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 提取Intent
     *
     * @return false 参数错误
     */
    private boolean extractIntent(Intent intent) {
        // Returns true only when the intent carries a non-empty upload URL. mOpenType is read only
        // in that case.
        if (intent != null) {
            mUploadUrl = intent.getStringExtra(BUNDLE_UPLOAD_URL);
            if (!TextUtils.isEmpty(mUploadUrl)) {
                mOpenType = intent.getIntExtra(BUNDLE_OPEN_TYPE, BtsUploadPicWebActivity.OPEN_TYPE_GALLERY);
                return true;
            }
        }
        return false;
    }

    /**
     * 启动摄像头来选择照片
     */
    private void startCameraActivity() {
        // Photos are staged in the app's cache folder under the SD card path. The folder is
        // created if needed, and the flow ends if it still does not exist afterwards.
        String folder = Utils.getSDCardPath() + "Android/data/"
                + getPackageName() + "/cache/";
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (!file.exists()) {
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        //为了 拍照完成后跳转裁剪页面---
        mCameraPhotoPath = folder + "bts_upload_" + System.currentTimeMillis() + ".jpg";
        // 调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file rather than returning it in the result.
        // That is why handleGalleryOrCameraPhoto later checks that mCameraPhotoPath exists. The
        // timestamp keeps each shot's name distinct.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPhotoPath)));
        // resolveActivity returns null when no app handles the capture intent. Starting it then
        // would throw, so the flow ends with an error toast instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQ_OPEN_CAMERA);
        } else {
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 启动图片选择界面
     */
    private boolean startGalleryActivity(Uri uri) {
        // Returns false when no app can pick from this content URI, which lets the caller try the
        // next one.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(uri, "image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQ_OPEN_GALLERY);
            return true;
        }
        return false;
    }

    /**
     * Tries the external image store first and the internal one second. It fails only if neither
     * has a picker.
     */
    private void startGalleryActivity() {
        //先尝试外部存储，再尝试内部存储--
        if (!startGalleryActivity(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                && !startGalleryActivity(MediaStore.Images.Media.INTERNAL_CONTENT_URI)) {
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 启动裁剪界面
     */
    private boolean startCropActivity(Uri sourceUri, Uri destUri) {
        // Asks an activity that handles the crop action for a 1:1 crop scaled to 100 by 100 and
        // written to destUri. Returns false when no such activity resolves.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQ_OPEN_CROP);
            return true;
        }
        return false;
    }

    /**
     * 拿到选择/拍摄的图片后处理
     */
    private void handleGalleryOrCameraPhoto(int requestCode, int resultCode, Intent data) {
        // Stays null for an unexpected request code, which makes the crop step below fail with an
        // error.
        Uri sourceUri = null;

        // A cancelled pick or shot ends the activity quietly, without a toast.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        switch (requestCode) {
            case REQ_OPEN_GALLERY:
                if (data == null) {
                    ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // The picked image's content URI is handed to the cropper as is, without being
                // copied.
                sourceUri = data.getData();
                break;
            case REQ_OPEN_CAMERA:
                if (TextUtils.isEmpty(mCameraPhotoPath)) {
                    ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // Fails if the camera did not write the file at the path given as EXTRA_OUTPUT.
                File source = new File(mCameraPhotoPath);
                if (!source.exists()) {
                    ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                sourceUri = Uri.fromFile(source);
                break;
            default:
                break;
        }

        // Uses the same cache folder as the camera step. The crop output gets its own timestamped
        // name.
        String folder = Utils.getSDCardPath() + "Android/data/"
                + getPackageName() + "/cache/";
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (!file.exists()) {
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        //裁剪结果的保存路径---
        mCropPhotoPath = folder + "bts_crop_" + System.currentTimeMillis() + ".jpg";

        //裁剪跳转--
        if (!(sourceUri != null && startCropActivity(sourceUri, Uri.fromFile(new File
                (mCropPhotoPath))))) {
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void handleCropPhoto(int resultCode) {
        // A cancelled crop ends quietly. An OK result without a crop path shows an error toast
        // first.
        if (resultCode != RESULT_OK || TextUtils.isEmpty(mCropPhotoPath)) {
            if (resultCode == RESULT_OK) {
                ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The crop activity must have written the output file before it can be resized.
        if (!new File(mCropPhotoPath).exists()) {
            ToastHelper.showShortError(R.string.bts_js_upload_toast_error_photo);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        BtsDialogHelper.loadingDialog(this, getString
                (R.string.bts_js_upload_loading_resize), false, null);
        // Incremented before the job is built, so the new job carries an id newer than any earlier
        // one.
        mResizePhotoReqId++;
        ResizePhotoObject object = new ResizePhotoObject(mResizePhotoReqId, mCropPhotoPath);
        ResizePhotoThread thread = new ResizePhotoThread(mHandler, object);
        // Decoding and rewriting the image run off the main thread, and the result comes back as a
        // message.
        thread.start();
    }

    @SuppressWarnings("WeakerAccess")
    private static class ResizePhotoObject {
        public final long mReqId;
        public final String mPhotoPath;

        public ResizePhotoObject(long reqId, String photoPath) {
            this.mReqId = reqId;
            this.mPhotoPath = photoPath;
        }
    }

    /**
     * Worker that resizes one photo and posts MSG_RESIZE_PHOTO_SUCCESS or MSG_RESIZE_PHOTO_FAIL
     * with its job object attached.
     */
    private static class ResizePhotoThread extends Thread {
        private final BtsWeakHandler mHandler;
        private final ResizePhotoObject mObject;

        private ResizePhotoThread(BtsWeakHandler handler, ResizePhotoObject object) {
            this.mHandler = handler;
            this.mObject = object;
        }

        /**
         * 像素数超过maxPixels时缩小图片并覆盖原文件
         */
        @SuppressWarnings("SameParameterValue")
        private boolean resizePhoto(int maxPixels, String photoPath) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions, without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);

            int pixel = options.outWidth * options.outHeight;

            // Images small enough are left untouched and count as success.
            if (pixel <= maxPixels) {
                return true;
            }

            // inSampleSize divides each side, so the pixel count shrinks by roughly its square.
            // Example: with maxPixels 1048576 and a 4000 by 3000 image, 12000000 / 1048576 is
            // about 11.44, plus 1 gives 12 after the int cast.
            options.inSampleSize = (int) (pixel * 1.0f / maxPixels + 1.0f);
            options.inJustDecodeBounds = false;

            Bitmap outBitmap;
            try {
                outBitmap = BitmapFactory.decodeFile(photoPath, options);
            } catch (OutOfMemoryError e) {
                return false;
            }

            if (outBitmap == null) {
                return false;
            }

            OutputStream out = null;
            try {
                // Overwrites the crop file with the smaller JPEG at quality 80, so the upload
                // reads the same path.
                out = new FileOutputStream(new File(photoPath));
                outBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                // Runs on every way out of the try block, including the early returns.
                FileUtil.closeInputStream(out);
            }
            return true;
        }

        @Override
        public void run() {
            Message message;
            // The limit is 1 * 1024 * 1024 = 1048576 pixels.
            if (resizePhoto(1 * 1024 * 1024, mObject.mPhotoPath)) {
                message = mHandler.obtainMessage(MSG_RESIZE_PHOTO_SUCCESS);
            } else {
                message = mHandler.obtainMessage(MSG_RESIZE_PHOTO_FAIL);
            }
            // The job object rides along so that handleMessage can compare its request id.
            message.obj = mObject;
            mHandler.sendMessage(message);
        }
    }
}

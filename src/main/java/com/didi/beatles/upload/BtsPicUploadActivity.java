/*
 * Lets the user take a photo or pick one from the album, crops it with BtsCropActivity and uploads
 * it with extra parameters, then returns the server's message. initData reads "type", the upload
 * URL and the extra data. With "camera" or "photo" it opens the camera or album at once without
 * any layout; otherwise it shows a menu. onActivityResult chains camera or album into cropping and
 * posts the crop result through mHandler to uploadPic. After its isViewValid() check,
 * mUploadListener deletes the output file and finishes.
 */
package com.didi.beatles.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.beatles.helper.BtsDialogHelper;
import com.didi.beatles.model.BtsPicUpload;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.activity.base.BtsWeakHandler;
import com.didi.common.config.DidiFileConfig;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.FileUtil;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

import java.io.File;

public class BtsPicUploadActivity extends BtsBaseAc implements BtsWeakHandler.IHandler {
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes matched in onActivityResult.
     */
    private static final int REQ_ALBUM_ACTIVITY = 100;
    private static final int REQ_CAMERA_ACTIVITY = 101;
    private static final int REQ_CROP_ACTIVITY = 102;
    private String type;
    private String mUploadUrl;
    private String mOtherData;
    /**
     * mCameraFile receives the camera shot. mOutPutFile is passed to BtsCropActivity as "output"
     * and deleted once the upload ends.
     */
    private File mCameraFile;
    private File mOutPutFile;
    private ListView mListView;
    private TextView mCancelTextView;
    private RelativeLayout mUploadSelect;
    private final BtsWeakHandler mHandler = new BtsWeakHandler(this);

    /**
     * 选择列表点击：0 拍照，1 相册
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of the avatar_menu array: 0 opens the camera, 1 the
            // album. Each choice first obtains a fresh output file.
            switch (position) {
                case 0:
                    mOutPutFile = DidiFileConfig.getPhotoOutputFile();
                    dispatchTakePictureIntent();
                    break;
                case 1:
                    mOutPutFile = DidiFileConfig.getPhotoOutputFile();
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, REQ_ALBUM_ACTIVITY);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 拍照
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is started when no camera app exists or mCameraFile is null, so the menu stays
        // open for another choice.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null && mCameraFile != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
            startActivityForResult(takePictureIntent, REQ_CAMERA_ACTIVITY);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            mUploadUrl = intent.getStringExtra("UPLOAD_URL_KEY");
            mOtherData = intent.getStringExtra("DATA_PARAMS_KEY");
        }
        // Obtained in every mode, so dispatchTakePictureIntent has a target file.
        mCameraFile = DidiFileConfig.getPhotoOutputFile();

        if("camera".equals(type)) {//直接呼起相机
            mOutPutFile = DidiFileConfig.getPhotoOutputFile();
            // Direct camera mode has no menu to fall back to, so the conditions
            // dispatchTakePictureIntent needs are checked first. If they fail, the activity
            // finishes.
            if (new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager()) == null
                    || mCameraFile == null) {
                finish();
                return;
            }
            dispatchTakePictureIntent();
            return;
        } else if("photo".equals(type)) {//直接呼起相册
            mOutPutFile = DidiFileConfig.getPhotoOutputFile();
            Intent intent1 = new Intent(Intent.ACTION_PICK, null);
            intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(intent1, REQ_ALBUM_ACTIVITY);
            return;
        }

        // The slide animation and menu layout are set only when no direct mode was requested.
        overridePendingTransition(R.anim.bts_down_to_up_slide_in, R.anim.bts_up_to_down_slide_out);
        setContentView(R.layout.bts_picdialog_layout);
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.pic_menu_list);
        mUploadSelect = (RelativeLayout) findViewById(R.id.bts_upload_rela);
        // Menu rows come from the avatar_menu string array, and their order must match the
        // positions handled in mItemClickListener.
        ArrayAdapter listAdapter = new ArrayAdapter(this, R.layout.bottom_list_menu_item, TextUtil
                .getStringArray(R.array.avatar_menu));
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mCancelTextView = (TextView) findViewById(R.id.cancel_text);
        mCancelTextView.setOnClickListener(cancelClickListener);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void uploadPic(String path)
    {
        // A null or empty path uploads nothing.
        if (path == null || path.equals("")) {
            return;
        }
        BtsDialogHelper.loadingDialog(this, getString(R.string.bts_js_upload_loading_upload), false, null);
        // mOtherData, from the caller's "DATA_PARAMS_KEY" extra, is sent along with the file.
        BtsRequest.driverPicUpload(mUploadUrl, new File(path),
                mUploadListener, mOtherData);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // what 0 is the only message posted. It follows a successful crop and carries the
            // cropped file path.
            case 0:
                String path = (String) msg.obj;
                uploadPic(path);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        switch (requestCode) {
            // No request with code 0 is started here, and such a result just finishes the
            // activity.
            case 0:
                finish();
                break;
            case REQ_ALBUM_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // The album result intent, which holds the picked image URI, is reused as the
                    // crop intent by redirecting it to BtsCropActivity.
                    data.setClass(this, BtsCropActivity.class);
                    data.putExtra("output", mOutPutFile.getAbsolutePath());
                    startActivityForResult(data, REQ_CROP_ACTIVITY);
                } else {
                    finish();
                }
                break;
            case REQ_CAMERA_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // An empty file means the camera wrote nothing, so the leftover file is
                    // deleted and the flow ends.
                    if (mCameraFile != null && mCameraFile.length() > 0) {
                        Intent intent = new Intent(this, BtsCropActivity.class);
                        intent.setData(Uri.fromFile(mCameraFile));
                        intent.putExtra("output", mOutPutFile.getAbsolutePath());
                        startActivityForResult(intent, REQ_CROP_ACTIVITY);
                    } else {
                        FileUtil.deleteFile(mCameraFile);
                        finish();
                    }

                } else {
                    FileUtil.deleteFile(mCameraFile);
                    finish();
                }
                break;
            case REQ_CROP_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {
                    // mUploadSelect is null in direct camera or album mode, because no layout was
                    // set there.
                    if (mUploadSelect != null) {
                        mUploadSelect.setVisibility(View.GONE);
                    }
                    // The crop activity returns the cropped file path under "CROP_PIC_PASS_KEY".
                    // It is routed through mHandler so that uploadPic runs from handleMessage.
                    String path = data.getStringExtra("CROP_PIC_PASS_KEY");
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = path;
                    mHandler.sendMessage(msg);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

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
            FileUtil.deleteFile(mOutPutFile);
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
            FileUtil.deleteFile(mOutPutFile);
            finish();
        }

        @Override
        public void onSuccess(BtsPicUpload result) {
            super.onSuccess(result);

            if (!isViewValid()) {
                return;
            }

            BtsDialogHelper.removeLoadingDialog();
            // On success the response's msg field goes back under "pic_msg_key" with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("pic_msg_key", result.msg);
            setResult(RESULT_OK, intent);
            FileUtil.deleteFile(mOutPutFile);
            finish();
        }
    };
}

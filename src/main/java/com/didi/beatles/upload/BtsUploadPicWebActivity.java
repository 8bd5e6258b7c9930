/*
 * Hosts a web page whose script can ask for a picture to be picked and uploaded, and passes the
 * resulting photo URL back to the page. onCreate registers the uploadPic bridge function, which
 * launches BtsHandlePicTransparentActivity for a result with the upload URL and an open type.
 * onActivityResult reads BUNDLE_PHOTO_URL from that result and calls the page's getUrl function
 * with it.
 */
package com.didi.beatles.upload;

import android.content.Intent;
import android.os.Bundle;

import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;

import org.json.JSONObject;

public class BtsUploadPicWebActivity extends WebActivity {

    private static final int REQ_OPEN_HANDLE_PIC_ACTIVITY = 101;

    private static final String CMD_UPLOAD_PIC = "uploadPic";

    private static final String KEY_UPLOAD_URL = "upload_url";

    /**
     * Argument key expected to hold OPEN_TYPE_GALLERY or OPEN_TYPE_CAMERA.
     */
    private static final String KEY_OPEN_GALLERY_CAMERA = "open_gallery_camera";

    /**
     * 打开相册
     */
    public static final int OPEN_TYPE_GALLERY = 100;

    /**
     * 打开相机
     */
    public static final int OPEN_TYPE_CAMERA = 101;

    /**
     * Extra key under which the picture screen returns the uploaded photo's URL.
     */
    public static final String BUNDLE_PHOTO_URL = "bundle_photo_url";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_OPEN_HANDLE_PIC_ACTIVITY:
                // A cancelled pick or a result without data calls nothing on the page.
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }

                String photoUrl = data.getStringExtra(BUNDLE_PHOTO_URL);
                // 使用webview加载js
                StringBuilder buff = new StringBuilder();
                // Builds javascript:getUrl("<url>"); a missing extra appears as the text null.
                buff.append("javascript:getUrl(\"")
                        .append(photoUrl).append("\")");
                getmCommonWebView().loadUrl(buff.toString());
                break;
            default:
                // Request codes not launched by this activity go to the base activity's handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        javascriptBridge.addFunction(CMD_UPLOAD_PIC, new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject data) {
                Intent i = new Intent(BtsUploadPicWebActivity.this, BtsHandlePicTransparentActivity.class);
                i.putExtra(BtsHandlePicTransparentActivity.BUNDLE_UPLOAD_URL, data.optString(KEY_UPLOAD_URL));
                // A missing or non-integer open type falls back to OPEN_TYPE_GALLERY (100), and a
                // missing upload URL becomes an empty string.
                i.putExtra(BtsHandlePicTransparentActivity.BUNDLE_OPEN_TYPE, data.optInt(KEY_OPEN_GALLERY_CAMERA, OPEN_TYPE_GALLERY));
                startActivityForResult(i, REQ_OPEN_HANDLE_PIC_ACTIVITY);
                return null;
            }
        });
    }

}

/*
 * Hosts a web page whose script can open the picture upload screen, and hands the upload result
 * back to the page. onCreate registers five bridge functions. Two of them update stored auth
 * state. The other three store the page's callback name in mCallBackMethod and launch
 * BtsPicUploadActivity for a result, passing the page's url, the full argument JSON and a source
 * type. onActivityResult then wraps the returned message, escapes it and calls that stored
 * callback through the web view. finish always returns RESULT_OK with mNeedUpdateUserInfo, so the
 * caller learns whether user info was reloaded.
 */
package com.didi.beatles.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;

/**
 * 图片上传逻辑处理
 */
public class BtsPicUploadWebActivity extends WebActivity {

    /**
     * Request code that ties launches of BtsPicUploadActivity to onActivityResult; it only has to
     * differ from other codes this activity handles.
     */
    private static final int REQ_OPEN_PICUPLOAD_ACTIVITY = 100;

    /**
     * Name of the JavaScript function that receives the upload result. Every upload bridge call
     * overwrites it, so only the latest call's callback gets the answer. It is empty when unset or
     * when the argument has no callback key, since optString returns "" for missing keys.
     */
    private String mCallBackMethod = "";
    /**
     * Set by callbackUserAuthState when the page reports a changed auth state, and reported to the
     * caller by finish.
     */
    private boolean mNeedUpdateUserInfo = false;

    public static final String UPLOAD_URL_KEY = "UPLOAD_URL_KEY";
    public static final String DATA_PARAMS_KEY = "DATA_PARAMS_KEY";
    /**
     * Extra key under which the upload screen's result carries the message passed on to the page.
     */
    public static final String FINAL_PIC_MSG_KEY = "pic_msg_key";

    /**
     * 启动车辆信息认证页面
     *
     * @param ctx
     */
    public static void startActivity(Context ctx) {
        // The view model carries the URL from BtsRequest and the title string, and is passed under
        // the data_model extra.
        WebViewModel vm = new WebViewModel();
        vm.url = BtsRequest.getCarAuthUrl();
        vm.title = ctx.getString(R.string.car_info);

        Intent intent = new Intent(ctx, BtsPicUploadWebActivity.class);
        intent.putExtra("data_model", vm);
        ctx.startActivity(intent);
    }

    @Override
    public void finish() {
        // Every way of closing goes through here, so the result is always RESULT_OK carrying the
        // flag; callers tell changes apart by need_update_user_info, not by resultCode.
        Intent i = new Intent();
        i.putExtra("need_update_user_info", mNeedUpdateUserInfo);
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this activity's own request is forwarded. Cancellations,
        // other request codes and results without data leave the page unchanged.
        if (requestCode == REQ_OPEN_PICUPLOAD_ACTIVITY && resultCode == RESULT_OK && null != data) {
            String msg = data.getStringExtra(FINAL_PIC_MSG_KEY);
            // Wraps the message as the value of a data field, e.g. ["a"] becomes {"data":["a"]}; a
            // missing extra yields {"data":null} through string concatenation.
            msg = "{\"data\":" + msg + "}";
            getmCommonWebView().loadUrl("javascript:" + mCallBackMethod + "('" + escapeJsString(msg) + "');");
        }
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() * 2);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            // The c < 128 test is needed because isLetterOrDigit also accepts non-ASCII letters
            // such as CJK characters, and those must be escaped too.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Avoids calling finish a second time while the activity is already closing; the back key
        // is routed to finish so the result is always set.
        if (isFinishing()) {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 同步车辆认证状态
        javascriptBridge.addFunction("callbackDriverAuthFinished", new JavascriptBridge.Function() {

            @Override
            public String execute(JSONObject data) {
                // Copies the page's car auth state into the shared role info; a missing key stores
                // an empty string.
                BtsRoleInfo.getInstance().getCommonInfo().car_auth_state = data.optString("car_auth_state");
                return null;
            }
        });
        // 设置认证成功返回状态
        javascriptBridge.addFunction("callbackUserAuthState", new JavascriptBridge.Function() {

            @Override
            public String execute(JSONObject data) {
                // Reloads user info and sets the flag only when the page sends a non-empty state
                // that differs from the locally held one, so repeated reports of the same state
                // trigger nothing.
                if (null != data) {
                    String userAuthState = data.optString("userAuthState");
                    if (!TextUtils.isEmpty(userAuthState)) {
                        if (!userAuthState.equals(UserInfoHelper.getUserInfo().getAuthState())) {
                            // 重新加载用户信息
                            UserInfoHelper.loadUserInfo();
                            // 返回到上一层需要刷新Activity
                            mNeedUpdateUserInfo = true;
                        }
                    }
                }
                return null;
            }
        });
        // 图片上传与文件上传
        javascriptBridge.addFunction("callbackImageLiteratureReview", new JavascriptBridge.Function() {

            @Override
            public String execute(JSONObject data) {
                // Without an argument the call only shows a short toast and launches nothing.
                if (data == null) {
                    ToastHelper.showShortInfo("\u53c2\u6570\u9519\u8bef");
                    return null;
                }

                // This bridge function and the two after it differ only in the type extra: empty
                // here lets the upload screen pick the source, while "camera" and "photo" force
                // one.
                mCallBackMethod = data.optString("callback");
                Intent i = new Intent(BtsPicUploadWebActivity.this, BtsPicUploadActivity.class);
                // 上传的url
                i.putExtra(UPLOAD_URL_KEY, data.optString("url"));
                // js回调的data对象
                i.putExtra(DATA_PARAMS_KEY, data.toString());
                // 不指定来源
                i.putExtra("type", "");
                // The result comes back to onActivityResult under REQ_OPEN_PICUPLOAD_ACTIVITY,
                // where mCallBackMethod set just above picks the page function to call.
                startActivityForResult(i, REQ_OPEN_PICUPLOAD_ACTIVITY);
                return null;
            }
        });
        // 强制拍照上传
        javascriptBridge.addFunction("callbackImageLiteratureReviewTakeCamera", new JavascriptBridge.Function() {

            @Override
            public String execute(JSONObject data) {
                if (data == null) {
                    ToastHelper.showShortInfo("\u53c2\u6570\u9519\u8bef");
                    return null;
                }

                mCallBackMethod = data.optString("callback");
                Intent i = new Intent(BtsPicUploadWebActivity.this, BtsPicUploadActivity.class);
                // 上传的url
                i.putExtra(UPLOAD_URL_KEY, data.optString("url"));
                // js回调的data对象
                i.putExtra(DATA_PARAMS_KEY, data.toString());
                // 默认拍照（相机）
                i.putExtra("type", "camera");
                startActivityForResult(i, REQ_OPEN_PICUPLOAD_ACTIVITY);
                return null;
            }
        });
        // 强制相册上传
        javascriptBridge.addFunction("callbackImageLiteratureReviewPhotoLibrary", new JavascriptBridge.Function() {

            @Override
            public String execute(JSONObject data) {
                if (data == null) {
                    ToastHelper.showShortInfo("\u53c2\u6570\u9519\u8bef");
                    return null;
                }

                mCallBackMethod = data.optString("callback");
                Intent i = new Intent(BtsPicUploadWebActivity.this, BtsPicUploadActivity.class);
                // 上传的url
                i.putExtra(UPLOAD_URL_KEY, data.optString("url"));
                // js回调的data对象
                i.putExtra(DATA_PARAMS_KEY, data.toString());
                // 默认相册
                i.putExtra("type", "photo");
                startActivityForResult(i, REQ_OPEN_PICUPLOAD_ACTIVITY);
                return null;
            }
        });
    }


}

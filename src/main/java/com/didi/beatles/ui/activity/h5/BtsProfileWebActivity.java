/*
 * Opens a user profile web page and returns to the native user info screen when the page asks for
 * editing. The launchers map the viewer's own id to "0", build the profile URL from id, role and
 * edit flag, and let the page set its own title. The page's callbackEditPage call leaves the web
 * view only when stored user info has a nickname.
 */
package com.didi.beatles.ui.activity.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.upload.BtsUploadPicWebActivity;
import com.didi.common.config.Preferences;
import com.didi.common.ui.userinfo.UserInfo;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.frame.FragmentMgr;

import org.json.JSONObject;

/**
 * 顺风车个人主页；页面的上传图片（uploadPic）由 BtsUploadPicWebActivity 处理
 */
public class BtsProfileWebActivity extends BtsUploadPicWebActivity {

    /**
     * Role codes passed through to BtsRequest.getProfilePageUrl; nothing here checks that role is
     * one of them.
     */
    public static final int ROLE_DRIVER = 1;
    public static final int ROLE_PASSENGER = 2;

    /**
     * Shorthand for view mode, with isEdit false.
     */
    public static void startProfileWebActivity(Context context, String id, int role) {
        startProfileWebActivity(context, id, role, false);
    }

    public static void startProfileWebActivity(Context context, String id, int role, boolean isEdit) {
        // For example, when id equals the stored passenger id, the URL is built with "0" in its
        // place; any other id is passed unchanged.
        if (TextUtils.equals(id, Preferences.getInstance().getPsngrId())) {
            id = "0";// 乘客自己查看自己时使用0
        }

        Intent intent = new Intent(context, BtsProfileWebActivity.class);
        WebViewModel model = new WebViewModel();
        model.url = BtsRequest.getProfilePageUrl(id, role, isEdit);
        // title is never set here, so the page's own title is left to fill it; base params are
        // switched off for this page.
        model.canChangeWebViewTitle = true;
        model.isPostBaseParams = false;
        LogUtil.d("startProfileWebActivity, title=" + model.title + ", url=" + model.url);
        intent.putExtra("data_model", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        javascriptBridge.addFunction("callbackEditPage", new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject jsonObj) {
                LogUtil.d("callbackEditPage " + jsonObj);
                UserInfo userInfo = UserInfoHelper.getUserInfo();
                // Without user info or a nickname the call does nothing and the page stays open.
                // Otherwise the user info fragment opens with WEB as its source and this activity
                // closes.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
                    FragmentMgr.getInstance().showUserInfoFragment(FragmentMgr.UserInfoFrom.WEB);
                    finish();
                }
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Web page that shows a share button in the title bar only when its model has a share_url. Tapping
 * the button builds a share model from the model's share_* fields and passes it to DiDiShareUtil.
 */
package com.didi.common.ui.webview;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.wechat.friends.Wechat;

import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.TextUtil;

/**
 * 带分享按钮的网页（爱心分享等）：右上角按钮文字为rightTextResId，点击分享share_*内容
 */
public class LocShareWebViewActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // btnShare and mWebViewModel are set up by WebActivity, so this check must follow
        // super.onCreate. With no share_url the button stays as WebActivity left it.
        if (btnShare == null || TextUtil.isEmpty(mWebViewModel.share_url)) {
            return;
        }
        // 0 means no custom text, so the layout's own label is kept.
        if (mWebViewModel.rightTextResId != 0) {
            btnShare.setText(mWebViewModel.rightTextResId);
        }
        btnShare.setVisibility(View.VISIBLE);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target platform is fixed by Wechat.NAME, and share fields missing from the
                // model go in as null.
                OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(Wechat.NAME));
                model.title = mWebViewModel.share_title;
                model.content = mWebViewModel.share_content;
                model.url = mWebViewModel.share_url;
                model.imgUrl = mWebViewModel.share_icon_url;
                DiDiShareUtil.show(LocShareWebViewActivity.this, model, null);
            }
        });
    }
}

package com.didi.frame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.didi.common.util.LogUtil;

/**
 * 网页跳回客户端的入口(支付授权): a link back from the pay page carries the WeChat open id
 * ("openid") or the QQ pay code ("code"). They are kept for the pay request, and the main page
 * comes back with the "webToActivity" extra.
 */
public class WebToActivity extends Activity {

    public static String WX_PAY_OPEN_ID;

    public static String QQ_PAY_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent() == null ? null : getIntent().getData();
        if (uri != null) {
            String openId = uri.getQueryParameter("openid");
            String code = uri.getQueryParameter("code");
            if (openId != null) {
                WX_PAY_OPEN_ID = openId;
            }
            if (code != null) {
                QQ_PAY_CODE = code;
            }
            LogUtil.d("WebToActivity uri=" + uri);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("webToActivity", true);
        startActivity(intent);
        finish();
    }
}

package com.didi.frame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.didi.common.util.Constant;

/**
 * 第三方网页(O2O)跳到客户端的入口: the "url" of the link is kept; once the city is known the
 * login page opens with it (LocationHelper reads Constant.isFromO2o).
 */
public class O2OWebToActivity extends Activity {

    public static String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent() == null ? null : getIntent().getData();
        if (uri != null) {
            URL = uri.getQueryParameter("url");
            Constant.isFromO2o = true;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

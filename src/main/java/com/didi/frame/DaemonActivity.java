package com.didi.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 守护通知的入口: tapping the ongoing notification of DaemonService brings the main page back.
 */
public class DaemonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

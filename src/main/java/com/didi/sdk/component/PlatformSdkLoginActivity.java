package com.didi.sdk.component;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * 开放平台登录页: another app opens it (extra "function_code", 3 keeps the stored user until the
 * new login succeeds) to have the user sign in by SMS code in PlatformSdkLoginFragment, which
 * closes it when done.
 */
public class PlatformSdkLoginActivity extends FragmentActivity {

    private PlatformSdkLoginFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFragment = (PlatformSdkLoginFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (mFragment == null) {
            mFragment = new PlatformSdkLoginFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}

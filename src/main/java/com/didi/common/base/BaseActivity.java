/*
 * Base activity for the app's screens. On create it asks for a window with no title bar. Both
 * setContentView overloads then fill the activity's ViewInject fields from the new content, so
 * injection runs again each time the content is replaced.
 */
package com.didi.common.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Activity 基类：无标题栏，setContentView 之后按 {@link ViewInject} 注入控件
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting a window feature only works before content is set, so subclasses must call
        // super.onCreate before their own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Searches the whole decor view, so an annotated id anywhere in the window is found, not
        // only one inside the inflated layout.
        BaseLayout.inject(this, getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        BaseLayout.inject(this, view);
    }
}

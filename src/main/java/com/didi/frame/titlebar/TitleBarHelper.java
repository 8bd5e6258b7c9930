package com.didi.frame.titlebar;

import android.support.v4.app.Fragment;
import android.view.View;

import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;

/**
 * 标题栏工具: the shared title bar of the main page
 */
public class TitleBarHelper {

    /**
     * The title bar of the title bar page, null before that page has its view.
     */
    public static TitleBar getTitleBar() {
        if (MainActivity.isInvalid()) {
            return null;
        }
        Fragment fragment = FragmentMgr.getInstance().getTitleBarFragment();
        if (!(fragment instanceof TitleBarFragment)) {
            return null;
        }
        return ((TitleBarFragment) fragment).getTitleBar();
    }

    public static void showTitleBar() {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }
}

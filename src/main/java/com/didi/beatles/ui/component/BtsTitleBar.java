/*
 * A title bar subclass whose only addition, setLeftDrawableListener, forwards the click listener
 * to the inherited showLeftBackDrawable.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.didi.frame.titlebar.TitleBar;

/**
 * 顺风车页面的标题栏
 */
public class BtsTitleBar extends TitleBar {

    public BtsTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 左侧显示返回按钮
     */
    public void setLeftDrawableListener(View.OnClickListener listener) {
        showLeftBackDrawable(listener);
    }
}

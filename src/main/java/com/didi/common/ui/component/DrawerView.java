/*
 * Drawer panel that slides down from above its own position when opened and slides back up before
 * hiding. mOpened tracks the logical state. open() sets it and starts the slide without touching
 * visibility, so the page must make the view visible first. close() and animateClose() both end
 * with the view GONE.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 抽屉：页面显示它后，打开时从上向下滑出；关闭时隐藏自身。子View的显隐由页面决定。初始为关闭
 */
public class DrawerView extends LinearLayout {

    /**
     * Duration in milliseconds for both the opening and the closing slide.
     */
    private static final int ANIMATION_DURATION = 300;

    private boolean mOpened = false;

    private OnDrawerOpenListener mOnDrawerOpenListener;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局中未指定方向时竖直排列
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
        // 布局中未指定可见性时初始关闭
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "visibility") == null) {
            setVisibility(GONE);
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOnDrawerOpenListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * 打开抽屉，带下滑动画
     */
    public void open() {
        mOpened = true;
        // Y moves from -1 to 0 times the view's own height: the view starts fully above its place
        // and slides down into it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIMATION_DURATION);
        startAnimation(animation);
        if (mOnDrawerOpenListener != null) {
            // The listener runs when the slide starts, not when it ends.
            mOnDrawerOpenListener.onDrawerOpened();
        }
    }

    /**
     * 立即关闭
     */
    public void close() {
        // Clearing the animation stops any running slide, so the view hides at once instead of
        // finishing that slide.
        clearAnimation();
        mOpened = false;
        setVisibility(View.GONE);
    }

    /**
     * 上滑收起后关闭
     */
    public void animateClose() {
        // Does nothing when the drawer is already closed. mOpened stays true until the slide ends
        // and close() runs, so isOpened() still returns true during the upward slide.
        if (!mOpened) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }
        });
        startAnimation(animation);
    }
}

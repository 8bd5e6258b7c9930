/*
 * An AnimationSet whose children share one interpolator and one duration; fill-after keeps the
 * last frame.
 */
package com.didi.common.ui.slidecall;

import android.view.animation.AnimationSet;

/**
 * 滑动叫车按钮的进出动画基类，InOutImageView在动画开始时显示自身，结束时按子类决定显示或隐藏
 */
public abstract class InOutAnimation extends AnimationSet {

    public InOutAnimation(long duration) {
        super(true);
        setDuration(duration);
        setFillAfter(true);
    }
}

/*
 * Grows the view from zero to full size about its centre while fading from transparent to opaque;
 * both run together over the duration given to InOutAnimation.
 */
package com.didi.common.ui.slidecall;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 按钮由小变大、由透明到不透明地出现
 */
public class ComposerButtonGrowAnimationIn extends InOutAnimation {

    public ComposerButtonGrowAnimationIn(long duration) {
        super(duration);
        addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(new AlphaAnimation(0f, 1f));
    }
}

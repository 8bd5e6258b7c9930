/*
 * Shrinks the view from full size to zero about its centre while fading to transparent; fill-after
 * holds that final invisible frame after the animation ends.
 */
package com.didi.common.ui.slidecall;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 按钮缩小并淡出地消失
 */
public class ComposerButtonShrinkAnimationOut extends InOutAnimation {

    public ComposerButtonShrinkAnimationOut(long duration) {
        super(duration);
        addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(new AlphaAnimation(1f, 0f));
    }
}

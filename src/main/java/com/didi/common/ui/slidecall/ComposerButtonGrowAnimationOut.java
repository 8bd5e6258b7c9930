/*
 * Grows the view from full to double size about its centre while fading to transparent; fill-after
 * keeps it invisible once the set ends.
 */
package com.didi.common.ui.slidecall;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 按钮放大并淡出地消失
 */
public class ComposerButtonGrowAnimationOut extends InOutAnimation {

    public ComposerButtonGrowAnimationOut(long duration) {
        super(duration);
        addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(new AlphaAnimation(1f, 0f));
    }
}

/*
 * Image view that ties its visibility to the last animation it was given. startAnimation records
 * the animation and redraws the whole view tree, then the framework's start and end callbacks show
 * or hide the view by that animation's type. Every constructor makes the view clickable.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.didi.common.ui.slidecall.ComposerButtonGrowAnimationIn;
import com.didi.common.ui.slidecall.ComposerButtonGrowAnimationOut;
import com.didi.common.ui.slidecall.ComposerButtonShrinkAnimationOut;
import com.didi.common.ui.slidecall.InOutAnimation;

public class InOutImageView extends ImageView {
    /**
     * Last animation passed to startAnimation. While it is still null, the start and end callbacks
     * leave visibility alone.
     */
    private Animation animation = null;

    public InOutImageView(Context context) {
        super(context);

        setClickable(true);
    }

    public InOutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
    }

    public InOutImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setClickable(true);
    }
    
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // Grow-out and shrink-out leave the view GONE, and grow-in leaves it VISIBLE. Any other
        // type keeps the current visibility.
        if(animation instanceof ComposerButtonGrowAnimationOut) {
            setVisibility(GONE);
        } else if(animation instanceof ComposerButtonGrowAnimationIn) {
            setVisibility(VISIBLE);
        } else if(animation instanceof ComposerButtonShrinkAnimationOut) {
            setVisibility(GONE);
        }
    }
    
    protected void onAnimationStart() {
        super.onAnimationStart();

        if(animation instanceof InOutAnimation) {
            setVisibility(VISIBLE);
        }
    }
    
    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);

        this.animation = animation;

        View parent = getRootView();
        parent.postInvalidate();
    }
}

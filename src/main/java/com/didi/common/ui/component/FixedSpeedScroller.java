/*
 * A Scroller whose scrolls always last mDuration milliseconds, 1000 unless setFixedDuration
 * changes it, whatever duration the caller asks for.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
    private int mDuration = 1000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    
    /**
     * Applies to scrolls started after the call; a scroll already running keeps the duration it
     * started with.
     */
    public void setFixedDuration(int duration)   {
    	this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Use the fixed duration instead of the default one
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
    
    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
    		int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }


}

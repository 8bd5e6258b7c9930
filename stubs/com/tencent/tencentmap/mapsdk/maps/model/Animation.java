// Stand-in for the Tencent map SDK (a renderer, not rebuilt): a marker or info window animation.
// Nothing is drawn in motion; a started animation ends after its duration through its listener.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

public class Animation {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setInterpolator(Interpolator interpolator) {
    }

    /** Tells the listener the animation started, then ended once its duration has passed. */
    public static void run(Animation animation, final AnimationListener listener, final Runnable atEnd) {
        if (listener != null) {
            listener.onAnimationStart();
        }
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (atEnd != null) {
                    atEnd.run();
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }, animation == null ? 0 : animation.getDuration());
    }
}

// Stand-in for the Tencent map SDK (a renderer, not rebuilt): animations that run together.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends Animation {

    private final List<Animation> animations = new ArrayList<Animation>();

    public AnimationSet(boolean shareInterpolator) {
    }

    public boolean addAnimation(Animation animation) {
        return animation != null && animations.add(animation);
    }

    public void cleanAnimation() {
        animations.clear();
    }

    /** The set's own duration when one is set, else the longest of its animations. */
    @Override
    public long getDuration() {
        long duration = super.getDuration();
        if (duration > 0) {
            return duration;
        }
        for (Animation animation : animations) {
            duration = Math.max(duration, animation.getDuration());
        }
        return duration;
    }
}

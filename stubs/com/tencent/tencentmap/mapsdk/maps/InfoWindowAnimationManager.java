// Stand-in for the Tencent map SDK (a renderer, not rebuilt): the animations of the info window.
// Nothing moves on screen; a started animation ends through its listener after its duration.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;

public class InfoWindowAnimationManager {

    private Animation animation;
    private AnimationListener listener;

    public void setInfoWindowAppearAnimation(Animation animation) {
    }

    public void setInfoWindowMovingAnimation(Animation animation) {
    }

    public void setInfoWindowAnimation(Animation animation, AnimationListener listener) {
        this.animation = animation;
        this.listener = listener;
    }

    public void startAnimation() {
        if (animation != null) {
            Animation.run(animation, listener, null);
        }
    }
}

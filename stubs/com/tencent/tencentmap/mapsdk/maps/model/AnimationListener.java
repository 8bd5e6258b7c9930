// Stand-in for the Tencent map SDK (a renderer, not rebuilt): told when an animation starts and ends.
package com.tencent.tencentmap.mapsdk.maps.model;

public interface AnimationListener {

    void onAnimationStart();

    void onAnimationEnd();
}

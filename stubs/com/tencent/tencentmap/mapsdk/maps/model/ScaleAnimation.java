// Stand-in for the Tencent map SDK (a renderer, not rebuilt): scales from one size to another.
package com.tencent.tencentmap.mapsdk.maps.model;

public class ScaleAnimation extends Animation {

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}

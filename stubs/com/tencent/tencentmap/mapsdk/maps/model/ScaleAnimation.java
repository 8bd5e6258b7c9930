// Stand-in for the Tencent map SDK (a renderer, not rebuilt): scales from one size to another.
package com.tencent.tencentmap.mapsdk.maps.model;

public class ScaleAnimation extends Animation {

    final float fromX;
    final float toX;
    final float fromY;
    final float toY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }
}

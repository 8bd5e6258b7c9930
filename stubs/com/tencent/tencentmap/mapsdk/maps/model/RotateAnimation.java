// Stand-in for the Tencent map SDK (a renderer, not rebuilt): turns by an angle about an axis.
package com.tencent.tencentmap.mapsdk.maps.model;

public class RotateAnimation extends Animation {

    final float fromDegree;
    final float toDegree;
    final float axisX;
    final float axisY;
    final float axisZ;

    public RotateAnimation(float fromDegree, float toDegree, float axisX, float axisY, float axisZ) {
        this.fromDegree = fromDegree;
        this.toDegree = toDegree;
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
    }
}

// Stand-in for the Tencent map SDK (a renderer, not rebuilt): turns by an angle about an axis.
package com.tencent.tencentmap.mapsdk.maps.model;

public class RotateAnimation extends Animation {

    public RotateAnimation(float fromDegree, float toDegree, float axisX, float axisY, float axisZ) {
    }
}

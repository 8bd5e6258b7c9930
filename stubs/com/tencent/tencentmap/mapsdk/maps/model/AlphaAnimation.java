// Stand-in for the Tencent map SDK (a renderer, not rebuilt): fades from one alpha to another.
package com.tencent.tencentmap.mapsdk.maps.model;

public class AlphaAnimation extends Animation {

    public AlphaAnimation(float fromAlpha, float toAlpha) {
    }
}

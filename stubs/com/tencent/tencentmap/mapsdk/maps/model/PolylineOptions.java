// Stand-in for the Tencent map SDK (a renderer, not rebuilt): the points of a new line.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    int color;
    float width;

    public PolylineOptions add(LatLng... latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    /** ARGB; 0 leaves the line in its texture colours. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** In pixels; 0 leaves the default width. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

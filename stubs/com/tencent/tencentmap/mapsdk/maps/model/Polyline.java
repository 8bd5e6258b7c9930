// Stand-in for the Tencent map SDK (a renderer, not rebuilt): a line the map holds and draws through
// its points, with the colours by segment as set.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final TencentMap map;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private int[] colorTypes;
    private int[] colorStartIndexes;

    public Polyline(TencentMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.color = options.color;
        this.width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    /** The texture file that gives the line its colours, e.g. "color_texture_didi.png". */
    public void setCustomerColorTexture(String texture, String arrowTexture, int textureCount) {
    }

    /** types[i] is the texture colour of the points from startIndexes[i] to the next start. */
    public void setColors(int[] types, int[] startIndexes) {
        if (types == null || startIndexes == null || types.length != startIndexes.length) {
            throw new IllegalArgumentException("colors and indexes differ in length");
        }
        this.colorTypes = types;
        this.colorStartIndexes = startIndexes;
        map.refresh();
    }

    /** The colour type of the segment that starts at point index i. */
    public int getColorType(int i) {
        int type = 0;
        if (colorTypes != null) {
            for (int k = 0; k < colorStartIndexes.length && colorStartIndexes[k] <= i; k++) {
                type = colorTypes[k];
            }
        }
        return type;
    }
}

/*
 * Reads what a TencentMap holds, for test checks. The markers method returns a new list of only
 * the visible markers, and the polylines method returns a new list of every polyline. Changing
 * either result leaves the map's own lists as they were.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/** What the map stand-in holds, for the tests: its shown markers and its polylines. */
public final class MapProbe {

    private MapProbe() {
    }

    public static List<Marker> markers(TencentMap map) {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public static List<Polyline> polylines(TencentMap map) {
        return new ArrayList<Polyline>(map.getPolylines());
    }
}

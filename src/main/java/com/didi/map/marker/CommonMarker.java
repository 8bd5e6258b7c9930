/*
 * Draws an icon-only marker for the start, the end or a caller-chosen resource. Later calls move
 * the marker and replace its icon.
 */
package com.didi.map.marker;

import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 只有图标的标志：起点、终点和自定义图标
 */
public class CommonMarker extends BaseMarker {

    @Override
    public void setMarker(double lat, double lng) {
        // Without a resource, the location icon is used.
        setMarker(lat, lng, R.drawable.ic_map_location);
    }

    @Override
    public void setMarker(double lat, double lng, int res) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("common")
                    .icon(BitmapDescriptorFactory.fromResource(res));
            show(options, ANIMATION_SCALE);
        } else {
            // The icon is swapped before the move, so one marker can change look without being
            // redrawn.
            marker.setIcon(BitmapDescriptorFactory.fromResource(res));
            updatePositoin(lat, lng);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The click is consumed without a bubble.
        return true;
    }
}

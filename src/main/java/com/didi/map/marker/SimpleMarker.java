/*
 * Draws the current-location marker without a bubble. updateMarker creates it with a centred
 * compass icon or moves it, and updateMarkerAngle turns it to the compass heading. Clicks on it
 * are reported as handled.
 */
package com.didi.map.marker;

import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 没有气泡的当前位置标志，随指南针转动
 */
public class SimpleMarker extends BaseMarker {

    @Override
    public void setMarker(double lat, double lng) {
        updateMarker(lat, lng);
    }

    public void updateMarker(double lat, double lng) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("simple")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_compass));
            // Centres the icon on the coordinate instead of using the default anchor, which suits
            // an icon that rotates in place.
            options.anchor(0.5f, 0.5f);
            show(options, ANIMATION_SCALE);
        } else {
            updatePositoin(lat, lng);
        }
    }

    public void updateMarkerAngle(float angle) {
        // An angle that arrives before the marker exists is dropped and not kept for later.
        if (marker == null) {
            return;
        }
        marker.setRotateAngle(angle);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true reports the click as handled.
        return true;
    }
}

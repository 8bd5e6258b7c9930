/*
 * Draws a nearby driver for the activity business. It uses the activity icon when
 * initSpecialMarkerIcon supplies one and falls back to the taxi waterdrop icon otherwise.
 * upDateMarker creates the marker from the driver's string coordinates on the first call and moves
 * it on later calls.
 */
package com.didi.map.marker.adapter;

import com.didi.common.model.BaseDriverFactory;
import com.didi.map.marker.BaseMarker;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 活动业务的附近司机，有活动图标时用活动图标
 */
public class ActivityDriverMarker extends BaseMarker {

    @Override
    public void setMarker(double lat, double lng) {
        // A null result means no activity icon is available.
        BitmapDescriptor icon = initSpecialMarkerIcon(SPECIAL_ICON_ACTIVITY);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.taxi_map_waterdrop);
        }
        MarkerOptions options = new MarkerOptions().title("activity_driver").position(new LatLng(lat, lng)).icon(icon);
        // Appears with the alpha animation, while the other markers use the scale animation.
        show(options, ANIMATION_ALPHA);
    }

    /** lat and lng are strings; a value that does not parse throws NumberFormatException. */
    public void upDateMarker(BaseDriverFactory.BaseDriver driver) {
        // setMarker always builds new options, so it is called only while no marker exists, and
        // later updates move the existing one. A null lat or lng makes Double.parseDouble throw
        // NullPointerException.
        if (marker == null) {
            setMarker(Double.parseDouble(driver.lat), Double.parseDouble(driver.lng));
        } else {
            updatePositoin(Double.parseDouble(driver.lat), Double.parseDouble(driver.lng));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true reports the click as handled.
        return true;
    }
}

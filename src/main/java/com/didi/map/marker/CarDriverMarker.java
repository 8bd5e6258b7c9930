/*
 * Draws a nearby driver's car and moves it to each new position from a CarDriver. The normal and
 * highlighted icons come first from initSpecialMarkerIcon, with a resource icon as fallback.
 */
package com.didi.map.marker;

import com.didi.car.model.CarDriver;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 快车、专车附近司机
 */
public class CarDriverMarker extends BaseMarker {

    @Override
    public void setMarker(double lat, double lng) {
        // A server-supplied icon wins; when initSpecialMarkerIcon returns null, the water-drop
        // resource is used instead.
        BitmapDescriptor icon = initSpecialMarkerIcon(SPECIAL_ICON_NORMAL);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.specialcar_map_waterdrop);
        }
        // New options are built on every call, with no check for an existing marker; upDateMarker
        // calls this only while marker is null.
        MarkerOptions options = new MarkerOptions().title("car_driver").position(new LatLng(lat, lng)).icon(icon);
        show(options, ANIMATION_ALPHA);
    }

    /** lat and lng are strings; a value that does not parse throws NumberFormatException. */
    public void upDateMarker(CarDriver driver) {
        // The first update draws the marker; later ones only move it, so the icon set here stays
        // until upDateMarkerIcon changes it.
        if (marker == null) {
            setMarker(Double.parseDouble(driver.lat), Double.parseDouble(driver.lng));
        } else {
            updatePositoin(Double.parseDouble(driver.lat), Double.parseDouble(driver.lng));
        }
    }

    /** 服务端下发的高亮图标优先于 res */
    public void upDateMarkerIcon(int res) {
        // Before the marker is drawn there is nothing to recolour, and the call does nothing.
        if (marker == null) {
            return;
        }
        BitmapDescriptor bitmap = initSpecialMarkerIcon(SPECIAL_ICON_LIGHT);
        marker.setIcon(bitmap != null ? bitmap : BitmapDescriptorFactory.fromResource(res));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The click is consumed and no bubble is shown.
        return true;
    }
}

/*
 * Base for markers that carry a bubble. Each subclass supplies the bubble content through
 * getAdapter. A click on the marker, or on the map while the marker is not removed, shows the
 * bubble again.
 */
package com.didi.map.marker;

import com.didi.map.MapController;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

/**
 * 带气泡的标志：气泡的内容由 getAdapter 给出，点击标志或地图时重新显示
 */
public abstract class BubbleMarker extends BaseMarker {

    /** 气泡的内容，没有时不显示气泡 */
    protected abstract InfoWindowAdapter getAdapter();

    @Override
    protected void showInfoWindow() {
        // Both checks come first, so a subclass whose adapter is not built yet, or whose marker is
        // not drawn yet, puts no adapter on the map and shows nothing.
        if (getAdapter() == null || marker == null) {
            return;
        }
        // The adapter is set on the map as a whole, not on this marker, so it is set again before
        // every show; this makes the bubble use this subclass's content.
        MapController.getMap().setInfoWindowAdapter(getAdapter());
        super.showInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        showInfoWindow();
        // True reports the click as handled.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (!isRemove()) {
            showInfoWindow();
        }
    }
}

/*
 * Draws a nearby designated driver. While the marker is clickable, a tap shows a bubble with the
 * distance from the driver to the departure pin's map centre. The distance is worked out again on
 * each show, so it follows both the driver and the pin.
 */
package com.didi.map.marker;

import com.didi.common.util.Utils;
import com.didi.common.helper.ResourcesHelper;
import com.didi.ddrive.net.http.response.NearByDriveInfo;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.TextBubbleAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 附近的代驾司机。可点击时点击显示司机与出发点的距离
 */
public class DDriveDriverMarker extends BaseMarker {

    /**
     * Built on the first bubble show and reused after that.
     */
    private TextBubbleAdapter mAdapter;
    /**
     * True until updateMarkerClickStatus(false); while it is false, taps show no bubble.
     */
    private boolean isClickable = true;

    @Override
    public void setMarker(double lat, double lng) {
        // New options are built on every call; upDateMarker calls this only while marker is null.
        MarkerOptions options = new MarkerOptions().title("ddrive_driver").position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ddrive_driver_icon_fxp));
        show(options, ANIMATION_ALPHA);
    }

    public void upDateMarker(NearByDriveInfo driver) {
        if (marker == null) {
            setMarker(driver.lat, driver.lng);
        } else {
            updatePositoin(driver.lat, driver.lng);
        }
    }

    public void upDateMarkerIcon(int res) {
        if (marker == null) {
            return;
        }
        marker.setIcon(BitmapDescriptorFactory.fromResource(res));
    }

    public void updateMarkerClickStatus(boolean isClickable) {
        this.isClickable = isClickable;
        if (!isClickable) {
            // Turning clicks off also closes any open bubble, so no stale distance stays on
            // screen.
            hideInfoWindow();
        }
    }

    @Override
    protected void showInfoWindow() {
        if (marker == null) {
            return;
        }
        // Made before the map is set up so the same adapter is reused on later shows.
        if (mAdapter == null) {
            mAdapter = new TextBubbleAdapter(R.layout.pop_drive_driver_info);
        }
        // The distance is divided by 1000 and formatted; for example, 1500 becomes "1.5" before
        // Utils.getFormattedDistance.
        float meters = MapController.lineDistance(marker.getPosition(), DepartureMarker.getDepartCenterLatLng());
        mAdapter.setText(String.format(ResourcesHelper.getString(R.string.map_ddrive_driver_distance),
                Utils.getFormattedDistance(String.valueOf(meters / 1000))));
        // This class extends BaseMarker, not BubbleMarker, so it puts its own adapter on the map
        // before asking the base class to show.
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        super.showInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (isClickable) {
            showInfoWindow();
        }
        // The click is consumed even when not clickable, so a tap never falls through.
        return true;
    }
}

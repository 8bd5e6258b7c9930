/*
 * Shows the driver's position during pickup, with a bubble for the distance and the expected
 * arrival time. The icon form of setMarker creates the marker or changes its icon and moves it,
 * then shows the bubble. The two-argument setMarker and updatePosition only pass the coordinates
 * to updatePositoin. updateDistanceTime builds the adapter on first use, stores the two strings
 * and refreshes the bubble.
 */
package com.didi.map.marker;

import com.didi.map.marker.adapter.PushDistanceMarkerAdapter;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 接驾中的司机位置，气泡显示司机距离和预计到达时间
 */
public class PushDistanceMarker extends BubbleMarker {

    private PushDistanceMarkerAdapter mAdapter;

    @Override
    public void setMarker(double lat, double lng) {
        // No icon is given here, so the icon is set only by the three-argument form.
        updatePosition(lat, lng);
    }

    @Override
    public void setMarker(double lat, double lng, int res) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("push_distance")
                    .icon(BitmapDescriptorFactory.fromResource(res));
            show(options, ANIMATION_SCALE);
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(res));
            updatePositoin(lat, lng);
        }
        // Runs after every icon change and has no visibility check, unlike PushCarsMarker.
        showInfoWindow();
    }

    public void updatePosition(double lat, double lng) {
        updatePositoin(lat, lng);
    }

    public void updateDistanceTime(String distance, String time) {
        // Created on the first call, so getAdapter returns null before any distance is set.
        if (mAdapter == null) {
            mAdapter = new PushDistanceMarkerAdapter();
        }
        mAdapter.updateInfo(distance, time);
        showInfoWindow();
    }

    @Override
    protected InfoWindowAdapter getAdapter() {
        return mAdapter;
    }
}

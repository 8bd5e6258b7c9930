/*
 * Shows a compass-icon pin whose bubble displays a countdown in minutes and seconds, and lets
 * callers rotate the pin. setMarker creates or moves the pin and then shows the bubble, and that
 * step is what creates the adapter. updateData is ignored until then, and it only hands the time
 * to the adapter without redrawing the bubble.
 */
package com.didi.map.marker;

import com.didi.common.util.LogUtil;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.TimeDownMarkerAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 倒计时标志物
 */
public class TimeDownMarker extends BaseMarker {

    private TimeDownMarkerAdapter mAdapter;
    
    @Override
    public boolean onMarkerClick(Marker marker) {
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        return super.onMarkerClick(marker);
    }

    @Override
    public void setMarker(double lat, double lng) {
        // The first call creates the pin through show; later calls only move it. The bubble is
        // shown on both paths.
        if (marker == null) {
            LogUtil.d("h,m=" + lat + "," + lng);
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng))
                    .title("time_down")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_compass));
            show(options, 0);
        } else {
            updatePositoin(lat, lng);
        }
        showInfoWindow();
    }
    
    /**
     * Empty because the icon is fixed, so the resource overload does nothing.
     */
    @Override
    public void setMarker(double lat, double lng, int res) {
        
    }

    @Override
    protected void showInfoWindow() {
        if (mAdapter == null) {
            mAdapter = new TimeDownMarkerAdapter();
        }
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        super.showInfoWindow();
    }

    /**
     * Passes the time to the adapter only. The bubble shows it the next time it is drawn.
     */
    public void updateData(int minutes, int seconds) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.updateTime(minutes, seconds);
    }

    /**
     * The angle goes straight to the marker. Does nothing before the pin exists.
     */
    public void updateMarkerAngle(float angle) {
        if (marker == null) {
            return;
        }
        marker.setRotateAngle(angle);
    }
}

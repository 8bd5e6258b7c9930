/*
 * Places a location marker that carries a bubble showing how many drivers were notified and the
 * waiting progress. setMarker creates the marker or moves it and swaps its icon, and it always
 * makes the marker visible again. updateCarContent builds the adapter on first use, sets the text
 * and background, and then asks for the bubble. The showInfoWindow override shows the bubble only
 * while the marker is visible, so content set after hideMarker is kept but not displayed until the
 * next setMarker. PushTimeMarker inherits this visibility rule.
 */
package com.didi.map.marker;

import com.didi.map.marker.adapter.PushCarsMarkerAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 等待应答时发单点上的气泡：已通知司机数和等待进度
 */
public class PushCarsMarker extends BubbleMarker {

    /**
     * Stays null until the first updateCarContent, so getAdapter returns null before then.
     */
    private PushCarsMarkerAdapter mAdapter;
    /**
     * Passed to MarkerOptions.title when the marker is created; the public constructor uses
     * "push_cars".
     */
    private final String mTitle;

    public PushCarsMarker() {
        this("push_cars");
    }

    /**
     * Lets subclasses give their own title, as PushTimeMarker does with "push_time".
     */
    protected PushCarsMarker(String title) {
        mTitle = title;
    }

    @Override
    public void setMarker(double lat, double lng) {
        setMarker(lat, lng, R.drawable.ic_map_location);
    }

    /** 画出或移动标志，并取消 hideMarker 的隐藏 */
    @Override
    public void setMarker(double lat, double lng, int res) {
        // The first call creates the marker with the scale animation; later calls keep the same
        // marker and only change its icon and position.
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title(mTitle)
                    .icon(BitmapDescriptorFactory.fromResource(res));
            show(options, ANIMATION_SCALE);
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(res));
            updatePositoin(lat, lng);
        }
        // Checked again after show, so a marker that show did not create is never touched.
        if (marker != null) {
            // Undoes the setVisible(false) from hideMarker.
            marker.setVisible(true);
        }
    }

    /** 带进度条的气泡 */
    public void updateCarContent(String content) {
        updateCarContent(content, false);
    }

    /**
     * @param resetBg true 时恢复普通气泡背景并去掉进度条
     */
    public void updateCarContent(String content, boolean resetBg) {
        if (mAdapter == null) {
            mAdapter = new PushCarsMarkerAdapter();
        }
        mAdapter.updateCarTime(content);
        if (resetBg) {
            mAdapter.setDefaultBackground();
        } else {
            mAdapter.setProgressBackground();
        }
        // Goes through the override below, which does nothing while the marker is hidden.
        showInfoWindow();
    }

    public void hideMarker() {
        // Before any setMarker there is nothing to hide.
        if (marker == null) {
            return;
        }
        // Hides the bubble first so it does not stay on the map once the marker is invisible.
        hideInfoWindow();
        marker.setVisible(false);
    }

    @Override
    protected InfoWindowAdapter getAdapter() {
        return mAdapter;
    }

    /** 隐藏时不显示气泡 */
    @Override
    protected void showInfoWindow() {
        if (marker != null && marker.isVisible()) {
            super.showInfoWindow();
        }
    }
}

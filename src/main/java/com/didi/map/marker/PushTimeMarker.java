/*
 * Reuses PushCarsMarker's marker handling, title and hidden-bubble rule, but fills the bubble with
 * the driver's expected arrival time from its own adapter.
 */
package com.didi.map.marker;

import com.didi.map.marker.adapter.PushDriveTimeMarkerAdapter;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;

/**
 * 等待应答时发单点上的气泡：司机预计到达时间
 */
public class PushTimeMarker extends PushCarsMarker {

    /**
     * Hides the parent's mAdapter. updateCarContent and getAdapter are both overridden, so only
     * this adapter is ever built or returned; the parent's one-argument updateCarContent also
     * dispatches here with resetBg false.
     */
    private PushDriveTimeMarkerAdapter mAdapter;

    public PushTimeMarker() {
        super("push_time");
    }

    /**
     * @param resetBg true 时用普通气泡背景，否则去掉背景
     */
    @Override
    public void updateCarContent(String content, boolean resetBg) {
        if (mAdapter == null) {
            mAdapter = new PushDriveTimeMarkerAdapter();
        }
        mAdapter.updateCarTime(content);
        if (resetBg) {
            mAdapter.setDefaultBackground();
        } else {
            mAdapter.setProgressBackground();
        }
        // Uses the inherited override, so nothing appears while the marker is hidden.
        showInfoWindow();
    }

    @Override
    protected InfoWindowAdapter getAdapter() {
        return mAdapter;
    }
}

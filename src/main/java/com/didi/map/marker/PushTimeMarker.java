package com.didi.map.marker;

import com.didi.map.MapController;
import com.didi.map.marker.adapter.PushDriveTimeMarkerAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 等待应答时发单点上的气泡：司机预计到达时间
 */
public class PushTimeMarker extends BaseMarker {

    private PushDriveTimeMarkerAdapter mAdapter;

    @Override
    public void setMarker(double lat, double lng) {
        setMarker(lat, lng, R.drawable.ic_map_location);
    }

    /** 画出或移动标志，并取消 hideMarker 的隐藏 */
    @Override
    public void setMarker(double lat, double lng, int res) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("push_time")
                    .icon(BitmapDescriptorFactory.fromResource(res));
            show(options, ANIMATION_SCALE);
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(res));
            updatePositoin(lat, lng);
        }
        if (marker != null) {
            marker.setVisible(true);
        }
    }

    /**
     * @param resetBg true 时用普通气泡背景，否则去掉背景
     */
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
        showInfoWindow();
    }

    public void hideMarker() {
        if (marker == null) {
            return;
        }
        hideInfoWindow();
        marker.setVisible(false);
    }

    @Override
    protected void showInfoWindow() {
        if (mAdapter == null || marker == null || !marker.isVisible()) {
            return;
        }
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        super.showInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        showInfoWindow();
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (!isRemove()) {
            showInfoWindow();
        }
    }
}

/*
 * Draws the user's location with a bubble of the current address and an optional pickup estimate.
 * Each placement opens the bubble. A click on the bubble goes to address editing.
 */
package com.didi.map.marker;

import com.didi.frame.FragmentMgr;
import com.didi.map.marker.adapter.MyMarkAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 用户当前位置，气泡显示当前地址
 */
public class MyMarker extends BubbleMarker {

    private MyMarkAdapter mAdapter;

    @Override
    public void setMarker(double lat, double lng) {
        updateMarker(lat, lng);
    }

    public void updateMarker(double lat, double lng) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("my_location")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location));
            // The icon is centred on the position.
            options.anchor(0.5f, 0.5f);
            show(options, ANIMATION_SCALE);
        } else {
            updatePositoin(lat, lng);
        }
        // Opened after every placement, so a move also refreshes the bubble.
        showInfoWindow();
    }

    /** 预计接驾时间，空则只显示地址 */
    public void updateTextTime(String text) {
        // getAdapter creates the adapter when it is missing, so this works before any placement.
        getAdapter().updateEstimateTime(text == null ? "" : text);
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    /** 当前地址变化后刷新气泡 */
    public void updateMarkerAddress() {
        showInfoWindow();
    }

    /** 气泡恢复为只有地址的标题 */
    public void setMarkerTitle() {
        // An empty string clears the estimate and leaves only the address.
        updateTextTime("");
    }

    @Override
    protected MyMarkAdapter getAdapter() {
        // Since this always returns an adapter, the null check in BubbleMarker.showInfoWindow
        // never stops the show here.
        if (mAdapter == null) {
            mAdapter = new MyMarkAdapter();
        }
        return mAdapter;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        super.onInfoWindowClick(marker);
        FragmentMgr.getInstance().modifyAddress();
    }
}

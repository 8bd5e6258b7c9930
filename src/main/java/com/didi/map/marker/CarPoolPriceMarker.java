/*
 * Draws the car-pool car with a price bubble. The bubble is shown once updatePrice has built its
 * adapter, and a click on the bubble is handed to the listener set by setOnClickListener.
 */
package com.didi.map.marker;

import android.view.View;

import com.didi.common.helper.ResourcesHelper;
import com.didi.map.marker.adapter.TextBubbleAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 拼车司机位置和拼车价气泡，点击气泡交给 setOnClickListener 的监听
 */
public class CarPoolPriceMarker extends BubbleMarker {

    /**
     * Built on the first updatePrice call; until then getAdapter returns null and the bubble stays
     * hidden.
     */
    private TextBubbleAdapter mAdapter;
    /**
     * Optional; when it is null, a click on the bubble only does what the base class does.
     */
    private View.OnClickListener mClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void setMarker(double lat, double lng) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("carpool_price")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_map_waterdrop));
            show(options, ANIMATION_SCALE);
        } else {
            updatePositoin(lat, lng);
        }
        // Called after every placement. Before the first updatePrice, the adapter is null and
        // BubbleMarker.showInfoWindow returns early.
        showInfoWindow();
    }

    public void updatePrice(String price, String scale) {
        if (mAdapter == null) {
            mAdapter = new TextBubbleAdapter(R.layout.taxi_carpoolprice_layout);
        }
        // The string resource takes two arguments, price first and then scale.
        mAdapter.setText(String.format(ResourcesHelper.getString(R.string.car_pool_price), price, scale));
        // Shown again at once, so the new price appears even if the bubble was already open.
        showInfoWindow();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        super.onInfoWindowClick(marker);
        if (mClickListener != null) {
            // The listener receives the adapter's window view as the clicked view.
            mClickListener.onClick(mAdapter.getWindow());
        }
    }

    @Override
    protected InfoWindowAdapter getAdapter() {
        return mAdapter;
    }
}

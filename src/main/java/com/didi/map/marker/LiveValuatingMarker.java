/*
 * Shows the car during a trip, with a bubble of the live fee. Each of the three updateData forms
 * formats its own data and hands the text to updateText, which builds the adapter on demand and
 * shows the bubble unless the marker is removed.
 */
package com.didi.map.marker;

import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.common.helper.ResourcesHelper;
import com.didi.ddrive.eventbus.event.DrivingFeeEvent;
import com.didi.map.marker.adapter.TextBubbleAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 行程中的实时计费：车辆位置和当前费用气泡
 */
public class LiveValuatingMarker extends BubbleMarker {

    private TextBubbleAdapter mAdapter;

    @Override
    public void setMarker(double lat, double lng) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("live_valuating")
                    .icon(BitmapDescriptorFactory.fromResource(getBearingIcon()));
            // The icon is centred on the position.
            options.anchor(0.5f, 0.5f);
            show(options, ANIMATION_SCALE);
        } else {
            // Later calls only move the car; placing it does not open the bubble.
            updatePositoin(lat, lng);
        }
    }

    public void updateData(CarOrderRealtimeCount count) {
        // The fee string resource is filled with count.fee.
        updateText(String.format(ResourcesHelper.getString(R.string.map_current_fee), String.valueOf(count.fee)));
    }

    public void updateData(CarOrderNewRealtimeCount count) {
        // The same resource, filled with totalFee.
        updateText(String.format(ResourcesHelper.getString(R.string.map_current_fee), String.valueOf(count.totalFee)));
    }

    public void updateData(DrivingFeeEvent event) {
        // The drive-fee resource takes the distance first and then the fee.
        updateText(String.format(ResourcesHelper.getString(R.string.map_drive_fee), String.valueOf(event.distance),
                String.valueOf(event.fee)));
    }

    private void updateText(String text) {
        if (mAdapter == null) {
            mAdapter = new TextBubbleAdapter(R.layout.map_live_valuate_pop);
        }
        mAdapter.setText(text);
        // A removed marker keeps the text but opens no bubble.
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    @Override
    protected InfoWindowAdapter getAdapter() {
        return mAdapter;
    }
}

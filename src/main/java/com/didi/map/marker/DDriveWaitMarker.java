/*
 * Shows a designated driver's car while the driver waits for the passenger, with a bubble of wait
 * time and wait fee. Placing the marker never opens the bubble; updateData fills the text and
 * shows it.
 */
package com.didi.map.marker;

import com.didi.common.helper.ResourcesHelper;
import com.didi.ddrive.eventbus.event.DriverWaitingFeeEvent;
import com.didi.map.marker.adapter.TextBubbleAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 代驾司机到达后的等候计费：司机位置和等候时间、等候费气泡
 */
public class DDriveWaitMarker extends BubbleMarker {

    /**
     * Null until the first updateData; before that, BubbleMarker shows no bubble.
     */
    private TextBubbleAdapter mAdapter;

    @Override
    public void setMarker(double lat, double lng) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("ddrive_wait")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ddrive_driver_icon_fxp));
            show(options, ANIMATION_SCALE);
        } else {
            updatePositoin(lat, lng);
        }
    }

    /** 等候时间按分钟显示，不足一分钟按一分钟 */
    public void updateData(DriverWaitingFeeEvent event) {
        if (mAdapter == null) {
            mAdapter = new TextBubbleAdapter(R.layout.map_drive_wait_pop);
        }
        // The division rounds up: waitTime 61 gives 2, 60 gives 1, and 0 gives 0.
        long minutes = (event.waitTime + 59) / 60;
        mAdapter.setText(String.format(ResourcesHelper.getString(R.string.map_drive_wait_fee), minutes,
                String.valueOf(event.waitFee)));
        // A removed marker keeps the new text but opens no bubble.
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    @Override
    protected InfoWindowAdapter getAdapter() {
        return mAdapter;
    }
}

/*
 * Draws the car of a driver who is on the way. It turns to the initial direction, then to the last
 * direction of each track it is given, and moves along that track. Its bubble shows text or the
 * current fee, and a click on the bubble goes to the listener. The marker is drawn in the
 * constructor, so every later call works on an existing marker.
 */
package com.didi.map.marker;

import android.view.View;

import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.Driver;
import com.didi.common.model.LocationInfo;
import com.didi.map.marker.adapter.TextBubbleAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 接驾中的司机车辆：沿推送的轨迹移动，气泡显示距离、费用等文字，点击气泡交给监听
 */
public class DriverArrivalMarker extends BubbleMarker {

    private TextBubbleAdapter mAdapter;
    private View.OnClickListener mClickListener;
    /**
     * Read by setMarker for the first drawing and updated by addMovePath.
     */
    private float mDirection;

    public DriverArrivalMarker(LatLng latLng) {
        // Without a direction, the car starts facing angle 0.
        this(latLng, 0f);
    }

    public DriverArrivalMarker(LatLng latLng, float direction) {
        // Must be set before setMarker, which reads it for the rotation.
        mDirection = direction;
        setMarker(latLng.latitude, latLng.longitude);
    }

    @Override
    public void setMarker(double lat, double lng) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("driver_arrival")
                    .icon(BitmapDescriptorFactory.fromResource(getBearingIcon())).rotateAngle(mDirection);
            // The icon is centred on the position.
            options.anchor(0.5f, 0.5f);
            show(options, ANIMATION_ALPHA);
        } else {
            // Later calls only move the car; the rotation stays as it is.
            updatePositoin(lat, lng);
        }
    }

    /**
     * The car passes the driver's track points in order and turns to the last direction. Points are
     * read the same way as the first one, y then x.
     */
    public void addMovePath(Driver driver) {
        // Does nothing before the marker exists or when the track is empty or missing.
        if (marker == null || driver.locationInfo == null || driver.locationInfo.isEmpty()) {
            return;
        }
        List<LatLng> path = new ArrayList<LatLng>();
        for (LocationInfo info : driver.locationInfo) {
            path.add(new LatLng(info.y, info.x));
        }
        // Example: with three track points, the rotation is set to the third point's direction
        // before the move starts.
        mDirection = (float) driver.locationInfo.get(driver.locationInfo.size() - 1).direction;
        marker.setRotateAngle(mDirection);
        moveAlong(path);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void updateCarContent(String content) {
        if (mAdapter == null) {
            // Built on the first text; until then the base class shows no bubble.
            mAdapter = new TextBubbleAdapter(R.layout.layout_driver_runing_bubble);
        }
        mAdapter.setText(content);
        showInfoWindow();
    }

    public void updateCarContent(CarOrderRealtimeCount count) {
        // The fee string resource is filled with count.fee.
        updateCarContent(String.format(ResourcesHelper.getString(R.string.map_current_fee), String.valueOf(count.fee)));
    }

    public void updateCarContent(CarOrderNewRealtimeCount count) {
        // The same resource, filled with totalFee from the newer count type.
        updateCarContent(String.format(ResourcesHelper.getString(R.string.map_current_fee),
                String.valueOf(count.totalFee)));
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

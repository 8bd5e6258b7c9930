/*
 * Shows the fare hint for the DDrive estimate as a pin whose bubble opens
 * DDriveEstimatePriceActivity when tapped. setMarker creates the pin or swaps its icon, then makes
 * it visible, moves it and shows the bubble. showInfoWindow creates the adapter, so updateTextFare
 * and setWindowUnClick are ignored before the first setMarker. The bubble click has no business or
 * city checks; only isUnClick blocks it.
 */
package com.didi.map.marker;

import android.content.Intent;

import com.didi.common.base.BaseApplication;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.model.MarkerFare;
import com.didi.common.util.TraceLog;
import com.didi.ddrive.ui.activity.DDriveEstimatePriceActivity;
import com.didi.frame.MainActivity;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.TextSimpleFareMarkerAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 代驾车费提示marker
 */
public class TextSimpleFareMarker extends BaseMarker {

    private TextSimpleFareMarkerAdapter mAdapter;

    /**
     * When true, onInfoWindowClick returns before logging or opening anything.
     */
    private boolean isUnClick;

    @Override
    public void onMapClick(LatLng latLng) {
        // 点击地图空白处，如果并没有消失，显示提示框
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Other markers replace the map's adapter, so this marker's adapter is installed again
        // before the tap is handled.
        MapController.getMap().setInfoWindowAdapter(mAdapter);

        return super.onMarkerClick(marker);
    }

    @Override
    public void setMarker(double lat, double lng) {
        setMarker(lat, lng, R.drawable.ic_map_location);
    }

    @Override
    public void setMarker(double lat, double lng, int res) {
        // The first call creates the pin through show; later calls only swap the icon.
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng))
                    .title("text_fare").icon(BitmapDescriptorFactory.fromResource(res));
            show(options, 0);
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(res));
        }
        marker.setVisible(true);
        // The position is set directly on the marker on both paths, and visibility is restored in
        // case hideMarker ran.
        marker.setPosition(new LatLng(lat, lng));
        showInfoWindow();
    }

    public void hideMarker() {
        // Runs on the UI thread after 500 ms, and checks the marker again because it may have been
        // removed in the meantime.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (marker != null) {
                    MapController.getMap().setInfoWindowStillVisible(true);
                    marker.setVisible(false);
                }
            }
        }, 500);
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        if (isUnClick) {
            return;
        }
        // The event is logged only when the bubble is clickable, just before the estimate screen
        // opens from the application context with FLAG_ACTIVITY_NEW_TASK.
        TraceLog.addLog("pdjxcalldj_03_ck");
        Intent intent = new Intent(MainActivity.getActivity(), DDriveEstimatePriceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("display_type", DDriveEstimatePriceActivity.FROM_DDRIVE);
        BaseApplication.getAppContext().startActivity(intent);
        MainActivity.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        super.onInfoWindowClick(marker);
    }

    @Override
    protected void showInfoWindow() {
        if (mAdapter == null) {
            mAdapter = new TextSimpleFareMarkerAdapter();
        }
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        super.showInfoWindow();
    }

    public void updateTextFare(MarkerFare fare) {
        if (null == marker || null == mAdapter) {
            return;
        }
        mAdapter.updateFare(fare);
        showInfoWindow();
    }

    public void setWindowUnClick(boolean isUnClick) {
        // Ignored until the pin and adapter exist. Otherwise it toggles the arrow, stores the flag
        // and redraws the bubble.
        if (marker == null || mAdapter == null) {
            return;
        }
        if (isUnClick) {
            mAdapter.hideArrow();
        } else {
            mAdapter.showArrow();
        }
        this.isUnClick = isUnClick;
        showInfoWindow();
    }
}

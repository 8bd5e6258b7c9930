/*
 * Draws a marker with a text bubble. Only the four-argument setMarker draws the marker and sets
 * the text; the other placement calls only move an existing marker. The marker type, set
 * beforehand, decides whether the icon is centred on the position.
 */
package com.didi.map.marker;

import com.didi.map.marker.adapter.TextBubbleAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap.InfoWindowAdapter;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 带提示文字的标志：定位中的当前位置（类型 0），或已到达的司机（其他类型）
 */
public class LoadingMarker extends BubbleMarker {

    /** 当前位置，图标中心对准位置并随指南针转动 */
    public static final int TYPE_LOCATION = 0;

    private TextBubbleAdapter mAdapter;
    /**
     * Must be set before the first draw; a change afterwards does not move the anchor.
     */
    private int mMarkerType = TYPE_LOCATION;

    public void setMarkerType(int markerType) {
        mMarkerType = markerType;
    }

    @Override
    public void setMarker(double lat, double lng) {
        // This only moves the marker; before the four-argument form has run, nothing is drawn.
        updateMarker(lat, lng);
    }

    /**
     * A marker already drawn keeps its icon and only moves; content always replaces the text.
     */
    public void setMarker(double lat, double lng, String content, int res) {
        if (mAdapter == null) {
            mAdapter = new TextBubbleAdapter(R.layout.loading_pop);
        }
        // The text is replaced on every call, even when the marker only moves.
        mAdapter.setText(content);
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("loading")
                    .icon(BitmapDescriptorFactory.fromResource(res));
            if (mMarkerType == TYPE_LOCATION) {
                // Other types keep the default anchor.
                options.anchor(0.5f, 0.5f);
            }
            show(options, ANIMATION_SCALE);
        } else {
            // Here res is ignored, and the first icon stays.
            updatePositoin(lat, lng);
        }
        showInfoWindow();
    }

    public void updateMarker(double lat, double lng) {
        updatePositoin(lat, lng);
    }

    public void updateMarkerAngle(float angle) {
        if (marker == null) {
            return;
        }
        // Turns the icon, for example to follow a compass reading.
        marker.setRotateAngle(angle);
    }

    @Override
    protected InfoWindowAdapter getAdapter() {
        return mAdapter;
    }
}

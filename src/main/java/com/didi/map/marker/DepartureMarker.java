/*
 * Keeps the departure pin at the centre of the map. Scroll callbacks move the pin to the camera
 * target and hide its bubble. When the map settles, the pin moves to the centre again and the drag
 * listener is asked whether it starts a lookup; if not, the bubble comes back unchanged. The
 * bubble's content (guide text, estimate time) lives in one adapter that several methods build on
 * demand, so text set before the map exists is kept.
 */
package com.didi.map.marker;

import com.didi.frame.FragmentMgr;
import com.didi.map.IMapDragListener;
import com.didi.map.MapController;
import com.didi.map.MapDragListener;
import com.didi.map.marker.adapter.DepartureMarkerAdapter;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;

/**
 * 出发点地图钉。The pin stands at the middle of the map view: a drag moves the map under it, and
 * when the map is stable the pin takes the new centre and the drag listener is asked whether to
 * look up the place there.
 */
public class DepartureMarker extends BaseMarker {

    /**
     * Length of the jump played by startAnimation.
     */
    private static final int JUMP_DURATION = 300;

    /**
     * Holds the guide and estimate-time text; every method that needs it creates it when it is
     * null.
     */
    private DepartureMarkerAdapter mAdapter;
    /**
     * Receives touch events and the stable-map callback; when it is null, a settled map always
     * shows the bubble again.
     */
    private IMapDragListener mDragListener;

    /** 地图中心，即出发点地图钉所指的位置 */
    public static LatLng getDepartCenterLatLng() {
        // Without a map there is no camera, so the device location stands in as the centre.
        if (MapController.getMap() == null) {
            return LocationController.getInstance().getLatLng();
        }
        return MapController.getMap().getCameraPosition().target;
    }

    /** 地图钉在地图上的纵坐标，像素 */
    public static int getDepartCenterY() {
        // Half the map view's height, on the assumption that the pin sits in the middle
        // vertically; this needs the map to exist.
        return MapController.getMap().getMapView().getHeight() / 2;
    }

    public void setMapDragListener(IMapDragListener listener) {
        mDragListener = listener;
    }

    @Override
    public void setMarker(double lat, double lng) {
        // The plain form always opens the bubble.
        setMarker(lat, lng, true);
    }

    /**
     * The first call draws the pin, later calls move it; isShowInfoWindow false leaves the bubble
     * until the address is known.
     */
    public void setMarker(double lat, double lng, boolean isShowInfoWindow) {
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title("departure")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.departure_map_icon));
            show(options, ANIMATION_SCALE);
        } else {
            updatePositoin(lat, lng);
        }
        // With false, the bubble stays shut until a later show.
        if (isShowInfoWindow) {
            showInfoWindow();
        }
    }

    public void updateMarker(double lat, double lng) {
        setMarker(lat, lng, true);
    }

    @Override
    protected void showInfoWindow() {
        // The adapter is created before the map check, so text set while the map is missing is
        // kept for a later show.
        if (mAdapter == null) {
            mAdapter = new DepartureMarkerAdapter();
        }
        if (MapController.getMap() == null) {
            return;
        }
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        super.showInfoWindow();
    }

    /** 首次加载时的出发点引导，替代气泡内容直到地图被触摸 */
    public void showFirstGuid(String departName) {
        if (mAdapter == null) {
            mAdapter = new DepartureMarkerAdapter();
        }
        // A non-null name makes the adapter show the guide; hideFirstGuid passes null to clear it.
        mAdapter.setGuide(departName);
        showInfoWindow();
    }

    public void hideFirstGuid() {
        // Nothing happens when there is no guide, so a touch with no guide causes no extra redraw.
        if (mAdapter == null || !mAdapter.hasGuide()) {
            return;
        }
        mAdapter.setGuide(null);
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    /** 预计接驾时间等提示，空则不显示 */
    public void updateTextTime(String text) {
        if (mAdapter == null) {
            mAdapter = new DepartureMarkerAdapter();
        }
        // Null becomes an empty string, which the adapter treats as no estimate.
        mAdapter.updateEstimateTime(text == null ? "" : text);
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    /** 地图稳定后地图钉跳一下 */
    public void startAnimation() {
        if (marker == null) {
            return;
        }
        // Scales from 1 to 1.2 on both axes, so the pin grows by a fifth.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f);
        animation.setDuration(JUMP_DURATION);
        marker.setAnimation(animation);
        // No listener is set for the end of the jump.
        marker.setAnimationListener(null);
        marker.startAnimation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        showInfoWindow();
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        super.onInfoWindowClick(marker);
        // A click on the bubble goes to address editing.
        FragmentMgr.getInstance().modifyAddress();
    }

    @Override
    public void onMapTouchEvent(int event) {
        // Touch events go only to the drag listener; the pin itself does nothing with them.
        if (mDragListener != null) {
            mDragListener.onMapTouchEvent(event);
        }
    }

    @Override
    public void onMapScroll() {
        // The shared flag records that the map moved. The bubble is hidden while the map scrolls
        // and the pin follows the centre.
        MapDragListener.isMoved = true;
        hideInfoWindow();
        LatLng center = getDepartCenterLatLng();
        updatePositoin(center.latitude, center.longitude);
    }

    @Override
    public void onMapStable() {
        LatLng center = getDepartCenterLatLng();
        updatePositoin(center.latitude, center.longitude);
        // The listener's return value tells whether it started a lookup, which will refresh the
        // bubble later.
        boolean requested = mDragListener != null && mDragListener.onMapStable();
        // 没有新的请求时气泡内容不变，直接显示
        if (!requested && !isRemove()) {
            showInfoWindow();
        }
    }
}

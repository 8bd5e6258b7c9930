/*
 * Sends map events to BaseMarker objects keyed by their map Marker. Clicks and info-window events
 * go to the one marker hit, while map clicks and gestures go to every registered marker that is
 * still on the map. Markers add and remove themselves. Entries whose Marker was removed elsewhere
 * are pruned during the next broadcast.
 */
package com.didi.map.listener;

import android.view.MotionEvent;

import com.didi.map.marker.BaseMarker;
import com.didi.soso.location.LocationViewHelper;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 地图的唯一监听（见 MapController.resetListener）：把点击交给被点中的标志物，把手势交给所有已画出的标志物。
 * isMoving is true from a touch down until the map is stable again, or until the up of a touch
 * that did not move the map.
 */
public class MapListener implements TencentMap.OnMarkerClickListener, TencentMap.OnMarkerDragListener,
        TencentMap.OnInfoWindowClickListener, TencentMap.OnMapClickListener, TencentMapGestureListener {

    /**
     * A concurrent map, so getBaseMarkers can remove stale entries while it iterates without a
     * ConcurrentModificationException.
     */
    private final Map<Marker, BaseMarker> mMarkers = new ConcurrentHashMap<Marker, BaseMarker>();
    private Marker mCurrentMarker;
    private boolean isMoving = false;
    private boolean isScrolled = false;

    public void addMarkerListener(Marker marker, BaseMarker baseMarker) {
        mMarkers.put(marker, baseMarker);
    }

    public void removeMarkerListener(Marker marker) {
        mMarkers.remove(marker);
        // Clears the current marker when that same marker is removed, so info-window taps are not
        // sent to a marker that is gone.
        if (mCurrentMarker == marker) {
            mCurrentMarker = null;
        }
    }

    /** 当前打开气泡的标志物 */
    public Marker getCurrentMarker() {
        return mCurrentMarker;
    }

    public void setCurrentMarker(Marker marker) {
        mCurrentMarker = marker;
    }

    public boolean isMoving() {
        return isMoving;
    }

    /** Markers taken off the map directly (e.g. faded hot markers) are dropped here. */
    private List<BaseMarker> getBaseMarkers() {
        List<BaseMarker> baseMarkers = new ArrayList<BaseMarker>();
        for (Map.Entry<Marker, BaseMarker> entry : mMarkers.entrySet()) {
            // Pruning happens only here, during a broadcast. onMarkerClick and onInfoWindowClick
            // look entries up directly and may still find a removed marker.
            if (entry.getKey().isRemoved()) {
                mMarkers.remove(entry.getKey());
            } else {
                baseMarkers.add(entry.getValue());
            }
        }
        return baseMarkers;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Becomes current even when it is not registered. The click then returns false because
        // there is no BaseMarker.
        mCurrentMarker = marker;
        BaseMarker baseMarker = mMarkers.get(marker);
        return baseMarker != null && baseMarker.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        BaseMarker baseMarker = mMarkers.get(marker);
        if (baseMarker != null) {
            baseMarker.onInfoWindowClick(marker);
        }
    }

    @Override
    public void onInfoWindowClickLocation(int x, int y, int width, int density) {
        // Tap positions go to the current marker, which is set by a marker click or
        // BaseMarker.showInfoWindow.
        BaseMarker baseMarker = mCurrentMarker == null ? null : mMarkers.get(mCurrentMarker);
        if (baseMarker != null) {
            baseMarker.onInfoWindowClickLocation(x, y, width, density);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A click on empty map clears the current marker before the markers are told about it.
        mCurrentMarker = null;
        for (BaseMarker baseMarker : getBaseMarkers()) {
            baseMarker.onMapClick(latLng);
        }
    }

    /** 标志物不可拖动 */
    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public boolean onDown(float x, float y) {
        isMoving = true;
        // Reset on each down, so onUp can tell a plain tap from a drag.
        isScrolled = false;
        for (BaseMarker baseMarker : getBaseMarkers()) {
            baseMarker.onMapTouchEvent(MotionEvent.ACTION_DOWN);
        }
        return false;
    }

    @Override
    public boolean onScroll(float distanceX, float distanceY) {
        isScrolled = true;
        for (BaseMarker baseMarker : getBaseMarkers()) {
            baseMarker.onMapScroll();
        }
        // 地图被拖离后显示回到当前位置的按钮
        LocationViewHelper.showLocation();
        return false;
    }

    @Override
    public boolean onUp(float x, float y) {
        // A drag leaves isMoving true until onMapStable, while a tap with no scroll ends it here.
        if (!isScrolled) {
            isMoving = false;
        }
        for (BaseMarker baseMarker : getBaseMarkers()) {
            baseMarker.onMapTouchEvent(MotionEvent.ACTION_UP);
        }
        return false;
    }

    @Override
    public void onMapStable() {
        // Ends the moving state for both drags and programmatic camera moves, then tells every
        // marker.
        isMoving = false;
        for (BaseMarker baseMarker : getBaseMarkers()) {
            baseMarker.onMapStable();
        }
    }

    @Override
    public boolean onSingleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onFling(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }
}

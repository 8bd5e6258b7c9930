// Stand-in for the Tencent map SDK (a renderer, not rebuilt): the map of one MapView. It holds the
// camera, markers, polylines, the info window and the listeners the code gives it and gives them
// back; camera changes end at once, then the callback and the gesture listener's
// onMapStable are told on the main looper. Camera math is Web Mercator (see Projection).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TencentMap {

    public static final int MAX_ZOOM_LEVEL = 20;
    public static final int MIN_ZOOM_LEVEL = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);

        /** Where the window was hit: x, y inside it and its width in pixels, and the screen density. */
        void onInfoWindowClickLocation(int x, int y, int width, int density);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Gives the view shown above a marker, and the one shown while it is pressed (may be null). */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoWindowPressState(Marker marker);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final InfoWindowAnimationManager infoWindowAnimationManager = new InfoWindowAnimationManager();
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();

    private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 11, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private TencentMapGestureListener gestureListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private boolean infoWindowStillVisible;

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public View getMapView() {
        return mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public InfoWindowAnimationManager getInfoWindowAnimationManager() {
        return infoWindowAnimationManager;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public synchronized CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        final boolean moved = setCamera(update.apply(this));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                if (moved) {
                    notifyStable();
                }
            }
        });
    }

    /** Values left NaN or null keep the current camera; zoom stays within the map's levels. */
    private boolean setCamera(CameraPosition next) {
        synchronized (this) {
            LatLng target = next.target == null ? camera.target : next.target;
            float zoom = Float.isNaN(next.zoom) ? camera.zoom : next.zoom;
            zoom = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoom));
            float tilt = Float.isNaN(next.tilt) ? camera.tilt : Math.max(0, Math.min(45, next.tilt));
            float bearing = Float.isNaN(next.bearing) ? camera.bearing : ((next.bearing % 360) + 360) % 360;
            CameraPosition old = camera;
            camera = new CameraPosition(target, zoom, tilt, bearing);
            if (old.target.equals(target) && old.zoom == zoom && old.tilt == tilt && old.bearing == bearing) {
                return false;
            }
        }
        refresh();
        return true;
    }

    /** A drag on the map view: the camera follows the finger by dx, dy pixels. */
    void scrollBy(float dx, float dy) {
        setCamera(CameraUpdateFactory.scrollBy(dx, dy).apply(this));
    }

    void notifyStable() {
        if (gestureListener != null) {
            gestureListener.onMapStable();
        }
    }

    /** The zoom at which the two points just fit into the map view, or -1 without two points. */
    public float getZoomToSpanLevel(LatLng one, LatLng other) {
        if (one == null || other == null) {
            return -1;
        }
        return fitZoom(Math.abs(Projection.worldX(one.longitude) - Projection.worldX(other.longitude)),
                Math.abs(Projection.worldY(one.latitude) - Projection.worldY(other.latitude)),
                getViewWidth(), getViewHeight());
    }

    /**
     * The zoom at which the box from southwest to northeast fits into the map view less the
     * padding; with a center, the box is fitted around that center.
     */
    public float calcuteZoomToSpanLevel(int left, int top, int right, int bottom, LatLng southwest,
                                        LatLng northeast, LatLng center) {
        if (southwest == null || northeast == null) {
            return getCameraPosition().zoom;
        }
        double west = Projection.worldX(southwest.longitude);
        double east = Projection.worldX(northeast.longitude);
        double north = Projection.worldY(northeast.latitude);
        double south = Projection.worldY(southwest.latitude);
        double width = east - west;
        double height = south - north;
        if (center != null) {
            double x = Projection.worldX(center.longitude);
            double y = Projection.worldY(center.latitude);
            width = 2 * Math.max(Math.abs(x - west), Math.abs(east - x));
            height = 2 * Math.max(Math.abs(y - north), Math.abs(south - y));
        }
        return fitZoom(width, height, getViewWidth() - left - right, getViewHeight() - top - bottom);
    }

    float fitZoom(double worldWidth, double worldHeight, int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        double scale = Math.min(worldWidth > 0 ? width / worldWidth : Double.MAX_VALUE,
                worldHeight > 0 ? height / worldHeight : Double.MAX_VALUE);
        double zoom = Math.log(scale) / Math.log(2);
        return (float) Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoom));
    }

    /** The map view's size, or the screen's before the view is laid out. */
    int getViewWidth() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : getDisplayMetrics().widthPixels;
    }

    int getViewHeight() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : getDisplayMetrics().heightPixels;
    }

    DisplayMetrics getDisplayMetrics() {
        return mapView.getResources().getDisplayMetrics();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    List<Polyline> getPolylines() {
        return polylines;
    }

    /** Takes a removed marker or polyline off the map (called by them). */
    public void removeOverlay(Object overlay) {
        if (overlay == infoWindowMarker) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.remove(overlay);
        polylines.remove(overlay);
        refresh();
    }

    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        polylines.clear();
        refresh();
    }

    /** Redraws the map view, from any thread. */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mapView.requestLayout();
            mapView.invalidate();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Shows the adapter's window for the marker in place of the one shown (called by Marker); from
     * another thread it is shown on the main looper.
     */
    public void showInfoWindow(final Marker marker) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInfoWindow(marker);
                }
            });
            return;
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            return;
        }
        infoWindowMarker = marker;
        mapView.setInfoWindow(window);
    }

    public void hideInfoWindow(final Marker marker) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideInfoWindow(marker);
                }
            });
            return;
        }
        if (infoWindowMarker != null && infoWindowMarker == marker) {
            infoWindowMarker = null;
            mapView.setInfoWindow(null);
        }
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** While set, hiding a marker leaves its info window on the map. */
    public void setInfoWindowStillVisible(boolean stillVisible) {
        infoWindowStillVisible = stillVisible;
    }

    public boolean isInfoWindowStillVisible() {
        return infoWindowStillVisible;
    }

    /** A tap on a marker: the listener may take it, else the marker's info window opens. */
    void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    void clickInfoWindow(int x, int y, int width) {
        if (infoWindowClickListener != null && infoWindowMarker != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            infoWindowClickListener.onInfoWindowClickLocation(x, y, width,
                    Math.max(1, Math.round(getDisplayMetrics().density)));
        }
    }

    /** A tap on the map itself closes the info window, then tells the listener. */
    void clickMap(LatLng latLng) {
        hideInfoWindow(infoWindowMarker);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListener = listener;
    }

    TencentMapGestureListener getGestureListener() {
        return gestureListener;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setLogoVisible(boolean visible) {
    }

    public void setLogoAnchor(int anchor) {
    }

    public void setLogoBottomMargin(int margin) {
    }

    /** Draws the map view into a bitmap and hands it to the handler in Message.obj. */
    public void getScreenShot(final Handler handler, final Bitmap.Config config) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(getViewWidth(), getViewHeight(), config);
                mapView.draw(new Canvas(bitmap));
                handler.sendMessage(Message.obtain(handler, 0, bitmap));
            }
        });
    }
}

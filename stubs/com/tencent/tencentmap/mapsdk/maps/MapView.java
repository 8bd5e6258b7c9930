// Stand-in for the Tencent map SDK (a renderer, not rebuilt): a view that holds one TencentMap and
// draws it plainly (a background, the polylines as lines, the markers as their icons, the info
// window as the adapter's view above its marker). Touches become the map's gestures: a drag moves
// the camera, a tap hits the info window, a marker or the map.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.List;

public class MapView extends FrameLayout {

    private static final int[] LINE_COLORS = {0xFF3C8CE7, 0xFF2FB36B};

    private final TencentMap map = new TencentMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public TencentMap getMap() {
        return map;
    }

    /** Nothing renders in the background, so the lifecycle calls only redraw on return. */
    public void onStart() {
        map.refresh();
    }

    public void onResume() {
        map.refresh();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.clear();
    }

    void setInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Sets the info window just above its marker's icon. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.getInfoWindowMarker();
        if (infoWindow == null || marker == null || marker.getPosition() == null) {
            return;
        }
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
        int iconTop = point.y - (icon == null ? 0 : (int) (icon.getHeight() * marker.getAnchorV()));
        int width = infoWindow.getMeasuredWidth();
        int height = infoWindow.getMeasuredHeight();
        infoWindow.layout(point.x - width / 2, iconTop - height, point.x - width / 2 + width, iconTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.getPolylines()) {
            paint.setStrokeWidth(polyline.getWidth() > 0 ? polyline.getWidth() : 6 * getResources().getDisplayMetrics().density);
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                Point a = map.getProjection().toScreenLocation(points.get(i - 1));
                Point b = map.getProjection().toScreenLocation(points.get(i));
                paint.setColor(polyline.getColor() != 0 ? polyline.getColor()
                        : LINE_COLORS[Math.abs(polyline.getColorType(i - 1)) % LINE_COLORS.length]);
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            if (icon == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, paint);
                continue;
            }
            canvas.save();
            canvas.rotate(marker.getRotateAngle(), point.x, point.y);
            canvas.drawBitmap(icon, point.x - icon.getWidth() * marker.getAnchorU(),
                    point.y - icon.getHeight() * marker.getAnchorV(), paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TencentMapGestureListener gestures = map.getGestureListener();
        float x = event.getX();
        float y = event.getY();
        // Only one finger is followed here: a second pointer falls to the default case, so a pinch
        // neither zooms nor rotates the camera, unlike the Tencent map, which zooms on a pinch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                if (gestures != null) {
                    gestures.onDown(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    map.scrollBy(lastX - x, lastY - y);
                    if (gestures != null) {
                        gestures.onScroll(lastX - x, lastY - y);
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (gestures != null) {
                    gestures.onUp(x, y);
                }
                if (dragging) {
                    map.notifyStable();
                } else {
                    tap(x, y, gestures);
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y, TencentMapGestureListener gestures) {
        if (gestures != null) {
            gestures.onSingleTap(x, y);
        }
        if (infoWindow != null && x >= infoWindow.getLeft() && x < infoWindow.getRight()
                && y >= infoWindow.getTop() && y < infoWindow.getBottom()) {
            map.clickInfoWindow((int) x - infoWindow.getLeft(), (int) y - infoWindow.getTop(), infoWindow.getWidth());
            return;
        }
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && marker.getPosition() != null && iconRect(marker).contains((int) x, (int) y)) {
                map.clickMarker(marker);
                return;
            }
        }
        map.clickMap(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
    }

    private Rect iconRect(Marker marker) {
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
        int width = icon == null ? 32 : icon.getWidth();
        int height = icon == null ? 32 : icon.getHeight();
        int left = (int) (point.x - width * marker.getAnchorU());
        int top = (int) (point.y - height * marker.getAnchorV());
        return new Rect(left, top, left + width, top + height);
    }
}

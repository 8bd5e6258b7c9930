/*
 * Draws a nearby driver from pushed Driver data, facing the first track point's direction. Updates
 * either jump to the first point or pass along every point. removeWithAnimation fades the marker
 * out and removes it only if no other marker has replaced it meanwhile.
 */
package com.didi.map.marker;

import com.didi.common.model.Driver;
import com.didi.common.model.LocationInfo;
import com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 长连接推送的附近司机，车头朝向司机的方向。位置取 locationInfo，y 为纬度、x 为经度
 */
public class DriverMarker extends BaseMarker {

    /**
     * Length of the fade before removal.
     */
    private static final int FADE_DURATION = 500;

    @Override
    public void setMarker(double lat, double lng) {
        // New options are built on every call; updateMarker calls this only while marker is null.
        MarkerOptions options = new MarkerOptions().title("near_driver").position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromResource(getBearingIcon()));
        options.anchor(0.5f, 0.5f);
        show(options, ANIMATION_ALPHA);
    }

    /**
     * A driver without a location keeps its marker as it is. With isAnimate the car passes every
     * track point; otherwise it jumps to the first.
     */
    public void updateMarker(Driver driver, boolean isAnimate) {
        if (driver.locationInfo == null || driver.locationInfo.isEmpty()) {
            return;
        }
        LocationInfo first = driver.locationInfo.get(0);
        if (marker == null) {
            // The first placement uses only the first point; the other points are ignored.
            setMarker(first.y, first.x);
        } else if (isAnimate) {
            List<LatLng> path = new ArrayList<LatLng>();
            for (LocationInfo info : driver.locationInfo) {
                path.add(new LatLng(info.y, info.x));
            }
            moveAlong(path);
        } else {
            // Without animation, points after the first are ignored.
            updatePositoin(first.y, first.x);
        }
        // Checked again because the first branch relies on show to create the marker.
        if (marker != null) {
            // The rotation always comes from the first point, even when the animated path ends
            // elsewhere.
            marker.setRotateAngle((float) first.direction);
        }
    }

    /** 渐隐后移除 */
    public void removeWithAnimation() {
        if (marker == null) {
            return;
        }
        // The fading marker is captured, so a marker drawn later is not confused with it.
        final Marker fading = marker;
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_DURATION);
        fading.setAnimation(animation);
        fading.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // Removes only if the field still holds the faded marker; if a new marker was
                // drawn during the fade, it stays.
                if (marker == fading) {
                    remove();
                }
            }
        });
        fading.startAnimation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}

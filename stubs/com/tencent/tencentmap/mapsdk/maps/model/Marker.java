// Stand-in for the Tencent map SDK (a renderer, not rebuilt): a marker the map holds and draws as
// its icon; its info window is the view the map's info window adapter gives for it.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class Marker {

    private final TencentMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final float anchorU;
    private final float anchorV;
    private float rotateAngle;
    private boolean visible = true;
    private boolean removed;
    private boolean infoWindowEnable = true;
    private Animation animation;
    private AnimationListener animationListener;

    public Marker(TencentMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.rotateAngle = options.rotateAngle;
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        map.removeOverlay(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.refresh();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.refresh();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        map.refresh();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && !map.isInfoWindowStillVisible()) {
            hideInfoWindow();
        }
        map.refresh();
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        if (!enable) {
            hideInfoWindow();
        }
    }

    /** Asks the map's info window adapter for this marker's window and shows it in place of any other. */
    public void showInfoWindow() {
        if (!removed && infoWindowEnable) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    /** Runs the animation set last; it ends through the listener after its duration. */
    public void startAnimation() {
        Animation.run(animation, animationListener, null);
    }
}

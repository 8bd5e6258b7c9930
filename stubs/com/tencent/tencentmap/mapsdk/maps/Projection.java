// Stand-in for the Tencent map SDK (a renderer, not rebuilt): screen pixels to and from points,
// Web Mercator at the camera's zoom with the camera target in the middle of the map view (tilt and
// bearing are not drawn).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Projection {

    private static final double WORLD = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - map.getViewWidth() / 2.0) / scale;
        double y = worldY(camera.target.latitude) + (point.y - map.getViewHeight() / 2.0) / scale;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double x = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * scale + map.getViewWidth() / 2.0;
        double y = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * scale + map.getViewHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    static double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * WORLD;
    }

    static double longitudeOf(double worldX) {
        return worldX / WORLD * 360 - 180;
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / WORLD))));
    }
}

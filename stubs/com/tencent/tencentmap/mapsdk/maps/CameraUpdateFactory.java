// Stand-in for the Tencent map SDK (a renderer, not rebuilt): camera changes, in Web Mercator pixels
// (256 x 2^zoom for the whole world).
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(TencentMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate zoomTo(float zoom) {
        return newCameraPosition(new CameraPosition.Builder().zoom(zoom).build());
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(TencentMap map) {
                return new CameraPosition.Builder().zoom(map.getCameraPosition().zoom + amount).build();
            }
        };
    }

    /** Moves the camera by x, y screen pixels. */
    public static CameraUpdate scrollBy(final float x, final float y) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(TencentMap map) {
                CameraPosition current = map.getCameraPosition();
                double scale = Math.pow(2, current.zoom);
                double worldX = Projection.worldX(current.target.longitude) + x / scale;
                double worldY = Projection.worldY(current.target.latitude) + y / scale;
                return new CameraPosition.Builder()
                        .target(new LatLng(Projection.latitudeOf(worldY), Projection.longitudeOf(worldX))).build();
            }
        };
    }

    /**
     * Fits the bounds into the map view less the padding on each side, centred in what remains.
     */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int top,
                                                   final int right, final int bottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(TencentMap map) {
                if (bounds.southwest == null) {
                    return new CameraPosition.Builder().build();
                }
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                float zoom = map.fitZoom(east - west, south - north, map.getViewWidth() - left - right,
                        map.getViewHeight() - top - bottom);
                double scale = Math.pow(2, zoom);
                double centerX = (west + east) / 2 + (right - left) / 2.0 / scale;
                double centerY = (north + south) / 2 + (bottom - top) / 2.0 / scale;
                return new CameraPosition.Builder()
                        .target(new LatLng(Projection.latitudeOf(centerY), Projection.longitudeOf(centerX)))
                        .zoom(zoom).build();
            }
        };
    }
}

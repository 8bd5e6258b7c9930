// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): coordinate conversion.
package com.tencent.tencentmap.navisdk.navigation.internal2;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class MapUtil {

    public static GeoPoint getGeoPointFromLatLng(LatLng latLng) {
        return new GeoPoint((int) Math.round(latLng.latitude * 1e6), (int) Math.round(latLng.longitude * 1e6));
    }
}

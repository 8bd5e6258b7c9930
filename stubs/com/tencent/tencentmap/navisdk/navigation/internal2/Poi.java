// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): a place on a route.
package com.tencent.tencentmap.navisdk.navigation.internal2;

public class Poi {

    public GeoPoint point;
}

// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): one route, its points, the
// indexes of the pass points among them, its length in metres and its time in seconds.
package com.tencent.tencentmap.navisdk.navigation.internal2;

import java.util.ArrayList;

public class Route {

    public final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
    public int[] passPointIndexes;
    public int distance;
    public int time;
}

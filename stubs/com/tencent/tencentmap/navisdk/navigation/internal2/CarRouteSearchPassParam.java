// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): a place the route passes.
package com.tencent.tencentmap.navisdk.navigation.internal2;

public class CarRouteSearchPassParam {

    public final Poi poi;

    public CarRouteSearchPassParam(Poi poi) {
        this.poi = poi;
    }
}

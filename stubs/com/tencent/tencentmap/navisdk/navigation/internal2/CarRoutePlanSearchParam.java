// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): a car route question.
// Only the places are used.
package com.tencent.tencentmap.navisdk.navigation.internal2;

import java.util.List;

public class CarRoutePlanSearchParam {

    public final Poi from;
    public final Poi to;
    public final List<CarRouteSearchPassParam> passParams;

    public CarRoutePlanSearchParam(Poi from, Poi to, int type, boolean avoidHighway, boolean avoidCongestion,
                                   int reserved, String reason, float startAngle, String routeId,
                                   boolean isDefaultProvider, List<CarRouteSearchPassParam> passParams) {
        this.from = from;
        this.to = to;
        this.passParams = passParams;
    }
}

// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): plans a route through the
// places it is given, in order, along straight legs cut into points about 100 m apart; its length is
// the sum of the legs and its time that length at 30 km/h.
package com.tencent.tencentmap.navisdk.navigation.internal2;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class NavInfoMapService {

    private static final double SPEED_METRES_PER_SECOND = 30 * 1000 / 3600.0;
    private static final double STEP_METRES = 100;
    private static final int MAX_STEPS = 200;

    public String strErrorMessage = "";

    /** Answers a car route search: resultCode 0 with one route, or 1 with a message. */
    public SearchResult search(int searchType, CarRoutePlanSearchParam param) {
        SearchResult result = new SearchResult();
        if (param == null || param.from == null || param.from.point == null || param.to == null
                || param.to.point == null) {
            result.resultCode = 1;
            strErrorMessage = "start and end are needed";
            return result;
        }
        List<GeoPoint> stops = new ArrayList<GeoPoint>();
        stops.add(param.from.point);
        if (param.passParams != null) {
            for (CarRouteSearchPassParam pass : param.passParams) {
                if (pass != null && pass.poi != null && pass.poi.point != null) {
                    stops.add(pass.poi.point);
                }
            }
        }
        stops.add(param.to.point);
        RouteSearchResult routes = new RouteSearchResult();
        routes.type = RouteSearchResult.TYPE_ROUTES;
        routes.routes = new ArrayList<Route>();
        routes.routes.add(planRoute(stops));
        result.resultCode = 0;
        result.result = routes;
        return result;
    }

    /** stops holds the start, the pass points and the end, at least two in all. */
    public static Route planRoute(List<GeoPoint> stops) {
        Route route = new Route();
        route.passPointIndexes = new int[Math.max(0, stops.size() - 2)];
        double length = 0;
        route.points.add(stops.get(0));
        for (int i = 1; i < stops.size(); i++) {
            GeoPoint a = stops.get(i - 1);
            GeoPoint b = stops.get(i);
            float[] legLength = new float[1];
            Location.distanceBetween(a.getLatitudeE6() / 1e6, a.getLongitudeE6() / 1e6,
                    b.getLatitudeE6() / 1e6, b.getLongitudeE6() / 1e6, legLength);
            length += legLength[0];
            int steps = (int) Math.min(MAX_STEPS, Math.max(1, Math.ceil(legLength[0] / STEP_METRES)));
            for (int s = 1; s <= steps; s++) {
                route.points.add(new GeoPoint(
                        a.getLatitudeE6() + (int) Math.round((b.getLatitudeE6() - a.getLatitudeE6()) * (double) s / steps),
                        a.getLongitudeE6() + (int) Math.round((b.getLongitudeE6() - a.getLongitudeE6()) * (double) s / steps)));
            }
            if (i < stops.size() - 1) {
                route.passPointIndexes[i - 1] = route.points.size() - 1;
            }
        }
        route.distance = (int) Math.round(length);
        route.time = (int) Math.round(length / SPEED_METRES_PER_SECOND);
        return route;
    }
}

// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): the routes a search found.
// type 2 means routes were found.
package com.tencent.tencentmap.navisdk.navigation.internal2;

import java.util.ArrayList;

public class RouteSearchResult {

    public static final int TYPE_ROUTES = 2;

    public int type;
    public ArrayList<Object> roadBounds;
    public ArrayList<Route> routes;
}

// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): a route found by a search.
package com.tencent.tencentmap.navisdk.navigation;

import com.tencent.tencentmap.navisdk.navigation.internal2.Route;

public class NaviRoute {

    public NaviRoute(Route route) {
    }
}

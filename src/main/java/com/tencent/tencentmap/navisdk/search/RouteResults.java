/*
 * Holds one parsed route: its distance and time as read from the reply, the decoded route points,
 * and the pass points with their indexes into routePoints. Getters are public but setters are
 * package-private, so only this package fills it. Getters return the stored arrays themselves, so
 * a caller's edits show through.
 */
package com.tencent.tencentmap.navisdk.search;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class RouteResults {
    private long distance;
    private LatLng[] passPoints;
    /**
     * Each entry is a point index into routePoints, as produced by halving the flat-array
     * positions in the reply.
     */
    private int[] passPointsIndexs;
    private LatLng[] routePoints;
    private long time;

    /**
     * Fields start as null or 0, and a route without pass points keeps them that way.
     */
    public RouteResults() {
        this.routePoints = null;
        this.passPoints = null;
        this.time = 0;
        this.distance = 0;
        this.passPointsIndexs = null;
    }

    public long getDistance() {
        return this.distance;
    }

    public LatLng[] getPassPoints() {
        return this.passPoints;
    }

    public int[] getPassPointsIndex() {
        return this.passPointsIndexs;
    }

    public LatLng[] getRoutePoints() {
        return this.routePoints;
    }

    public long getTime() {
        return this.time;
    }

    void setDistance(long distance) {
        this.distance = distance;
    }

    void setPassPoints(LatLng[] passPoints) {
        this.passPoints = passPoints;
    }

    void setPassPointsIndex(int[] passPointsIndex) {
        this.passPointsIndexs = passPointsIndex;
    }

    void setRoutePoints(LatLng[] routePoints) {
        this.routePoints = routePoints;
    }

    void setTime(long time) {
        this.time = time;
    }
}

/*
 * Works out map zoom levels and moves the map camera so that a set of coordinates fits on screen.
 * Lists of LatLng go through a LatLngBounds.Builder and the map's own bounds or zoom calculation,
 * then animateCamera. Lists of driver or user markers are scanned into a min/max latitude and
 * longitude box, which caculateZoom widens to take in a center point before asking the map for a
 * span level. Every public method reaches the map through MapController.getMap(), so the map must
 * exist before any call. Throughout, a coordinate of exactly 0 is read as "not set".
 */
package com.didi.map;

import com.didi.beatles.model.BtsUserAround;
import com.didi.car.model.CarDriver;
import com.didi.common.model.BaseDriverFactory;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.net.http.response.NearByDriveInfo;
import com.didi.taxi.model.TaxiDriver;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class ZoomManager {

    /**
     * Shorthand that only computes a zoom level and never moves the camera, by passing setZoom as
     * false.
     */
    private static float caculateZoom(double maxLat, double maxLng, double minLat, double minLng,
                                      double maxGappedLat, double maxGappedLng,
                                      double minGappedLat, double minGappedLng) {
        return caculateZoom(maxLat, maxLng, minLat, minLng, maxGappedLat, maxGappedLng, minGappedLat, minGappedLng, false);
    }

    /**
     * Grows the box given by the gapped values so it also holds the point (maxLat, maxLng) and
     * then the point (minLat, minLng). For example, a box of lat 30.0 to 30.2 and lng 120.0 to
     * 120.1 with first point (30.3, 120.05) becomes lat 30.0 to 30.3, with lng unchanged.
     */
    private static float caculateZoom(double maxLat, double maxLng, double minLat, double minLng,
                                      double maxGappedLat, double maxGappedLng,
                                      double minGappedLat, double minGappedLng, boolean setZoom) {
        double tmpMaxLat = maxGappedLat;
        double tmpMaxLng = maxGappedLng;
        double tmpMinLat = minGappedLat;
        double tmpMinLng = minGappedLng;
        double maxGapLat = maxLat;
        double maxGapLng = maxLng;
        double minGapLat = minLat;
        double minGapLng = minLng;
        // A point is merged only when both of its coordinates are non-zero. Every caller in this
        // class passes 0,0 as the second point, so the block below does not run for them.
        if (maxGapLat != 0 && maxGapLng != 0) {
            tmpMaxLat = tmpMaxLat < maxGapLat ? maxGapLat : tmpMaxLat;
            tmpMinLat = tmpMinLat > maxGapLat ? maxGapLat : tmpMinLat;
            tmpMaxLng = tmpMaxLng < maxGapLng ? maxGapLng : tmpMaxLng;
            tmpMinLng = tmpMinLng > maxGapLng ? maxGapLng : tmpMinLng;
        }
        if (minGapLat != 0 && minGapLng != 0) {
            tmpMaxLat = tmpMaxLat < minGapLat ? minGapLat : tmpMaxLat;
            tmpMinLat = tmpMinLat > minGapLat ? minGapLat : tmpMinLat;
            tmpMaxLng = tmpMaxLng < minGapLng ? minGapLng : tmpMaxLng;
            tmpMinLng = tmpMinLng > minGapLng ? minGapLng : tmpMinLng;
        }

        // With setZoom the camera is moved and -1 is returned as a marker value; otherwise the
        // fitted level is returned and the map is left alone.
        if (setZoom) {
            zoomSpan(tmpMaxLat, tmpMaxLng, tmpMinLat, tmpMinLng);
            return -1;
        } else {
            return getZoomSpan(tmpMaxLat, tmpMaxLng, tmpMinLat, tmpMinLng);
        }

    }

    /**
     * Returns the map's level for the span between the two corners as is, with no margin taken
     * off, unlike zoomSpan.
     */
    public static float getZoomSpan(double maxLat, double maxLng, double minLat, double minLng) {
        float zoomLevel = MapController.getMap().getZoomToSpanLevel(new LatLng(maxLat, maxLng), new LatLng(minLat, minLng));
        LogUtil.d("zoomManager", "zoomManager zoomSpan:" + zoomLevel);
        return zoomLevel;
    }

    /**
     * Zooms one level further out than the exact fit, to leave room around the edges; for example,
     * a fitted 14.0 gives 13.0. A level of -1 from the map is taken as a failed fit, and the
     * camera then stays where it is.
     */
    public static void zoomSpan(double maxLat, double maxLng, double minLat, double minLng) {
        float zoomLevel = MapController.getMap().getZoomToSpanLevel(new LatLng(maxLat, maxLng), new LatLng(minLat, minLng));
        if (zoomLevel != -1) {
            zoomLevel -= 1.0f;
            MapController.zoomMap(zoomLevel);
        }
        LogUtil.d("zoomManager", "zoomManager zoomSpan:" + zoomLevel);
    }

    public static void zoomToSpan(List<LatLng> points) {
        // Default padding in pixels: none on the left and top, 150 on the right and 300 at the
        // bottom.
        zoomToSpan(points, 0, 0, 150, 300);
    }

    public static void zoomToSpan(List<LatLng> points, int left, int top, int right, int bottom) {
        // A null or empty list returns without moving the camera.
        if (points == null) {
            return;
        }
        int size = points.size();
        if (size <= 0) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < size; i++) {
            LatLng point = points.get(i);
            // Null entries are skipped, so they neither widen the bounds nor throw.
            if (point != null) {
                builder.include(point);
            }
        }

        LatLngBounds bounds = builder.build();

        // The camera frames the bounds themselves, with the four padding values kept inside the
        // view.
        MapController.getMap().animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, left, top, right, bottom));
    }


    /**
     * Keeps the given center rather than the center of the bounds, and zooms one level out from
     * the level that fits the bounds. The center is read without a null check, so it must not be
     * null.
     */
    public static void zoomToSpan(List<LatLng> points, LatLng center) {
        if (points == null) {
            return;
        }
        int size = points.size();
        if (size <= 0) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < size; i++) {
            LatLng point = points.get(i);
            if (point != null) {
                builder.include(point);
            }
        }

        LatLngBounds bounds = builder.build();

        // Zero padding and a null last argument; the span is passed as the bounds' southwest and
        // northeast corners.
        float zoomLevel = MapController.getMap().calcuteZoomToSpanLevel(0, 0, 0, 0, bounds.southwest, bounds.northeast, null);
        LogUtil.d("--------- zoomToSpan zoomLevel:" + zoomLevel);
        LogUtil.d("maplistener", "zoomToSpan center:" + center.latitude + "  " + center.longitude);
        // A center with a zero latitude or longitude counts as unset, and the camera is not moved.
        if (center.latitude != 0 && center.longitude != 0) {
            MapController.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel - 1.0f));
        }
    }

    /**
     * The zoomLevel argument is used only when the list is null or empty; otherwise the level
     * comes from the points. No check for a zero center is made here.
     */
    public static void zoomToSpan(List<LatLng> points, LatLng center, int zoomLevel) {
        if (points == null) {
            MapController.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
            return;
        }
        int size = points.size();
        if (size <= 0) {
            MapController.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < size; i++) {
            LatLng point = points.get(i);
            if (point != null) {
                builder.include(point);
            }
        }

        LatLngBounds bounds = builder.build();

        float calculateZoomLevel = MapController.getMap().calcuteZoomToSpanLevel(0, 0, 0, 0, bounds.southwest, bounds.northeast, null);
        // The level that fits the points, less one, replaces the caller's zoomLevel.
        MapController.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(center, calculateZoomLevel - 1.0f));

    }

    /**
     * Works like the two-argument zoomToSpan, but limits the level before the one-step zoom out.
     */
    public static void zoomToSpanForSmooth(List<LatLng> points, LatLng center) {
        if (points == null) {
            return;
        }
        int size = points.size();
        if (size <= 0) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < size; i++) {
            LatLng point = points.get(i);
            if (point != null) {
                builder.include(point);
            }
        }

        LatLngBounds bounds = builder.build();

        float zoomLevel = MapController.getMap().calcuteZoomToSpanLevel(0, 0, 0, 0, bounds.southwest, bounds.northeast, null);
        LogUtil.d("--------- zoomToSpan zoomLevel:" + zoomLevel);
        LogUtil.d("maplistener", "zoomToSpan center:" + center.latitude + "  " + center.longitude);
        if (center.latitude != 0 && center.longitude != 0) {
            // Limits the level to 15 through 18.6, so after the minus one the camera lands between
            // 14 and 17.6; for example, a fitted 12.3 becomes 15 and then 14.
            zoomLevel = zoomLevel < 15f ? 15f : zoomLevel;
            zoomLevel = zoomLevel > 18.6f ? 18.6f : zoomLevel;
            MapController.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel - 1));
        }
    }

    /**
     * zoom to 坐标集合 适合
     *
     * @param clat                 center Lat
     * @param clng                 center Lng
     * @param activityMarkerBounds markers
     * @return float
     */
    public static float zoomWithActivityMarkers(double clat, double clng,
                                                List<BaseDriverFactory.BaseDriver> activityMarkerBounds) {
        // Zero doubles as "no value yet" for all four bounds.
        double maxLat = 0;
        double maxLng = 0;
        double minLat = 0;
        double minLng = 0;
        // A null list or an all-null list leaves every bound at 0; the bounds are then set to the
        // center, so the box collapses to the center alone.
        if (activityMarkerBounds != null) {
            int size = activityMarkerBounds.size();
            for (int i = 0; i < size; i++) {
                if (activityMarkerBounds.get(i) == null) {
                    continue;
                }
                // The coordinates are strings; text that is not a number makes parseDouble throw,
                // and the exception reaches the caller.
                double tempLat = Double.parseDouble(activityMarkerBounds.get(i).lat);
                double tempLng = Double.parseDouble(activityMarkerBounds.get(i).lng);

                // The first marker read seeds the minimums, since a start of 0 would otherwise win
                // every minimum comparison. For latitudes 30.1 then 30.3, the minimum becomes 30.1
                // and stays there, while the maximum goes 30.1 and then 30.3.
                minLat = (minLat == 0) ? tempLat : minLat;
                minLng = (minLng == 0) ? tempLng : minLng;

                maxLat = maxLat > tempLat ? maxLat : tempLat;
                minLat = minLat > tempLat ? tempLat : minLat;

                maxLng = maxLng > tempLng ? maxLng : tempLng;
                minLng = minLng > tempLng ? tempLng : minLng;
            }
        }
        if (maxLat == 0 && maxLng == 0 && minLat == 0 && minLng == 0) {
            maxLat = minLat = clat;
            maxLng = minLng = clng;
        }
        // The center is passed as the first point, so the box is stretched to hold it. The
        // returned level is the exact fit, with no level taken off.
        return caculateZoom(clat, clng, 0, 0, maxLat, maxLng, minLat, minLng);
    }

    /**
     * zoom to 坐标集合 适合
     *
     * @param clat              center Lat
     * @param clng              center Lng
     * @param btsMarkerBounds   marker集合
     */
    public static float zoomWithBtsMarkers(double clat, double clng,
                                           ArrayList<BtsUserAround.UserInfo> btsMarkerBounds) {
        // Same scan as zoomWithActivityMarkers, but with no fallback to the center when no marker
        // is read.
        double maxLat = 0;
        double maxLng = 0;
        double minLat = 0;
        double minLng = 0;
        if (btsMarkerBounds != null) {
            int size = btsMarkerBounds.size();
            for (int i = 0; i < size; i++) {
                if (btsMarkerBounds.get(i) == null) {
                    continue;
                }
                double tempLat = Double.parseDouble(btsMarkerBounds.get(i).lat);
                double tempLng = Double.parseDouble(btsMarkerBounds.get(i).lng);
                // Logs the raw coordinate strings of each marker.
                LogUtil.d("lat=" + btsMarkerBounds.get(i).lat);
                LogUtil.d("lng=" + btsMarkerBounds.get(i).lng);

                minLat = (minLat == 0) ? tempLat : minLat;
                minLng = (minLng == 0) ? tempLng : minLng;

                maxLat = maxLat > tempLat ? maxLat : tempLat;
                minLat = minLat > tempLat ? tempLat : minLat;

                maxLng = maxLng > tempLng ? maxLng : tempLng;
                minLng = minLng > tempLng ? tempLng : minLng;
            }
        }
        // Returns the fitted level for the marker box widened by the center.
        return caculateZoom(clat, clng, 0, 0, maxLat, maxLng, minLat, minLng);
    }

    /**
     * zoom to 坐标集合 适合
     *
     * @param clat            center Lat
     * @param clng            center Lng
     * @param carMarkerBounds marker集合
     * @return float
     */
    public static float zoomWithCarMarkers(double clat, double clng,
                                           ArrayList<CarDriver> carMarkerBounds) {
        // Same min/max scan over the marker strings, which are parsed to doubles as above.
        double maxLat = 0;
        double maxLng = 0;
        double minLat = 0;
        double minLng = 0;
        if (carMarkerBounds != null) {
            int size = carMarkerBounds.size();
            for (int i = 0; i < size; i++) {
                if (carMarkerBounds.get(i) == null) {
                    continue;
                }
                double tempLat = Double.parseDouble(carMarkerBounds.get(i).lat);
                double tempLng = Double.parseDouble(carMarkerBounds.get(i).lng);

                minLat = (minLat == 0) ? tempLat : minLat;
                minLng = (minLng == 0) ? tempLng : minLng;

                maxLat = maxLat > tempLat ? maxLat : tempLat;
                minLat = minLat > tempLat ? tempLat : minLat;

                maxLng = maxLng > tempLng ? maxLng : tempLng;
                minLng = minLng > tempLng ? tempLng : minLng;
            }
        }
        // Returns the fitted level for the marker box widened by the center.
        return caculateZoom(clat, clng, 0, 0, maxLat, maxLng, minLat, minLng);
    }


    /**
     * zoom to 坐标集合 适合
     *
     * @param clat             center Lat
     * @param clng             center Lng
     * @param dDriveMarkerBounds marker集合
     * @return float
     */
    public static float zoomWithDDriveMarkers(double clat, double clng,
                                              ArrayList<NearByDriveInfo> dDriveMarkerBounds) {
        // Same scan, except these coordinates are already numbers, so no parsing step can throw
        // here.
        double maxLat = 0;
        double maxLng = 0;
        double minLat = 0;
        double minLng = 0;
        if (dDriveMarkerBounds != null) {
            int size = dDriveMarkerBounds.size();
            for (int i = 0; i < size; i++) {
                if (dDriveMarkerBounds.get(i) == null) {
                    continue;
                }
                double tempLat = dDriveMarkerBounds.get(i).lat;
                double tempLng = dDriveMarkerBounds.get(i).lng;

                minLat = (minLat == 0) ? tempLat : minLat;
                minLng = (minLng == 0) ? tempLng : minLng;

                maxLat = maxLat > tempLat ? maxLat : tempLat;
                minLat = minLat > tempLat ? tempLat : minLat;

                maxLng = maxLng > tempLng ? maxLng : tempLng;
                minLng = minLng > tempLng ? tempLng : minLng;
            }
        }
        // Returns the fitted level for the marker box widened by the center.
        return caculateZoom(clat, clng, 0, 0, maxLat, maxLng, minLat, minLng);
    }

    /**
     * zoom to 坐标集合 适合
     *
     * @param clat         center Lat
     * @param clng         center Lng
     * @param taxiMarkerBounds marker集合
     */
    public static float zoomWithTaxiMarkers(double clat, double clng,
                                            ArrayList<TaxiDriver> taxiMarkerBounds) {
        // Same scan over the marker strings, logging each one as in zoomWithBtsMarkers.
        double maxLat = 0;
        double maxLng = 0;
        double minLat = 0;
        double minLng = 0;
        if (taxiMarkerBounds != null) {
            int size = taxiMarkerBounds.size();
            for (int i = 0; i < size; i++) {
                if (taxiMarkerBounds.get(i) == null) {
                    continue;
                }
                double tempLat = Double.parseDouble(taxiMarkerBounds.get(i).lat);
                double tempLng = Double.parseDouble(taxiMarkerBounds.get(i).lng);
                LogUtil.d("lat=" + taxiMarkerBounds.get(i).lat);
                LogUtil.d("lng=" + taxiMarkerBounds.get(i).lng);

                minLat = (minLat == 0) ? tempLat : minLat;
                minLng = (minLng == 0) ? tempLng : minLng;

                maxLat = maxLat > tempLat ? maxLat : tempLat;
                minLat = minLat > tempLat ? tempLat : minLat;

                maxLng = maxLng > tempLng ? maxLng : tempLng;
                minLng = minLng > tempLng ? tempLng : minLng;
            }
        }
        // Returns the fitted level for the marker box widened by the center.
        return caculateZoom(clat, clng, 0, 0, maxLat, maxLng, minLat, minLng);
    }

}

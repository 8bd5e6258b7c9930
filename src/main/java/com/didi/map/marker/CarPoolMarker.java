/*
 * Draws one stop of a car-pool trip from a TripPoi. The icon is chosen from two flags: start or
 * end, and trip friend or not. Once drawn, the marker only moves.
 */
package com.didi.map.marker;

import com.didi.taxi.model.TaxiOrderState;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 拼车路线上的上车点、下车点；拼友的点用拼友图标
 */
public class CarPoolMarker extends BaseMarker {

    /** point_type 为 1 的是上车点，其他是下车点 */
    private static final int POINT_TYPE_START = 1;

    /**
     * The stop this marker stands for; its point_type, is_trip_friend and name are read when the
     * marker is first drawn.
     */
    private final TaxiOrderState.TripPoi mPoi;

    public CarPoolMarker(TaxiOrderState.TripPoi poi) {
        mPoi = poi;
    }

    @Override
    public void setMarker(double lat, double lng) {
        // An existing marker only moves; its icon and title are not rebuilt, even if the stop's
        // flags changed.
        if (marker != null) {
            updatePositoin(lat, lng);
            return;
        }
        // Example: point_type 1 with is_trip_friend 1 gives trip_friend_bubble_startpoint, while
        // point_type 2 with is_trip_friend 0 gives ic_search_type_end.
        boolean isStart = mPoi.point_type == POINT_TYPE_START;
        int res;
        if (mPoi.is_trip_friend == 1) {
            res = isStart ? R.drawable.trip_friend_bubble_startpoint : R.drawable.trip_friend_bubble_endpoint;
        } else {
            res = isStart ? R.drawable.ic_search_type_start : R.drawable.ic_search_type_end;
        }
        MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).title(mPoi.name)
                .icon(BitmapDescriptorFactory.fromResource(res));
        show(options, ANIMATION_SCALE);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The click is consumed without a bubble.
        return true;
    }
}

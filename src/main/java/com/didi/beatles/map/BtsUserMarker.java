/*
 * BaseMarker for one nearby user. updateMarker stores the user, parses its coordinate text, and
 * either creates the marker or moves the existing one. setMarker picks the icon from the stored
 * user's gender.
 */
package com.didi.beatles.map;

import com.didi.beatles.model.BtsUserAround;
import com.didi.beatles.utils.BtsParseUtil;
import com.didi.map.marker.BaseMarker;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 首页地图上附近的一位车主或乘客，按性别显示图标
 */
public class BtsUserMarker extends BaseMarker {

    private BtsUserAround.UserInfo mUser;

    @Override
    public void setMarker(double lat, double lng) {
        // Gender "2" gives the girl icon; any other gender, or no user yet, gives the boy icon.
        int icon = mUser != null && "2".equals(mUser.gender) ? R.drawable.bts_mark_girl : R.drawable.bts_mark_boy;
        MarkerOptions options = new MarkerOptions().title("bts_user").position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromResource(icon));
        show(options, ANIMATION_SCALE);
    }

    /**
     * 第一次调用时画出标记，之后移动它
     */
    public void updateMarker(BtsUserAround.UserInfo user) {
        mUser = user;
        // The coordinates arrive as text in the response and are converted by
        // BtsParseUtil.parseDouble.
        double lat = BtsParseUtil.parseDouble(user.lat);
        double lng = BtsParseUtil.parseDouble(user.lng);
        // The icon is chosen only when the marker is created; later calls only move it, so a
        // changed gender keeps the old icon.
        if (marker == null) {
            setMarker(lat, lng);
        } else {
            updatePositoin(lat, lng);
        }
    }
}

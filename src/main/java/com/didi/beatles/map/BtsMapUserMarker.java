/*
 * Map marker for the current user, built on BaseMarker. setMarker shows it with a scale animation,
 * the update methods move it, and updateUserPhoto swaps its icon for a fetched avatar. The avatar
 * is cached in mPhoto, so a marker created later uses it too.
 */
package com.didi.beatles.map;

import android.graphics.Bitmap;

import com.didi.beatles.locate.BtsLocateHelper;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.TextUtil;
import com.didi.map.marker.BaseMarker;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 首页地图上“我”的位置，图标为用户头像（未取到时为默认头像）
 */
public class BtsMapUserMarker extends BaseMarker {

    /**
     * Last avatar fetched; while it is null, setMarker uses the default avatar resource.
     */
    private Bitmap mPhoto;

    @Override
    public void setMarker(double lat, double lng) {
        MarkerOptions options = new MarkerOptions().title("bts_me").position(new LatLng(lat, lng))
                .icon(mPhoto != null ? BitmapDescriptorFactory.fromBitmap(mPhoto)
                        : BitmapDescriptorFactory.fromResource(R.drawable.bts_general_default_avatar));
        show(options, ANIMATION_SCALE);
    }

    public void updateMarkerPostion(double lat, double lng) {
        updatePositoin(lat, lng);
    }

    /**
     * 移到当前定位
     */
    public void updateMarker() {
        // Uses BtsLocateHelper's raw numbers, so an unlocated position reaches the marker as 0, 0.
        updatePositoin(BtsLocateHelper.getLat(), BtsLocateHelper.getLng());
    }

    public void updateUserPhoto(String url) {
        // An empty url keeps the current icon.
        if (TextUtil.isEmpty(url)) {
            return;
        }
        ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // Cached before the marker check, so a photo that arrives before the marker exists
                // is used by the next setMarker.
                mPhoto = bitmap;
                if (marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            }
        });
    }
}
